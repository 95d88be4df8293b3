/*
 * Covers the pre-sales path on the SalesFlow seed. One test takes an order of two products through
 * checkout and confirm into the invoice tables and a printed file. One checks the basket line
 * total under a German locale, and one checks that a checkout opened with an empty basket finishes
 * itself.
 */
package com.dravedex.sfa1.Sales;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dravedex.sales.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A pre-sales order from the visit's sales hub: two products from the product list, the 10%
 * promotion applied at checkout, the order saved on confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class PreSalesOrderTest extends SalesFlow {

    @Test
    public void orderOfTwoProductsWithPromotionIsSaved() throws Exception {
        ActivitySalesProductMain hub = hub(R.string.cust_pre_sales);
        hub.findViewById(R.id.fabOpenProductList).performClick();
        ActivitySalesProductList list = next(ActivitySalesProductList.class);
        order(list, 0, "2");
        order(list, 1, "1");
        // foc = 0 marks bought lines, not free ones: one row for each of the two products.
        assertEquals("2", one("SELECT COUNT(*) FROM shopbasket WHERE custid = 3 AND foc = 0"));

        list.findViewById(R.id.btnConfirmOrder).performClick();
        ActivitySalesCheckout checkout = next(ActivitySalesCheckout.class);
        assertEquals("Promotions : 1 / 1", ((TextView) checkout.findViewById(R.id.textPromotion)).getText().toString());
        // Soap 2 × 10.00 = 20.00 plus Salt 1 × 5.00 = 5.00 makes 25.00. The 10% promotion takes
        // 2.00 + 0.50 = 2.50, leaving 22.50.
        assertEquals("2.5|22.5", one("SELECT SUM(discount) || '|' || SUM(linetotal) FROM shopbasket"));

        checkout.findViewById(R.id.btnConfirmOrder).performClick();
        ActivitySalesConfirm confirm = next(ActivitySalesConfirm.class);
        ((TextView) confirm.findViewById(R.id.value_delivery_date)).setText("2030-01-02");
        shadowOf(confirm).clickMenuItem(R.id.actionbar_confirm_sales);
        yes();
        // The printed order shows the delivery date that was picked, not the day it is printed.
        db.execSQL("INSERT INTO distributor (distributorid, lname, taxno, address1, address2, address3, tel, ext) "
                + "VALUES (1, 'Dist', '', '', '', '', '', '')");
        // Fills the distributor, address, user and contact fields the receipt is built from, using
        // empty strings where the test checks nothing.
        db.execSQL("UPDATE customer SET distributorid = 1, address1 = '', address2 = '', address3 = '', taxno = '', poscode = ''");
        db.execSQL("UPDATE user SET name = 'Anna', contact1 = '', contact2 = ''");
        db.execSQL("INSERT INTO contact (custid, primaryctc, tel) VALUES (3, 1, '021234')");
        // The printer setting is a name and a MAC address split by a bar. The output file read
        // below carries the same address without colons.
        db.execSQL("UPDATE appsettings SET sval = 'Printer|00:11:22:33:44:55' WHERE skey = 'BTPrinter'");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(confirm).clickMenuItem(R.id.actionbar_print_receipt);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The file is decoded with the MS874 charset, and the test only looks for the year of the
        // delivery date typed above.
        String printed = new String(Files.readAllBytes(new File(confirm.getFilesDir(), "printer_001122334455.out").toPath()), "MS874");
        assertTrue(printed, printed.contains("2030"));

        // Order number: prefix SO from document type 2, salesman code S09 of user 9, two
        // characters matched by __, then the counter 0001 padded to num_of_digits 4.
        assertEquals("1", one("SELECT COUNT(*) FROM invoice WHERE custid = 3 AND invoiceno LIKE 'SOS09__0001'"));
        // Only Soap is taxable, so tax is (20.00 − 2.00) × 7% = 1.26 and the grand total is 22.50
        // + 1.26 = 23.76. Weight is 2 × 0.5 + 1 × 1.0 = 2.00.
        assertEquals("22.50|1.26|23.76|2.00", one("SELECT subtotal || '|' || tax || '|' || grandtotal || '|' || totalweight FROM invoice"));
        assertEquals("2", one("SELECT COUNT(*) FROM invoicedetails"));
        assertEquals("0", one("SELECT COUNT(*) FROM shopbasket"));
    }

    @Test
    public void pricesHoldUnderADecimalCommaLocale() {
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY a formatted price uses a decimal comma, yet the stored line total
        // must still read as the same number as 2 × list price.
        Locale.setDefault(Locale.GERMANY);
        try {
            hub(R.string.cust_pre_sales).findViewById(R.id.fabOpenProductList).performClick();
            order(next(ActivitySalesProductList.class), 0, "2");
            // + 0 makes SQLite read the stored text as a number, so both sides come out as 20.0
            // when the total was stored with a decimal point.
            assertEquals(one("SELECT 2 * listprice FROM productprice WHERE puomid = (SELECT puomid FROM shopbasket)"),
                    one("SELECT linetotal + 0 FROM shopbasket"));
        } finally {
            // The default locale is shared by the whole JVM, so it is restored in finally to keep
            // it from leaking into later tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void checkoutOfAnEmptyBasketJustLeaves() {
        hub(R.string.cust_pre_sales).findViewById(R.id.fabOpenProductList).performClick();
        // Confirming with nothing ordered still starts a checkout, so the started Intent is built
        // into an activity below.
        next(ActivitySalesProductList.class).findViewById(R.id.btnConfirmOrder).performClick();
        // As on a device, a screen finished in onCreate is not started or resumed.
        assertTrue(Robolectric.buildActivity(ActivitySalesCheckout.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().get().isFinishing());
    }
}
