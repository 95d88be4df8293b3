/*
 * One Robolectric test of the upload offered by the switch-user prompt. After sign-in it inserts
 * an invoice with one detail line and a visit, all without a batchid, accepts the prompt, runs the
 * queued SynchronizeDataIntentService on the test thread and reads the batchids back. The helper
 * one reads single values for both the setup and the checks.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.Login.ActivityMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The upload sync offered by the login screen's unsynced-data prompt: pending rows go up and are marked with the server's batch. */
@RunWith(RobolectricTestRunner.class)
public class UploadSyncTest {
    @Rule
    public WebServiceRule service = new WebServiceRule();

    /**
     * Returns column 0 of the first row as a string, or null when the query has no rows; the
     * finally closes the cursor even if getString throws.
     */
    private static String one(SQLiteDatabase db, String sql) {
        android.database.Cursor c = db.rawQuery(sql, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void theUnsyncedDataPromptUploadsASavedInvoiceAndAVisitAndTheirRowsAreAcked() throws Exception {
        service.start();
        WebServiceRun.signIn("anna@example.com", "anna123", "2468");
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).database;
        // Route and customer come from rows the sign-in downloaded; if none exist they are null
        // and the concatenated SQL gets the literal null.
        String route = one(db, "SELECT _id FROM route LIMIT 1"), customer = one(db, "SELECT custid FROM route LIMIT 1");
        // batchid is left unset here; the asserts expect the upload to fill it.
        db.execSQL("INSERT INTO winvoice (invoiceno, visitid, invoicedte, custid, userid, subtotal, grandtotal, mobilecreatedte)"
                + " VALUES ('IV000001', 1, '2024-06-03 10:00:00', " + customer + ", 11, '100.00', '107.00', '2024-06-03 10:00:00')");
        db.execSQL("INSERT INTO winvoicedetails (invoiceno, puomid, qty, foc, isManualfoc, uprice, subtotal, linetotal, mobilecreatedte)"
                + " VALUES ('IV000001', 1, 2, 0, 0, '50.00', '100.00', '100.00', '2024-06-03 10:00:00')");
        db.execSQL("INSERT INTO visits (startdte, enddte, routeid, custid, userid) VALUES ('2024-06-03 09:50:00', '2024-06-03 10:05:00', "
                + route + ", " + customer + ", 11)");

        // Asked to switch user, the login screen finds the pending rows and offers to sync them first.
        Intent switchUser = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtra("switchuser", true);
        Robolectric.buildActivity(ActivityMain.class, switchUser).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so the sync service has been started.
        ShadowLooper.idleMainLooper();
        // The upload runs synchronously, so the reads that follow see its result.
        Intent upload = WebServiceRun.runStarted(SynchronizeDataIntentService.class);
        assertEquals("upload", upload.getStringExtra("singleTask"));

        String invoiceBatch = one(db, "SELECT batchid FROM winvoice WHERE invoiceno = 'IV000001'");
        // If the batchid were still null, parseInt would throw NumberFormatException rather than
        // fail the assert.
        assertTrue(Integer.parseInt(invoiceBatch) > 0);
        // The detail line must carry the same batch as its invoice header.
        assertEquals(invoiceBatch, one(db, "SELECT batchid FROM winvoicedetails WHERE invoiceno = 'IV000001'"));
        // The visit carries the batch the server gave its upload, not 0.
        assertTrue(Integer.parseInt(one(db, "SELECT batchid FROM visits")) > 0);
    }
}
