/*
 * Static helpers for version checks, email checks, toasts and animated launches, plus two shared
 * fields. PushId is written by BaseLocationActivity after push registration.
 */
package com.galvira.com.galviRa.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Patterns;
import android.widget.Toast;

import com.galvira.R;

public class Utilities {
    public static String andoridId;
    public static String PushId;

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isValidEmail(String email, Context context) {
        // matches() requires the whole string to fit the platform's email pattern, not just a part
        // of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void slideInRightAnim(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // This runs right after startActivity so that the slide transition applies to that launch.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}
