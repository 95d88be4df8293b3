package com.dravedex.sales;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravedex.sfa1.Collection.ActivityCollectionConfirm2;
import com.dravedex.sfa1.Collection.ActivityCollectionInvoice2;
import com.dravedex.sfa1.Collection.ActivityCollectionPayBank2;
import com.dravedex.sfa1.Collection.ActivityCollectionPayChq2;
import com.dravedex.sfa1.Collection.ActivityCollectionPayItem;
import com.dravedex.sfa1.Collection.ActivityCollectionPayment2;
import com.dravedex.sfa1.Common.CameraActivity;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.FreshDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Collections from the visit hub: pick invoices, enter payments, confirm, save and print. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    private Application app;
    private Visit visit;
    private SQLiteDatabase db;
    private final String yy = String.format("%02d", Calendar.getInstance().get(Calendar.YEAR) % 100);

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        visit = new Visit();
        db = visit.db;
        UserSession.getInstance().setSalesCode("S01");
        db.execSQL("INSERT INTO document_type (document_type_id, prefix, num_of_digits) VALUES (4, 'CL', 4)");
        db.execSQL("INSERT INTO winvoice (invoiceno, invoicedte, custid, grandtotal) VALUES "
                + "('INV001', '2026-12-01', ?, '100.00'), ('INV002', '2026-12-02', ?, '50.50')",
                new Object[]{Shop.CUSTOMER, Shop.CUSTOMER});
        db.execSQL("INSERT INTO bank (bankid, lname) VALUES (9, 'River Bank')");
        db.execSQL("INSERT INTO distributor (distributorid, lname, second_currency_rate, second_currency_symbol, third_currency_rate, third_currency_symbol) VALUES (3, 'North Trading', '0', '', '0', '')");
        db.execSQL("UPDATE customer SET distributorid = 3");
        db.execSQL("INSERT INTO user (userid, name, salescode) VALUES (5, 'Anna', 'S01')");
        // As the printer settings screen stores the chosen printer.
        new DatabaseHelper(app).setBtPrinter("Van printer | 00:11:22:33:44:55");
    }

    @After
    public void close() throws Exception {
        FreshDatabase.drop();
    }

    private String one(String sql) {
        return visit.one(sql);
    }

    private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        return start(from, type).get();
    }

    private static void click(Activity screen, int label) {
        Screens.click(screen, screen.getString(label));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visit hub's Collection button, then every invoice of the shop checked and Next. */
    private ActivityController<ActivityCollectionPayment2> pickAllInvoices() {
        ActivityCollectionInvoice2 invoices = (ActivityCollectionInvoice2) Visit.click(visit.startHub(),
                app.getString(R.string.cust_collection));
        RecyclerView list = invoices.findViewById(R.id.lvSalesInvoice);
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewById(R.id.checkbox_invoice).performClick();
        }
        invoices.findViewById(R.id.button_next).performClick();
        return start(invoices, ActivityCollectionPayment2.class);
    }

    /** The payment screen's add-payment action and the payment type at that position of its dialog. */
    private static <T extends Activity> T addPayment(ActivityCollectionPayment2 payments, int type, Class<T> screen) {
        shadowOf(payments).clickMenuItem(R.id.actionbar_add_payment);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        return next(payments, screen);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void twoInvoicesPaidInCashAndByChequeAreSavedOnceAndPrinted() throws Exception {
        ActivityController<ActivityCollectionPayment2> paymentScreen = pickAllInvoices();
        ActivityCollectionPayment2 payments = paymentScreen.get();

        ActivityCollectionPayItem cash = addPayment(payments, 0, ActivityCollectionPayItem.class);
        // The amount still owed is offered.
        assertEquals("150.50", ((TextView) cash.findViewById(R.id.txtECollectionAmt)).getText().toString());
        type(cash, R.id.txtECollectionAmt, "100.50");
        click(cash, R.string.coll_add_payment);
        assertTrue(cash.isFinishing());

        ActivityCollectionPayChq2 cheque = addPayment(payments, 1, ActivityCollectionPayChq2.class);
        type(cheque, R.id.txtEChequeNo, "CHQ-77");
        type(cheque, R.id.txtEChequeDate, "2026-12-20");
        click(cheque, R.string.coll_add_payment);
        assertEquals("50.00", one("SELECT amount FROM collpaybasket WHERE chequeno = 'CHQ-77' AND bank_id = 9"));

        paymentScreen.pause().resume();
        assertEquals(2, ((RecyclerView) payments.findViewById(R.id.recyclerview_collection)).getAdapter().getItemCount());
        payments.findViewById(R.id.button_next).performClick();
        ActivityCollectionConfirm2 confirm = next(payments, ActivityCollectionConfirm2.class);
        String number = "CLS01" + yy + "0001";
        assertEquals(number, ((TextView) confirm.findViewById(R.id.text_collection_no)).getText().toString());

        shadowOf(confirm).clickMenuItem(R.id.actionbar_save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("1", one("SELECT COUNT(*) FROM collecthdr"));
        assertEquals("150.50", one("SELECT amount FROM collecthdr WHERE collectionno = '" + number + "' AND userid = 5"));
        assertEquals("2", one("SELECT COUNT(*) FROM collinvoice WHERE collectionno = '" + number + "'"));
        assertEquals("2", one("SELECT COUNT(*) FROM collpayment WHERE collectionno = '" + number + "'"));
        // What the shop owed is cleared: both invoices carry the collection and none is left to collect.
        assertEquals("2", one("SELECT COUNT(*) FROM winvoice WHERE collectionno = '" + number + "'"));
        assertNull(one("SELECT _id FROM collpaybasket"));
        assertTrue(app.getSharedPreferences(app.getString(R.string.preference_synchronize), 0)
                .getBoolean(app.getString(R.string.pref_collections_unsync_key), false));
        // The next collection takes the next number.
        assertEquals("CLS01" + yy + "0002",
                new com.dravedex.sales.Classes.ReturnNumberGenerator(app, 4, "S01").formatDocumentNo("CL"));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(confirm).clickMenuItem(R.id.actionbar_print);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String printed = new String(Files.readAllBytes(new File(app.getFilesDir(), "printer_001122334455.out").toPath()),
                "MS874");
        assertTrue(printed, printed.contains("INV001") && printed.contains("INV002"));

        // Back after the save returns to the visit hub.
        confirm.onBackPressed();
        assertEquals(ActivityVisitMain.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chequesWithoutNumberOrDateAndPaymentsShortOfTheInvoicesAreRefused() {
        ActivityCollectionPayment2 payments = pickAllInvoices().get();
        ActivityCollectionPayChq2 cheque = addPayment(payments, 1, ActivityCollectionPayChq2.class);
        type(cheque, R.id.txtEChequeDate, "2026-12-20");
        click(cheque, R.string.coll_add_payment);
        assertEquals(app.getString(R.string.err_enter_cheque_no), ShadowToast.getTextOfLatestToast());
        type(cheque, R.id.txtEChequeNo, "CHQ-78");
        type(cheque, R.id.txtEChequeDate, "");
        click(cheque, R.string.coll_add_payment);
        assertEquals(app.getString(R.string.err_enter_cheque_date), ShadowToast.getTextOfLatestToast());
        assertNull(one("SELECT _id FROM collpaybasket"));

        // A cash payment of part of the amount does not lead on to the confirmation.
        ActivityCollectionPayItem cash = addPayment(payments, 0, ActivityCollectionPayItem.class);
        type(cash, R.id.txtECollectionAmt, "100.00");
        click(cash, R.string.coll_add_payment);
        payments.findViewById(R.id.button_next).performClick();
        assertNull(shadowOf(payments).getNextStartedActivity());
        assertEquals(app.getString(R.string.err_payment_invoice_not_match),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aFailedSaveLeavesSaveAvailable() {
        ActivityCollectionPayment2 payments = pickAllInvoices().get();
        ActivityCollectionPayItem cash = addPayment(payments, 0, ActivityCollectionPayItem.class);
        click(cash, R.string.coll_add_payment);
        payments.findViewById(R.id.button_next).performClick();
        ActivityCollectionConfirm2 confirm = next(payments, ActivityCollectionConfirm2.class);
        // The invoices are gone from the basket meanwhile, so the save fails.
        db.execSQL("DELETE FROM collinvbasket");
        shadowOf(confirm).clickMenuItem(R.id.actionbar_save);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.collection_failed), ShadowToast.getTextOfLatestToast());
        assertNull(one("SELECT _id FROM collecthdr"));

        shadowOf(confirm).clickMenuItem(R.id.actionbar_save);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second != first && second.isShowing());
    }

    @Test
    public void aBankTransferIsAddedWithItsPickedDateAndItsPhotoKeptUnderTheAccount() throws Exception {
        ActivityCollectionPayment2 payments = pickAllInvoices().get();
        ActivityCollectionPayBank2 bank = addPayment(payments, 2, ActivityCollectionPayBank2.class);
        type(bank, R.id.txtAcountNo, "123-456");

        bank.findViewById(R.id.fab_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(bank).getNextStartedActivityForResult();
        File photo = new File(new File(bank.getExternalFilesDir(null),
                camera.intent.getStringExtra(CameraActivity.folderNameKey)), camera.intent.getStringExtra(CameraActivity.imageNameKey));
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(bank).receiveResult(camera.intent, Activity.RESULT_OK, null);

        click(bank, R.string.coll_choose_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 11, 24);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2026-12-24", ((TextView) bank.findViewById(R.id.txtEffectiveDate)).getText().toString());

        click(bank, R.string.coll_add_payment);
        assertEquals("150.50", one("SELECT amount FROM collpaybasket WHERE isbank = 1 AND account_no = '123-456'"
                + " AND effective_date = '2026-12-24' AND bank_id = 9"));
        // The gallery asks whether to keep the photo: yes keeps it under the account number.
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(photo.getPath(), one("SELECT imgpath FROM bankimages WHERE accountno = '123-456'"));
        assertTrue(bank.isFinishing());
    }

    @Test
    public void aCreditNoteOffsetsTheInvoiceAfterEarlierCashCollections() {
        // An earlier collection paid in cash: its payment row has no credit note number.
        db.execSQL("INSERT INTO collpayment (collectionno, custid, iscash, amount) VALUES ('CL0', ?, 1, '10.00')",
                new Object[]{Shop.CUSTOMER});
        db.execSQL("INSERT INTO creditnote (creditnoteno, creditnotedt, custid, grandtotal) VALUES ('CN01', '2026-12-03', ?, '20.50')",
                new Object[]{Shop.CUSTOMER});
        ActivityCollectionInvoice2 invoices = (ActivityCollectionInvoice2) Visit.click(visit.startHub(),
                app.getString(R.string.cust_collection));
        RecyclerView creditNotes = invoices.findViewById(R.id.recycler_credit_note);
        invoices.findViewById(R.id.button_add_credit_note).performClick();
        assertEquals(View.VISIBLE, creditNotes.getVisibility());
        Visit.layout(creditNotes);
        creditNotes.getChildAt(0).findViewById(R.id.checkbox_credit_note).performClick();
        ((RecyclerView) invoices.findViewById(R.id.lvSalesInvoice)).getChildAt(1).findViewById(R.id.checkbox_invoice).performClick();
        invoices.findViewById(R.id.button_next).performClick();
        ActivityCollectionPayment2 payments = next(invoices, ActivityCollectionPayment2.class);

        // INV002 (50.50) less CN01 (20.50) is left to pay.
        ActivityCollectionPayItem cash = addPayment(payments, 0, ActivityCollectionPayItem.class);
        assertEquals("30.00", ((TextView) cash.findViewById(R.id.txtECollectionAmt)).getText().toString());
        click(cash, R.string.coll_add_payment);
        payments.findViewById(R.id.button_next).performClick();
        next(payments, ActivityCollectionConfirm2.class);
    }
}
