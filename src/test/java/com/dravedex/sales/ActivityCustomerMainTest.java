/*
 * Robolectric tests that walk from the main menu through the route list to the customer screen,
 * and check the geofence rule for starting a visit there. Each test gets the Robolectric
 * Application and a database handle from DatabaseHelper, seeds rows directly or logs in against a
 * web-service stub, and then drives the screens by clicks. deviceAt feeds a GPS fix through the
 * shadow LocationManager. openShopFromRoute rebuilds the customer activity from the intent that
 * the route list's row click recorded. After each test, Rx hooks are reset and
 * FreshDatabase.drop() runs, so no rows or schedulers carry over to the next test.
 */
package com.dravedex.sales;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dravedex.sfa1.Customer.ActivityCustomerList;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.FreshDatabase;
import com.dravedex.sfa1.Synchronization.WebServiceRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import stub.webservice.WebServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the route list to the customer screen; the visit starts only inside the geofence. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCustomerMainTest {
    /**
     * Gives the web-service stub its own directory per test; JUnit deletes it after the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private SQLiteDatabase db;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        // Tests write rows through this handle with execSQL before any screen opens, so the
        // screens read seeded data on their first load.
        db = new DatabaseHelper(app).database;
    }

    @After
    public void close() throws Exception {
        // Restores RxJava's default hooks and schedulers, so a change made during one test cannot
        // affect the next.
        RxJavaPlugins.reset();
        FreshDatabase.drop();
    }

    private void deviceAt(double lat, double lng) {
        // The tracker takes a fix at most every 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Sets both the wall-clock time and the boot-clock time to now, so the fix carries current
        // times rather than zeros.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
        // Enables the provider before simulating the fix, so listeners registered for GPS receive
        // the update.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.simulateLocation(fix);
        // Runs the posted location callbacks before the caller clicks, so the screen already holds
        // the new position.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The route list from the main menu; "show all" is selected first. Taps the shop. */
    private Activity openShopFromRoute() {
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        ActivityCustomerList list = SettingsScreensTest.open(menu, R.string.route, ActivityCustomerList.class);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = list.findViewById(R.id.recyclerviewCustomer);
        // Robolectric does not lay out the list by itself here; without this measure and layout
        // pass no rows are bound and getChildAt(0) would be null.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(0).performClick();
        // The click only records the intent in the shadow application; building the activity from
        // that same intent gives it the extras the route list put there.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityCustomerMain.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityCustomerMain.class, open).setup().get();
    }

    /** onResume and each filter spinner reload the list: one list must stand in its frame. */
    @Test
    public void theRouteListHoldsOneList() {
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        ActivityCustomerList list = SettingsScreensTest.open(menu, R.string.route, ActivityCustomerList.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Runs after onResume and the spinner selections have all reloaded the list; any count
        // other than 1 means a reload added a list next to the old one instead of replacing it.
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.fmCustomerList)).getChildCount());
    }

    @Test
    public void aVisitStartsInsideTheRadiusAndNotOutside() {
        Shop.insert(db, "13.75", "100.5");
        // The user's radius is 100 m and enforced.
        db.execSQL("INSERT INTO user (userid, maximumgeofencingradius, enforcegeofencing) VALUES (5, 100, 1)");
        // The session's user id must match the inserted user row (5), so that user's radius and
        // enforcement flag are the ones checked.
        UserSession.getInstance().setUserId(5);
        Activity shop = openShopFromRoute();

        deviceAt(13.7502, 100.5);   // about 22 m away
        Screens.click(shop, shop.getString(R.string.cust_start_visit));
        // The first fix is inside the 100 m radius, so the click opens the visit hub.
        assertEquals(ActivityVisitMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        deviceAt(13.76, 100.5);     // about 1.1 km away
        Screens.click(shop, shop.getString(R.string.cust_start_visit));
        // With the device beyond the radius the click starts nothing and shows the distance error
        // instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shop.getString(R.string.error_exceed_distance_to_customer),
                shadowOf(refused).getMessage().toString());
    }

    @Test
    public void aDownloadedShopThatAllowsItsPositionToBeSavedHasTheButtonEnabled() throws Exception {
        // The stub runs from the per-test folder; the finally block stops it even when an
        // assertion fails.
        WebServiceStub stub = WebServiceRun.start(folder.newFolder("ws"));
        try {
            // Logging in to the stub downloads the account's route, which fills the route list
            // that openShopFromRoute taps.
            WebServiceRun.logIn("anna@example.com", "anna123", "2468");
            // Corner Mart, first on anna's route, lets its position be saved.
            Activity shop = openShopFromRoute();
            assertTrue(shop.findViewById(R.id.btnSaveLocation).isEnabled());
        } finally {
            stub.stop();
        }
    }
}
