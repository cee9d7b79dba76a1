/*
 * Sends a form-encoded POST on a new thread and hands the response body back on the main looper.
 * post first shows a "Loading..." dialog and executeWithoutProgressDialog shows none. Both go
 * through execute, which dismisses any dialog after the request whether or not it worked. On
 * success the handler gets the whole response as text. An IOException is logged under the caller's
 * tag, and the handler is not called.
 */
package com.galvira.com.galviRa.utilities.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

public class AsyncHttpClient {

    public static abstract class AsyncHttpResponseHandler {
        public abstract void onSuccess(String response);
    }

    public void post(Activity activity, String tag, String url, ArrayList<NameValuePair> nameValuePairs, AsyncHttpResponseHandler handler) {
        execute(ProgressDialog.show(activity, null, "Loading..."), tag, url, nameValuePairs, handler);
    }

    public void executeWithoutProgressDialog(Context context, String tag, String url, ArrayList<NameValuePair> nameValuePairs, AsyncHttpResponseHandler handler) {
        execute(null, tag, url, nameValuePairs, handler);
    }

    private void execute(final ProgressDialog dialog, final String tag, final String url, final ArrayList<NameValuePair> nameValuePairs, final AsyncHttpResponseHandler handler) {
        // The handler is built on the caller's thread but bound to the main looper, so the result
        // runnable runs on the UI thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    StringBuilder body = new StringBuilder();
                    for (NameValuePair pair : nameValuePairs) {
                        // Joins the pairs as name=value with & between them, and a null value
                        // becomes empty. For example, [type=null, lat=1.5] gives type=&lat=1.5.
                        body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(pair.getName(), "UTF-8"))
                                .append('=').append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    InputStream in = connection.getInputStream();
                    // The \A delimiter matches only at the start of the input, so next() returns
                    // the whole stream as one token.
                    response = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    in.close();
                } catch (IOException e) {
                    Log.e(tag, "POST " + url + " failed", e);
                }
                final String result = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) dialog.dismiss();
                        if (result != null) handler.onSuccess(result);
                    }
                });
            }
        }).start();
    }
}
