/*
 * Robolectric tests of the visit hub, ActivityVisitMain. opened() fills AppSettings with the
 * values the customer screen would leave for a shop chosen from the "all customers" list. The hub
 * is then built, and one() reads the visits and route tables to check what starting and ending the
 * visit wrote. The first test uses data downloaded from the stub; the second seeds a shop by hand.
 * Ending the visit is tested on two paths: back-press with a no-activity reason, and the end-visit
 * button after work, which starts the upload service.
 */
package com.dravedex.sales;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.Synchronization.WebServiceRule;
import com.dravedex.sfa1.Synchronization.WebServiceRun;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The visit hub: starting it records the visit; ending it closes the visit. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVisitMainTest {
    /**
     * Holds the stub web service; only the test that calls service.start() runs it.
     */
    @Rule
    public WebServiceRule service = new WebServiceRule();

    private Application app;
    private SQLiteDatabase db;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app).database;
    }

    /** As the customer screen leaves the session for a shop opened from the "all customers" list. */
    private static void opened(int row, int customer) {
        AppSettings.getInstance().setSalesmanId(3);
        AppSettings.getInstance().setCurrentRowId(row);
        AppSettings.getInstance().setRouteId(row);
        AppSettings.getInstance().setDistanceLimit(customer);
    }

    /**
     * Returns the first column of the first row as a string, or null when the query returns no
     * rows; try-with-resources closes the cursor either way.
     */
    private String one(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void endingAVisitWithANoActivityReasonClosesIt() throws Exception {
        service.start();
        WebServiceRun.logIn("anna@example.com", "anna123", "2468");
        // Looks up the local _id of customer 1001 from the downloaded rows, so the session points
        // at a real customer row.
        opened(Integer.parseInt(one("SELECT _id FROM customer WHERE customerid = 1001")), 1001);
        // The hub takes the measured distance from the extra: 321.456 is stored rounded to two
        // places as 321.46, which the check below accepts within 0.001.
        ActivityVisitMain hub = Robolectric.buildActivity(ActivityVisitMain.class,
                new Intent(app, ActivityVisitMain.class).putExtra("geofencedistance", 321.456f)).setup().get();

        // Only an open visit (enddte NULL) for this customer and the logged-in user 11 is accepted
        // as the one the hub created.
        String visit = one("SELECT _id FROM visits WHERE custid = 1001 AND userid = 11 AND enddte IS NULL");
        assertEquals(visit, String.valueOf(AppSettings.getInstance().getVisitId()));
        assertEquals(321.46, Double.parseDouble(one("SELECT geofencingradius FROM visits WHERE _id = " + visit)), 0.001);
        // A visit from the "all customers" list makes its own route row.
        assertEquals(one("SELECT MAX(_id) FROM route WHERE custid = 1001"), one("SELECT routeid FROM visits"));
        assertEquals("Corner Mart (C1001)", ((TextView) hub.findViewById(R.id.textShopName1)).getText().toString());

        // The downloaded no-activity reasons (type 5) are offered; the first is taken.
        hub.onBackPressed();
        // Back-press ends the visit through a reason dialog; its positive button takes the first
        // offered reason.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog posted, so the database writes are done before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Shop has enough stock", one("SELECT reason FROM visits WHERE _id = " + visit));
        assertNotNull(one("SELECT enddte FROM visits WHERE _id = " + visit));
        // The route row linked from the visit must carry status 3 once the visit is closed with a
        // reason.
        assertEquals("3", one("SELECT visitstatus FROM route WHERE _id = (SELECT routeid FROM visits WHERE _id = " + visit + ")"));
        // The visit id is reset to -1 and the hub finishes, so no later screen keeps writing to
        // the closed visit.
        assertEquals(-1, AppSettings.getInstance().getVisitId());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void endingAVisitAfterWorkConfirmsAndStartsTheUpload() {
        Shop.insert(db, "13.75", "100.5");
        UserSession.getInstance().setUserId(5);
        opened(Shop.ROW, Shop.CUSTOMER);
        ActivityVisitMain hub = Robolectric.buildActivity(ActivityVisitMain.class).setup().get();
        // The seeded database holds just this one visit, so the query needs no filter.
        String visit = one("SELECT _id FROM visits");
        // Cancelling the end of the visit keeps what was put in its baskets.
        db.execSQL("INSERT INTO shopbasket (visitid, custid, puomid) VALUES (" + visit + ", " + Shop.CUSTOMER + ", 1)");
        Screens.click(hub, hub.getString(R.string.end_visit));
        // The negative button cancels the end; the basket count staying at 1 shows that cancelling
        // deletes nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("1", one("SELECT COUNT(*) FROM shopbasket"));
        Screens.click(hub, hub.getString(R.string.end_visit));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmed end finish its posted work before the visit row and started service
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        // A visit ended after work gets an end date but no no-activity reason.
        assertNull(one("SELECT reason FROM visits WHERE _id = " + visit));
        assertNotNull(one("SELECT enddte FROM visits WHERE _id = " + visit));
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals("com.dravedex.sfa1.Synchronization.SynchronizeDataIntentService", sync.getComponent().getClassName());
        // The sync service is started with singleTask set to "upload", which selects the upload
        // job.
        assertEquals("upload", sync.getStringExtra("singleTask"));
    }
}
