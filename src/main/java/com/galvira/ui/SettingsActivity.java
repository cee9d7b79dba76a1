/*
 * Lets the user pick which report type to show and, when started with the purchase extra set,
 * starts an in-app purchase. The checked RadioButton's id is saved under show_type and RESULT_OK
 * is set, so the caller can reload with the new filter. The purchase flow starts only after
 * billing setup succeeds, and its result message is shown as a toast.
 */
package com.galvira.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.galvira.R;
import com.galvira.com.galviRa.utilities.Utilities;
import com.galvira.vending.utils.IabHelper;
import com.galvira.vending.utils.IabResult;
import com.galvira.vending.utils.Purchase;

public class SettingsActivity extends Activity {
    public static final String KEY_SHOW_TYPE = "show_type";
    private static final int REQUEST_PURCHASE = 10001;
    private IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        final SharedPreferences preferences = getSharedPreferences("com.galvira.SHARED_PREFERENCES", MODE_PRIVATE);
        RadioGroup showType = findViewById(R.id.show_type);
        // The view id itself is stored, so R.id.all is the default, and a saved value only means
        // something against these same resource ids.
        showType.check(preferences.getInt(KEY_SHOW_TYPE, R.id.all));
        showType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // commit writes synchronously, so the new filter is stored before the caller
                // reacts to RESULT_OK.
                preferences.edit().putInt(KEY_SHOW_TYPE, checkedId).commit();
                setResult(RESULT_OK);
            }
        });

        if (getIntent().getBooleanExtra("purchase", false)) {
            mHelper = new IabHelper(this, getString(R.string.base64EncodedPublicKey));
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) return;
                    mHelper.launchPurchaseFlow(SettingsActivity.this, "full_upgrade", REQUEST_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener() {
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            Utilities.toast(SettingsActivity.this, result.getMessage());
                        }
                    });
                }
            });
        }
    }
}
