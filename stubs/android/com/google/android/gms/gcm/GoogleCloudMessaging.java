/* Stand-in for GCM registration: there is no push service here; each install gets a new registration id. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final SharedPreferences mPreferences;

    private GoogleCloudMessaging(Context context) {
        mPreferences = context.getSharedPreferences("gcm", 0);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        String regId = mPreferences.getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            mPreferences.edit().putString("regId", regId).commit();
        }
        return regId;
    }
}
