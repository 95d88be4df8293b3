package com.dravedex.sales;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.FreshDatabase;
import com.dravedex.sfa1.Return.ActivityReturnCheckout;
import com.dravedex.sfa1.Return.ActivityReturnConfirm;
import com.dravedex.sfa1.Return.ActivityReturnMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Returns from the visit hub: against a van invoice, and ad hoc from the product list. */
@RunWith(RobolectricTestRunner.class)
public class ReturnsTest {

    private Application app;
    private SQLiteDatabase db;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app).database;
        Shop.insert(db, "", "");
        db.execSQL("INSERT INTO user (userid, vehicleid, name, contact1, contact2) VALUES (5, 9, 'Anna', '0811', '')");
        db.execSQL("INSERT INTO distributor (distributorid, lname, address1, address2, address3, tel, taxno, second_currency_symbol, third_currency_symbol) VALUES (1, 'Dist', 'Road 1', '', '', '02', 'T1', '', '')");
        db.execSQL("UPDATE customer SET distributorid = 1");
        db.execSQL("INSERT INTO reasons (reasonid, lname, reasontypeid) VALUES (1, 'Damaged', 1), (2, 'Expired', 1), (3, 'Closed', 5)");
        // Soap comes in CTN of 12 and PCS.
        db.execSQL("INSERT INTO uom (uomid, sname, lname) VALUES (1, 'CTN', 'Carton'), (2, 'PCS', 'Pieces')");
        db.execSQL("INSERT INTO product (_id, productid, lname, refno, taxable, status) VALUES (1, 100, 'Soap', 'S1', 1, 1)");
        db.execSQL("INSERT INTO puom (puomid, productid, uomid, ldu, uombarcode) VALUES (1001, 100, 1, 12, 'S-CTN'), (1002, 100, 2, 1, 'S-PCS')");
        UserSession.getInstance().setUserId(5);
        AppSettings.getInstance().setSalesmanId(3);
        AppSettings.getInstance().setCurrentRowId(Shop.ROW);
        AppSettings.getInstance().setRouteId(Shop.ROW);
        AppSettings.getInstance().setDistanceLimit(Shop.CUSTOMER);
        db.execSQL("INSERT INTO winvoice (invoiceno, invoicedte, custid, subtotal, tax, taxable, nontaxable, grandtotal) VALUES "
                + "('INV-1', '2026-12-01 10:00:00', 501, '54.00', '0.00', '54.00', '0.00', '54.00'), "
                + "('INV-2', '2026-12-02 10:00:00', 501, '12.00', '0.00', '12.00', '0.00', '12.00')");
        db.execSQL("INSERT INTO winvoicedetails (invoiceno, puomid, qty, uprice, subtotal, linetotal, discount, custdiscount, tax) VALUES "
                + "('INV-1', 1001, 2, '24.00', '48.00', '48.00', '0', '0', '0'), ('INV-1', 1002, 5, '1.20', '6.00', '6.00', '0', '0', '0'), "
                + "('INV-2', 1002, 10, '1.20', '12.00', '12.00', '0', '0', '0')");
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the given one started, built and shown as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        return screen;
    }

    /** The visit hub's return choice: 0 good (against an invoice), 1 bad (ad hoc). */
    private ActivityVisitMain chooseReturn(int which) {
        ActivityVisitMain hub = Robolectric.buildActivity(ActivityVisitMain.class).setup().get();
        AppStart.find(hub.getWindow().getDecorView(), hub.getString(R.string.cust_returns)).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return hub;
    }

    private static RecyclerView laidOut(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** From the hub, the good return of INV-1 through checkout to a confirmed save with reason "Expired". */
    private ActivityReturnConfirm returnFirstInvoice() {
        ActivityReturnMain main = next(chooseReturn(0), ActivityReturnMain.class);
        RecyclerView invoices = laidOut(main, R.id.rvInvoices);
        assertEquals(2, invoices.getAdapter().getItemCount());
        invoices.getChildAt(1).performClick(); // newest first: INV-2, then INV-1

        ActivityReturnCheckout checkout = next(main, ActivityReturnCheckout.class);
        assertEquals(2, laidOut(checkout, R.id.rvProductList).getAdapter().getItemCount());
        checkout.findViewById(R.id.btnConfirmOrder).performClick();

        ActivityReturnConfirm confirm = next(checkout, ActivityReturnConfirm.class);
        ((Spinner) confirm.findViewById(R.id.value_reason)).setSelection(1);
        ((EditText) confirm.findViewById(R.id.value_remarks)).setText("dented");
        shadowOf(confirm).clickMenuItem(R.id.actionbar_confirm_sales);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return confirm;
    }

    @Test
    public void anInvoiceReturnSavedWithItsReasonPutsTheStockBackOnTheVanAndPrints() throws Exception {
        db.execSQL("UPDATE appsettings SET sval = 'Printer|00:11:22:33:44:55' WHERE skey = 'BTPrinter'");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        ActivityReturnConfirm confirm = returnFirstInvoice();

        String returnNo = one("SELECT returnno FROM returninv WHERE invoiceno = 'INV-1' AND retreason = 'Expired' AND remarks = 'dented' AND condition = 1");
        assertEquals("2", one("SELECT COUNT(*) FROM returninvdetails WHERE returnno = '" + returnNo + "'"));
        // 2 cartons of 12 and 5 pieces come back onto van 9 as 29 saleable pieces (movement 3).
        assertEquals("29|29|1", one("SELECT qty_in || '|' || bal_qty || '|' || saleable FROM van_inventory"
                + " WHERE movementid = 3 AND vehicleid = 9 AND productid = 100 AND cu_returnno = '" + returnNo + "'"));
        assertTrue(app.getSharedPreferences(app.getString(R.string.preference_synchronize), Context.MODE_PRIVATE)
                .getBoolean(app.getString(R.string.pref_returns_unsync_key), false));

        shadowOf(confirm).clickMenuItem(R.id.actionbar_print_receipt);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String printed = new String(Files.readAllBytes(new File(app.getFilesDir(), "printer_001122334455.out").toPath()), "UTF-8");
        assertTrue(printed.contains(returnNo));

        // The returned invoice is no longer offered.
        ActivityReturnMain again = next(chooseReturn(0), ActivityReturnMain.class);
        assertEquals(1, laidOut(again, R.id.rvInvoices).getAdapter().getItemCount());
    }

    /** SQLite's insert answers -1 on failure: a line that cannot be written leaves nothing saved. */
    @Test
    public void aReturnWhoseLinesCannotBeWrittenIsNotSaved() {
        db.execSQL("CREATE TRIGGER no_lines BEFORE INSERT ON returninvdetails BEGIN SELECT RAISE(ABORT, 'disk full'); END");
        returnFirstInvoice();

        assertEquals("0", one("SELECT COUNT(*) FROM returninv"));
        assertEquals("0", one("SELECT COUNT(*) FROM van_inventory"));
        assertFalse(app.getSharedPreferences(app.getString(R.string.preference_synchronize), Context.MODE_PRIVATE)
                .getBoolean(app.getString(R.string.pref_returns_unsync_key), false));
    }
}
