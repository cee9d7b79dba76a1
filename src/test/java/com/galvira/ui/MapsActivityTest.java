/*
 * Robolectric tests that drive MapsActivity against an in-process HTTP server. Each request is
 * recorded in mPosts as "path?decoded body" and answered from mAnswers by path, with an error_code
 * 404 body when no answer is set. start launches the activity and, except on a first run, waits
 * for its get_loc post and for the loading dialog to close. await pumps the main looper while
 * polling, which lets replies from the app's worker threads reach the UI. Inventory.OWNED decides
 * what is owned, and markers are read back from the GoogleMap the fragment returns.
 */
package com.galvira.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.galvira.R;
import com.galvira.com.galviRa.utilities.Utilities;
import com.galvira.vending.utils.Inventory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Starts MapsActivity from the launch intent; the backend is this test's own HttpServer on baseUrl's port. */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /**
     * This is the ended-trial answer: status FALSE with error_code 1000, which the upgrade tests
     * expect to open the PURCHASE dialog.
     */
    private static final String UPGRADE = "{'status':'FALSE','error_code':'1000'}";
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * These are concurrent collections because the server thread adds entries while the test
     * thread reads and removes them.
     */
    private final List<String> mPosts = new CopyOnWriteArrayList<>();
    private final Map<String, String> mAnswers = new ConcurrentHashMap<>();
    private HttpServer mServer;
    private ActivityController<MapsActivity> mController;
    private MapsActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // OWNED is static, so it is cleared here to keep paidUpgradeIsSyncedToServer's purchase
        // from leaking into other tests.
        Inventory.OWNED.clear();
        // Binds to the port of the app's baseUrl so that the app's requests land here. A backlog
        // of 0 takes the system default.
        mServer = HttpServer.create(new InetSocketAddress(new URL(mContext.getString(R.string.baseUrl)).getPort()), 0);
        mServer.createContext("/", exchange -> {
            // Drops the leading slash, so a request to /get_loc is recorded and looked up as
            // get_loc.
            String path = exchange.getRequestURI().getPath().substring(1);
            // The body is decoded so records read like get_loc?type=&lat=..., which the tests
            // match as plain strings.
            mPosts.add(path + "?" + URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes()), "UTF-8"));
            byte[] answer = mAnswers.getOrDefault(path, "{'status':'FALSE','error_code':'404'}").getBytes();
            // The status is always 200, so failures are signalled only inside the JSON.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 frees the port at once for the next test's server.
        mServer.stop(0);
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times. Each round sleeps 10 ms of real time for worker threads and
        // advances the paused main looper by 100 ms, so delayed UI work that a reply triggers also
        // runs. The assertion fails only if the condition still does not hold after that.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private String awaitPost(String path) throws InterruptedException {
        await(() -> mPosts.stream().anyMatch(p -> p.startsWith(path + "?")));
        // Returns the first record for the path. The "?" suffix keeps a path from matching a
        // longer name that starts with it.
        return mPosts.stream().filter(p -> p.startsWith(path + "?")).findFirst().get();
    }

    /** Launches the app; unless on a first run, waits until the reports it loads are shown and returns their request. */
    private String start(boolean firstRun) throws InterruptedException {
        // Saving firstRun as false skips the email prompt that a first launch brings up.
        if (!firstRun) mContext.getSharedPreferences("com.galvira.SHARED_PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean("firstRun", false).commit();
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage("com.galvira");
        // Checks that the manifest's launcher activity is MapsActivity, so the tests start the
        // same screen a user would.
        assertEquals(MapsActivity.class.getName(), launch.getComponent().getClassName());
        mController = Robolectric.buildActivity(MapsActivity.class, launch).setup();
        mActivity = mController.get();
        if (firstRun) return null;
        String post = awaitPost("get_loc");
        // Waits for the loading dialog to close so that the reply has been handled before any
        // assertion runs.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        // Removing the startup post means later awaitPost calls find only requests the test itself
        // causes.
        mPosts.remove(post);
        return post;
    }

    private GoogleMap map() {
        return ((SupportMapFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Runs a job as when the map could not be obtained (getMap() gave null): its answer must not crash the screen. */
    private void withoutMap(String path, Runnable job) throws Exception {
        // Setting the private mMap to null imitates a failed getMap(). The field name here must
        // match MapsActivity's.
        Field field = MapsActivity.class.getDeclaredField("mMap");
        field.setAccessible(true);
        field.set(mActivity, null);
        mPosts.clear();
        job.run();
        awaitPost(path);
        // A real sleep lets the reply arrive, then two seconds of looper time run its UI callback.
        // An exception thrown there fails the test.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void openShowsMapAndLoadsReportsAfterRegistration() throws Exception {
        String post = start(false);
        // Expects the my-location layer to be on and the activity to be registered for GPS updates
        // by BaseLocationActivity.onResume.
        assertTrue(map().isMyLocationEnabled());
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locationManager).getRequestLocationUpdateListeners().contains(mActivity));
        // With no filter saved, type is empty. udid must carry the push id, and uniquid must end
        // in -android.
        assertTrue(post, post.matches("get_loc\\?type=&lat=.+&lng=.+&udid=" + Utilities.PushId + "&device_type=android&uniquid=.+-android"));
    }

    @Test
    public void firstRunAsksForEmailThenLoadsReports() throws Exception {
        mAnswers.put("save_email", "{'status':'TRUE','message':'Saved successfully!'}");
        start(true);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must not be cancelable, so Back cannot dismiss the email prompt.
        assertFalse(shadowOf(dialog).isCancelable());
        EditText email = dialog.findViewById(R.id.email);
        Button ok = dialog.findViewById(R.id.ok);
        ok.performClick();
        assertEquals("This field is required!", email.getError());
        email.setText("not-an-address");
        ok.performClick();
        assertEquals("Please enter a Valid Email Id!", email.getError());
        email.setText("driver@example.com");
        ok.performClick();
        // findFirst makes this fail if either invalid attempt was posted before the valid one.
        assertEquals("save_email?uniquid=" + Utilities.andoridId + "&email=driver@example.com", awaitPost("save_email"));
        await(() -> !dialog.isShowing());
        awaitPost("get_loc");
        // After a successful save, the app is expected to have stored firstRun as false.
        assertFalse(mContext.getSharedPreferences("com.galvira.SHARED_PREFERENCES", Context.MODE_PRIVATE).getBoolean("firstRun", true));
    }

    @Test
    public void reportsBecomeMarkersOrNoRecordsToast() throws Exception {
        // The first entry gives coordinates as strings and the second as numbers, so both JSON
        // forms must parse.
        String reports = "{'status':'TRUE','error_code':'200','data':[{'lat':'1.5','lng':'2.5','type':'police','addr':'A street'},"
                + "{'lat':3,'lng':4,'type':'vigilant','addr':'B road'}]}";
        mAnswers.put("get_loc", reports);
        start(false);
        // Markers keep the reply's order. The title is the type capitalized, so police becomes
        // Police, and the address becomes the snippet.
        assertEquals(2, map().getMarkers().size());
        Marker police = map().getMarkers().get(0);
        Marker vigilant = map().getMarkers().get(1);
        assertEquals("Police", police.getTitle());
        assertEquals("A street", police.getSnippet());
        assertEquals(R.drawable.marker_police, police.getIcon().resourceId);
        assertEquals(2.5, police.getPosition().longitude, 0);
        assertEquals("Vigilant", vigilant.getTitle());
        assertEquals(R.drawable.marker_vigilant, vigilant.getIcon().resourceId);
        // The zoom value comes from the map's last animateCamera call.
        assertEquals(15, map().getCamera().zoom, 0);

        // With no answer set, the server sends error_code 404, which must clear the markers and
        // show the no-records toast.
        mAnswers.remove("get_loc");
        mActivity.populateMarkers();
        await(() -> "No records Found for the current time.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map().getMarkers().isEmpty());
        mAnswers.put("get_loc", reports);
        withoutMap("get_loc", mActivity::populateMarkers);
    }

    @Test
    public void policeAndVigilantButtonsReportHere() throws Exception {
        // The reply to a new report holds a single object under data, not a list, and it must
        // become one marker.
        mAnswers.put("ins_loc", "{'status':'TRUE','data':{'lat':1,'lng':2,'type':'police','addr':'1.0, 2.0'}}");
        start(false);
        mActivity.findViewById(R.id.btn_police).performClick();
        assertTrue(awaitPost("ins_loc").startsWith("ins_loc?type=police&lat="));
        await(() -> map().getMarkers().size() == 1);
        assertEquals("Police", map().getMarkers().get(0).getTitle());
        // Clearing keeps the police post from satisfying the next awaitPost.
        mPosts.clear();
        mActivity.findViewById(R.id.btn_vigilant).performClick();
        assertTrue(awaitPost("ins_loc").startsWith("ins_loc?type=vigilant&lat="));
        withoutMap("ins_loc", () -> mActivity.findViewById(R.id.btn_police).performClick());
    }

    @Test
    public void newFixRefreshesMarkersWithoutProgressDialog() throws Exception {
        mAnswers.put("get_loc", "{'status':'TRUE','error_code':'200','data':[{'lat':10,'lng':20,'type':'police','addr':'here'}]}");
        start(false);
        // Clearing the map means the later count of 1 can only come from the refresh.
        map().clear();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.25);
        fix.setLongitude(20.5);
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix);
        // Kept so the test can show that the refresh opened no new dialog.
        Dialog dialogBefore = ShadowDialog.getLatestDialog();
        // The refresh must send the coordinates of the new fix.
        assertTrue(awaitPost("get_loc").contains("&lat=10.25&lng=20.5&"));
        await(() -> map().getMarkers().size() == 1);
        assertTrue(dialogBefore == ShadowDialog.getLatestDialog());
        // A changed fix, so a new get_loc is expected while the map is null.
        fix.setLatitude(11);
        withoutMap("get_loc", () -> shadowOf(locationManager).simulateLocation(fix));
    }

    @Test
    public void backgroundRefreshRunsOnceAMinute() throws Exception {
        start(false);
        // After this lifecycle cycle, one timer must remain, not two. Startup's get_loc was
        // already removed, so mPosts counts only timer posts.
        mController.pause().stop().restart().start().resume();
        for (int minute = 1; minute <= 2; minute++) {
            // Each 60 s of looper time must add exactly one post. The 200 ms sleep gives a second
            // post time to appear if two timers were running.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            int posts = minute;
            await(() -> mPosts.size() >= posts);
            Thread.sleep(200);
            assertEquals(minute, mPosts.size());
        }
        mAnswers.put("get_loc", "{'status':'TRUE','error_code':'200','data':[{'lat':1,'lng':2,'type':'police','addr':'x'}]}");
        // After recreate, refreshes must draw on the new activity's map.
        mActivity = mController.recreate().get();
        await(() -> map().getMarkers().size() == 1);
        // Clearing both the map and the records means the next marker and post can only come from
        // one timer tick.
        map().clear();
        mPosts.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        await(() -> map().getMarkers().size() == 1);
        Thread.sleep(200);
        assertEquals(1, mPosts.size());
    }

    @Test
    public void settingsFilterReloadsWithChosenType() throws Exception {
        start(false);
        shadowOf(mActivity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // The extra must default to false, since the plain settings screen should start no
        // purchase.
        assertFalse(intent.getBooleanExtra("purchase", true));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // With nothing saved, All is checked.
        assertTrue(((RadioButton) settings.findViewById(R.id.all)).isChecked());
        settings.findViewById(R.id.police).performClick();
        // Hands the settings result back to MapsActivity, which must then reload with type=police.
        shadowOf(mActivity).receiveResult(intent, shadowOf(settings).getResultCode(), null);
        assertTrue(awaitPost("get_loc").startsWith("get_loc?type=police&"));
    }

    @Test
    public void trialOverOffersUpgradeThatStaysUnpaid() throws Exception {
        mAnswers.put("get_loc", UPGRADE);
        start(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("PURCHASE", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued work so that the click's startActivity is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("purchase", false));
        Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // The billing helper refuses every purchase and names the SKU in its message, so this
        // toast shows that the flow reached full_upgrade.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("full_upgrade"));
        // An unpaid purchase must not report paid to the server.
        assertFalse(mPosts.stream().anyMatch(p -> p.startsWith("paid")));
    }

    @Test
    public void paidUpgradeIsSyncedToServer() throws Exception {
        // Owning the SKU beforehand must make the app post paid with its uniquid once the
        // trial-over answer arrives.
        Inventory.OWNED.add("full_upgrade");
        mAnswers.put("get_loc", UPGRADE);
        start(false);
        assertEquals("paid?uniquid=" + Utilities.andoridId, awaitPost("paid"));
    }
}
