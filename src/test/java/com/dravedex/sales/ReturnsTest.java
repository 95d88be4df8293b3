/*
 * Runs the return flows from the visit hub against a database seeded with a salesman on vehicle 9,
 * a distributor, return reasons, one product in cartons of 12 and single pieces, and two invoices
 * for customer 501. A good return picks an invoice, dates a line, checks out and confirms. The
 * test then expects a header row and detail rows, saleable stock back on the van, both unsynced
 * flags set and a printable receipt. A bad return builds a basket from the product list with a
 * discount and tax. The test checks the totals on screen, then the saved amounts and non-saleable
 * van stock, and that the basket is emptied. AsyncTask work runs inline, so every save has
 * finished before the assertions read the database.
 */
package com.dravedex.sales;

import android.app.Application;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravedex.sfa1.FreshDatabase;
import com.dravedex.sfa1.Return.ActivityReturnCheckout;
import com.dravedex.sfa1.Return.ActivityReturnConfirm;
import com.dravedex.sfa1.Return.ActivityReturnMain;
import com.dravedex.sfa1.Return.ActivityReturnProduct;
import com.dravedex.sfa1.Return.ActivityReturnProductMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Returns from the visit hub: against a van invoice, and ad hoc from the product list. */
@RunWith(RobolectricTestRunner.class)
public class ReturnsTest {

