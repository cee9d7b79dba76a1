/*
 * Keeps a GPS subscription open while the screen is resumed and copies each fix into
 * LocationUtils' static fields, and registers for push messages off the main thread. onResume
 * creates the manager and subscribes, and onPause unsubscribes through that same field. startGCM
 * stores the registration id in Utilities.PushId on the worker thread, then passes it to the
 * subclass's onGCMConnected on the UI thread. An IOException is only logged, and the callback is
 * not made.
 */
package com.galvira;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galvira.com.galviRa.utilities.Utilities;
import com.galvira.com.galviRa.utilities.location.LocationUtils;

import java.io.IOException;

public abstract class BaseLocationActivity extends FragmentActivity implements LocationListener {
    private static final String TAG = BaseLocationActivity.class.getSimpleName();
    private static final String SENDER_ID = "galvira";
    private LocationManager mLocationManager;

    @Override
    protected void onResume() {
        super.onResume();
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A zero interval and zero distance ask for every fix the GPS provider produces. The fixes
        // are delivered to onLocationChanged on this thread's looper.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLocationManager.removeUpdates(this);
    }

    protected void startGCM() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String regId = GoogleCloudMessaging.getInstance(BaseLocationActivity.this).register(SENDER_ID);
                    // This is set before the UI runnable is posted, so onGCMConnected can read
                    // Utilities.PushId as well as its argument.
                    Utilities.PushId = regId;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onGCMConnected(regId);
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, "GCM registration failed", e);
                }
            }
        }).start();
    }

    protected abstract void onGCMConnected(String regId);

    @Override
    public void onLocationChanged(Location location) {
        LocationUtils.setLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
