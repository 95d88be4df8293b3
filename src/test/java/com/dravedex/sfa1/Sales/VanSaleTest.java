/*
 * Runs one van sale on the SalesFlow seed with Soap loaded into vehicle 5. It filters the product
 * list to one group, refuses a quantity above stock, saves one that fits, and confirms the invoice
 * with a cash payment. It then prints the company copy to a file named after the printer address
 * and checks that the van's stock went down.
 */
package com.dravedex.sfa1.Sales;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.webservice.WebServiceStub;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A van sale from the visit: the product screen checks the quantity against the stock of the
 * salesman's vehicle, the saved invoice takes it out of that stock, is paid in cash and printed.
 */
@RunWith(RobolectricTestRunner.class)
public class VanSaleTest extends SalesFlow {

    @Test
    public void vanSaleRefusesMoreThanTheVanHoldsAndLowersItsStock() throws Exception {
        DatabaseHelper dh = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Loads Soap (product 100) into vehicle 5 for user 9; later checks show a stock of 10,
        // which the order of 12 below exceeds.
        dh.insertVanInventory(0, 1, 5, 9, 100, 1, 0, 10, 0, 0, "", "", 0, 1, "load", "");
        db.execSQL("INSERT INTO pgroup (productgroupid, sname, lname) VALUES (7, 'K', 'Kitchen')");
        // Moving Salt into a new group leaves Soap alone in group 5, the group the spinner picks
        // below.
        db.execSQL("UPDATE product SET productgroupid = 7 WHERE productid = 200");

        hub(R.string.cust_van_sales).findViewById(R.id.fabOpenProductList).performClick();
        ActivitySalesProductList list = next(ActivitySalesProductList.class);
        // Group "G - Grocery": the frame holds one list, of Soap alone.
        ((Spinner) list.findViewById(R.id.spProductGroup)).setSelection(1);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        ViewGroup frame = list.findViewById(R.id.fmProductList);
        assertEquals(1, frame.getChildCount());
        assertEquals(1, ((RecyclerView) frame.findViewById(R.id.recyclerviewProduct)).getAdapter().getItemCount());
        ActivitySalesProduct product = order(list, 0, "12");
        // 12 is more than the 10 pieces in the van, so the screen stays open and no line reaches
        // vanshopbasket.
        assertFalse(product.isFinishing());
        assertEquals("0", one("SELECT COUNT(*) FROM vanshopbasket"));
        // The same, still-open product screen now takes a quantity that fits.
        quantity(product, "4");
        assertEquals("4", one("SELECT qty FROM vanshopbasket WHERE custid = 3 AND puomid = 1002"));

        ActivitySalesConfirm confirm = checkoutAndConfirm(list);
        shadowOf(confirm).clickMenuItem(R.id.actionbar_confirm_sales);
        yes();
        Dialog payment = ShadowDialog.getLatestDialog();
        // The cash payment writes a collection whose amount must equal the invoice's grand total.
        payment.findViewById(R.id.button_cash).performClick();

        // Van invoice number: prefix IV from document type 1, salesman code S09, two characters
        // matched by __, then counter 0001.
        String invoice = one("SELECT invoiceno FROM winvoice WHERE custid = 3 AND invoiceno LIKE 'IVS09__0001'");
        // 10 loaded − 4 sold = 6 left for Soap in vehicle 5.
        assertEquals(6, dh.getVanBalanceQty(5, 100, 1));
        assertEquals("0", one("SELECT COUNT(*) FROM vanshopbasket"));
        assertEquals(one("SELECT grandtotal FROM winvoice"), one("SELECT amount FROM collecthdr WHERE collectionno = "
                + "(SELECT collectionno FROM winvoice WHERE invoiceno = '" + invoice + "')"));

        // The receipt's company copy goes to the Bluetooth printer set in the settings, laid out by
        // the invoice template the sync keeps.
        db.execSQL("UPDATE appsettings SET sval = 'Van printer|00:11:22:33:44:55' WHERE skey = 'BTPrinter'");
        File template = new File(confirm.getExternalFilesDir(null), "PrintCPL/PrintCPLInvoice.txt");
        template.getParentFile().mkdirs();
        // Places the template resource in the external files directory, under the path the print
        // step lays out from.
        Files.copy(WebServiceStub.class.getResourceAsStream("PrintCPLInvoice.txt"), template.toPath());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The latest toast's text is the assertion message, so a print error shows up if the
        // output file is empty or missing.
        assertTrue(ShadowToast.getTextOfLatestToast(), new File(confirm.getFilesDir(), "printer_001122334455.out").length() > 0);
    }
}
