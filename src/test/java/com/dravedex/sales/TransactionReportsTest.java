/*
 * Checks report screens against rows written the way the confirm screens write them: the hub's
 * van-sales and pre-sales history, the daily report with its sales and returns drill-downs, and
 * the collection summary. Setup seeds the shop, the Catalogue products, user 5, a distributor tied
 * to the customer and a Bluetooth printer setting, then starts the hub. Sales, returns and
 * collections are written through DatabaseHelper or SQL rather than the UI, so each test covers
 * only the reading and printing side. Printed output is read back from a file in the app's files
 * directory named after the printer address.
 */
package com.dravedex.sales;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravedex.sfa1.Catalogue;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Transaction history from the visit hub, the daily report and the collection summary from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class TransactionReportsTest {

    /**
     * Formatted with Locale.US so the digits are ASCII. It dates every saved document and is the
     * value the report spinners must select, so both sides use the same day.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    private Visit visit;
    private DatabaseHelper helper;

    @Before
    public void open() {
        visit = new Visit();
        // A second helper on the same application; its writes are read back through visit.db and
        // the screens, so both must reach the same database.
        helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Catalogue.insert(visit.db);
        visit.db.execSQL("INSERT INTO user (userid, name, contact1, contact2) VALUES (5, 'Anna', '0811', '')");
        visit.db.execSQL("INSERT INTO distributor (distributorid, lname, address1, address2, address3, tel, taxno, second_currency_symbol, third_currency_symbol, print_template_type)"
                + " VALUES (1, 'Dist', 'Road 1', '', '', '02', 'T1', '', '', 'Show Base Currency')");
        // There is no WHERE clause, so every customer row gets distributor 1 and the tax number;
        // the shop is the only customer.
        visit.db.execSQL("UPDATE customer SET distributorid = 1, taxno = 'TX-501'");
        // The setting holds "name|address"; the address, without colons, names the output file
        // that print reads.
        visit.db.execSQL("UPDATE appsettings SET sval = 'Printer|00:11:22:33:44:55' WHERE skey = 'BTPrinter'");
        // Bluetooth is switched on so the print tests find the adapter enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The hub starts last so it sees every row seeded above.
        visit.startHub();
    }

    @After
    public void close() throws Exception {
        FreshDatabase.drop();
    }

    /** Two cartons of Cola sold from the van at 20% off in the hub's visit, saved as the van sales confirm screen saves it. */
    private void sellFromVan(String invoiceNo) {
        // The visit id is taken from AppSettings.getWarehouseId; the return test uses the same
        // value.
        int visitId = AppSettings.getInstance().getWarehouseId();
        // The basket line is Catalogue's Cola carton (puomid 10): 2 at 30.00, subtotal 60.00. The
        // figures agree: 20% of 60.00 is 12.00, leaving 48.00, 7% of that is 3.36, and the total
        // is 51.36.
        helper.setVanShopBasket(visitId, Shop.CUSTOMER, 10, 2, 0, "30.00", "60.00", "0.00", "3.36", "60.00", 0);
        helper.saveVanInvoice(0, invoiceNo, visitId, today + " 10:00:00", Shop.CUSTOMER, "20", "7", 5, "60.00", "0.00", "12.00",
                "3.36", "48.00", "0.00", null, null, today, "0.00", "51.36", "paid cash", "12", "48.00", "0", "0", "0", "0", "0");
    }

    private static TextView text(Activity screen, int id) {
        return (TextView) screen.findViewById(id);
    }

    private static ListView laidOut(Activity screen, int id) {
        // findViewById returns the first match in the tree, so once the list is laid out, text()
        // on a row id reads the first row.
        ListView list = (ListView) screen.findViewById(id);
        Visit.layout(list);
        return list;
    }

    /** Prints from the screen's Print button with the dialog's given button; what reached the printer. */
    private static String print(Activity screen, int dialogButton) throws Exception {
        // Screens differ in what each dialog button prints; the caller chooses the button.
        Screens.click(screen, screen.getString(R.string.print));
        ShadowAlertDialog.getLatestAlertDialog().getButton(dialogButton).performClick();
        // Lets work posted by the button run before the file is read.
        ShadowLooper.idleMainLooper();
        // The file is decoded as MS874 so that labels from string resources can be matched in the
        // printed text.
        return new String(Files.readAllBytes(new File(screen.getFilesDir(), "printer_001122334455.out").toPath()), "MS874");
    }

    @Test
    public void theVisitsTransactionHistoryListsAVanSaleAndOpensItsDetail() {
        sellFromVan("VS-0001");

        Activity history = Visit.click(visit.hub, visit.hub.getString(R.string.cust_transactions));
        // The van sales tab switches the report; its title must change to van_sales.
        history.findViewById(R.id.btnVanSales).performClick();
        assertEquals(history.getString(R.string.van_sales), text(history, R.id.txtReportName).getText().toString());
        ListView list = laidOut(history, R.id.listReport);
        assertEquals(1, list.getCount());
        assertEquals("VS-0001", text(history, R.id.txtInvoiceNo).getText().toString());
        // Grand total and discount come from the strings sellFromVan saved: 51.36 and 12.00.
        assertEquals("51.36", text(history, R.id.txtGrandtotal).getText().toString());
        assertEquals("12.00", text(history, R.id.txtDiscount).getText().toString());

        // Clicking the laid-out row must start the detail screen, which Visit.started builds from
        // the next started intent.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Activity detail = Visit.started(history);
        assertEquals("VS-0001", text(detail, R.id.txtInvoiceNo).getText().toString());
        // The customer is shown as "(code) name".
        assertEquals("(C001) Shop A", text(detail, R.id.txtCustomerName).getText().toString());
        assertEquals("51.36", text(detail, R.id.txtGrandtotal).getText().toString());
        laidOut(detail, R.id.lvInvoiceProducts);
        // The product line reads "(C100) Cola", where C100 is the barcode of Catalogue's carton
        // unit, puomid 10.
        assertEquals("(C100) Cola", text(detail, R.id.txtProduct).getText().toString());
    }

    /**
     * The order's figures agree: 25.27% of 60.00 is 15.16, leaving 44.84, 7% of that rounds to
     * 3.14, and the total is 47.98.
     */
    @Test
    public void theSalesOrdersListShowsTheOrdersDiscount() {
        // A pre-sale of two cartons at 15.16 off, saved as the pre-sales confirm screen saves it.
        helper.saveInvoice("SO-0001", AppSettings.getInstance().getWarehouseId(), today + " 10:00:00", Shop.CUSTOMER, null, "25.27", "7", 5,
                "60.00", "0.00", "15.16", "3.14", "44.84", "0.00", "1", "1", "1", "1", "0", "0.00", "47.98", "", today, 0, "",
                "44.84", today + " 10:00:00", "0", "0", "0", "0", 0);

        Activity history = Visit.click(visit.hub, visit.hub.getString(R.string.cust_transactions));
        // The pre-sales tab titles itself propose_orders and must list the single saved order.
        history.findViewById(R.id.btnPreSales).performClick();
        assertEquals(history.getString(R.string.propose_orders), text(history, R.id.txtReportName).getText().toString());
        assertEquals(1, laidOut(history, R.id.listReport).getCount());
        assertEquals("SO-0001", text(history, R.id.txtInvoiceNo).getText().toString());
        assertEquals("15.16", text(history, R.id.txtDiscount).getText().toString());
    }

    @Test
    public void theDailyReportTotalsTheDaysVanSaleAndItsReturnPrintReachesThePrinter() throws Exception {
        // The return inserted next takes back one Cola carton at 24.00 against VS-0001, in the
        // same visit.
        sellFromVan("VS-0001");
        // One carton of it comes back, saved as the return confirm screen saves it.
        visit.db.execSQL("INSERT INTO returninv (returnno, returndte, condition, custid, userid, invoiceno, visitid, subtotal, tax, taxable, nontaxable, grandtotal, remarks, retreason)"
                + " VALUES ('RT-0001', ?, 1, ?, 5, 'VS-0001', ?, '24.00', '0.00', '24.00', '0.00', '24.00', 'dented', 'Damaged')",
                new Object[]{today + " 11:00:00", Shop.CUSTOMER, AppSettings.getInstance().getWarehouseId()});
        visit.db.execSQL("INSERT INTO returninvdetails (returnno, invoiceno, puomid, qty, uprice, subtotal, tax, linetotal) VALUES ('RT-0001', 'VS-0001', 10, 1, '24.00', '24.00', '0.00', '24.00')");

        // A fresh main menu, started after all rows exist, opens the daily report.
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        Activity report = Visit.click(menu, menu.getString(R.string.menu_daily_report));
        // The date spinner must default to today, which is the date the sale and return carry.
        assertEquals(today, ((Spinner) report.findViewById(R.id.spReportDate)).getSelectedItem());
        assertEquals("1", text(report, R.id.txtSalesCustomers).getText().toString());
        // The invoice amount stays 51.36 with the 24.00 return present, so the return is not
        // netted here.
        assertEquals("51.36", text(report, R.id.txtSalesInvoiceAmount).getText().toString());

        Activity sales = Visit.click(report, report.getString(R.string.daily_van_sales));
        ListView list = laidOut(sales, R.id.listviewInvoice);
        assertEquals(1, list.getCount());
        assertEquals("VS-0001", text(sales, R.id.txtInvoiceNo).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // Opening the sale row must start a detail screen that shows the same invoice number.
        assertEquals("VS-0001", text(Visit.started(sales), R.id.txtInvoiceNo).getText().toString());

        Activity returns = Visit.click(report, report.getString(R.string.daily_returns));
        list = laidOut(returns, R.id.listviewReturns);
        // The single return row opens its detail: number, customer and amount 24.00.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Activity detail = Visit.started(returns);
        assertEquals("RT-0001", text(detail, R.id.txtReturnNo).getText().toString());
        assertEquals("(C001) Shop A", text(detail, R.id.txtCustomerName).getText().toString());
        assertEquals("24.00", text(detail, R.id.txtReturnAmount).getText().toString());
        // The negative button is pressed, and the output must include the return number and the
        // customer_copy label.
        String printed = print(detail, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(printed, printed.contains("RT-0001") && printed.contains(detail.getString(R.string.customer_copy)));
    }

    @Test
    public void theCollectionSummarySplitsTheDaysInvoicesIntoPaidAndOnCreditAndPrints() throws Exception {
        sellFromVan("VS-0001");
        // Two identical sales of 51.36 each; only the first is then collected.
        sellFromVan("VS-0002");
        // VS-0001 is paid in cash, as the collection confirm screen saves a collection.
        int visitId = AppSettings.getInstance().getWarehouseId();
        // The collection basket takes the invoice's _id from winvoice, looked up by its number.
        helper.insertCollInvBasket(visitId, Shop.CUSTOMER, Long.valueOf(visit.one("SELECT _id FROM winvoice WHERE invoiceno = 'VS-0001'")));
        // One payment line of 51.36, the whole of VS-0001's grand total.
        helper.insertCollPayBasket(visitId, Shop.CUSTOMER, 1, "51.36");
        // saveCollection returns true when it has written the collection; the test stops here if
        // it does not.
        assertTrue(helper.saveCollection("CL-0001", today + " 12:00:00", "51.36", visitId, Shop.CUSTOMER, 5, 0.0, 0.0));

        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        Activity summary = Visit.click(menu, menu.getString(R.string.menu_collection_summary));
        // Lets the summary's loading work posted on the main thread finish before the views are
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(today, ((Spinner) summary.findViewById(R.id.spReportDate)).getSelectedItem());
        assertEquals(1, ((ListView) summary.findViewById(R.id.lvCollPayment)).getCount());
        // One paid document (VS-0001) and one unpaid document (VS-0002).
        assertEquals("1", text(summary, R.id.txtCPDocNo).getText().toString());
        assertEquals("1", text(summary, R.id.txtCNPDocNo).getText().toString());
        // Column 3 of the unpaid list's cursor holds the invoice number.
        assertEquals("VS-0002", ((Cursor) ((ListView) summary.findViewById(R.id.lvCollNoPayment)).getItemAtPosition(0))
                .getString(3));
        // The cash total is the collected 51.36, and the credit total is the uncollected VS-0002's
        // 51.36.
        assertEquals("51.36", text(summary, R.id.txtCashTotal).getText().toString());
        assertEquals("51.36", text(summary, R.id.txtCreditTotal).getText().toString());

        // The positive button is pressed; the output must include both invoice numbers.
        String printed = print(summary, DialogInterface.BUTTON_POSITIVE);
        assertTrue(printed, printed.contains("VS-0001") && printed.contains("VS-0002"));
    }
}
