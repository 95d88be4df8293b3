/*
 * Shows the confirmation screen for a customer's basket, either a presales order or a van-sales
 * invoice, and saves it. onCreate reads the basket table name and draft id from the intent and
 * opens the database. setupViews then fills the form, and loadBasketTotals computes base-currency
 * totals plus up to two converted currencies into salesTotals. The confirm menu item runs
 * confirmSales and then saveDocument, which writes through saveSalesOrder or saveInvoice and calls
 * lockForm to freeze the form. Those save methods set documentNumber and amountPaid, which
 * saveCollection reads later, so a cash collection and its receipt can only follow a successful
 * save.
 */
package com.dravedex.sfa1.Sales;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lib.printer.sdk.comm.BluetoothPrinterConnection;
import lib.printer.sdk.comm.PrinterConnection;
import lib.printer.sdk.comm.PrinterConnectionException;
import lib.printer.sdk.device.PrinterJob;
import lib.printer.sdk.device.PrinterFactory;
import lib.printer.sdk.device.PrinterException;

import com.dravedex.sales.ActivityVisitMain;
import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.Classes.ReturnNumberGenerator;
import com.dravedex.sfa1.Common.AppSettingsChecker;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.amount.ChargeResult;
import com.dravedex.sfa1.amount.CurrencyRates;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;
import com.dravedex.sfa1.print.ReturnReceiptPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Expects the intent extras "basket" and "draft__unique_id". The basket value names the basket
 * table: "shopbasket" takes the sales order path and any other value the invoice path. It is also
 * spliced into SQL as a table name, so it must be one of those table names.
 */
public class ActivitySalesConfirm extends AppCompatActivity {
    /**
     * All reads and writes go through this helper. The database field below is the handle it
     * opened in onCreate, while several methods call openDatabase again instead of using that
     * field.
     */
    private DatabaseHelper dbHelper;
    /**
     * Formats and parses every amount here. formatTwoDecimals gives the doubles kept in
     * salesTotals, and formatDecimalString gives the text written to views and passed to the save
     * calls.
     */
    AmountFormatter numberFormatter;
    private SQLiteDatabase database;
    /**
     * Holds the "basket" extra. It decides the order or invoice path in setupViews,
     * loadBasketTotals and saveDocument, and it is the table name in the basket queries.
     */
    private String basketType;
    /**
     * True only when the basket is exactly "vanshopbasket" (case-sensitive equals). It selects the
     * invoice print title, the payment type dialog after saving, the cash collection menu item and
     * the "winvoice" table in saveCollection.
     */
    private boolean isVanSales;
    /**
     * All three menu items stay null until onCreateOptionsMenu runs, and lockForm dereferences
     * them, so lockForm relies on the menu being created first; it is only reached from the
     * confirm menu item.
     */
    private MenuItem cashCollectionItem;
    private MenuItem printReceiptItem;
    private MenuItem confirmSalesItem;
    private Button previousButton;
    /**
     * These ids must match the literal case labels 10 and 20 in onCreateDialog, or showDialog gets
     * a null dialog.
     */
    private final int dateDialogId = 10;
    private final int timeDialogId = 20;
    /**
     * Set by saveDocument after a successful write. onBackPressed then returns to the visit screen
     * instead of simply closing this one.
     */
    private boolean saved = false;
    /**
     * Parallel to the shipping address spinner entries. Index 0 holds "" for the "please select"
     * entry, so a spinner position maps straight to an address id.
     */
    private ArrayList<String> shippingAddressIds = new ArrayList();
    /**
     * Parallel to the delivery type spinner with no placeholder entry, so position 0 is the first
     * delivery type row.
     */
    private ArrayList<String> deliveryTypeIds = new ArrayList();
    /**
     * Parallel to the payment mode spinner. Index 0 holds null for "please select", so choosing
     * nothing saves a null payment mode.
     */
    private ArrayList<String> paymentModeIds = new ArrayList();
    /**
     * Once a collection is saved this turns true. The collection menu item then reprints the
     * collection receipt instead of collecting again.
     */
    private boolean cashPaid = false;
    /**
     * Filled by loadBasketTotals with two-decimal values. The save methods take gross, tax,
     * taxable, non-taxable, nett and currency figures from here, not from the text on screen.
     */
    CurrencyRates salesTotals;
    /**
     * Assigned by saveCollection before its writes, so it holds the receipt number even when a
     * later write fails. It is used in print titles and by writePrintFile.
     */
    private String collectionNo = "";
    /**
     * Stays "0.00" until a save method copies the nett total into it. saveCollection writes it as
     * the amount of both the collection header and the payment row.
     */
    private String amountPaid = "0.00";
    /**
     * Copied from the document number view when a save is attempted. The collection link row, the
     * invoice update and the printed receipts use it.
     */
    private String documentNumber = "";
    /**
     * getString gives null when the extra is missing, and the save methods skip the draft delete
     * in that case.
     */
    private String draftId = "";
    /**
     * Blocks a second confirm dialog while one is open or after Yes. It is cleared when the user
     * answers No or when the save is rejected.
     */
    private boolean confirming = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setting the layout must come before any findViewById, including the toolbar lookup just
        // below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_confirm);

        Toolbar myChildToolbar = (Toolbar) findViewById(R.id.sales_toolbar);
        setSupportActionBar(myChildToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_activity_presales);

