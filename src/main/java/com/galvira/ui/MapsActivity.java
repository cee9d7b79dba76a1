/*
 * Shows a map of reported police and vigilant locations near the device, lets the user report a
 * new one from two buttons, and checks an in-app purchase before showing the upgrade prompt.
 * onCreate builds a device id from ANDROID_ID, starts GCM, sets up the map, creates the shared
 * background activator and starts billing setup. When GCM connects, a first run must save an email
 * address before markers are fetched, while later runs fetch after a one-second delay. The get_loc
 * response and the billing inventory query each set a flag, and updateInServer acts only once both
 * flags are set. Location changes trigger a quiet marker refresh.
 */
package com.galvira.ui;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.galvira.BaseLocationActivity;
import com.galvira.R;
import com.galvira.background.MyServiceActivator;
import com.galvira.com.galviRa.utilities.Utilities;
import com.galvira.com.galviRa.utilities.async.AsyncHttpClient;
import com.galvira.com.galviRa.utilities.location.LocationUtils;
import com.galvira.com.galviRa.utilities.model.MarkerModel;
import com.galvira.vending.utils.IabHelper;
import com.galvira.vending.utils.IabResult;
import com.galvira.vending.utils.Inventory;
import com.galvira.vending.utils.Purchase;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills in the onGCMConnected and onLocationChanged hooks of its base class and handles clicks for
 * both report buttons itself.
 */
public class MapsActivity extends BaseLocationActivity implements View.OnClickListener {
    private static final String TAG = MapsActivity.class.getSimpleName();
    private SharedPreferences mPreferences;
    private AsyncHttpClient mAsyncHttpClient;
    private GoogleMap mMap;
    /**
     * Markers drawn on the map, kept in step with arrayList. An entry is added here only when mMap
     * is non-null, so the two lists' indexes match only while the map exists.
     */
    private ArrayList<Marker> markers;
    private ArrayList<MarkerModel> arrayList;
    /**
     * Request code for the settings screen opened from the menu; onActivityResult matches it to
     * decide whether to refetch markers.
     */
    private static int REQUEST_SETTINGS = 1001;
    private AlertDialog dialog;
    /**
     * Static, so it outlives a single activity instance: startBkgService creates it only while it
     * is null, and onDestroy stops it and clears it.
     */
    private static MyServiceActivator myServiceActivator;
    /**
     * These server codes are compared as strings against the response's error_code field, for
     * example "200".equals(String.valueOf(200)).
     */
    private static final int ERROR_CODE_SUCCESS = 200;
    private static final int ERROR_CODE_NO_RECORDS = 404;
    private static final int ERROR_CODE_UPGRADE = 1000;

    // *************IN APP PURCHASE********
    private String base64EncodedPublicKey;
    /**
     * Stays null until settingUpInApp runs; the inventory listener returns early if it is null.
     */
    private IabHelper mHelper;
    /**
     * Set only from the inventory result: true when a "full_upgrade" purchase exists.
     */
    private boolean mIsPremium = false;
    /**
     * True only when the inventory shows the premium purchase; updateInServer uses it to choose
     * between reporting the user as paid and offering the upgrade.
     */
    private boolean mGotInventory = false;
    /**
     * True only after a get_loc response with error_code 1000.
     */
    private boolean mGotResponce = false;

    /**
     * inventoryCalled is set after any successful inventory query and responseCalled after any
     * get_loc callback. updateInServer does nothing until both are true.
     */
    private boolean inventoryCalled = false;
    private boolean responseCalled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // The purchase key comes from string resources and is passed unchanged to IabHelper.
        base64EncodedPublicKey = getString(R.string.base64EncodedPublicKey);

        mAsyncHttpClient = new AsyncHttpClient();
        mPreferences = getSharedPreferences("com.galvira.SHARED_PREFERENCES", MODE_PRIVATE);

