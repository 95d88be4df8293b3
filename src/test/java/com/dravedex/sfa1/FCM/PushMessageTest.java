/*
 * Checks that an approved-replenishment push raises the van stock and the status shown in the list
 * once the app's messaging service handles it. The push is the one the web service queues during
 * an upload sync. The test logs in through the web service stub, builds a request through the
 * screens and runs the upload on the test thread. It then takes the push the stub queued and
 * replays its data map as a messaging-event intent. Van stock is read straight from the database
 * before and after, and the replenishment list is reopened each time to read the status in its
 * first row.
 */
package com.dravedex.sfa1.FCM;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.Replenishment.ActivityReplenishmentMain;
import com.dravedex.sfa1.Replenishment.ReplenishmentRequestTest;
import com.dravedex.sfa1.Steps;
import com.dravedex.sfa1.Synchronization.SynchronizeDataIntentService;
import com.dravedex.sfa1.Synchronization.WebServiceRule;
import com.dravedex.sfa1.Synchronization.WebServiceRun;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Map;

import stub.webservice.WebServiceStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push messages as the platform delivers them to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * The rule owns the stub's lifecycle; the test calls start() on it to get the stub whose
     * queued pushes it later reads.
     */
    @Rule
    public WebServiceRule service = new WebServiceRule();
    private WebServiceStub stub;

    /** Delivers a data message to the app's messaging service and waits until it has handled it. */
    private static void deliver(Map<String, String> data) throws InterruptedException {
        // Data messages arrive as an intent with this action and each data key and value as a
        // string extra, so the map's entries are copied across one to one.
        Intent push = new Intent(FirebaseMessagingService.MESSAGING_EVENT);
        for (Map.Entry<String, String> e : data.entrySet()) {
            push.putExtra(e.getKey(), e.getValue());
        }
        // create() then startCommand hands the intent to the service as a real start would; its
        // handling may go on off the test thread, hence the wait below.
        ServiceController<FirebaseCloudMessagingService> service =
                Robolectric.buildService(FirebaseCloudMessagingService.class, push).create().startCommand(0, 1);
        // Polls up to 600 times at 50 ms, about 30 seconds, until the service stops itself; if it
        // never does, the loop just ends and the asserts that follow report the missing effect.
        for (int i = 0; i < 600 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Sums the quantity received for a product over van inventory rows tied to a replenishment
     * (replenishid above zero); IFNULL turns the no-row case into 0 instead of null, which the
     * first assert needs.
     */
    private static int vanIn(SQLiteDatabase db, int product) {
        Cursor c = db.rawQuery("SELECT IFNULL(SUM(qty_in), 0) FROM van_inventory WHERE productid = ? AND replenishid > 0",
                new String[]{String.valueOf(product)});
        // The cursor is closed even if reading it throws, so the repeated calls in one test leave
        // none open.
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /** The status that the replenishment list (main menu > Replenishment) shows for the request. */
    private static String listedStatus() {
        // Starts a new list activity on each call so it reads the database again; the test's
        // request is expected as the only row, at adapter position 0.
        RecyclerView requests = Steps.start(ActivityReplenishmentMain.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityReplenishmentMain.class)).findViewById(R.id.rvReplenishment);
        return ((TextView) requests.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvStatus)).getText().toString();
    }

    @Test
    public void anApprovedReplenishmentPushAddsTheApprovedStockToTheVan() throws Exception {
        stub = service.start();
        WebServiceRun.logIn("anna@example.com", "anna123", "2468");
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).database;
        // A request with 2 cartons (24 cans each) of Cola 101 from the screens, sent with the upload sync.
        ReplenishmentRequestTest.request();
        // The extras ask the sync service for the single upload task outside login; handleIntent
        // runs it on the test thread, so its effects are visible on the next line.
        Intent upload = new Intent(RuntimeEnvironment.getApplication(), SynchronizeDataIntentService.class)
                .putExtra("isLogin", false).putExtra("singleTask", "upload");
        Robolectric.buildIntentService(SynchronizeDataIntentService.class, upload).create().handleIntent();
        // Sending alone adds no stock: the sum stays 0 until the approval arrives.
        assertEquals(0, vanIn(db, 101));
        assertEquals("Sent", listedStatus());

        // The stub queues each push it would send; exactly one, tagged with the replenishment
        // module, is expected from this upload.
        List<Map<String, String>> pushes = stub.takePushes();
        assertEquals(1, pushes.size());
        assertEquals("replenishment", pushes.get(0).get("module"));
        deliver(pushes.get(0));
        // 2 cartons of 24 cans each give 2 × 24 = 48 cans received for product 101.
        assertEquals(48, vanIn(db, 101));
        assertEquals("Approved", listedStatus());
    }
}
