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
import com.dravedex.sfa1.FreshDatabase;

import org.junit.After;
import org.junit.Before;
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

    private Application app;
    private SQLiteDatabase db;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app).database;
        Shop.insert(db, "13.75", "100.5");
        UserSession.getInstance().setUserId(5);
        // As the customer screen leaves the session for a shop opened from the "all customers" list.
        AppSettings.getInstance().setSalesmanId(3);
        AppSettings.getInstance().setCurrentRowId(Shop.ROW);
        AppSettings.getInstance().setRouteId(Shop.ROW);
        AppSettings.getInstance().setDistanceLimit(Shop.CUSTOMER);
    }

    @After
    public void close() throws Exception {
        FreshDatabase.drop();
    }

    private String one(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void endingAVisitWithANoActivityReasonClosesIt() {
        db.execSQL("INSERT INTO reasons (reasonid, lname, reasontypeid) VALUES (1, 'Shop closed', 5), (2, 'Damaged', 1)");
        ActivityVisitMain hub = Robolectric.buildActivity(ActivityVisitMain.class,
                new Intent(app, ActivityVisitMain.class).putExtra("geofencedistance", 321.456f)).setup().get();

        String visit = one("SELECT _id FROM visits WHERE custid = " + Shop.CUSTOMER + " AND userid = 5 AND enddte IS NULL");
        assertEquals(visit, String.valueOf(AppSettings.getInstance().getVisitId()));
        assertEquals(321.46, Double.parseDouble(one("SELECT geofencingradius FROM visits WHERE _id = " + visit)), 0.001);
        // A visit from the "all customers" list makes its own route row.
        assertEquals(one("SELECT _id FROM route WHERE custid = " + Shop.CUSTOMER), one("SELECT routeid FROM visits"));
        assertEquals("Shop A (C001)", ((TextView) hub.findViewById(R.id.textShopName1)).getText().toString());

        hub.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Shop closed", one("SELECT reason FROM visits WHERE _id = " + visit));
        assertNotNull(one("SELECT enddte FROM visits WHERE _id = " + visit));
        assertEquals("3", one("SELECT visitstatus FROM route"));
        assertEquals(-1, AppSettings.getInstance().getVisitId());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void endingAVisitAfterWorkConfirmsAndStartsTheUpload() {
        ActivityVisitMain hub = Robolectric.buildActivity(ActivityVisitMain.class).setup().get();
        String visit = one("SELECT _id FROM visits");
        Screens.click(hub, hub.getString(R.string.end_visit));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(one("SELECT reason FROM visits WHERE _id = " + visit));
        assertNotNull(one("SELECT enddte FROM visits WHERE _id = " + visit));
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals("com.dravedex.sfa1.Synchronization.SynchronizeDataIntentService", sync.getComponent().getClassName());
        assertEquals("upload", sync.getStringExtra("singleTask"));
    }
}
