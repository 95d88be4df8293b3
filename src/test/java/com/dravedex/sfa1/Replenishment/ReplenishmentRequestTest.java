/*
 * Builds a replenishment request through the screens, both for this test and for other tests that
 * call request(). Each screen is reached by taking the activity the previous click started, so the
 * steps must run in order, from the main menu the login leaves open. The test then checks the
 * request, detail, basket and preference state. It prints the request and reads the printer's
 * output file, and finally checks that the list shows the request as Open.
 */
package com.dravedex.sfa1.Replenishment;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravedex.sales.ActivityMainMenu;
import com.dravedex.sales.R;
import com.dravedex.sfa1.Synchronization.WebServiceRule;
import com.dravedex.sfa1.Synchronization.WebServiceRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;

import static com.dravedex.sales.Screens.click;
import static com.dravedex.sfa1.Steps.next;
import static com.dravedex.sfa1.Steps.one;
import static com.dravedex.sfa1.Steps.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A replenishment request of the seed user anna (sales code S01, van 3) from the main menu, on the downloaded products and prices. */
@RunWith(RobolectricTestRunner.class)
public class ReplenishmentRequestTest {
    @Rule
    public WebServiceRule service = new WebServiceRule();

    /** Opens the product in the list's row and types the quantity of its unit (cartons first). */
    private static void order(ActivityReplenishmentRequest request, int row, int unit, String quantity) {
        // Scrolling and then running UI tasks makes the row's view holder exist before it is
        // clicked; a row that is not laid out has no holder and the click would fail.
        RecyclerView products = request.findViewById(R.id.recyclerviewProduct);
        products.scrollToPosition(row);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        products.findViewHolderForAdapterPosition(row).itemView.performClick();
        ActivityReplenishmentProduct product = next(ActivityReplenishmentProduct.class);
        // The unit list has one row per unit of the product, cartons at position 0; exit returns
        // to the request list.
        ListView units = product.findViewById(R.id.lvProductOrder);
        ((EditText) units.getChildAt(unit).findViewById(R.id.txtOrderQty)).setText(quantity);
        click(product, product.getString(R.string.exit));
    }

    /**
     * From the main menu the login started: a new request of 2 cartons of Cola (24 cans each,
     * 8.6 kg) and 3 pieces of Water (0.62 kg), confirmed with a remark. Returns its checkout.
     */
    public static ActivityReplenishmentCheckout request() {
        // Runs AsyncTasks inline so each screen has its data before the next click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The screens take today from android.text.format.Time, which reads this clock.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // next() takes the activity the previous step started, here the main menu the login left
        // open.
        ActivityMainMenu menu = next(ActivityMainMenu.class);
        click(menu, menu.getString(R.string.replenish));
        ActivityReplenishmentMain list = next(ActivityReplenishmentMain.class);
        click(list, list.getString(R.string.replenish_new));
        ActivityReplenishmentRequest request = next(ActivityReplenishmentRequest.class);
        // Row 0, unit 0 orders 2 cartons of Cola; row 1, unit 1 orders 3 pieces of Water.
        order(request, 0, 0, "2");
        order(request, 1, 1, "3");
        click(request, request.getString(R.string.replenish_view_basket));

        ActivityReplenishmentCheckout checkout = next(ActivityReplenishmentCheckout.class);
        // The total weight is 2 × 8.6 + 3 × 0.62 = 17.2 + 1.86 = 19.06 kg.
        assertEquals("19.06", ((TextView) checkout.findViewById(R.id.txtWeightTotal)).getText().toString());
        click(checkout, checkout.getString(R.string.replenish_confirm));
        // Confirming opens a dialog with a remarks field; yes() accepts it, which saves the
        // request.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.etRemarks)).setText("Van 3 is low");
        yes();
        return checkout;
    }

    @Test
    public void aRequestOfTwoProductsIsSavedPrintedAndListed() throws Exception {
        service.start();
        WebServiceRun.logIn("anna@example.com", "anna123", "2468");
        ActivityReplenishmentCheckout checkout = request();

        String number = one("SELECT number FROM replenish");
        assertEquals(number, ((TextView) checkout.findViewById(R.id.txtReplenishNo)).getText().toString());
        // The number begins with RP and the user's sales code S01.
        assertTrue(number, number.startsWith("RPS01"));
        // Remarks and weight are stored as entered, and the user id 11 and van 3 as the login set
        // them.
        assertEquals("Van 3 is low|19.06|11|3", one("SELECT remarks || '|' || totalweight || '|' || userid || '|' || vehid FROM replenish"));
        // Ordered by unit id, the details give one row per ordered unit with its quantity.
        assertEquals("1012:2|1031:3", one("SELECT GROUP_CONCAT(puomid || ':' || quantity, '|') FROM (SELECT * FROM replenishdetails WHERE number = '" + number + "' ORDER BY puomid)"));
        // The basket is emptied once the request is saved.
        assertEquals("0", one("SELECT COUNT(*) FROM replenishbasket"));
        Context app = RuntimeEnvironment.getApplication();
        // The flag marks a saved request that the next upload sync has yet to send.
        assertTrue(app.getSharedPreferences(app.getString(R.string.preference_synchronize), Context.MODE_PRIVATE)
                .getBoolean(app.getString(R.string.pref_replenishments_unsync_key), false));

        // The request goes to the Bluetooth printer set in the settings.
        one("UPDATE appsettings SET sval = 'Van printer|00:11:22:33:44:55' WHERE skey = 'BTPrinter'");
        // Printing needs the adapter enabled; the output file is named after the configured
        // printer with its separators removed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        click(checkout, checkout.getString(R.string.print));
        yes();
        String printed = new String(Files.readAllBytes(new File(checkout.getFilesDir(), "printer_001122334455.out").toPath()));
        assertTrue(printed, printed.contains("Replenish no: " + number) && printed.contains("Drinking Water 600 ml"));

        // Exiting, once confirmed, returns to the request list, where the saved request is the
        // only row and stays Open until it is sent.
        click(checkout, checkout.getString(R.string.exit));
        yes();
        RecyclerView requests = next(ActivityReplenishmentMain.class).findViewById(R.id.rvReplenishment);
        assertEquals(1, requests.getAdapter().getItemCount());
        TextView status = requests.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvStatus);
        assertEquals("Open", status.getText().toString());
    }
}