        findViewById(R.id.btn_police).setOnClickListener(this);
        findViewById(R.id.btn_vigilant).setOnClickListener(this);
        // The "-android" suffixed id is sent as "uniquid" in every request this activity makes.
        Utilities.andoridId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "-android";

        /** Starting GCM Service **/
        startGCM();
        // startBkgService must run here because onStart, which follows onCreate, calls onStart on
        // the activator and needs it to exist.
        setUpMapIfNeeded();
        startBkgService();
        settingUpInApp();
    }

    /**
     * Billing setup is asynchronous. The inventory is queried only if setup succeeds, so on
     * failure inventoryCalled stays false and updateInServer never acts.
     */
    private void settingUpInApp() {
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set
        // this to false).
        mHelper.enableDebugLogging(true);

        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    return;
                }

                // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Guards against mHelper having been cleared between the start of setup and its
                // callback.
                if (mHelper != null) mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    /**
     * Receives the inventory result, sets the premium and inventoryCalled flags, and calls
     * updateInServer only for premium users. For other users the call comes from the get_loc
     * response instead.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.e("Failed to query inventory: ", "" + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Do we have the premium upgrade?
            Purchase premiumPurchase = inventory.getPurchase("full_upgrade");
            // A non-null purchase for the "full_upgrade" SKU is the only test for premium.
            mIsPremium = (premiumPurchase != null);
            Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            // Set for premium and non-premium users alike, so a later upgrade response can still
            // reach the dialog branch.
            inventoryCalled = true;

            if (mIsPremium) {
                mGotInventory = true;
                updateInServer();
            }

        }
    };

    /**
     * Acts only when both callbacks have arrived. Premium with code 1000 posts the device id to
     * "paid". Not premium with code 1000 shows the upgrade dialog. Any case without code 1000 does
     * nothing, because mGotResponce is false.
     */
    private void updateInServer() {
        if (inventoryCalled && responseCalled) {

            if (mGotInventory && mGotResponce) {
                String url = getString(R.string.baseUrl) + "paid";
                final ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("uniquid", Utilities.andoridId));

                // The "paid" response is only logged; no flag or UI changes.
                mAsyncHttpClient.executeWithoutProgressDialog(MapsActivity.this, TAG + ".paid()", url, nameValuePairs, new AsyncHttpClient.AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("Paid", "Response");
                    }
                });
            } else if (!mGotInventory && mGotResponce) {
                // Trial period is over , charge it , if needed
                new AlertDialog.Builder(this)
                        .setTitle("PURCHASE")
                        .setMessage("Your trail period has been over. In order to view the reported Police locations you need to buy full version")
                        .setNegativeButton("CANCEL", null)
                        .setPositiveButton("UPGRADE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The extra purchase=true marks this launch as coming from the
                                // upgrade prompt, while the settings menu passes false.
                                Intent intent = new Intent(MapsActivity.this, SettingsActivity.class);
                                intent.putExtra("purchase", true);
                                Utilities.slideInRightAnim(MapsActivity.this, intent);
                            }
                        })
                        .create().show();
            }
        }
    }

    private void startBkgService() {
        // One activator per process while the static field is non-null; later instances reuse it.
        if (myServiceActivator == null) {
            myServiceActivator = new MyServiceActivator(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries map setup here in case the fragment had no map ready during onCreate.
        setUpMapIfNeeded();
    }

    /**
     * Does nothing once mMap is set, so repeated onResume calls enable the location layer only
     * once.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * Enables the my-location layer on the map.
     * <p/>
     * This should only be called once and when we are sure that {@link #mMap} is not null.
     */
    private void setUpMap() {
        mMap.setMyLocationEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The API 16 branch uses ActivityOptions.makeCustomAnimation with the options overload of
     * startActivityForResult. Older devices get the same slide animation from
     * overridePendingTransition after the start.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent intent = new Intent(MapsActivity.this, SettingsActivity.class);
                intent.putExtra("purchase" , false);
                if (Utilities.hasJellyBean()) {
                    Bundle translateBundle = ActivityOptions
                            .makeCustomAnimation(this, R.anim.slide_in_left,
                                    R.anim.slide_out_left).toBundle();
                    startActivityForResult(intent, REQUEST_SETTINGS, translateBundle);
                } else {
                    startActivityForResult(intent, REQUEST_SETTINGS);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void animateToMyLocation() {
        // Zooms to level 15 on the coordinates held by LocationUtils; without a map the camera
        // update is skipped.
        LatLng latlng = new LatLng(LocationUtils.getLatitude(), LocationUtils.getLongitude());
        if (mMap != null) mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        // Calls the activator before super.onStart, relying on onCreate having assigned the static
        // field.
        myServiceActivator.onStart();
        super.onStart();
    }

    @Override
    protected void onGCMConnected(String regId) {
        // The default of true makes a fresh install, with no stored value, show the email dialog.
        if (mPreferences.getBoolean("firstRun", true)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View view = getLayoutInflater().inflate(R.layout.dialogue_email, null);
            final EditText emailTxt = view.findViewById(R.id.email);
            final Button ok = view.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the error from a previous attempt before validating again.
                    emailTxt.setError(null);
                    final String email = emailTxt.getText().toString();
                    if (TextUtils.isEmpty(email)) {
                        emailTxt.setError("This field is required!");
                        emailTxt.requestFocus();
                    } else if (!Utilities.isValidEmail(email, MapsActivity.this)) {
                        emailTxt.setError("Please enter a Valid Email Id!");
                        emailTxt.requestFocus();
                    } else {
                        String url = getString(R.string.baseUrl) + "save_email";
                        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                        nameValuePairs.add(new BasicNameValuePair("uniquid", Utilities.andoridId));
                        nameValuePairs.add(new BasicNameValuePair("email", email));

                        mAsyncHttpClient.post(MapsActivity.this, "SettingEmail", url, nameValuePairs, new AsyncHttpClient.AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Both the status "TRUE" and the exact message text are
                                    // required. Any other reply leaves the non-cancelable dialog
                                    // open, so the user can try again.
                                    if (jsonObject.getString("status").equals("TRUE") && jsonObject.getString("message").equals("Saved successfully!")) {
                                        // dialog is assigned when the dialog is built below,
                                        // before the user can tap OK.
                                        dialog.dismiss();
                                        // After one second, firstRun is saved as false with a
                                        // blocking commit and markers are loaded, so the dialog is
                                        // not shown again.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mPreferences.edit().putBoolean("firstRun", false).commit();
                                                populateMarkers();
                                            }
                                        }, 1000);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                }
            });
            // The dialog cannot be cancelled, so a successful save is the only way to close it.
            builder
                    .setTitle("Email Address")
                    .setMessage("To Start Using Police Alert please provide a valid email address")
                    .setCancelable(false)
                    .setView(view);
            dialog = builder.create();
            dialog.show();
        } else {
            // Later runs skip the dialog and load markers after the same one-second delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    populateMarkers();
                }
            }, 1000);
        }
    }

    /**
     * Clears the map before the request, so if the request fails, nothing is redrawn. The type
     * filter from getType is "" when showing all.
     */
    public void populateMarkers() {
        if (mMap != null)
            mMap.clear();
        String url = getString(R.string.baseUrl) + "get_loc";
        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("type", getType()));
        nameValuePairs.add(new BasicNameValuePair("lat", "" + LocationUtils.getLatitude()));
        nameValuePairs.add(new BasicNameValuePair("lng", "" + LocationUtils.getLongitude()));
        nameValuePairs.add(new BasicNameValuePair("udid", Utilities.PushId));
        nameValuePairs.add(new BasicNameValuePair("device_type", "android"));
        nameValuePairs.add(new BasicNameValuePair("uniquid", Utilities.andoridId));

        mAsyncHttpClient.post(MapsActivity.this, TAG, url, nameValuePairs, new AsyncHttpClient.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, response);
                try {
                    // Set before parsing, so even a reply that fails to parse as JSON marks the
                    // response as received for updateInServer.
                    responseCalled = true;
                    final Gson gson = new Gson();
                    final JSONObject result = new JSONObject(response);
                    if (result.getString("status").equals("TRUE")) {
                        // Each "TRUE" reply replaces both lists, dropping references to earlier
                        // markers; the map was already cleared before the request.
                        arrayList = new ArrayList<>();
                        markers = new ArrayList<>();
                        String errorCode = result.getString("error_code");
                        Log.e("errorCode", "error" + errorCode);
                        // Only error_code 200 adds markers; other codes with status "TRUE" leave
                        // the lists empty.
                        if (errorCode.equals(String.valueOf(ERROR_CODE_SUCCESS))) {
                            final JSONArray data = result.getJSONArray("data");

                            MarkerModel currentModel;
                            JSONObject currentObject;
                            int len = data.length();
                            for (int i = 0; i < len; i++) {
                                currentObject = data.getJSONObject(i);
                                currentModel = gson.fromJson(currentObject.toString(), MarkerModel.class);
                                arrayList.add(currentModel);

                                // A model of type "police" gets the police title and icon; any
                                // other type, including unknown ones, is drawn as "Vigilant".
                                if (mMap != null) markers.add(mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(currentModel.getLat(), currentModel.getLng()))
                                        .title(currentModel.getType().equals("police") ? "Police" : "Vigilant")
                                        .icon(BitmapDescriptorFactory.fromResource(currentModel.getType().equals("police") ? R.drawable.marker_police : R.drawable.marker_vigilant))
                                        .snippet(currentModel.getAddr())));
                            }
                        }
                    } else if (result.getString("status").equals("FALSE")) {
                        String errorCode = result.getString("error_code");
                        Log.e("errorCode", "error" + errorCode);
                        // Code 404 only shows a toast; the map stays cleared.
                        if (errorCode.equals(String.valueOf(ERROR_CODE_NO_RECORDS))) {
                            Utilities.toast(MapsActivity.this, "No records Found for the current time.");
                        }
                        // Code 1000 marks the response as requiring an upgrade. If the inventory
                        // has already arrived, updateInServer decides between the paid report and
                        // the dialog.
                        if (errorCode.equals(String.valueOf(ERROR_CODE_UPGRADE))) {
                            mGotResponce = true;
                            updateInServer();
                        }
                    }
                    // Runs for every status value once parsing succeeds, but not after a
                    // JSONException.
                    animateToMyLocation();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Refreshes markers quietly on location updates. It uses a new client per call, never touches
     * the upgrade flags and does not move the camera. It also clears the map only when the reply
     * has at least one item, so an empty result keeps the old markers.
     */
    public void populateMarkersBkg() {
        String url = getString(R.string.baseUrl) + "get_loc";
        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("type", getType()));
        nameValuePairs.add(new BasicNameValuePair("lat", "" + LocationUtils.getLatitude()));
        nameValuePairs.add(new BasicNameValuePair("lng", "" + LocationUtils.getLongitude()));
        nameValuePairs.add(new BasicNameValuePair("udid", Utilities.PushId));
        nameValuePairs.add(new BasicNameValuePair("device_type", "android"));
        nameValuePairs.add(new BasicNameValuePair("uniquid", Utilities.andoridId));

        new AsyncHttpClient().executeWithoutProgressDialog(this, TAG, url, nameValuePairs, new AsyncHttpClient.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, response);
                try {
                    final Gson gson = new Gson();
                    final JSONObject result = new JSONObject(response);
                    if (result.getString("status").equals("TRUE")) {
                        arrayList = new ArrayList<>();
                        markers = new ArrayList<>();
                        String errorCode = result.getString("error_code");
                        if (errorCode.equals(String.valueOf(ERROR_CODE_SUCCESS))) {
                            final JSONArray data = result.getJSONArray("data");

                            MarkerModel currentModel;
                            JSONObject currentObject;
                            int len = data.length();
                            // For example, a reply with 0 items leaves the existing markers; a
                            // reply with 3 items clears the map and draws 3.
                            if (len > 0 && mMap != null)
                                mMap.clear();
                            for (int i = 0; i < len; i++) {
                                currentObject = data.getJSONObject(i);
                                currentModel = gson.fromJson(currentObject.toString(), MarkerModel.class);
                                arrayList.add(currentModel);

                                if (mMap != null) markers.add(mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(currentModel.getLat(), currentModel.getLng()))
                                        .title(currentModel.getType().equals("police") ? "Police" : "Vigilant")
                                        .icon(BitmapDescriptorFactory.fromResource(currentModel.getType().equals("police") ? R.drawable.marker_police : R.drawable.marker_vigilant))
                                        .snippet(currentModel.getAddr())));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the settings screen triggers a refetch; any other result or
        // request code is ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SETTINGS) {
            Log.e("Received", "Settings");
            populateMarkers();
        }
    }

    /**
     * Turns the saved radio-button id into the server's type filter. The default R.id.all, and any
     * id other than police or vigilant, gives "", meaning no filter.
     */
    private String getType() {
        String type = "";
        int checkedId = mPreferences.getInt(SettingsActivity.KEY_SHOW_TYPE, R.id.all);
        switch (checkedId) {
            case R.id.police:
                type = "police";
                break;
            case R.id.vigilant:
                type = "vigilant";
                break;
        }
        return type;
    }

    /**
     * Posts the current coordinates as a new report. On "TRUE" it adds the single returned object
     * without clearing existing markers.
     */
    private void insertLocation(final boolean isPolice) {
        String url = getString(R.string.baseUrl) + "ins_loc";
        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("type", (isPolice ? "police" : "vigilant")));
        nameValuePairs.add(new BasicNameValuePair("lat", "" + LocationUtils.getLatitude()));
        nameValuePairs.add(new BasicNameValuePair("lng", "" + LocationUtils.getLongitude()));
        nameValuePairs.add(new BasicNameValuePair("uniquid", Utilities.andoridId));

        mAsyncHttpClient.post(MapsActivity.this, TAG, url, nameValuePairs, new AsyncHttpClient.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, response);
                try {
                    final Gson gson = new Gson();
                    final JSONObject result = new JSONObject(response);
                    if (result.getString("status").equals("TRUE")) {
                        // Both lists are still null if no marker fetch has succeeded yet, so they
                        // are created here before the new entry is appended.
                        if (arrayList == null && markers == null) {
                            arrayList = new ArrayList<>();
                            markers = new ArrayList<>();
                        }

                        JSONObject currentObject;
                        MarkerModel currentModel;
                        currentObject = result.getJSONObject("data");
                        currentModel = gson.fromJson(currentObject.toString(), MarkerModel.class);
                        arrayList.add(currentModel);

                        if (mMap != null) markers.add(mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(currentModel.getLat(), currentModel.getLng()))
                                .title(currentModel.getType().equals("police") ? "Police" : "Vigilant")
                                .icon(BitmapDescriptorFactory.fromResource(currentModel.getType().equals("police") ?
                                        R.drawable.marker_police : R.drawable.marker_vigilant))
                                .snippet(currentModel.getAddr())));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myServiceActivator.onStop();
        myServiceActivator = null;
    }

    @Override
    public void onClick(final View v) {
        // btn_police reports a police location; the only other registered view, btn_vigilant,
        // reports a vigilant one.
        insertLocation(v.getId() == R.id.btn_police);
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Every location update from the base class triggers a new get_loc request.
        populateMarkersBkg();
    }
}
