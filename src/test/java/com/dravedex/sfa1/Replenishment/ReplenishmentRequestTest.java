package com.dravedex.sfa1.Replenishment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravedex.sales.ActivityMainMenu;
import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.Catalogue;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.FreshDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Instant;

import static com.dravedex.sales.Screens.click;
import static com.dravedex.sfa1.Steps.next;
import static com.dravedex.sfa1.Steps.one;
import static com.dravedex.sfa1.Steps.start;
import static com.dravedex.sfa1.Steps.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A replenishment request of user 9 (sales code S09, van 5) from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ReplenishmentRequestTest {

    @After
    public void drop() throws Exception {
        ShadowPausedAsyncTask.reset();
        FreshDatabase.drop();
    }

    /** Opens the product in the list's row and types the quantity of its first unit (cartons first). */
    private static void order(ActivityReplenishmentRequest request, int row, int unit, String quantity) {
        RecyclerView products = request.findViewById(R.id.recyclerviewProduct);
        products.scrollToPosition(row);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        products.findViewHolderForAdapterPosition(row).itemView.performClick();
        ActivityReplenishmentProduct product = next(ActivityReplenishmentProduct.class);
        ListView units = product.findViewById(R.id.lvProductOrder);
        ((EditText) units.getChildAt(unit).findViewById(R.id.txtOrderQty)).setText(quantity);
        click(product, product.getString(R.string.exit));
    }

    @Test
    public void aRequestOfTwoProductsIsSavedAndListed() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The screens take today from android.text.format.Time, which reads this clock.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        Context app = RuntimeEnvironment.getApplication();
        DatabaseHelper db = new DatabaseHelper(app);
        Catalogue.insert(db.database);
        db.database.execSQL("INSERT INTO productprice (puomid, pricegroupid, active, effectivedte, expiredte, duration, listprice) VALUES "
                + "(10, 0, 1, '2000-01-01', '2099-12-31', 1, '12.00'), (11, 0, 1, '2000-01-01', '2099-12-31', 1, '1.00'),"
                + " (20, 0, 1, '2000-01-01', '2099-12-31', 1, '24.00'), (21, 0, 1, '2000-01-01', '2099-12-31', 1, '2.00')");
        db.database.execSQL("INSERT INTO user (userid, salescode, vehicleid) VALUES (9, 'S09', 5)");
        db.database.execSQL("INSERT INTO document_type (document_type_id, prefix, num_of_digits) VALUES (5, 'RQ', 4)");
        db.database.execSQL("INSERT INTO documentstatus (documentstatusid, description) VALUES (1, 'Pending'), (4, 'Approved')");
        // As the login leaves the session: the user, its sales code and the request prefix.
        UserSession.getInstance().setUserId(9);
        UserSession.getInstance().setSalesCode("S09");
        AppSettings.getInstance().setUserId("RQ");

        ActivityMainMenu menu = start(ActivityMainMenu.class, new Intent(app, ActivityMainMenu.class));
        click(menu, menu.getString(R.string.replenish));
        ActivityReplenishmentMain list = next(ActivityReplenishmentMain.class);
        click(list, list.getString(R.string.replenish_new));
        ActivityReplenishmentRequest request = next(ActivityReplenishmentRequest.class);
        order(request, 0, 0, "2");
        order(request, 1, 1, "3");
        click(request, request.getString(R.string.replenish_view_basket));

        ActivityReplenishmentCheckout checkout = next(ActivityReplenishmentCheckout.class);
        // 2 cartons of 6 kg and 3 pieces of 0.5 kg.
        assertEquals("13.50", ((TextView) checkout.findViewById(R.id.txtWeightTotal)).getText().toString());
        click(checkout, checkout.getString(R.string.replenish_confirm));
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.etRemarks)).setText("Van 5 is low");
        yes();

        String number = one("SELECT number FROM replenish");
        assertEquals(number, ((TextView) checkout.findViewById(R.id.txtReplenishNo)).getText().toString());
        assertTrue(number, number.startsWith("RQS09"));
        assertEquals("Van 5 is low|13.5|1|9|5", one("SELECT remarks || '|' || totalweight || '|' || docid || '|' || userid || '|' || vehid FROM replenish"));
        assertEquals("10:2|21:3", one("SELECT GROUP_CONCAT(puomid || ':' || quantity, '|') FROM (SELECT * FROM replenishdetails WHERE number = '" + number + "' ORDER BY puomid)"));
        assertEquals("0", one("SELECT COUNT(*) FROM replenishbasket"));
        assertTrue(app.getSharedPreferences(app.getString(R.string.preference_synchronize), Context.MODE_PRIVATE)
                .getBoolean(app.getString(R.string.pref_replenishments_unsync_key), false));

        click(checkout, checkout.getString(R.string.exit));
        yes();
        list = next(ActivityReplenishmentMain.class);
        RecyclerView requests = list.findViewById(R.id.rvReplenishment);
        assertEquals(1, requests.getAdapter().getItemCount());
        TextView status = requests.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvStatus);
        assertEquals("Pending", status.getText().toString());
    }
}
