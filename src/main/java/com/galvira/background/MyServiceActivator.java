/*
 * Re-runs MapsActivity.populateMarkersBkg every 60 000 ms on the thread that built it. onStart
 * arms a runnable that posts itself again after each run, and onStop cancels it.
 */
package com.galvira.background;

import android.os.Handler;

import com.galvira.ui.MapsActivity;

public class MyServiceActivator {
    private static final long INTERVAL = 60 * 1000;
    private final MapsActivity mActivity;
    private final Handler mHandler = new Handler();
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            mActivity.populateMarkersBkg();
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public MyServiceActivator(MapsActivity activity) {
        mActivity = activity;
    }

    public void onStart() {
        // Removing the runnable first keeps a repeated onStart from running two chains at once.
        mHandler.removeCallbacks(mRefresh);
        mHandler.postDelayed(mRefresh, INTERVAL);
    }

    public void onStop() {
        mHandler.removeCallbacks(mRefresh);
    }
}