    /**
     * Fields are set in open() before each test and shared by the helpers below.
     */
    private Application app;
    private Visit visit;
    private SQLiteDatabase db;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        // Runs each AsyncTask's background work at once on the calling thread, so the saves finish
        // inside the click that starts them; reset() after each test undoes this.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        visit = new Visit();
        db = visit.db;
        // Vehicle 9 is the van whose inventory the returns are expected to top up.
        db.execSQL("INSERT INTO user (userid, vehicleid, name, contact1, contact2) VALUES (5, 9, 'Anna', '0811', '')");
        db.execSQL("INSERT INTO distributor (distributorid, lname, address1, address2, address3, tel, taxno, second_currency_symbol, third_currency_symbol)"
                + " VALUES (1, 'Dist', 'Road 1', '', '', '02', 'T1', '', '')");
        // Every customer row points at the distributor above, including customer 501 who owns both
        // invoices.
        db.execSQL("UPDATE customer SET distributorid = 1");
        // The row of type 5 is there alongside the two of type 1; the confirm step's second
        // spinner entry is expected to save as "Expired".
        db.execSQL("INSERT INTO reasons (reasonid, lname, reasontypeid) VALUES (1, 'Damaged', 1), (2, 'Expired', 1), (3, 'Closed', 5)");
        // Soap (taxable) comes in CTN of 12 (6 kg) and PCS (0.5 kg).
        db.execSQL("INSERT INTO uom (uomid, sname, lname) VALUES (1, 'CTN', 'Carton'), (2, 'PCS', 'Pieces')");
        db.execSQL("INSERT INTO pgroup (productgroupid, sname, lname) VALUES (5, 'G', 'Grocery')");
        db.execSQL("INSERT INTO pvariant (productvariantid, productgroupid, sname, lname) VALUES (6, 5, 'V', 'Basic')");
        db.execSQL("INSERT INTO product (_id, productid, lname, refno, taxable, status, productgroupid, productvariantid)"
                + " VALUES (1, 100, 'Soap', 'S1', 1, 1, 5, 6)");
        // The ldu values of 12 and 1 turn units into pieces, and grossweight gives the kilograms
        // per unit used in the weight total.
        db.execSQL("INSERT INTO puom (puomid, productid, uomid, ldu, uombarcode, grossweight) VALUES "
                + "(1001, 100, 1, 12, 'S-CTN', '6'), (1002, 100, 2, 1, 'S-PCS', '0.5')");
        // INV-2 is the later invoice, so it is listed first.
        db.execSQL("INSERT INTO winvoice (invoiceno, invoicedte, custid, subtotal, tax, taxable, nontaxable, grandtotal) VALUES "
                + "('INV-1', '2026-12-01 10:00:00', 501, '54.00', '0.00', '54.00', '0.00', '54.00'), "
                + "('INV-2', '2026-12-02 10:00:00', 501, '12.00', '0.00', '12.00', '0.00', '12.00')");
        // INV-1 has two lines, 2 CTN at 24.00 and 5 PCS at 1.20 (48.00 + 6.00 = 54.00); INV-2 has
        // one line, 10 PCS.
        db.execSQL("INSERT INTO winvoicedetails (invoiceno, puomid, qty, uprice, subtotal, linetotal, discount, custdiscount, tax) VALUES "
                + "('INV-1', 1001, 2, '24.00', '48.00', '48.00', '0', '0', '0'), ('INV-1', 1002, 5, '1.20', '6.00', '6.00', '0', '0', '0'), "
                + "('INV-2', 1002, 10, '1.20', '12.00', '12.00', '0', '0', '0')");
    }

    @After
    public void close() throws Exception {
        ShadowPausedAsyncTask.reset();
        FreshDatabase.drop();
    }

    /** The visit hub's return choice: 0 good (against an invoice), 1 bad (ad hoc). */
    private ActivityVisitMain chooseReturn(int which) {
        // The hub is started fresh on each call, so the flow can be run again after a save.
        visit.startHub();
        AppStart.find(visit.hub.getWindow().getDecorView(), visit.hub.getString(R.string.cust_returns)).performClick();
        // Choosing an item in the latest alert dialog makes the hub start the matching return
        // screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return visit.hub;
    }

    private static RecyclerView list(android.app.Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        // Lays the list out so its rows exist as child views.
        Visit.layout(list);
        return list;
    }

    /** Confirms the return on the confirm screen with reason "Expired" and a remark. */
    private static void confirm(ActivityReturnConfirm confirm) {
        ((Spinner) confirm.findViewById(R.id.value_reason)).setSelection(1);
        ((EditText) confirm.findViewById(R.id.value_remarks)).setText("dented");
        // The confirm menu item opens a dialog; its positive button commits the save, and idling
        // the looper runs what the click posts.
        shadowOf(confirm).clickMenuItem(R.id.actionbar_confirm_sales);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** From the hub, the good return of INV-1 through checkout, its PCS line dated 2027-01-31, to a confirmed save. */
    private ActivityReturnConfirm returnFirstInvoice() {
        // Visit.started builds the screen that the given activity asked to start.
        ActivityReturnMain main = (ActivityReturnMain) Visit.started(chooseReturn(0));
        RecyclerView invoices = list(main, R.id.rvInvoices);
        assertEquals(2, invoices.getAdapter().getItemCount());
        // Child 1 is INV-1, because INV-2 is listed first.
        invoices.getChildAt(1).performClick(); // newest first: INV-2, then INV-1

        ActivityReturnCheckout checkout = (ActivityReturnCheckout) Visit.started(main);
        RecyclerView lines = list(checkout, R.id.rvProductList);
        // One checkout row for each of INV-1's two lines.
        assertEquals(2, lines.getAdapter().getItemCount());
        lines.getChildAt(0).findViewById(R.id.btnExpiryDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 0 means January.
        picker.updateDate(2027, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        checkout.findViewById(R.id.btnConfirmOrder).performClick();

        ActivityReturnConfirm confirm = (ActivityReturnConfirm) Visit.started(checkout);
        confirm(confirm);
        return confirm;
    }

    private boolean unsynced(int key) {
        // The default false means an unwritten flag reads as synced.
        return app.getSharedPreferences(app.getString(R.string.preference_synchronize), Context.MODE_PRIVATE)
                .getBoolean(app.getString(key), false);
    }

    @Test
    public void anInvoiceReturnSavedWithItsReasonPutsTheStockBackOnTheVanAndPrints() throws Exception {
        // The stored value is the printer's name and address joined by a pipe.
        db.execSQL("UPDATE appsettings SET sval = 'Printer|00:11:22:33:44:55' WHERE skey = 'BTPrinter'");
        // Bluetooth is switched on in the shadow adapter, so the print step finds an enabled
        // adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        ActivityReturnConfirm confirm = returnFirstInvoice();

        // A good return of INV-1 is looked up by its reason, remark and condition 1.
        String returnNo = visit.one("SELECT returnno FROM returninv WHERE invoiceno = 'INV-1' AND retreason = 'Expired' AND remarks = 'dented' AND condition = 1");
        // Two detail rows, one for each line of INV-1.
        assertEquals("2", visit.one("SELECT COUNT(*) FROM returninvdetails WHERE returnno = '" + returnNo + "'"));
        assertEquals("2027-01-31", visit.one("SELECT expiredte FROM returninvdetails WHERE puomid = 1002"));
        // 2 cartons of 12 and 5 pieces come back onto van 9 as 29 saleable pieces (movement 3).
        assertEquals("29|29|1", visit.one("SELECT qty_in || '|' || bal_qty || '|' || saleable FROM van_inventory"
                + " WHERE movementid = 3 AND vehicleid = 9 AND productid = 100 AND cu_returnno = '" + returnNo + "'"));
        // Both the return and the van movement are flagged for the next sync.
        assertTrue(unsynced(R.string.pref_returns_unsync_key));
        assertTrue(unsynced(R.string.pref_van_inventory_unsync_key));

        // Printing asks for confirmation in a dialog; its positive button sends the receipt.
        shadowOf(confirm).clickMenuItem(R.id.actionbar_print_receipt);
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reads back the bytes sent to the printer, from a file named after the address set above,
        // and checks the receipt carries the return number.
        String printed = new String(Files.readAllBytes(new File(app.getFilesDir(), "printer_001122334455.out").toPath()), "UTF-8");
        assertTrue(printed.contains(returnNo));

        // The returned invoice is no longer offered.
        ActivityReturnMain again = (ActivityReturnMain) Visit.started(chooseReturn(0));
        // Only INV-2 is still offered.
        assertEquals(1, list(again, R.id.rvInvoices).getAdapter().getItemCount());
    }

    /** SQLite's insert answers -1 on failure: a line that cannot be written leaves nothing saved. */
    @Test
    public void aReturnWhoseLinesCannotBeWrittenIsNotSaved() {
        // The trigger aborts every insert into the detail table, so every line write fails.
        db.execSQL("CREATE TRIGGER no_lines BEFORE INSERT ON returninvdetails BEGIN SELECT RAISE(ABORT, 'disk full'); END");
        returnFirstInvoice();

        // Neither a header row nor a van movement may remain once the lines fail, and the returns
        // flag stays unset.
        assertEquals("0", visit.one("SELECT COUNT(*) FROM returninv"));
        assertEquals("0", visit.one("SELECT COUNT(*) FROM van_inventory"));
        assertFalse(unsynced(R.string.pref_returns_unsync_key));
    }

    /** The ad hoc return's product list, with its products loaded. */
    private ActivityReturnProductMain productList() {
        ActivityReturnProductMain products = (ActivityReturnProductMain) Visit.started(chooseReturn(1));
        // Runs the UI tasks the screen posted, including delayed ones, so the product list is
        // filled before it is read.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        return products;
    }

    /** Checkout of an empty basket opens nothing. */
    @Test
    public void aReturnWithNoLinesIsRefused() {
        ActivityReturnProductMain products = productList();
        products.findViewById(R.id.btnCheckout).performClick();

        // The refusal shows the empty-basket toast and starts no screen.
        assertEquals(app.getString(R.string.error_empty_sales_basket), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(products).getNextStartedActivity());
    }

    /** One unit's row on the product screen. */
    private static View unit(RecyclerView units, int row) {
        // Re-lays the list before each read, so the rows reflect text and clicks entered since the
        // last read.
        Visit.layout(units);
        return units.getChildAt(row);
    }

    @Test
    public void anAdHocReturnWithAPercentDiscountAndAnExpiryDateTotalsRight() {
        // A 7 percent tax rate, applied to the taxable Soap.
        db.execSQL("UPDATE appsettings SET sval = '7' WHERE skey = 'tax'");
        // Prices only for Soap's two units, under price group 0, over a validity window that
        // covers the run.
        db.execSQL("INSERT INTO productprice (puomid, pricegroupid, effectivedte, expiredte, duration, listprice, active) VALUES "
                + "(1001, 0, '2000-01-01', '2999-12-31', 1, '24.00', 1), (1002, 0, '2000-01-01', '2999-12-31', 1, '1.20', 1)");
        // Salt is a second product, so the search below has something to filter out.
        db.execSQL("INSERT INTO product (_id, productid, lname, refno, taxable, status, productgroupid, productvariantid)"
                + " VALUES (2, 200, 'Salt', 'T1', 0, 1, 5, 6)");
        db.execSQL("INSERT INTO puom (puomid, productid, uomid, ldu, uombarcode, grossweight) VALUES (2001, 200, 2, 1, 'T-PCS', '1')");
        ActivityReturnProductMain products = productList();
        // A search for "Soap": the frame holds one list, of Soap alone.
        Toolbar toolbar = products.findViewById(R.id.return_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.actionbar_search).getActionView()).setQuery("Soap", false);
        // Runs the work the search query posted before the frame is inspected.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        ViewGroup frame = products.findViewById(R.id.fmProductList);
        assertEquals(1, frame.getChildCount());
        RecyclerView soap = list(products, R.id.recyclerviewProduct);
        assertEquals(1, soap.getAdapter().getItemCount());
        soap.getChildAt(0).performClick();
        ActivityReturnProduct product = (ActivityReturnProduct) Visit.started(products);
        RecyclerView units = product.findViewById(R.id.rvProductUOMList);
        ((EditText) unit(units, 0).findViewById(R.id.tvProductQuantity)).setText("2");           // 2 CTN at 24.00
        // Switches the unit's discount to a percentage, so the 10 below means 10%, not 10.00.
        unit(units, 0).findViewById(R.id.rbPercentage).performClick();
        ((EditText) unit(units, 0).findViewById(R.id.tvReturnPrice)).setText("10");              // 10% off
        unit(units, 0).findViewById(R.id.btnExpiryDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) unit(units, 1).findViewById(R.id.tvProductQuantity)).setText("3");           // 3 PCS at 1.20
        // 2 x 24.00 = 48.00, less 10% (4.80) = 43.20, plus 3 x 1.20 = 3.60, gives 46.80.
        assertEquals("46.80", ((TextView) product.findViewById(R.id.tvTotalAmount)).getText().toString().trim());
        // Going back keeps the basket, so checkout sees both lines.
        product.onBackPressed();

        products.findViewById(R.id.btnCheckout).performClick();
        ActivityReturnCheckout checkout = (ActivityReturnCheckout) Visit.started(products);
        assertEquals(2, list(checkout, R.id.rvProductList).getAdapter().getItemCount());
        checkout.findViewById(R.id.btnConfirmOrder).performClick();
        ActivityReturnConfirm confirm = (ActivityReturnConfirm) Visit.started(checkout);
        // 2 x 6 kg + 3 x 0.5 kg.
        assertEquals("13.50", ((TextView) confirm.findViewById(R.id.value_weight_total)).getText().toString());
        confirm(confirm);

        // 48.00 - 10% = 43.20 and 3.60: 46.80, tax 7% = 3.28, 50.08 in all.
        String returnNo = visit.one("SELECT returnno FROM returninv WHERE invoiceno IS NULL AND condition = 0"
                + " AND subtotal = '46.8' AND tax = '3.28' AND grandtotal = '50.08' AND retreason = 'Expired'");
        // The discount is stored as the amount taken off (4.80), not the percentage, alongside the
        // carton line's expiry date.
        assertEquals("2|4.80|43.20|2027-01-31", visit.one("SELECT qty || '|' || discount || '|' || linetotal || '|' || expiredte"
                + " FROM returninvdetails WHERE returnno = '" + returnNo + "' AND puomid = 1001"));
        // 27 bad pieces onto the van.
        assertEquals("27|0", visit.one("SELECT qty_in || '|' || saleable FROM van_inventory WHERE cu_returnno = '" + returnNo + "'"));
        // Confirming empties the return basket.
        assertEquals("0", visit.one("SELECT COUNT(*) FROM returnbasket"));
    }
}