        // Created before setupViews because loadBasketTotals writes into it.
        salesTotals = new CurrencyRates();

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // basketType must be read before setupViews, which branches on it and uses it as a
            // table name.
            basketType = extras.getString("basket");
            // Only the exact van basket name switches the flag and the title; any other value
            // keeps the presales title.
            if (basketType.equals("vanshopbasket")) {
                isVanSales = true;
                setTitle(R.string.van_sales);
            }
            draftId = extras.getString("draft__unique_id");
        }

        // The database is opened before setupViews because isManualDiscountAllowed and
        // loadBasketTotals query the database field.
        this.dbHelper = new DatabaseHelper(this);
        database = this.dbHelper.openDatabase(this);
        numberFormatter = new AmountFormatter(this);

        // Everything shown on the form, including all totals, is computed once here. The only
        // later change to the numbers comes from the discount watcher.
        setupViews();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Activity.showDialog calls this only the first time each id is shown and reuses the
        // dialog afterwards. The pickers therefore start at the date and time of their first
        // opening, not of later ones.
        final Calendar calendar = Calendar.getInstance();
        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);

        switch (id) {
            case 10:
                // Month is 0-based here, matching Calendar.MONTH, so the current date can be
                // passed unchanged.
                DatePickerDialog dateDiag = new DatePickerDialog(this, this.dateSetListener, yy, mm, dd);
                // Shows the calendar view instead of the spinner wheels.
                dateDiag.getDatePicker().setCalendarViewShown(true);
                dateDiag.getDatePicker().setSpinnersShown(false);
                return dateDiag;
            case 20:
                // The final true selects 24-hour mode, matching the "HH:mm" text set in
                // initDeliveryDateTime.
                TimePickerDialog timePickerDiag = new TimePickerDialog(this, this.timeSetListener, hour, minute, true);
                timePickerDiag.setTitle(R.string.messages_title);
                return timePickerDiag;
        }
        // Any id other than 10 or 20 gets no dialog.
        return null;
    }

    /**
     * These field initializers run at construction, before onCreate, and give each listener this
     * activity. The pickers built in onCreateDialog report the chosen values to them.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DeliveryDateListener(this);
    private TimePickerDialog.OnTimeSetListener timeSetListener = new DeliveryTimeListener(this);

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both extra actions start hidden and only lockForm reveals them after a save, so nothing
        // can be printed or collected before a document exists.
        getMenuInflater().inflate(R.menu.options_sales_confirm, menu);

        cashCollectionItem = menu.findItem(R.id.actionbar_cash_collection);
        cashCollectionItem.setVisible(false);

        printReceiptItem = menu.findItem(R.id.actionbar_print_receipt);
        printReceiptItem.setVisible(false);

        // Kept so lockForm can hide the confirm action once the document is saved.
        confirmSalesItem = menu.findItem(R.id.actionbar_confirm_sales);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String title;
        int id = item.getItemId();

        switch (id) {
            case R.id.actionbar_confirm_sales:
                // Repeated taps are held off by the confirming flag inside confirmSales.
                confirmSales();
                break;
            case R.id.actionbar_cash_collection:
                // Before any payment, a tap asks to collect cash. After a collection the same item
                // reprints that collection's receipt, titled with collectionNo.
                if (!cashPaid) {
                    showCashCollectionDialog();
                } else {
                    title = getString(R.string.collection_receipt) + " : " + collectionNo;
                    showPrintDialog("collections.prn", title);
                }
                break;
            case R.id.actionbar_print_receipt:
                // The title names a sales order receipt, or an invoice for van sales, followed by
                // the document number set during saving.
                title = getString(R.string.sales_order_receipt);
                if (isVanSales) {
                    title = getString(R.string.invoice_receipt);
                }
                title = title + " : " + documentNumber;
                showPrintDialog("sales.prn", title);
                break;
            case android.R.id.home:
                // Up navigation is routed through onBackPressed so that the saved-state redirect
                // applies to it too.
                this.onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // After a save the user goes back to the visit screen. CLEAR_TOP finishes the activities
        // above an existing ActivityVisitMain, and SINGLE_TOP hands the intent to that instance
        // instead of creating a new one; super then finishes this screen.
        if (saved) {
            Intent intent = new Intent(this, ActivityVisitMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        super.onBackPressed();
    }

    private void setupViews() {
        // Its listener gets this activity. lockForm later relabels the button as exit.
        this.previousButton = (Button) findViewById(R.id.button_previous);
        this.previousButton.setOnClickListener(new ConfirmBackClickListener(this));

        // The discount field's enabled state depends only on the customer's allowmanualdiscount
        // flag; loadBasketTotals fills its text afterwards.
        updateDiscountEnabled();
        loadBasketTotals();
        initDeliveryDateTime();

        // The case-insensitive "shopbasket" match gives sales order labels and shipping addresses.
        // Every other basket gets invoice labels.
        if (basketType.equalsIgnoreCase("shopbasket")) {
            loadSalesOrderTitles();
        } else {
            loadInvoiceTitles();
        }

        // The same setting is checked again in both save methods before reading these spinners, so
        // hidden spinners are never read.
        boolean isApp021Enabled = AppSettingsChecker.isApp021Enabled(this);
        if (isApp021Enabled) {
            loadPaymentAndTaxOptions();
        } else {
            findViewById(R.id.title_payment_mode).setVisibility(View.GONE);
            findViewById(R.id.value_payment_mode).setVisibility(View.GONE);
            findViewById(R.id.title_tax_mode).setVisibility(View.GONE);
            findViewById(R.id.value_tax_mode).setVisibility(View.GONE);
            findViewById(R.id.title_delivery_type).setVisibility(View.GONE);
            findViewById(R.id.value_delivery_type).setVisibility(View.GONE);
        }
    }

    private void initDeliveryDateTime() {
        // The defaults are the current date as "yyyy-MM-dd" and time as "HH:mm" in an English
        // locale, keeping the digits ASCII. The save methods join them with a space into
        // "yyyy-MM-dd HH:mm".
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        String strDate = dateFormat.format(c.getTime());
        String strTime = timeFormat.format(c.getTime());

        TextView deliveryDate = (TextView) findViewById(R.id.value_delivery_date);
        deliveryDate.setText(strDate);

        TextView deliveryTime = (TextView) findViewById(R.id.value_delivery_time);
        deliveryTime.setText(strTime);

        // The button and the text itself both open the same picker, through the ids checked in
        // onCreateDialog.
        View.OnClickListener datePicker = view -> showDialog(dateDialogId);
        findViewById(R.id.button_delivery_date).setOnClickListener(datePicker);
        findViewById(R.id.value_delivery_date).setOnClickListener(datePicker);

        View.OnClickListener timePicker = view -> showDialog(timeDialogId);
        findViewById(R.id.button_delivery_time).setOnClickListener(timePicker);
        findViewById(R.id.value_delivery_time).setOnClickListener(timePicker);
    }

    private void loadInvoiceTitles() {
        ((TextView) findViewById(R.id.title_document_number)).setText(getString(R.string.title_invoice_number));
        ((TextView) findViewById(R.id.title_document_date)).setText(getString(R.string.title_invoice_date));

        // Invoices have no shipping address or credit term on the form. saveInvoice reads neither.
        findViewById(R.id.value_shipping_address).setVisibility(View.GONE);
        findViewById(R.id.title_shipping_address).setVisibility(View.GONE);

        findViewById(R.id.title_credit_term).setVisibility(View.GONE);
        findViewById(R.id.value_credit_term).setVisibility(View.GONE);
    }

    private void loadPaymentAndTaxOptions() {
        // Van invoices hide the payment mode and leave paymentModeIds empty; saveInvoice never
        // reads a payment mode.
        if (basketType.equals("vanshopbasket")) {
            findViewById(R.id.value_payment_mode).setVisibility(View.GONE);
            findViewById(R.id.title_payment_mode).setVisibility(View.GONE);
        } else {
            loadPaymentModes();
        }

        loadDeliveryTypes();
        loadTaxModes();
    }

    private void loadSalesOrderTitles() {
        ((TextView) findViewById(R.id.title_document_number)).setText(getString(R.string.title_sales_order_number));
        ((TextView) findViewById(R.id.title_document_date)).setText(getString(R.string.title_sales_order_date));
        loadShippingAddresses();
    }

    private void loadShippingAddresses() {
        // Clearing keeps the id list the same length as the items if the list is rebuilt; the
        // placeholder pair is added next.
        this.shippingAddressIds.clear();

        ArrayList<String> items = new ArrayList();
        items.add(getString(R.string.spinner_please_select));
        this.shippingAddressIds.add("");

        Cursor cursor = this.dbHelper.getAltAddresses();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // Each label joins address1, address2 and address3 with commas, and the altaddid
                // at the same position goes into shippingAddressIds.
                items.add(cursor.getString(cursor.getColumnIndex("address1")) + "," + cursor
                        .getString(cursor.getColumnIndex("address2")) + "," + cursor
                        .getString(cursor.getColumnIndex("address3")));

                this.shippingAddressIds.add(cursor.getString(cursor.getColumnIndex("altaddid")));

                cursor.moveToNext();
            }
        }

        // The cursor is closed whether or not any row was found.
        if (!cursor.isClosed()) {
            cursor.close();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter(this, R.layout.spinner_item, items);
        ((Spinner) findViewById(R.id.value_shipping_address)).setAdapter(adapter);
    }

    private void loadPaymentModes() {
        ArrayList<String> items = new ArrayList();
        // The placeholder goes first with a null id, so an unchanged spinner saves no payment
        // mode. Rows follow in alphabetical order of paymentmode.
        items.add(getString(R.string.spinner_please_select));
        this.paymentModeIds.add(null);

        Cursor cursor = this.dbHelper.openDatabase(this).rawQuery("SELECT paymentmodeid, paymentmode FROM payment_mode ORDER BY paymentmode", (String[]) null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                items.add(cursor.getString(cursor.getColumnIndex("paymentmode")));
                this.paymentModeIds.add(cursor.getString(cursor.getColumnIndex("paymentmodeid")));
                cursor.moveToNext();
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter(this, R.layout.spinner_item, items);
        ((Spinner) findViewById(R.id.value_payment_mode)).setAdapter(adapter);
    }

    private void loadDeliveryTypes() {
        ArrayList<String> items = new ArrayList();

        // Rows are ordered by id, and no placeholder is added, so the first delivery type is
        // selected by default.
        Cursor cursor = this.dbHelper.openDatabase(this).rawQuery("SELECT deliverytypeid, deliverytype FROM delivery_type ORDER BY deliverytypeid", (String[]) null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                items.add(cursor.getString(cursor.getColumnIndex("deliverytype")));
                this.deliveryTypeIds.add(cursor.getString(cursor.getColumnIndex("deliverytypeid")));
                cursor.moveToNext();
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter(this, R.layout.spinner_item, items);
        ((Spinner) findViewById(R.id.value_delivery_type)).setAdapter(adapter);
    }

    private void loadTaxModes() {
        // The tax spinner only ever holds the VAT entry, so both save methods end up with taxMode
        // "1" when the setting is on.
        String[] items = new String[]{getString(R.string.tax_vat)};
        ArrayAdapter<String> adapter = new ArrayAdapter(this, R.layout.spinner_item, items);
        ((Spinner) findViewById(R.id.value_tax_mode)).setAdapter(adapter);
    }

    private void updateDiscountEnabled() {
        // Editing the discount is allowed only for customers whose allowmanualdiscount flag parses
        // as true.
        findViewById(R.id.value_discount).setEnabled(this.isManualDiscountAllowed());
    }

    public boolean isManualDiscountAllowed() {
        // A customer with no row yields false, so the discount field is disabled.
        Boolean allowed = false;
        AmountFormatter nf = new AmountFormatter(this);

        // The value from getDistanceLimit is the customerid key here, as in every customer query
        // and save call in this class.
        String qry = "SELECT allowmanualdiscount FROM customer where customerid = " + SalesOrderState.getInstance().getDistanceLimit() + ";";
        Cursor cursor = database.rawQuery(qry, null);
        if (cursor.moveToFirst()) {
            // Only the first row is read. The column text is turned into a boolean by the
            // formatter's parseBoolean.
            allowed = nf.parseBoolean(cursor.getString(cursor.getColumnIndex("allowmanualdiscount")));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return allowed;
    }

    private void loadBasketTotals() {
        // subtotal, taxableAmount and nonTaxableAmount are only assigned inside the row branch
        // below.
        double subtotal;
        double taxableAmount;
        double nonTaxableAmount;


        // The document date is the moment the screen opens, with seconds. It is shown on the form
        // and saved as the document date.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String strDate = sdf.format(c.getTime());

        // customer credit term
        int creditTerm = this.dbHelper.getCreditTerm(SalesOrderState.getInstance().getDistanceLimit());
        ((EditText) findViewById(R.id.value_credit_term)).setText(String.valueOf(creditTerm));

        // get document number
        ReturnNumberGenerator returnNoGen;
        String prefix;
        // Orders number from getTypeCode2 with getDisplayName as prefix, and invoices from
        // getTypeCode1 with getServerUrl as prefix. formatDocumentNo turns the chosen prefix into
        // the displayed document number.
        if (basketType.equalsIgnoreCase("shopbasket")) {
            returnNoGen = new ReturnNumberGenerator(this, SalesOrderState.getInstance().getTypeCode2(), UserSession.getInstance().getSalesmanId());
            prefix = SalesOrderState.getInstance().getDisplayName();
        } else {
            returnNoGen = new ReturnNumberGenerator(this, SalesOrderState.getInstance().getTypeCode1(), UserSession.getInstance().getSalesmanId());
            prefix = SalesOrderState.getInstance().getServerUrl();
        }
        String docNumber = returnNoGen.formatDocumentNo(prefix);

        //get currency settings
        int customerid = SalesOrderState.getInstance().getDistanceLimit();
        // The customer's distributor decides the exchange rates, symbols and rounding used for the
        // converted columns.
        int distributorId = MultiCurrencyHelper.INSTANCE.getDistributorId(customerid, database);
        // With no distributor row these stay 0 and empty. A rate of 0 skips its currency block
        // below, and its converted figures and stored nett stay 0.
        double second_rate = 0;
        double third_rate = 0;
        String second_symbol = "";
        String third_symbol = "";
        String base_symbol = dbHelper.getBaseCurrencySymbol();
        double base_rounding_adjustment = 0;
        double second_rounding = 0;
        double third_rounding = 0;

        String query = "SELECT * FROM distributor WHERE distributorid = " + distributorId;
        Cursor cursor = database.rawQuery(query, null);
        // On a fresh cursor moveToNext lands on the first row, and only that row is read.
        if (cursor.moveToNext()) {
            base_rounding_adjustment = cursor.getDouble(cursor.getColumnIndex("rounding_adjustment"));

            second_rate = cursor.getDouble(cursor.getColumnIndex("second_currency_rate"));
            second_symbol = cursor.getString(cursor.getColumnIndex("second_currency_symbol"));
            second_rounding = cursor.getDouble(cursor.getColumnIndex("second_currency_rounding"));

            third_rate = cursor.getDouble(cursor.getColumnIndex("third_currency_rate"));
            third_symbol = cursor.getString(cursor.getColumnIndex("third_currency_symbol"));
            third_rounding = cursor.getDouble(cursor.getColumnIndex("third_currency_rounding"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        // Without GROUP BY, SQLite returns exactly one row even when the visit has no lines for
        // this customer, and the IFNULLs turn those sums into 0, so the branch below still runs.
        // Inner joins drop lines with no matching customer or puom.
        String query2 = "SELECT IFNULL(SUM(SB.linetotal),0) as linetotal,IFNULL(SUM(SB.subtotal),0) as subtotal, " +
                " C.distributorid, C.name, IFNULL(C.discount,0) AS customer_discount," +
                "IFNULL(SUM(SB.discount),0) as promotion_discount, " +
                "SUM(SB.qty * IFNULL(PU.grossweight,0)) AS total_weight " +
                " FROM " + basketType + " SB " +
                " JOIN customer C ON C.customerid=SB.custid " +
                " JOIN puom PU ON PU.puomid = SB.puomid " +
                " WHERE SB.visitid=" + SalesOrderState.getInstance().getWarehouseId() +
                " AND SB.custid=" + SalesOrderState.getInstance().getDistanceLimit();

        // This is a second handle from openDatabase. The distributor query above used the database
        // field.
        SQLiteDatabase dbCon = this.dbHelper.openDatabase(this);
        cursor = dbCon.rawQuery(query2, null);

        if (cursor.moveToFirst()) {
            String customer = cursor
                    .getString(cursor.getColumnIndex("name"));

            double totalWeight = cursor
                    .getDouble(cursor.getColumnIndex("total_weight"));

            subtotal = cursor
                    .getDouble(cursor.getColumnIndex("subtotal"));

            double customerDiscount = cursor
                    .getDouble(cursor.getColumnIndex("customer_discount"));

            double promotionDiscount = cursor
                    .getDouble(cursor.getColumnIndex("promotion_discount"));

            double linetotal = cursor
                    .getDouble(cursor.getColumnIndex("linetotal"));

            // Flag 0 gives the non-taxable sum and flag 1 the taxable one, mirroring the P.taxable
            // = 0 and = 1 filters used for the converted currencies.
            nonTaxableAmount = dbHelper.sumLineTotal(SalesOrderState.getInstance().getWarehouseId(),
                    SalesOrderState.getInstance().getDistanceLimit(), 0, basketType);

            taxableAmount = dbHelper.sumLineTotal(SalesOrderState.getInstance().getWarehouseId(),
                    SalesOrderState.getInstance().getDistanceLimit(), 1, basketType);

            // The customer discount percent applies to the whole line total. For example, 1000 at
            // 5% gives 50.
            double discountAmount = linetotal * (customerDiscount / 100);
            // The promotion discount is expressed as a share of the subtotal. For example, 30 on a
            // subtotal of 600 gives 5.
            double promotionPercent = (100 * promotionDiscount) / subtotal;

            double taxRate = dbHelper.getTaxRate();

            // The whole customer discount is taken from the taxable part only. For example,
            // taxable 800 minus discount 50 leaves 750 to be taxed.
            double taxable = taxableAmount - discountAmount;
            double tax;
            double nett;

            // With the setting on, tax is treated as included: nett is lines minus discount, and
            // the before-tax row shows rounded taxable minus rounded tax (750 − 80.36 = 669.64).
            // With it off, tax is added on top and the before-tax row is hidden.
            if (AppSettingsChecker.isApp021Enabled(this)) {
                tax = TaxCalculator.calculateInclusiveTax(taxRate, taxable);
                nett = linetotal - discountAmount;
                double totalBeforeTax = numberFormatter.formatTwoDecimals(taxable) - numberFormatter.formatTwoDecimals(tax);
                ((TextView) findViewById(R.id.value_total_before_tax)).setText(String.valueOf(numberFormatter.formatTwoDecimals(totalBeforeTax)));
            } else {
                tax = TaxCalculator.calculateTax(taxRate, taxable);
                nett = linetotal - discountAmount + tax;
                ((TextView) findViewById(R.id.value_total_before_tax)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.title_total_before_tax)).setVisibility(View.GONE);
            }

            // formattedTax and formattedNett are formatted here but the views below format tax and
            // nett again inside formatCurrencyLine.
            String formattedTax = numberFormatter.formatDecimalString(String.valueOf(tax));

            String formattedNett = numberFormatter.formatDecimalString(String.valueOf(nett));

            // The labels show the rates, for example "Discount (5.00%)" and "Tax (…%)", built with
            // the same formatter.
            String discountLabel = getString(R.string.discount)
                    + " (" + numberFormatter.formatDecimalString(String.valueOf(customerDiscount)) + "%)";

            String taxLabel = getString(R.string.tax)
                    + " (" + numberFormatter.formatDecimalString(String.valueOf(taxRate)) + "%)";

            // These zero defaults are what formatCurrencyLine, the watcher and salesTotals get
            // whenever the second rate is 0.
            double second_subtotal = 0;
            double second_taxableamount = 0;
            double second_nontaxableamount = 0;
            double second_tax = 0;
            double second_nett_total = 0;
            double second_formatted_nett = 0;
            double second_taxable_gross = 0;

            // Converted figures are not the base totals times the rate. Each basket line total is
            // rounded to two places in SQL, and sumConvertedTotal converts and sums those rows
            // with the distributor's rate, rounding and symbol.
            if (second_rate > 0) {
                // The three queries select all lines, taxable-product lines (P.taxable = 1) and
                // non-taxable lines (P.taxable = 0) of this visit and customer.
                String fullTotalQry = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal " +
                        "from  " + basketType + " WHERE visitid = " + SalesOrderState.getInstance().getWarehouseId() +
                        " AND custid=" + SalesOrderState.getInstance().getDistanceLimit();

                String taxTotalQry = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal " +
                        "from  " + basketType + " SB " +
                        " JOIN puom PU ON PU.puomid=SB.puomid " +
                        " JOIN product P ON P.productid=PU.productid " +
                        " WHERE SB.visitid = " + SalesOrderState.getInstance().getWarehouseId() +
                        " AND SB.custid=" + SalesOrderState.getInstance().getDistanceLimit() +
                        " AND P.taxable = 1";

                String nonTaxQry = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal " +
                        "from  " + basketType + " SB " +
                        " JOIN puom PU ON PU.puomid=SB.puomid " +
                        " JOIN product P ON P.productid=PU.productid " +
                        " WHERE SB.visitid = " + SalesOrderState.getInstance().getWarehouseId() +
                        " AND SB.custid=" + SalesOrderState.getInstance().getDistanceLimit() +
                        " AND P.taxable = 0";

                second_subtotal = MultiCurrencyHelper.INSTANCE.sumConvertedTotal(fullTotalQry, base_rounding_adjustment, second_rate, second_rounding, second_symbol, numberFormatter, database);
                // The converted subtotal is also the converted line total that the discount and
                // nett are taken from.
                double second_linetotal = second_subtotal;

                double taxablepretaxdiscount = MultiCurrencyHelper.INSTANCE.sumConvertedTotal(taxTotalQry, base_rounding_adjustment, second_rate, second_rounding, second_symbol, numberFormatter, database);

                second_nontaxableamount = MultiCurrencyHelper.INSTANCE.sumConvertedTotal(nonTaxQry, base_rounding_adjustment, second_rate, second_rounding, second_symbol, numberFormatter, database);

                // The same customer percent is applied again on the converted total. For example,
                // 40000 at 5% gives 2000, rather than converting the base discount.
                double linediscount = second_linetotal * (customerDiscount / 100);

                second_taxableamount = taxablepretaxdiscount - linediscount;
                // The taxable amount before discount is kept separately so the discount watcher
                // can recompute from it.
                second_taxable_gross = taxablepretaxdiscount;

                // The converted figures follow the same inclusive or exclusive tax choice as the
                // base figures.
                if (AppSettingsChecker.isApp021Enabled(this)) {
                    second_tax = TaxCalculator.calculateInclusiveTax(taxRate, second_taxableamount);
                    second_nett_total = second_linetotal - linediscount;
                } else {
                    second_tax = TaxCalculator.calculateTax(taxRate, second_taxableamount);
                    second_nett_total = second_linetotal - linediscount + second_tax;
                }

                // Only element 0 is read. Its getAmount is what the nett line shows, while
                // the same rounded amount replaces second_nett_total and is the value kept in
                // salesTotals and saved.
                List<ChargeResult> second_nett_rounded = MultiCurrencyHelper.INSTANCE.buildConvertedValues(second_nett_total, base_rounding_adjustment, second_rate, second_rounding, second_symbol, numberFormatter, true);

                second_formatted_nett = second_nett_rounded.get(0).getAmount();
                second_nett_total = second_nett_rounded.get(0).getAmount();
            }

            // The third currency repeats the second currency's steps with the third rate, rounding
            // and symbol, and it is skipped when that rate is 0.
            double third_subtotal = 0;
            double third_taxableamount = 0;
            double third_nontaxableamount = 0;
            double third_tax = 0;
            double third_nett_total = 0;
            double third_formatted_nett = 0;
            double third_taxable_gross = 0;
            if (third_rate > 0) {
                String fullTotalQry = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal " +
                        "from  " + basketType + " WHERE visitid = " + SalesOrderState.getInstance().getWarehouseId() +
                        " AND custid=" + SalesOrderState.getInstance().getDistanceLimit();

                String taxTotalQry = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal " +
                        "from  " + basketType + " SB " +
                        " JOIN puom PU ON PU.puomid=SB.puomid " +
                        " JOIN product P ON P.productid=PU.productid " +
                        " WHERE SB.visitid = " + SalesOrderState.getInstance().getWarehouseId() +
                        " AND SB.custid=" + SalesOrderState.getInstance().getDistanceLimit() +
                        " AND P.taxable = 1";

                String nonTaxQry = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal " +
                        "from  " + basketType + " SB " +
                        " JOIN puom PU ON PU.puomid=SB.puomid " +
                        " JOIN product P ON P.productid=PU.productid " +
                        " WHERE SB.visitid = " + SalesOrderState.getInstance().getWarehouseId() +
                        " AND SB.custid=" + SalesOrderState.getInstance().getDistanceLimit() +
                        " AND P.taxable = 0";

                third_subtotal = MultiCurrencyHelper.INSTANCE.sumConvertedTotal(
                        fullTotalQry,
                        base_rounding_adjustment,
                        third_rate,
                        third_rounding,
                        third_symbol,
                        numberFormatter,
                        database
                );
                double third_linetotal = third_subtotal;

                double taxablepretaxdiscount_third = MultiCurrencyHelper.INSTANCE.sumConvertedTotal(
                        taxTotalQry,
                        base_rounding_adjustment,
                        third_rate,
                        third_rounding,
                        third_symbol,
                        numberFormatter,
                        database
                );

                third_nontaxableamount = MultiCurrencyHelper.INSTANCE.sumConvertedTotal(
                        nonTaxQry,
                        base_rounding_adjustment,
                        third_rate,
                        third_rounding,
                        third_symbol,
                        numberFormatter,
                        database
                );

                // For example, a converted total of 300 at 5% gives a discount of 15.
                double linediscount = third_linetotal * (customerDiscount / 100);

                third_taxableamount = taxablepretaxdiscount_third - linediscount;
                third_taxable_gross = taxablepretaxdiscount_third;
                if (AppSettingsChecker.isApp021Enabled(this)) {
                    third_tax = TaxCalculator.calculateInclusiveTax(taxRate, third_taxableamount);
                    third_nett_total = third_linetotal - linediscount;
                } else {
                    third_tax = TaxCalculator.calculateTax(taxRate, third_taxableamount);
                    third_nett_total = third_linetotal - linediscount + third_tax;
                }

                // Same as the second currency: the displayed nett comes from getAmount, and the
                // stored nett is the same rounded amount.
                List<ChargeResult> third_nett_rounded = MultiCurrencyHelper.INSTANCE.buildConvertedValues(third_nett_total, base_rounding_adjustment, third_rate, third_rounding, third_symbol, numberFormatter, true);

                third_formatted_nett = third_nett_rounded.get(0).getAmount();
                third_nett_total = third_nett_rounded.get(0).getAmount();
            }

            ((TextView) findViewById(R.id.customer_name)).setText(customer);
            ((TextView) findViewById(R.id.value_document_number)).setText(docNumber);
            ((TextView) findViewById(R.id.value_document_date)).setText(strDate);
            ((TextView) findViewById(R.id.title_tax)).setText(taxLabel);
            ((TextView) findViewById(R.id.title_discount)).setText(discountLabel);
            ((EditText) findViewById(R.id.value_discount)).setText(String.valueOf(numberFormatter.formatTwoDecimals(discountAmount)));


            // salesTotals gets the two-decimal doubles that the save methods write. The views get
            // formatDecimalString text, so the two can differ in rounding.
            this.salesTotals.setGrossTotal(numberFormatter.formatTwoDecimals(linetotal));
            this.salesTotals.setTaxableAmount(numberFormatter.formatTwoDecimals(taxable));
            this.salesTotals.setNonTaxableAmount(numberFormatter.formatTwoDecimals(nonTaxableAmount));
            this.salesTotals.setTax(numberFormatter.formatTwoDecimals(tax));
            this.salesTotals.setNettTotal(numberFormatter.formatTwoDecimals(nett));
            // Rates are stored unrounded and turned into text later by rateText when saving.
            this.salesTotals.setSecondCurrencyRate(second_rate);
            this.salesTotals.setSecondCurrencyNett(numberFormatter.formatTwoDecimals(second_nett_total));
            this.salesTotals.setThirdCurrencyRate(third_rate);
            this.salesTotals.setThirdCurrencyNett(numberFormatter.formatTwoDecimals(third_nett_total));

            ((TextView) findViewById(R.id.value_subtotal)).setText(MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                    numberFormatter.formatDecimalString(String.valueOf(linetotal)),
                    numberFormatter.formatDecimalString(String.valueOf(second_subtotal)),
                    numberFormatter.formatDecimalString(String.valueOf(third_subtotal)),
                    base_symbol,
                    second_symbol,
                    third_symbol, second_rate, third_rate
            ));
            ((TextView) findViewById(R.id.value_taxable_amount)).setText(MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                    numberFormatter.formatDecimalString(String.valueOf(taxable)),
                    numberFormatter.formatDecimalString(String.valueOf(second_taxableamount)),
                    numberFormatter.formatDecimalString(String.valueOf(third_taxableamount)),
                    base_symbol,
                    second_symbol,
                    third_symbol, second_rate, third_rate
            ));
            ((TextView) findViewById(R.id.value_non_taxable_amount)).setText(MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                    numberFormatter.formatDecimalString(String.valueOf(nonTaxableAmount)),
                    numberFormatter.formatDecimalString(String.valueOf(second_nontaxableamount)),
                    numberFormatter.formatDecimalString(String.valueOf(third_nontaxableamount)),
                    base_symbol,
                    second_symbol,
                    third_symbol, second_rate, third_rate
            ));
            ((TextView) findViewById(R.id.value_tax)).setText(MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                    numberFormatter.formatDecimalString(String.valueOf(tax)),
                    numberFormatter.formatDecimalString(String.valueOf(second_tax)),
                    numberFormatter.formatDecimalString(String.valueOf(third_tax)),
                    base_symbol,
                    second_symbol,
                    third_symbol, second_rate, third_rate
            ));
            ((TextView) findViewById(R.id.value_nett_total)).setText(MultiCurrencyHelper.INSTANCE.formatCurrencyLine(
                    numberFormatter.formatDecimalString(String.valueOf(nett)),
                    numberFormatter.formatDecimalString(String.valueOf(second_formatted_nett)),
                    numberFormatter.formatDecimalString(String.valueOf(third_formatted_nett)),
                    base_symbol,
                    second_symbol,
                    third_symbol, second_rate, third_rate
            ));
            ((TextView) findViewById(R.id.value_promotion_discount)).setText(numberFormatter.formatDecimalString(String.valueOf(promotionDiscount)));
            ((TextView) findViewById(R.id.value_promotion_discount_percent)).setText(numberFormatter.formatDecimalString(String.valueOf(promotionPercent)));
            ((TextView) findViewById(R.id.value_weight_total))
                    .setText(numberFormatter.formatDecimalString(String.valueOf(totalWeight)));

            // The watcher gets the base figures and, for each converted currency, its rate,
            // taxable gross, subtotal, rounding and symbol. base_rounding_adjustment is passed
            // once per currency group, and linetotal is passed twice.
            EditText discountText = (EditText) findViewById(R.id.value_discount);
            if (discountText != null) {
                discountText.addTextChangedListener(
                        new DiscountTextWatcher(this,
                                linetotal,
                                discountText,
                                taxableAmount,
                                taxRate,
                                second_rate,
                                second_taxable_gross,
                                second_subtotal,
                                base_rounding_adjustment,
                                second_rounding,
                                second_symbol,

                                third_rate,
                                third_taxable_gross,
                                third_subtotal,
                                base_rounding_adjustment,
                                third_rounding,
                                third_symbol,
                                linetotal,
                                nonTaxableAmount,
                                base_symbol,
                                second_nontaxableamount,
                                third_nontaxableamount
                        ));
            }
        }

        // This closes the basket aggregate cursor; the distributor cursor was closed earlier.
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    private void showPaymentTypeDialog() {
        // Shown only after a successful van invoice save. It cannot be cancelled, so the user must
        // pick cash or credit.
        View paymentTypeView = LayoutInflater.from(this).inflate(R.layout.dialog_fragment_payment_type, null);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setView(paymentTypeView);
        builder.setCancelable(false);
        final android.support.v7.app.AlertDialog paymentTypeSelectDialog = builder.create();

        Button cashButton = (Button) paymentTypeView.findViewById(R.id.button_cash);
        Button creditButton = (Button) paymentTypeView.findViewById(R.id.button_credit);

        // documentNumber was set during the save, so the title names the invoice just written.
        final String title = getString(R.string.invoice_receipt) + " : " + documentNumber;


        // Cash first saves the collection. If that fails, the dialog stays open so the user can
        // retry or choose credit.
        cashButton.setOnClickListener(view -> {
            boolean saveSuccessful = saveCollection();

            if (saveSuccessful) {
                cashPaid = true;
                paymentTypeSelectDialog.dismiss();
                showPrintDialog("sales.prn", title);
            }
        });

        // Credit prints the invoice without a collection. For customers with paytype 1, the
        // collection menu item still offers a collection later.
        creditButton.setOnClickListener(view -> {
            cashPaid = false;
            paymentTypeSelectDialog.dismiss();
            showPrintDialog("sales.prn", title);
        });

        paymentTypeSelectDialog.show();
    }

    private void showCashCollectionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_collection)
                .setMessage(R.string.confirm_cash_collection_warning)
                .setCancelable(false)
                .setPositiveButton(R.string.msg_confirm, (dialog, which) -> {
                    // cashPaid is checked again when Yes is pressed, so a second collection for
                    // the same document is not saved.
                    if (!cashPaid) {
                        boolean saveSuccessful = saveCollection();

                        if (saveSuccessful) {
                            cashPaid = true;
                            String title = getString(R.string.collection_receipt) + " : " + collectionNo;
                            showPrintDialog("collections.prn", title);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void confirmSales() {
        // The flag is set before the dialog shows and stays set after a successful save, so the
        // order cannot be saved twice.
        if (!confirming) {

            confirming = true;

            new AlertDialog.Builder(this)
                    .setTitle(R.string.confirm_order)
                    .setMessage(R.string.confirm_order_warning)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, ((dialog, which) -> {
                        // A validation failure has already shown its message. Clearing the flag
                        // lets the user correct the form and confirm again.
                        boolean saveSuccessful = saveDocument();

                        if (!saveSuccessful) {
                            confirming = false;
                        }

                        // Van invoices continue to the cash or credit choice. Sales orders end
                        // with lockForm's print action.
                        if (saveSuccessful && isVanSales) {
                            showPaymentTypeDialog();
                        }
                    }))
                    .setNegativeButton(R.string.no, (dialog, which) -> confirming = false)
                    .show();
        }
    }

    /**
     * Checks run in a fixed order: a delivery date is present, nett is above zero, discount does
     * not exceed gross, and the credit limit is not exceeded. The first failure shows a message
     * and returns false before anything is written.
     */
    private boolean saveSalesOrder() {
        EditText remarksText = (EditText) findViewById(R.id.value_remarks);
        String remarks = remarksText.getText().toString();

        TextView documentNo = (TextView) findViewById(R.id.value_document_number);
        TextView documentDt = (TextView) findViewById(R.id.value_document_date);
        TextView deliverDt = (TextView) findViewById(R.id.value_delivery_date);
        TextView deliverTime = (TextView) findViewById(R.id.value_delivery_time);
        TextView creditTerm = (TextView) findViewById(R.id.value_credit_term);
        EditText discount = (EditText) findViewById(R.id.value_discount);
        TextView promotion = (TextView) findViewById(R.id.value_promotion_discount);
        TextView totalBeforeTax = (TextView) findViewById(R.id.value_total_before_tax);
        TextView promotionPercent = (TextView) findViewById(R.id.value_promotion_discount_percent);
        TextView totalWeight = (TextView) findViewById(R.id.value_weight_total);

        final String recvNumber = documentNo.getText().toString();
        String strDate = documentDt.getText().toString();
        // documentNumber and amountPaid are set before validation, so they hold this attempt's
        // values even when it is rejected.
        documentNumber = recvNumber;

        amountPaid = String.valueOf(this.salesTotals.getNettTotal());

        // Only an empty delivery date text is rejected; initDeliveryDateTime normally fills it.
        if (deliverDt.length() == 0) {
            new AlertDialog.Builder(this).setTitle(R.string.confirm_order)
                    .setMessage(R.string.err_enter_deliverydate)
                    .setCancelable(false)
                    .setNegativeButton(R.string.no, null)
                    .show();
            return false;
        }

        String discountAmt = discount.getText().toString();
        // Empty text or a lone "." in the discount field counts as "0.00", so parsing does not
        // fail.
        if (discountAmt.isEmpty() || (discountAmt.trim().equals("."))) {
            discountAmt = "0.00";
        }
        discountAmt = this.numberFormatter.formatDecimalString(discountAmt);
        String discountPercent;
        // The percent comes from the edited amount against the gross total. For example, 50 on
        // 1000 gives 5.
        if (this.numberFormatter.parseDouble(discountAmt).doubleValue() > 0.0D) {
            discountPercent = this.numberFormatter.formatDecimalString(String.valueOf(this.numberFormatter.parseDouble(discountAmt).doubleValue() / this.salesTotals
                    .getGrossTotal() * 100.0D));
        } else {
            discountPercent = "0.00";
        }

        String promotionAmt = promotion.getText().toString();
        if ((promotionAmt.isEmpty()) || (promotionAmt.trim().equals("."))) {
            promotionAmt = "0";
        }
        String promoPercent = promotionPercent.getText().toString();
        if ((promoPercent.isEmpty()) || (promoPercent.trim().equals("."))) {
            promoPercent = "0";
        }

        String totalWeightText = totalWeight.getText().toString();

        String creditTermText = creditTerm.getText().toString();
        if (creditTermText.length() == 0) {
            creditTermText = "0";
        }
        // The date and time texts are joined with a space and saved as one delivery value.
        String deliveryDateTime = deliverDt.getText().toString() + " " + deliverTime.getText().toString();

        // A nett of zero or less, such as from an empty basket, is refused.
        if (this.salesTotals.getNettTotal() <= 0.0D) {
            Toast.makeText(getApplicationContext(), getString(R.string.err_amountzero), Toast.LENGTH_SHORT).show();
            return false;
        }

        double totalAmount = this.salesTotals.getGrossTotal();

        double discountAmount = this.numberFormatter.parseDouble(discountAmt).doubleValue();
        // For example, a discount of 1200 on a gross of 1000 is refused.
        if (discountAmount > totalAmount) {
            Toast.makeText(getApplicationContext(), getString(R.string.err_discount_subtotal), Toast.LENGTH_SHORT).show();
            return false;
        }

        double totalAmountVal = this.salesTotals.getNettTotal();
        // The nett total is passed as text to the customer's credit limit check.
        if (this.dbHelper.exceedsCreditLimit(SalesOrderState.getInstance().getDistanceLimit(), String.valueOf(totalAmountVal))) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_customerovercredit), Toast.LENGTH_SHORT).show();
            return false;
        }

        int shippingPos = ((Spinner) findViewById(R.id.value_shipping_address)).getSelectedItemPosition();
        String shippingAddressId = null;
        // Position 0 is the placeholder, so leaving it unselected saves a null shipping address.
        if (shippingPos > 0) {
            shippingAddressId = this.shippingAddressIds.get(shippingPos);
        }

        String paymentModeId = null;
        String deliveryTypeId = null;
        String taxMode = null;

        // Payment, tax and delivery values are read only when the setting that showed those
        // spinners is on; otherwise all three stay null.
        if (AppSettingsChecker.isApp021Enabled(this)) {
            String taxModeText = ((Spinner) findViewById(R.id.value_tax_mode)).getSelectedItem().toString();
            // The tax text maps to mode "1" or "2". Any other text leaves taxMode null.
            if (taxModeText.equals(getString(R.string.tax_vat))) {
                taxMode = "1";
            } else if (taxModeText.equals(getString(R.string.tax_nonvat))) {
                taxMode = "2";
            }
            Spinner paymentModeSpinner = (Spinner) findViewById(R.id.value_payment_mode);
            // The placeholder at position 0 maps to a null id.
            paymentModeId = this.paymentModeIds.get(paymentModeSpinner.getSelectedItemPosition());

            Spinner deliveryTypeSpinner = (Spinner) findViewById(R.id.value_delivery_type);
            deliveryTypeId = this.deliveryTypeIds.get(deliveryTypeSpinner.getSelectedItemPosition());
        }

        // Promotion discount and freight are saved as fixed "0.00", and freight tax as "0". The
        // exchange rates go through rateText, and the money values through formatDecimalString.
        this.dbHelper.saveNewSalesOrder(
                recvNumber, // document no
                SalesOrderState.getInstance().getWarehouseId(), // visitid
                strDate, // document date
                SalesOrderState.getInstance().getDistanceLimit(), // customer id
                shippingAddressId, // shipping address id
                discountPercent, // discount percent
                this.dbHelper.getTaxRate(), // tax rate
                UserSession.getInstance().getSalesmanId(), // salesman id
                this.numberFormatter.formatDecimalString(String.valueOf(this.salesTotals.getGrossTotal())), // sub total
                "0.00", // promotion discount
                discountAmt, // line discount
                this.numberFormatter.formatDecimalString(String.valueOf(this.salesTotals.getTax())), // total tax amount
                this.numberFormatter.formatDecimalString(String.valueOf(this.salesTotals.getTaxableAmount())), // total taxable amount
                this.numberFormatter.formatDecimalString(String.valueOf(this.salesTotals.getNonTaxableAmount())), // total non-taxable amount
                taxMode, // tax mode
                deliveryTypeId, // delivery type
                paymentModeId, // payment mode
                "0.00", // freight charges
                this.numberFormatter.formatDecimalString(String.valueOf(this.salesTotals.getNettTotal())), // net total amount
                remarks, // remarks
                deliveryDateTime, // delivery date
                creditTermText, // credit term
                totalWeightText, // weight total
                this.numberFormatter.formatDecimalString(totalBeforeTax.getText().toString()), // before tax
                "0", // freight tax
                rateText(this.salesTotals.getSecondCurrencyRate()), //second rate
                numberFormatter.formatDecimalString(String.valueOf(this.salesTotals.getSecondCurrencyNett())), //second nett
                rateText(this.salesTotals.getThirdCurrencyRate()), //third rate
                numberFormatter.formatDecimalString(String.valueOf(this.salesTotals.getThirdCurrencyNett())) //third nett
        );

        // delete draft
        if (draftId != null) {
            // This removes the draft this basket came from, matched by its unique id.
            this.database.delete("shopbasketdraft", "unique_id=?", new String[]{draftId});
        }

        // The nett total is added to the customer's credit only when hasCreditLimit reports a
        // limit.
        if (this.dbHelper.hasCreditLimit(SalesOrderState.getInstance().getDistanceLimit())) {
            this.dbHelper.addCustomerCredit(SalesOrderState.getInstance().getDistanceLimit(), this.salesTotals.getNettTotal());
        }

        // syncEnabled and the sales order preference flag both mark that new orders are waiting to
        // be synchronised.
        SalesOrderState.getInstance().syncEnabled = true;

        SharedPreferences mSharedPreference = this.getSharedPreferences(
                this.getString(R.string.preference_synchronize), MODE_PRIVATE);

        mSharedPreference.edit().putBoolean(this.getString(R.string.pref_salesorders_unsync_key), true).apply();

        return true;
    }

    /**
     * Follows saveSalesOrder with these differences: no delivery date check, no shipping address
     * or payment mode, the discount percent defaults to "0.00", and the salesman's vehicle id and
     * getAmount are saved as well.
     */
    private boolean saveInvoice() {
        EditText remarksText = (EditText) findViewById(R.id.value_remarks);
        String remarks = remarksText.getText().toString();
        String deliveryDateTime;
        String strDate;
        String discountAmt;

        TextView documentNo = (TextView) findViewById(R.id.value_document_number);
        TextView documentDt = (TextView) findViewById(R.id.value_document_date);
        TextView deliverDt = (TextView) findViewById(R.id.value_delivery_date);
        TextView deliverTime = (TextView) findViewById(R.id.value_delivery_time);
        EditText discount = (EditText) findViewById(R.id.value_discount);
        TextView promotion = (TextView) findViewById(R.id.value_promotion_discount);
        TextView promotionPercent = (TextView) findViewById(R.id.value_promotion_discount_percent);
        TextView totalWeight = (TextView) findViewById(R.id.value_weight_total);
        TextView totalBeforeTax = (TextView) findViewById(R.id.value_total_before_tax);

        final String recvNumber = documentNo.getText().toString();
        // documentNumber and amountPaid are set before validation, so the payment type dialog and
        // saveCollection later read this invoice's number and nett.
        documentNumber = recvNumber;

        amountPaid = String.valueOf(salesTotals.getNettTotal());


        String sDate = deliverDt.getText().toString();
        String sTime = deliverTime.getText().toString();
        deliveryDateTime = sDate + " " + sTime;
        strDate = documentDt.getText().toString();


        String discountPercent = "0.00";

        discountAmt = discount.getText().toString();
        // Empty text or a lone "." counts as a zero discount.
        if (discountAmt.isEmpty() || discountAmt.trim().equals(".")) {
            discountAmt = "0.00";
        }
        String promotionAmt = promotion.getText().toString();
        if (promotionAmt.isEmpty() || promotionAmt.trim().equals(".")) {
            promotionAmt = "0";
        }
        String promoPercent = promotionPercent.getText().toString();
        if (promoPercent.isEmpty() || promoPercent.trim().equals(".")) {
            promoPercent = "0";
        }

        String totalWeightText = totalWeight.getText().toString();

        discountAmt = numberFormatter.formatDecimalString(discountAmt);

        // The returned Double is unboxed for the comparison. For example, 20 on a gross of 400
        // gives 5.
        if (numberFormatter.parseDouble(discountAmt) > 0) {
            discountPercent = numberFormatter.formatDecimalString(String.valueOf(numberFormatter.parseDouble(discountAmt).doubleValue() / salesTotals.getGrossTotal() * 100.0D));
        }

        // Nett, discount and credit limit are checked in the same order as for orders, and nothing
        // is written when one fails.
        if (salesTotals.getNettTotal() <= 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.err_amountzero), Toast.LENGTH_SHORT).show();
            return false;
        }

        double totalAmount = salesTotals.getGrossTotal();
        double discountAmount = numberFormatter.parseDouble(discountAmt);
        if (discountAmount > totalAmount) {
            Toast.makeText(getApplicationContext(), getString(R.string.err_discount_subtotal), Toast.LENGTH_SHORT).show();
            return false;
        }


        double totalAmountVal = salesTotals.getNettTotal();
        if (dbHelper.exceedsCreditLimit(SalesOrderState.getInstance().getDistanceLimit(), String.valueOf(totalAmountVal))) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_customerovercredit), Toast.LENGTH_SHORT).show();
            return false;
        }

        String deliveryTypeId = null;
        String taxMode = null;

        // Tax mode and delivery type are read only with the setting on. Payment mode is never read
        // for invoices.
        if (AppSettingsChecker.isApp021Enabled(this)) {
            String taxModeText = ((Spinner) findViewById(R.id.value_tax_mode)).getSelectedItem().toString();
            if (taxModeText.equals(getString(R.string.tax_vat))) {
                taxMode = "1";
            } else if (taxModeText.equals(getString(R.string.tax_nonvat))) {
                taxMode = "2";
            }

            Spinner deliveryTypeSpinner = (Spinner) findViewById(R.id.value_delivery_type);
            deliveryTypeId = this.deliveryTypeIds.get(deliveryTypeSpinner.getSelectedItemPosition());
        }

        // The invoice is tied to the vehicle id that getUserVehicleId returns for the salesman.
        int userVehicleId = dbHelper.getUserVehicleId(UserSession.getInstance().getSalesmanId());
        dbHelper.saveVanInvoice(
                userVehicleId, // userveh id
                recvNumber, // document no
                SalesOrderState.getInstance().getWarehouseId(), // visit id
                strDate, // document date
                SalesOrderState.getInstance().getDistanceLimit(), // customer id
                discountPercent, // discount percent
                String.valueOf(SalesOrderState.getInstance().getAmount()), // amount
                UserSession.getInstance().getSalesmanId(), // salesman id
                numberFormatter.formatDecimalString(String.valueOf(salesTotals.getGrossTotal())), //sub total
                "0.00", // promotion discount
                discountAmt, // line discount
                numberFormatter.formatDecimalString(String.valueOf(salesTotals.getTax())), // tax total
                numberFormatter.formatDecimalString(String.valueOf(salesTotals.getTaxableAmount())), //taxable total
                numberFormatter.formatDecimalString(String.valueOf(salesTotals.getNonTaxableAmount())), // non-taxable amount
                taxMode, // tax mode
                deliveryTypeId, // delivery type
                deliveryDateTime, // delivery date
                "0.00", // freight charges
                numberFormatter.formatDecimalString(String.valueOf(salesTotals.getNettTotal())), // nett total
                remarks, // remarks
                totalWeightText, // weight total
                numberFormatter.formatDecimalString(totalBeforeTax.getText().toString()), // before tax
                "0", // freight tax
                rateText(this.salesTotals.getSecondCurrencyRate()), //second rate
                numberFormatter.formatDecimalString(String.valueOf(this.salesTotals.getSecondCurrencyNett())), //second nett
                rateText(this.salesTotals.getThirdCurrencyRate()), //third rate
                numberFormatter.formatDecimalString(String.valueOf(this.salesTotals.getThirdCurrencyNett())) //third nett
        );

        // delete draft
        if (draftId != null) {
            // Van invoices keep their drafts in vanshopbasketdraft, unlike orders.
            database.delete("vanshopbasketdraft", "unique_id=?", new String[]{draftId});
        }

        if (dbHelper.hasCreditLimit(SalesOrderState.getInstance().getDistanceLimit())) {
            dbHelper.addCustomerCredit(SalesOrderState.getInstance().getDistanceLimit(), this.salesTotals.getNettTotal());
        }

        SalesOrderState.getInstance().syncEnabled = true;

        SharedPreferences mSharedPreference = this.getSharedPreferences(
                this.getString(R.string.preference_synchronize), MODE_PRIVATE);

        // The invoice preference key marks that invoices are waiting to be synchronised.
        mSharedPreference.edit().putBoolean(this.getString(R.string.pref_invoices_unsync_key), true).apply();

        return true;
    }

    /**
     * Exchange rate text as stored: at least two decimals as before ("0.00", "25.00"), but all
     * the decimals the distributor rate has, e.g. 0.0285 stays "0.0285".
     */
    private static String rateText(double rate) {
        // BigDecimal.valueOf keeps the double's shortest decimal text. A rate of 1.5 has scale 1
        // and becomes "1.50", while 0 strips to scale 0 and becomes "0.00".
        java.math.BigDecimal value = java.math.BigDecimal.valueOf(rate);
        return value.setScale(Math.max(2, value.stripTrailingZeros().scale())).toPlainString();
    }

    /**
     * Writes four records for one receipt: a collecthdr header, a collinvoice link to
     * documentNumber, a cash collpayment row and the collection number on the invoice row. It
     * returns true only if every write reports success.
     */
    private boolean saveCollection() {
        String collectionDate;

        try {
            int customerid = SalesOrderState.getInstance().getDistanceLimit();

            int distributorId = MultiCurrencyHelper.INSTANCE.getDistributorId(customerid, database);
            double second_rate = 0;
            double third_rate = 0;
            String query = "SELECT * FROM distributor WHERE distributorid = " + distributorId;
            Cursor cursor = database.rawQuery(query, null);
            // Only the two rates are saved with the collection; a missing distributor row leaves
            // both at 0.
            if (cursor.moveToNext()) {
                second_rate = cursor.getDouble(cursor.getColumnIndex("second_currency_rate"));
                third_rate = cursor.getDouble(cursor.getColumnIndex("third_currency_rate"));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }

            // Receipt numbers come from getTypeCode4, with getCompanyName as prefix.
            ReturnNumberGenerator numberGenerator = new ReturnNumberGenerator(this, SalesOrderState.getInstance().getTypeCode4(), UserSession.getInstance().getSalesmanId());
            String receiptNo = numberGenerator.formatDocumentNo(SalesOrderState.getInstance().getCompanyName());

            // Set before any write so that the print title and reprint use this receipt number.
            collectionNo = receiptNo;

            int visitid = SalesOrderState.getInstance().getWarehouseId();
            int userid = UserSession.getInstance().getSalesmanId();
            boolean success = true;

            collectionDate = numberFormatter.formatNow("yyyy-MM-dd HH:mm:ss");

            ContentValues values = new ContentValues();
            values.put("collectionno", receiptNo);
            values.put("collectiondate", collectionDate);
            // amountPaid is the nett text from the last save, so the whole nett total is
            // collected.
            values.put("amount", amountPaid);
            values.put("visitid", visitid);
            values.put("custid", customerid);
            values.put("userid", userid);
            values.put("second_currency_rate", second_rate);
            values.put("third_currency_rate", third_rate);

            // insert returns -1 on failure, hence the <= 0 test. The later writes are still
            // attempted, and only the result flag changes.
            long VarHeaderID = this.dbHelper.openDatabase(this).insert("collecthdr", null, values);
            if (VarHeaderID <= 0L) {
                success = false;
            }

            values.clear();
            values.put("collectionno", receiptNo);
            values.put("invoiceno", documentNumber);
            values.put("visitid", visitid);
            values.put("custid", customerid);
            VarHeaderID = this.dbHelper.openDatabase(this).insert("collinvoice", null, values);
            if (VarHeaderID <= 0L) {
                success = false;
            }

            values.clear();
            values.put("collectionno", receiptNo);
            values.put("visitid", visitid);
            values.put("custid", customerid);
            // The payment is recorded as cash only: bank, company bank and credit note flags are
            // all 0.
            values.put("iscash", 1);
            values.put("isbank", 0);
            values.put("bank_id", 0);
            values.put("company_bank", 0);
            values.put("iscreditnote", 0);
            values.put("amount", amountPaid); // amount

            VarHeaderID = this.dbHelper.openDatabase(this).insert("collpayment", null, values);
            if (VarHeaderID <= 0L) {
                success = false;
            }

            values.clear();
            values.put("collectionno", receiptNo);

            // Orders are updated in "invoice" and van invoices in "winvoice", matched by
            // documentNumber. Updating zero rows counts as a failure.
            String invoiceTable = "invoice";
            if (isVanSales) {
                invoiceTable = "winvoice";
            }

            int res = this.dbHelper.openDatabase(this).update(invoiceTable, values, "invoiceno=?", new String[]{documentNumber});
            if (res <= 0) {
                success = false;
            }

            if (success) {
                // The running number advances only when all four writes succeed, so a failed
                // attempt reuses the same receipt number next time.
                numberGenerator.saveRunningNo();
                showSnackbar(getString(R.string.collection_saved));

                SharedPreferences mSharedPreference = this.getSharedPreferences(
                        this.getString(R.string.preference_synchronize), MODE_PRIVATE);

                mSharedPreference.edit().putBoolean(this.getString(R.string.pref_collections_unsync_key), true).apply();
            }

            return success;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean saveDocument() {
        boolean success;

        // The case-insensitive "shopbasket" match picks the order save, and every other basket
        // saves an invoice.
        if (basketType.equalsIgnoreCase("shopbasket")) {
            success = saveSalesOrder();
        } else {
            success = saveInvoice();
        }

        if (success) {
            // saved, the locked form and the success message all depend on the write having
            // happened.
            saved = true;
            lockForm();
            showSnackbar(getString(R.string.save_successful));
        }

        return success;
    }

    private void showSnackbar(String message) {
        // The snackbar is anchored to rlParent, with a green background and white text and action
        // colour.
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.rlParent), message, Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white));

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.primaryGreen));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(this, R.color.white));
        snackbar.show();
    }

    private void lockForm() {
        // This switches the screen to post-save mode: the confirm action is hidden, the print
        // action shown, the previous button becomes exit, and every input is disabled.
        confirmSalesItem.setVisible(false);
        printReceiptItem.setVisible(true);

        previousButton.setText(getString(R.string.exit));

        // The customer's paytype decides whether a cash collection is offered. A missing row reads
        // as 0.
        String query = "SELECT paytype FROM customer WHERE customerid = " + SalesOrderState.getInstance().getDistanceLimit();
        Cursor cursor = this.dbHelper.openDatabase(this).rawQuery(query, null);
        int paytype = 0;
        if (cursor.moveToFirst()) {
            paytype = cursor.getInt(0);
        }
        cursor.close();

        // Only van invoices for customers with paytype 1 get the collection action.
        if (isVanSales && paytype == 1) {
            cashCollectionItem.setVisible(true);
        }

        // The up arrow becomes a close icon; onBackPressed still does the navigation.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);

        // delivery date
        findViewById(R.id.value_delivery_time).setEnabled(false);
        findViewById(R.id.value_delivery_date).setEnabled(false);
        findViewById(R.id.button_delivery_date).setEnabled(false);
        findViewById(R.id.button_delivery_time).setEnabled(false);

        // credit term
        findViewById(R.id.value_credit_term).setEnabled(false);
        // Making these fields not focusable with a transparent background makes them read as plain
        // text.
        findViewById(R.id.value_credit_term).setFocusable(false);
        findViewById(R.id.value_credit_term).setBackgroundColor(Color.TRANSPARENT);


        // remarks
        findViewById(R.id.value_remarks).setEnabled(false);
        findViewById(R.id.value_remarks).setFocusable(false);

        // The spinners are disabled even when hidden, so their saved choices cannot change.
        findViewById(R.id.value_shipping_address).setEnabled(false);
        findViewById(R.id.value_delivery_type).setEnabled(false);
        findViewById(R.id.value_tax_mode).setEnabled(false);
        findViewById(R.id.value_payment_mode).setEnabled(false);

        // discount
        EditText discount = (EditText) findViewById(R.id.value_discount);
        String discAmt = discount.getText().toString();
        // The discount text is normalised through formatDecimalString before locking, so the shown
        // value matches what was saved.
        discount.setText(numberFormatter.formatDecimalString(discAmt));
        discount.setEnabled(false);
        discount.setFocusable(false);
        discount.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Writes the receipt bytes to a private file and sends that file over a Bluetooth connection.
     * Every failure, including a missing printer setting, ends as a short toast with the exception
     * message.
     */
    public void printReceipt(String title, String fileName) {
        try {
            String btPrinterAddress = getPrinterAddress();

            // An address shorter than two characters counts as no printer configured.
            if (btPrinterAddress.length() >= 2) {
                PrinterConnection connection = new BluetoothPrinterConnection(btPrinterAddress);
                // The connection is opened before the printer object is made from it, and the
                // finally block closes it even when writing or sending fails.
                connection.open(); //connect
                try {
                    PrinterJob printer = PrinterFactory.getInstance(connection);

                    // getFileStreamPath resolves the same private file that openFileOutput writes
                    // in writePrintFile.
                    File localFile = getFileStreamPath(fileName);

                    // The file is rewritten on every print before it is sent, so the bytes reflect
                    // the current document or collection.
                    writePrintFile(title, fileName);

                    printer.getTools().sendFile((localFile.getAbsolutePath()));
                } finally {
                    connection.close(); //disconnect
                }
            } else {
                throw new Exception("Please Setup Default Bluetooth Printer.");
            }
        } catch (PrinterConnectionException | PrinterException e) {
            String message = e.getMessage();
            Toast.makeText(this, String.valueOf(message), Toast.LENGTH_SHORT).show();
        } catch (IOException exceptionPrinter) {
            String message = exceptionPrinter.getMessage();
            Toast.makeText(this, String.valueOf(message), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            String message = ex.getMessage();
            Toast.makeText(this, String.valueOf(message), Toast.LENGTH_SHORT).show();
        }
    }

    private String getPrinterAddress() throws Exception {
        // A device without an adapter and a disabled adapter each throw with their own message,
        // which printReceipt shows.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            throw new Exception("Bluetooth is not supported on this device!");
        } else if (!mBluetoothAdapter.isEnabled()) {
            throw new Exception("Please enable Bluetooth on your device!");
        }

        String selectedPrinter = dbHelper.getBtPrinter();
        // The stored printer text is split at "|" and the second part is the address. A value with
        // no "|" has only one part, so index 1 throws, and printReceipt's general catch reports
        // it.
        String[] printerData = selectedPrinter.split("[|]");
        String btPrinterAddress = printerData[1].trim();

        // An empty address after trimming gets its own message.
        if (btPrinterAddress.equals("")) {
            throw new Exception("Please Set Default Printer!");
        }

        return btPrinterAddress;
    }

    private void writePrintFile(String title, String fileName) throws IOException {
        // MODE_PRIVATE replaces any earlier file of the same name.
        FileOutputStream localFileOutputStream = openFileOutput(fileName, Context.MODE_PRIVATE);

        try {
            ReturnReceiptPrinter receiptPrinter = new ReturnReceiptPrinter(this);
            byte[] POSCmd;

            // The receipt builder is chosen by file name (collection or document), then by van or
            // presales, then by whether the company_name resource equals one fixed value.
            if (fileName.equalsIgnoreCase("collections.prn")) {
                if (getString(R.string.company_name).equals("Laos")) {
                    POSCmd = receiptPrinter.buildPrintData(collectionNo, title);
                } else {
                    POSCmd = receiptPrinter.buildReceipt(collectionNo, title);
                }
            } else {
                if (isVanSales) {
                    if (getString(R.string.company_name).equals("Laos")) {
                        POSCmd = receiptPrinter.getPrintBytes(documentNumber, title);
                    } else {
                        POSCmd = receiptPrinter.buildInvoiceBytes(documentNumber, title);
                    }
                } else {
                    if (getString(R.string.company_name).equals("Laos")) {
                        POSCmd = receiptPrinter.buildPrintData2(documentNumber, title);
                    } else {
                        POSCmd = receiptPrinter.buildPresalesReceipt(documentNumber, title);
                    }
                }
            }

            // The bytes are written as built, with no changes.
            localFileOutputStream.write(POSCmd);
            localFileOutputStream.flush();
        } finally {
            // The stream is closed even when building or writing throws; the exception still
            // reaches printReceipt.
            localFileOutputStream.close();
        }
    }

    private void showPrintDialog(final String fileName, final String title) {
        // All three buttons (company copy, customer copy, exit) are given null listeners here, and
        // the dialog cannot be cancelled by back or outside taps.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.action_print_receipt)
                .setMessage(title)
                .setCancelable(false)
                .setPositiveButton(R.string.company_copy, null)
                .setNegativeButton(R.string.customer_copy, null)
                .setNeutralButton(R.string.exit, null);

        // The dialog is created before showing so that a show listener can be set. An
        // AlertDialog's buttons exist only once it is shown, and that listener gets this activity
        // and the file name.
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new CopyDialogHolder(this, fileName));
        dialog.show();
    }
}
