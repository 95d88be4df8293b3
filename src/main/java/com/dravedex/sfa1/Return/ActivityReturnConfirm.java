/*
 * A screen for confirming a product return and then printing its receipt. onCreate reads the
 * invoice number and saleable flag from the intent, then fills the totals and the reason list. An
 * empty invoice number means an ad hoc return built from the return basket, with multi-currency
 * totals computed on screen. A non-empty one means the return copies an existing invoice.
 * Confirming runs confirmReturn, saveReturn and one of the two insert methods, then updates van
 * inventory, stores the running number and clears the basket. The currencyRates, returnNo and
 * saved fields carry values between these steps, and the print action is shown only after a
 * successful save.
 */
package com.dravedex.sfa1.Return;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sales.UserSession;
import com.dravedex.sales.ActivityVisitMain;
import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.R;
import com.dravedex.sfa1.Sales.TaxCalculator;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sales.Classes.ReturnNumberGenerator;
import com.dravedex.sfa1.Common.AppSettingsChecker;
import com.dravedex.sfa1.amount.ChargeResult;
import com.dravedex.sfa1.amount.CurrencyRates;
import com.dravedex.sfa1.amount.InvoiceTotals;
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

public class ActivityReturnConfirm extends AppCompatActivity {

    /**
     * Created in onCreate before setupViews. Each query below calls openDatabase on it again
     * rather than holding one handle.
     */
    private DatabaseHelper db;
    private AmountFormatter amountFormatter;
    /**
     * Assigned in onCreateOptionsMenu and hidden there. confirmReturn makes it visible only after
     * a successful save, so a receipt can only be printed for a stored return.
     */
    private MenuItem printMenuItem;
    private MenuItem confirmMenuItem;
    /**
     * Bound in setupViews. Its label changes to exit once the return is saved.
     */
    private Button previousButton;
    /**
     * Written only by the ad hoc branch of loadDocumentDetails and read back by saveReturn and
     * insertReturnFromBasket. The basket save therefore depends on loadDocumentDetails having run
     * first. In the invoice branch it keeps its defaults.
     */
    private CurrencyRates currencyRates;

    /**
     * Taken from the "saleable" intent extra. It is stored as the header condition and passed to
     * insertVanInventory for every product row.
     */
    private int saleable = 0;
    /**
     * Set to true only by a successful confirmReturn. onBackPressed checks it to decide whether to
     * jump back to the visit screen.
     */
    private boolean saved = false;
    /**
     * Chooses every branch: which totals load, which insert runs, which confirm message shows and
     * which receipt builder is used. It is empty for an ad hoc basket return.
     */
    private String invoiceNo = "";
    /**
     * Filled in saveReturn from the displayed document number. printReceipt later prints the
     * receipt for this number.
     */
    private String returnNo = "";
    /**
     * Stops a second confirm dialog from opening while one is pending. Only the Cancel button sets
     * it back to false.
     */
    private Boolean confirming = false;

    /**
     * Builds the receipt bytes with ReturnReceiptPrinter and overwrites the private file each
     * time, because MODE_PRIVATE truncates. One of four builders is picked: the invoice or ad hoc
     * layout, each split by whether the company_name string resource equals a fixed literal. The
     * finally block closes the stream even when a builder throws.
     */
    private void writeReceiptFile(String fileName, String returnNo, String copy) throws IOException {
        FileOutputStream fOut = openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            ReturnReceiptPrinter receiptPrinter = new ReturnReceiptPrinter(this);

            byte[] receiptBytes = invoiceNo.length() > 0
                    ? (getString(R.string.company_name).equals("Laos") ? receiptPrinter.buildReturnReceipt3(returnNo, copy) : receiptPrinter.buildReturnReceipt2(returnNo, copy))
                    : (getString(R.string.company_name).equals("Laos") ? receiptPrinter.buildReturnReceipt(returnNo, copy) : receiptPrinter.buildReceiptBytes(returnNo, copy));

            fOut.write(receiptBytes);
            fOut.flush();
        } finally {
            fOut.close();
        }
    }

    /**
     * Copies an invoice into a return inside one transaction. The header reads its amounts and
     * currency fields from winvoice, and each winvoicedetails line becomes one returninvdetails
     * row. The method returns true only when every insert succeeded; otherwise endTransaction
     * rolls everything back.
     */
    private boolean insertReturnFromInvoice(int salesmanId, int visitId, int custId, String returnNo, String date, String totalWeight, String remarks, String reason, String invoiceNo2, String discount, String promotionDiscount, String totalBeforeTax) {
        // Get Invoice details
        String invoiceDate = "";
        String custDiscRate = "";
        String subtotal = "";
        String tax = "";
        String taxable = "";
        String nontaxable = "";
        String grandTotal = "";
        String second_currency_rate = "";
        String second_currency_rounding = "";
        String third_currency_rate = "";
        String third_currency_rounding = "";

        String sqlInvoice = "SELECT invoicedte, cdiscrate,subtotal,tax,taxable,nontaxable,grandtotal, second_currency_rate,second_currency_rounding,third_currency_rate,third_currency_rounding " +
                " FROM winvoice WHERE invoiceno = ?";

        // The header read and all inserts share this handle, so they all fall under the
        // transaction opened next.
        SQLiteDatabase db2 = db.openDatabase(this);
        db2.beginTransaction();

        // Inserting to Return Header
        Cursor curInv = db2.rawQuery(sqlInvoice, new String[]{invoiceNo2});
        // When no invoice row matches, every field below stays an empty string and the header is
        // still inserted with those blanks.
        if (curInv.moveToFirst()) {
            invoiceDate = curInv.getString(0);
            custDiscRate = curInv.getString(1);
            subtotal = curInv.getString(2);
            tax = curInv.getString(3);
            taxable = curInv.getString(4);
            nontaxable = curInv.getString(5);
            grandTotal = curInv.getString(6);
            second_currency_rate = curInv.getString(7);
            second_currency_rounding = curInv.getString(8);
            third_currency_rate = curInv.getString(9);
            third_currency_rounding = curInv.getString(10);
        }
        curInv.close();

        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put("returnno", returnNo);
        dataToInsert.put("returndte", date);
        dataToInsert.put("invoiceno", invoiceNo2);
        dataToInsert.put("invoicedte", invoiceDate);
        dataToInsert.put("condition", saleable);
        dataToInsert.put("custid", custId);
        dataToInsert.put("userid", salesmanId);
        dataToInsert.put("visitid", visitId);
        // The tax rate stored is the current one from the database, not a rate read from the
        // invoice.
        dataToInsert.put("taxrate", amountFormatter.formatDecimalString(String.valueOf(db.getTaxRate())));
        dataToInsert.put("taxable", taxable);
        dataToInsert.put("nontaxable", nontaxable);
        dataToInsert.put("tax", tax);
        dataToInsert.put("subtotal", subtotal);
        dataToInsert.put("discount", promotionDiscount);
        dataToInsert.put("custdiscount", discount);
        dataToInsert.put("cdiscrate", custDiscRate);
        dataToInsert.put("rounding", "0.00");
        dataToInsert.put("grandtotal", grandTotal);
        dataToInsert.put("remarks", remarks);
        dataToInsert.put("retreason", reason);
        dataToInsert.put("totalbeforetax", totalBeforeTax);
        dataToInsert.put("second_currency_rate", second_currency_rate);
        dataToInsert.put("second_currency_rounding", second_currency_rounding);
        dataToInsert.put("third_currency_rate", third_currency_rate);
        dataToInsert.put("third_currency_rounding", third_currency_rounding);
        // SQLiteDatabase.insert returns -1 on failure. The flag starts from the header result, and
        // the detail loop can only lower it.
        boolean inserted = db2.insert("returninv", null, dataToInsert) != -1;

        // Inserting to Return Details
        String sqlInvoiceDetails = "SELECT WID.puomid, WID.qty, WID.uprice, WID.subtotal, WID.tax, WID.linetotal, RB.expiredte, " +
                " WID.discount, WID.custdiscount, WID.foc, WID.isManualfoc, " +
                " WID.second_currency_rounding,WID.third_currency_rounding " +
                " FROM winvoicedetails WID LEFT JOIN returnbasket RB ON RB.puomid = WID.puomid" +
                " WHERE invoiceno = ?";

        // This binds the invoiceNo field, while the header uses invoiceNo2. invoiceNo2 is the view
        // text that loadDocumentDetails set from this same field.
        Cursor cursor = db2.rawQuery(sqlInvoiceDetails, new String[]{invoiceNo});
        while(cursor.moveToNext()) {
            ContentValues invDetDataToInsert = new ContentValues();
            invDetDataToInsert.put("returnno", returnNo);
            // The LEFT JOIN on returnbasket supplies only the expiry date, which is null when no
            // basket row has that puomid. A puomid with several basket rows yields one result row
            // per match, so that invoice line is inserted once per match.
            invDetDataToInsert.put("expiredte", cursor.getString(cursor.getColumnIndex("expiredte")));
            invDetDataToInsert.put("invoiceno", invoiceNo2);
            invDetDataToInsert.put("puomid", cursor.getString(cursor.getColumnIndex("puomid")));
            invDetDataToInsert.put("qty", cursor.getInt(cursor.getColumnIndex("qty")));
            invDetDataToInsert.put("foc", cursor.getString(cursor.getColumnIndex("foc")));
            invDetDataToInsert.put("isManualfoc", cursor.getString(cursor.getColumnIndex("isManualfoc")));
            invDetDataToInsert.put("uprice", cursor.getString(cursor.getColumnIndex("uprice")));
            invDetDataToInsert.put("subtotal", cursor.getString(cursor.getColumnIndex("subtotal")));
            invDetDataToInsert.put("discount", cursor.getString(cursor.getColumnIndex("discount")));
            invDetDataToInsert.put("custdiscount", cursor.getString(cursor.getColumnIndex("custdiscount")));
            invDetDataToInsert.put("tax", cursor.getString(cursor.getColumnIndex("tax")));
            invDetDataToInsert.put("linetotal", cursor.getString(cursor.getColumnIndex("linetotal")));
            invDetDataToInsert.put("second_currency_rounding", cursor.getString(cursor.getColumnIndex("second_currency_rounding")));
            invDetDataToInsert.put("third_currency_rounding", cursor.getString(cursor.getColumnIndex("third_currency_rounding")));

            // A failed detail insert marks the whole return as failed, but the loop keeps going.
            // The rollback then discards every row written so far.
            if (db2.insert("returninvdetails", null, invDetDataToInsert) == -1) {
                inserted = false;
            }
        }
        cursor.close();

        // setTransactionSuccessful must be called before endTransaction or the work is rolled
        // back. It is skipped when any insert failed.
        if (inserted) {
            db2.setTransactionSuccessful();
        }

        db2.endTransaction();

        return inserted;
    }

    /**
     * Saves an ad hoc return from the basket. The header takes the totals computed by
     * loadDocumentDetails, with all discounts and rounding set to zero. Each row of returnbasket
     * becomes a detail row with FOC off. The header and details are written in one transaction
     * that commits only if every insert succeeds.
     */
    private boolean insertReturnFromBasket(int salesmanId, int visitId, int custId, String returnNo, String date, String subtotal, String tax, String taxable, String nontaxable, String grandtotal, String totalWeight, String remarks, String reason, String totalBeforeTax) {
        // Inserting to Return Header
        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put("returnno", returnNo);
        dataToInsert.put("returndte", date);
        dataToInsert.put("condition", saleable);
        dataToInsert.put("custid", custId);
        dataToInsert.put("userid", salesmanId);
        dataToInsert.put("visitid", visitId);
        dataToInsert.put("taxrate", amountFormatter.formatDecimalString(String.valueOf(db.getTaxRate())));
        dataToInsert.put("taxable", taxable);
        dataToInsert.put("nontaxable", nontaxable);
        dataToInsert.put("tax", tax);
        dataToInsert.put("subtotal", subtotal);
        dataToInsert.put("discount", 0.0);
        dataToInsert.put("custdiscount", 0.0);
        dataToInsert.put("cdiscrate", 0.0);
        dataToInsert.put("rounding", 0.0);
        dataToInsert.put("grandtotal", grandtotal);
        dataToInsert.put("remarks", remarks);
        dataToInsert.put("retreason", reason);
        dataToInsert.put("totalbeforetax", totalBeforeTax);
        // These four values come from currencyRates, so they are the rates and roundings computed
        // when the screen loaded, not values re-read now.
        dataToInsert.put("second_currency_rate", currencyRates.getSecondCurrencyRate());
        dataToInsert.put("second_currency_rounding", currencyRates.getSecondCurrencyRounding());
        dataToInsert.put("third_currency_rate", currencyRates.getThirdCurrencyRate());
        dataToInsert.put("third_currency_rounding", currencyRates.getThirdCurrencyRounding());

        // The transaction starts only after the header values are built. Nothing is written until
        // the insert just below.
        SQLiteDatabase db2 = db.openDatabase(this);
        db2.beginTransaction();

        boolean inserted = db2.insert("returninv", null, dataToInsert) != -1;

        // INSERT RETURN BASKET DETAILS
        AmountFormatter amountFormatter = new AmountFormatter(this);

        String sqlBasket = "SELECT puomid, qty, uprice, subtotal, tax, discount_amount, linetotal, expiredte " +
                           " FROM returnbasket";

        // sqlBasket has no WHERE clause, so every row in returnbasket becomes a detail of this
        // return.
        Cursor curDetails = db2.rawQuery(sqlBasket, null);
        while(curDetails.moveToNext()) {
            ContentValues dataDetToInsert = new ContentValues();
            dataDetToInsert.put("returnno", returnNo);
            dataDetToInsert.put("expiredte", curDetails.getString(curDetails.getColumnIndex("expiredte")));
            dataDetToInsert.put("puomid", curDetails.getString(curDetails.getColumnIndex("puomid")));
            dataDetToInsert.put("qty", curDetails.getInt(curDetails.getColumnIndex("qty")));
            dataDetToInsert.put("foc", 0);
            dataDetToInsert.put("isManualfoc", 0);
            dataDetToInsert.put("uprice", curDetails.getString(curDetails.getColumnIndex("uprice")));
            dataDetToInsert.put("subtotal", curDetails.getString(curDetails.getColumnIndex("subtotal")));
            dataDetToInsert.put("discount", curDetails.getString(curDetails.getColumnIndex("discount_amount")));
            dataDetToInsert.put("custdiscount", "0.00");
            dataDetToInsert.put("tax", curDetails.getString(curDetails.getColumnIndex("tax")));
            dataDetToInsert.put("linetotal", curDetails.getString(curDetails.getColumnIndex("linetotal")));

            // Converts each line total for the customer. Index 1 and index 2 of the result are
            // read as the second and third currency roundings, so the list must hold at least
            // three entries or get() throws.
            List<ChargeResult> convertedValues = MultiCurrencyHelper.INSTANCE.buildCurrencyList(amountFormatter.parseDouble(curDetails.getString(curDetails.getColumnIndex("linetotal"))), custId, this);

            double second_currency_rounding = convertedValues.get(1).getRounding();
            double third_currency_rounding = convertedValues.get(2).getRounding();

            dataDetToInsert.put("second_currency_rounding", second_currency_rounding);
            dataDetToInsert.put("third_currency_rounding", third_currency_rounding);

            if (db2.insert("returninvdetails", null, dataDetToInsert) == -1) {
                inserted = false;
            }
        }
        curDetails.close();

        // Commits only when the header and all details were inserted; endTransaction otherwise
        // rolls back.
        if (inserted) db2.setTransactionSuccessful();
        db2.endTransaction();

        return inserted;
    }

    /**
     * Prints the return receipt on the default Bluetooth printer.
     */
    void printReceipt(String copy) {
        // Holds the value returned by getDefaultPrinter, which is then used as the Bluetooth
        // connection address.
        String printerAddress;
        String filename = "returns.prn";
        lib.printer.sdk.comm.PrinterConnection btPrinterConnection = null;

        try {
            printerAddress = getDefaultPrinter();

            // An address shorter than two characters counts as no printer set. The exception lands
            // in the generic catch below and is shown as a toast.
            if (printerAddress.length() < 2) {
                throw new Exception("Please Setup Default Bluetooth Printer.");
            }

            // The connection is opened before the file is written, so a failed connection skips
            // building the receipt.
            btPrinterConnection = new lib.printer.sdk.comm.BluetoothPrinterConnection(printerAddress);
            btPrinterConnection.open();

            lib.printer.sdk.device.PrinterJob printerJob = lib.printer.sdk.device.PrinterFactory.getInstance(btPrinterConnection);
            // Only maps the name to its path in app-private storage. The file itself is written on
            // the next line.
            File filePath = this.getFileStreamPath(filename);

            // returnNo must already be set by saveReturn. The print action only becomes visible
            // after a save, so that holds.
            writeReceiptFile(filename, returnNo, copy);

            printerJob.getTools().sendFile(filePath.getAbsolutePath());

            // Closing and nulling the connection on success keeps the finally block from closing
            // it a second time.
            btPrinterConnection.close();
            btPrinterConnection = null;

        } catch (lib.printer.sdk.comm.PrinterConnectionException e) {
            // String.valueOf turns a null exception message into the text "null" instead of
            // throwing inside the handler.
            Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        } catch (lib.printer.sdk.device.PrinterException e) {
            Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        } finally {
            // Reached with a non-null connection only when an exception skipped the normal close.
            // Errors from this close are swallowed so they don't replace the toast already shown.
            if (btPrinterConnection != null) {
                try {
                    btPrinterConnection.close();
                } catch (Exception e) {
                    // The failure that left the connection open was already shown.
                }
            }
        }
    }

    /**
     * Shows a receipt dialog with company copy, customer copy and exit buttons, all passed with
     * null listeners. setCancelable(false) means back and outside touches can't dismiss it. The
     * show listener is attached before show() so it is in place when the dialog appears.
     */
    private void showPrintDialog(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.action_print_receipt)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.company_copy, null)
                .setNegativeButton(R.string.customer_copy, null)
                .setNeutralButton(R.string.exit, null)
                .create();
        dialog.setOnShowListener(new ConfirmDialogShowListener(this));
        dialog.show();
    }

    private void showSnackbar(String message) {
        // Anchored to the rlParent view of this layout. If that id is not in the current layout,
        // make() has no view to attach to.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.rlParent), message, Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white));

        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.primaryGreen));
        // The snackbar's own text view is looked up so its text colour can be set to white.
        TextView tv = view.findViewById(R.id.snackbar_text);
        tv.setTextColor(ContextCompat.getColor(this, R.color.white));
        snackbar.show();
    }

    /**
     * Get Default Printer
     * @return btPrinterAddress
     * @throws Exception
     */
    private String getDefaultPrinter() throws Exception {
        String defaultPrinter;
        String printerName;

        // getDefaultAdapter returns null on devices without Bluetooth. That case is checked before
        // isEnabled, which would otherwise be called on null.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            throw new Exception("Bluetooth is not supported on this device!");
        } else if (!mBluetoothAdapter.isEnabled()) {
            throw new Exception("Please enable Bluetooth on your device!");
        } else {
            // The stored value is split at the pipe character and the trimmed second part is
            // returned. For example, "A|B " gives "B".
            defaultPrinter = db.getBtPrinter();
            // A stored value with no pipe has no element at index 1. The
            // ArrayIndexOutOfBoundsException then reaches printReceipt's generic catch and is
            // shown as a toast.
            printerName = defaultPrinter.split("[|]")[1].toString().trim();

            if (printerName.equals("")){
                throw new Exception("Please Set Default Printer!");
            }
        }

        return printerName;
    }

    /**
     * Load Current Date and Document No
     */
    private void loadDocumentDetails() {
        // The document date uses the device clock at load time, and saveReturn stores this
        // displayed text as the return date.
        Calendar dateToday = Calendar.getInstance();
        String format = "yyyy-MM-dd HH:mm:ss";
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so the stored date
        // string keeps one fixed form.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        String today = simpleDateFormat.format(dateToday.getTime());
        ((TextView) findViewById(R.id.value_document_date)).setText(today);

        // The number shown here is what saveReturn saves. The running counter is stored only after
        // a successful save, so leaving without saving does not use up a number.
        ReturnNumberGenerator returnNumberGenerator = new ReturnNumberGenerator(this, SalesOrderState.getInstance().getTypeCode20(), UserSession.getInstance().getSessionDate());
        String documentNo = returnNumberGenerator.formatDocumentNo(SalesOrderState.getInstance().getBranchName());

        ((TextView) findViewById(R.id.value_document_number)).setText(documentNo);

        TextView tvCustomerName = findViewById(R.id.customer_name);
        TextView tvInvoiceDocumentNo = findViewById(R.id.value_invoice_document_number);
        TextView tvInvoiceDocumentNoTitle = findViewById(R.id.title_invoice_document_number);
        TextView tvCustomerDiscountTitle = findViewById(R.id.title_discount);
        TextView tvPromotionDiscountTitle = findViewById(R.id.title_promotion_discount);
        TextView tvCustomerDiscount = findViewById(R.id.value_discount);
        TextView tvPromotionDiscount = findViewById(R.id.value_promotion_discount);
        TextView tvSubtotal = findViewById(R.id.value_subtotal);
        TextView tvNetTotal = findViewById(R.id.value_nett_total);
        TextView tvTaxable = findViewById(R.id.value_taxable_amount);
        TextView tvNonTaxable = findViewById(R.id.value_non_taxable_amount);
        TextView tvTax = findViewById(R.id.value_tax);
        TextView tvWeightTotal = findViewById(R.id.value_weight_total);
        TextView tvTotalBeforeTax = findViewById(R.id.value_total_before_tax);
        TextView tvTotalBeforeTaxTitle = findViewById(R.id.title_total_before_tax);

        // Hide total before tax unless tax is inclusive
        if (!AppSettingsChecker.isApp021Enabled(this)) {
            tvTotalBeforeTax.setVisibility(View.GONE);
            tvTotalBeforeTaxTitle.setVisibility(View.GONE);
        }

        // Invoice branch. The amounts come from loadInvoicePrintData, while name, discounts,
        // weight and total before tax come from the query below. If no row matches, those views
        // stay empty.
        if (invoiceNo.length() > 0) {
            tvInvoiceDocumentNo.setText(invoiceNo);

            // Get Invoice Totals
            ReturnReceiptPrinter receiptPrinter = new ReturnReceiptPrinter(this);
            InvoiceTotals invoiceTotals = receiptPrinter.loadInvoicePrintData("winvoice", "winvoicedetails", invoiceNo, "invoiceno");

            // Get Invoice Details
            String selectQuery = "SELECT I.subtotal, I.grandtotal, I.taxable, I.nontaxable, I.custdiscount AS discount, I.discount AS promotion, I.tax, I.totalweight,I.totalbeforetax, " +
                    " C.name FROM winvoice I JOIN customer C ON C.customerid = I.custid WHERE invoiceno = ?";

            // The invoice number is bound as a parameter, joined to customer for the displayed
            // name.
            Cursor cursor = db.openDatabase(this).rawQuery(selectQuery, new String[]{invoiceNo});

            if (cursor.moveToFirst()) {
                tvCustomerName.setText(cursor.getString(cursor.getColumnIndex("name")));
                tvCustomerDiscount.setText(cursor.getString(cursor.getColumnIndex("discount")));
                tvPromotionDiscount.setText(cursor.getString(cursor.getColumnIndex("promotion")));
                tvSubtotal.setText(invoiceTotals.grossTotal);
                tvNetTotal.setText(invoiceTotals.grandTotal);
                tvTaxable.setText(invoiceTotals.taxable);
                tvNonTaxable.setText(invoiceTotals.nonTaxable);
                tvTax.setText(invoiceTotals.tax);
                tvWeightTotal.setText(cursor.getString(cursor.getColumnIndex("totalweight")));
                tvTotalBeforeTax.setText(cursor.getString(cursor.getColumnIndex("totalbeforetax")));
            }
            cursor.close();

        } else {
            // These stay zero when no distributor row is found. A rate of zero then skips that
            // currency's block below.
            double second_currency_rounding = 0.0;
            double second_currency_rate = 0.0;
            double third_currency_rounding = 0.0;
            double third_currency_rate = 0.0;
            double rounding_adjustment = 0.0;
            String second_currency_symbol = "";
            String third_currency_symbol = "";

            // Get Sales Details (Ad Hoc)
            int lastDistributor = MultiCurrencyHelper.INSTANCE.getDistributorId(SalesOrderState.getInstance().getDistanceLimit(), db.openDatabase(this));
            String baseSymbol = db.getBaseCurrencySymbol();
            String sqlDist = "SELECT * FROM distributor WHERE distributorid = " + lastDistributor;
            Cursor curDist = db.openDatabase(this).rawQuery(sqlDist, null);

            if (curDist.moveToNext()) {
                rounding_adjustment = curDist.getDouble(curDist.getColumnIndex("rounding_adjustment"));
                second_currency_rate = curDist.getDouble(curDist.getColumnIndex("second_currency_rate"));
                second_currency_symbol = curDist.getString(curDist.getColumnIndex("second_currency_symbol"));
                second_currency_rounding = curDist.getDouble(curDist.getColumnIndex("second_currency_rounding"));

                third_currency_rate = curDist.getDouble(curDist.getColumnIndex("third_currency_rate"));
                third_currency_symbol = curDist.getString(curDist.getColumnIndex("third_currency_symbol"));
                third_currency_rounding = curDist.getDouble(curDist.getColumnIndex("third_currency_rounding"));
            }

            if (!curDist.isClosed()) {
                curDist.close();
            }

            // Sums the basket for the current visit and customer. total_weight adds qty times
            // gross weight, with a missing weight counted as 0; for example 3 units of 1.5 plus 2
            // units with no weight gives 4.5. An aggregate without GROUP BY returns one row even
            // for an empty basket, with zero sums and a null name.
            String selectQuery = "SELECT IFNULL(SUM(SB.linetotal),0) as linetotal,IFNULL(SUM(SB.subtotal),0) as subtotal," +
                    " C.distributorid, C.name, SUM(SB.qty * IFNULL(PU.grossweight,0)) AS total_weight " +
                    " FROM returnbasket SB " +
                    " JOIN customer C ON C.customerid=SB.custid" +
                    " JOIN puom PU ON PU.puomid = SB.puomid" +
                    " WHERE SB.visitid="+SalesOrderState.getInstance().getWarehouseId()+" AND SB.custid="+SalesOrderState.getInstance().getDistanceLimit();

            String taxableQuery;
            String nonTaxableQuery;

            Cursor cursor = db.openDatabase(this).rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                String customerName = cursor.getString(cursor.getColumnIndex("name"));
                double totalWeight = cursor.getDouble(cursor.getColumnIndex("total_weight"));
                // The summed line totals, not the summed subtotal column, become the displayed
                // subtotal and the start of the net total.
                double subtotal = cursor.getDouble(cursor.getColumnIndex("linetotal"));
                // The flag 0 or 1 splits the same basket into non-taxable and taxable line totals.
                double nonTaxable = db.sumLineTotal(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit(), 0, "returnbasket");
                double taxable = db.sumLineTotal(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit(), 1, "returnbasket");
                double taxRate = db.getTaxRate();
                double tax = 0.0;
                double nettTotal = subtotal;
                double totalBeforeTax2 = 0.0;

                // Base Calculation
                // Inclusive / Exclusive
                if (AppSettingsChecker.isApp021Enabled(this)) {
                    tax = TaxCalculator.calculateInclusiveTax(taxRate, taxable);
                    double taxableNew = amountFormatter.formatTwoDecimals(taxable);
                    double taxNew = amountFormatter.formatTwoDecimals(tax);
                    totalBeforeTax2 = taxableNew - taxNew;
                } else {
                    tax = TaxCalculator.calculateTax(taxRate, taxable);
                    nettTotal += tax;
                }

                // 2nd Currency Calculation
                double second_line_total = 0.00;
                double second_taxable = 0.00;
                double second_non_taxable = 0.00;
                double second_tax = 0.00;
                double second_nett = 0.00;
                double second_rounding = 0.00;

                // Runs only for a positive rate. Three queries (all lines, taxable products,
                // non-taxable products) each have their rounded line totals converted and summed.
                // Tax is then applied with the same inclusive or exclusive rule as the base
                // currency.
                if (second_currency_rate > 0.0) {
                    taxableQuery = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal from  returnbasket SB JOIN puom PU ON PU.puomid=SB.puomid  JOIN product P ON P.productid=PU.productid  WHERE SB.visitid = "+SalesOrderState.getInstance().getWarehouseId()+" AND SB.custid="+SalesOrderState.getInstance().getDistanceLimit()+" AND P.taxable = 1";
                    nonTaxableQuery = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal from  returnbasket SB JOIN puom PU ON PU.puomid=SB.puomid  JOIN product P ON P.productid=PU.productid  WHERE SB.visitid = "+SalesOrderState.getInstance().getWarehouseId()+" AND SB.custid="+SalesOrderState.getInstance().getDistanceLimit()+" AND P.taxable = 0";
                    selectQuery = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal from  returnbasket SB WHERE visitid = "+SalesOrderState.getInstance().getWarehouseId()+" AND custid="+SalesOrderState.getInstance().getDistanceLimit();

                    second_line_total = MultiCurrencyHelper.INSTANCE.sumConvertedTotal(selectQuery, rounding_adjustment, second_currency_rate, second_currency_rounding, second_currency_symbol, amountFormatter, db.openDatabase(this));
                    second_taxable = MultiCurrencyHelper.INSTANCE.sumConvertedTotal(taxableQuery, rounding_adjustment, second_currency_rate, second_currency_rounding, second_currency_symbol, amountFormatter, db.openDatabase(this));
                    second_non_taxable = MultiCurrencyHelper.INSTANCE.sumConvertedTotal(nonTaxableQuery, rounding_adjustment, second_currency_rate, second_currency_rounding, second_currency_symbol, amountFormatter, db.openDatabase(this));
                    // The net starts from the converted line total. Only the exclusive branch adds
                    // tax to it, matching the base currency logic.
                    double second_rounding_nett = second_line_total;

                    // Taxable-Tax Calculation
                    // Inclusive / Exclusive
                    if (AppSettingsChecker.isApp021Enabled(this)) {
                        second_tax = TaxCalculator.calculateInclusiveTax(taxRate, second_taxable);
                    } else {
                        second_tax = TaxCalculator.calculateTax(taxRate, second_taxable);
                        second_rounding_nett += second_tax;
                    }

                    // Converts the second-currency net total once more. Index 0 gives the final
                    // amount and the rounding that goes onto the header through currencyRates.
                    List<ChargeResult> priceList = MultiCurrencyHelper.INSTANCE.buildConvertedValues(second_rounding_nett, rounding_adjustment, second_currency_rate, second_currency_rounding, second_currency_symbol, amountFormatter, true);

                    second_nett = priceList.get(0).getAmount();
                    second_rounding = priceList.get(0).getRounding();
                }

                // 3rd Currency Calculation
                double third_line_total = 0.00;
                double third_taxable = 0.00;
                double third_non_taxable = 0.00;
                double third_tax = 0.00;
                double third_nett = 0.00;
                double third_rounding = 0.00;

                // Same steps as the second currency, using the third rate, rounding and symbol.
                // Only the order in which the queries are built differs.
                if (third_currency_rate > 0.0) {
                    nonTaxableQuery = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal from  returnbasket SB JOIN puom PU ON PU.puomid=SB.puomid  JOIN product P ON P.productid=PU.productid  WHERE SB.visitid = "+SalesOrderState.getInstance().getWarehouseId()+" AND SB.custid="+SalesOrderState.getInstance().getDistanceLimit()+" AND P.taxable = 0";
                    taxableQuery = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal from  returnbasket SB JOIN puom PU ON PU.puomid=SB.puomid  JOIN product P ON P.productid=PU.productid  WHERE SB.visitid = "+SalesOrderState.getInstance().getWarehouseId()+" AND SB.custid="+SalesOrderState.getInstance().getDistanceLimit()+" AND P.taxable = 1";
                    selectQuery = "SELECT ROUND(IFNULL(linetotal,0),2) AS linetotal from  returnbasket SB WHERE visitid = "+SalesOrderState.getInstance().getWarehouseId()+" AND custid="+SalesOrderState.getInstance().getDistanceLimit();

                    third_line_total = MultiCurrencyHelper.INSTANCE.sumConvertedTotal(selectQuery, rounding_adjustment, third_currency_rate, third_currency_rounding, third_currency_symbol, amountFormatter, db.openDatabase(this));
                    third_taxable = MultiCurrencyHelper.INSTANCE.sumConvertedTotal(taxableQuery, rounding_adjustment, third_currency_rate, third_currency_rounding, third_currency_symbol, amountFormatter, db.openDatabase(this));
                    third_non_taxable = MultiCurrencyHelper.INSTANCE.sumConvertedTotal(nonTaxableQuery, rounding_adjustment, third_currency_rate, third_currency_rounding, third_currency_symbol, amountFormatter, db.openDatabase(this));
                    double third_rounding_nett = third_line_total;

                    // Taxable-Tax Calculation
                    // Inclusive / Exclusive
                    if (AppSettingsChecker.isApp021Enabled(this)) {
                        third_tax = TaxCalculator.calculateInclusiveTax(taxRate, third_taxable);
                    } else {
                        third_tax = TaxCalculator.calculateTax(taxRate, third_taxable);
                        third_rounding_nett += third_tax;
                    }

                    List<ChargeResult> priceList = MultiCurrencyHelper.INSTANCE.buildConvertedValues(third_rounding_nett, rounding_adjustment, third_currency_rate, third_currency_rounding, third_currency_symbol, amountFormatter, true);

                    third_nett = priceList.get(0).getAmount();
                    third_rounding = priceList.get(0).getRounding();
                }

                // Show Details Above Table
                tvCustomerName.setText(customerName);
                // Ad hoc returns carry no customer discount, so a formatted zero is shown.
                tvCustomerDiscount.setText(String.valueOf(amountFormatter.formatTwoDecimals(0.00)));
                // These setters are the only way the ad hoc totals and rates reach saveReturn. If
                // no cursor row came back they are never called, and currencyRates keeps its
                // defaults.
                currencyRates.setSubtotal(amountFormatter.formatTwoDecimals(subtotal));
                currencyRates.setTaxable(amountFormatter.formatTwoDecimals(taxable));
                currencyRates.setNonTaxable(amountFormatter.formatTwoDecimals(nonTaxable));
                currencyRates.setTax(amountFormatter.formatTwoDecimals(tax));
                currencyRates.setGrandTotal(amountFormatter.formatTwoDecimals(nettTotal));
                currencyRates.setSecondCurrencyRate(second_currency_rate);
                currencyRates.setSecondCurrencyRounding(amountFormatter.formatTwoDecimals(second_rounding));
                currencyRates.setThirdCurrencyRate(third_currency_rate);
                currencyRates.setThirdCurrencyRounding(amountFormatter.formatTwoDecimals(third_rounding));
                // Each line joins the base, second and third currency amounts with their symbols.
                // The rates are passed along with them.
                tvSubtotal.setText(MultiCurrencyHelper.INSTANCE.formatCurrencyLine(String.valueOf(amountFormatter.formatTwoDecimals(subtotal)), String.valueOf(amountFormatter.formatTwoDecimals(second_line_total)), String.valueOf(amountFormatter.formatTwoDecimals(third_line_total)), baseSymbol, second_currency_symbol, third_currency_symbol, second_currency_rate, third_currency_rate));
                tvTaxable.setText(MultiCurrencyHelper.INSTANCE.formatCurrencyLine(String.valueOf(amountFormatter.formatTwoDecimals(taxable)), String.valueOf(amountFormatter.formatTwoDecimals(second_taxable)), String.valueOf(amountFormatter.formatTwoDecimals(third_taxable)), baseSymbol, second_currency_symbol, third_currency_symbol, second_currency_rate, third_currency_rate));
                tvNonTaxable.setText(MultiCurrencyHelper.INSTANCE.formatCurrencyLine(String.valueOf(amountFormatter.formatTwoDecimals(nonTaxable)), String.valueOf(amountFormatter.formatTwoDecimals(second_non_taxable)), String.valueOf(amountFormatter.formatTwoDecimals(third_non_taxable)), baseSymbol, second_currency_symbol, third_currency_symbol, second_currency_rate, third_currency_rate));
                tvTax.setText(MultiCurrencyHelper.INSTANCE.formatCurrencyLine(String.valueOf(amountFormatter.formatTwoDecimals(tax)), String.valueOf(amountFormatter.formatTwoDecimals(second_tax)), String.valueOf(amountFormatter.formatTwoDecimals(third_tax)), baseSymbol, second_currency_symbol, third_currency_symbol, second_currency_rate, third_currency_rate));
                tvNetTotal.setText(MultiCurrencyHelper.INSTANCE.formatCurrencyLine(String.valueOf(amountFormatter.formatTwoDecimals(nettTotal)), String.valueOf(amountFormatter.formatTwoDecimals(second_nett)), String.valueOf(amountFormatter.formatTwoDecimals(third_nett)), baseSymbol, second_currency_symbol, third_currency_symbol, second_currency_rate, third_currency_rate));
                // In exclusive mode this stays 0.0, but the view was hidden above in that mode.
                tvTotalBeforeTax.setText(String.valueOf(totalBeforeTax2));
                tvWeightTotal.setText(amountFormatter.formatDecimalString(String.valueOf(totalWeight)));
            }
            cursor.close();

            // An ad hoc return has no source invoice or promotion, so those fields are hidden.
            tvInvoiceDocumentNo.setVisibility(View.GONE);
            tvInvoiceDocumentNoTitle.setVisibility(View.GONE);
            tvPromotionDiscountTitle.setVisibility(View.GONE);
            tvPromotionDiscount.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the return and, only on success, switches the screen to its post-save state. The
     * returns sync flag is raised, the inputs are locked, confirm is swapped for print and the
     * back control becomes exit. On failure nothing changes and no message is shown.
     */
    private boolean confirmReturn() {
        boolean confirmation = saveReturn();

        if (confirmation) {
            SalesOrderState.getInstance().syncEnabled = true;

            // The returns-unsync flag in the synchronize preferences marks that there is return
            // data waiting to sync.
            SharedPreferences syncPref = getSharedPreferences(getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
            syncPref.edit().putBoolean(getString(R.string.pref_returns_unsync_key), true).apply();
            saved = true;
            showSnackbar(getString(R.string.save_successful));
            // The reason and remarks are locked because the return is already stored with their
            // current values.
            findViewById(R.id.value_reason).setEnabled(false);
            findViewById(R.id.value_remarks).setEnabled(false);
            confirmMenuItem.setVisible(false);
            printMenuItem.setVisible(true);
            previousButton.setText(R.string.exit);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        }

        return confirmation;
    }

    /**
     * Builds the return from what the views show, since dates, discounts, weight and total before
     * tax are read back as text. It inserts through the basket or invoice path, then adds van
     * inventory rows and stores the running number. It returns whether the return inserts
     * succeeded.
     */
    private boolean saveReturn() {
        String totalWeight;
        String returnDate;
        String discount;
        String promotionDiscount;
        String remarks;
        String reason;
        boolean inserted = true;

        remarks = ((EditText) findViewById(R.id.value_remarks)).getText().toString();
        returnNo = ((TextView) findViewById(R.id.value_document_number)).getText().toString();
        String invoiceNo2 = ((TextView) findViewById(R.id.value_invoice_document_number)).getText().toString();
        returnDate = ((TextView) findViewById(R.id.value_document_date)).getText().toString();
        discount = ((TextView) findViewById(R.id.value_discount)).getText().toString();
        promotionDiscount = ((TextView) findViewById(R.id.value_promotion_discount)).getText().toString();
        totalWeight = ((TextView) findViewById(R.id.value_weight_total)).getText().toString();
        // An empty reason list leaves the spinner with no selection, and the reason is then saved
        // as an empty string.
        reason = (((Spinner) findViewById(R.id.value_reason)).getSelectedItem() != null) ? ((Spinner) findViewById(R.id.value_reason)).getSelectedItem().toString() : "";

        int userVehicle = db.getUserVehicleId(UserSession.getInstance().getSalesmanId());
        int custId = SalesOrderState.getInstance().getDistanceLimit();
        int visitId = SalesOrderState.getInstance().getWarehouseId();
        String totalBeforeTax = ((TextView) findViewById(R.id.value_total_before_tax)).getText().toString();
        int userId = UserSession.getInstance().getSalesmanId();

        // The field, not the invoice view text, decides the path. In the invoice path the view
        // text is passed on as invoiceNo2.
        if (invoiceNo.length() == 0) {
            inserted = insertReturnFromBasket(userId, visitId, custId, returnNo, returnDate, String.valueOf(currencyRates.getSubtotal()), String.valueOf(currencyRates.getTax()), String.valueOf(currencyRates.getTaxable()), String.valueOf(currencyRates.getNonTaxable()), String.valueOf(currencyRates.getGrandTotal()), totalWeight, remarks, reason, totalBeforeTax);
        } else {
            inserted = insertReturnFromInvoice(userId, visitId, custId, returnNo, returnDate, totalWeight, remarks, reason, invoiceNo2, discount, promotionDiscount, totalBeforeTax);
        }

        int productId = 0;
        int totalQty = 0;

        // Update Van Inventory
        if (inserted) {
            // Totals the returned quantity per product as qty times ldu, grouped by product. For
            // example, two lines of one product with qty 2 and ldu 12 and qty 3 and ldu 1 give 27.
            String sql = " SELECT SUM(qty*ldu) AS quantity, productid FROM returninvdetails RID " +
                    " JOIN puom P ON RID.puomid = P.puomid " +
                    " WHERE returnno = ?" +
                    " GROUP BY productid";

            SQLiteDatabase db2 = db.openDatabase(this);
            Cursor cursor = db2.rawQuery(sql, new String[]{returnNo});
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    totalQty = cursor.getInt(0);
                    productId = cursor.getInt(1);

                    // One inventory entry per product, carrying the saleable condition and linked
                    // to the return by returnNo.
                    db.insertVanInventory(0, 3, userVehicle, userId, productId, saleable, 0, totalQty, 0, 0, returnNo, "", 0, 1, remarks, "");
                    cursor.moveToNext();
                }

                // The van-inventory unsync flag is raised only when at least one product row was
                // written.
                SharedPreferences syncPref = getSharedPreferences(getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
                syncPref.edit().putBoolean(getString(R.string.pref_van_inventory_unsync_key), true).apply();
            }

            if (!cursor.isClosed()) cursor.close();
        }

        if (inserted) {
            // Save Running No
            ReturnNumberGenerator returnNumberGenerator = new ReturnNumberGenerator(this, SalesOrderState.getInstance().getTypeCode20(), UserSession.getInstance().getSessionDate());
            returnNumberGenerator.formatDocumentNo(SalesOrderState.getInstance().getBranchName());
            returnNumberGenerator.saveRunningNo();

            // Clear Transaction Tables
            db.clearTable("returnbasket");
        }

        return inserted;
    }

    /**
     * Fills the reason spinner with reasons of type 1, sorted by name. If none exist the spinner
     * is empty and saveReturn stores an empty reason.
     */
    private void loadReasons() {
        List<String> listSpinner = new ArrayList<>();
        SQLiteDatabase db2 = db.openDatabase(this);
        String sqlQuery = "SELECT lname FROM reasons WHERE reasontypeid = 1 ORDER BY lname";

        // Get return reasons
        Cursor cursor = db2.rawQuery(sqlQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                listSpinner.add(cursor.getString(cursor.getColumnIndex("lname")));
                cursor.moveToNext();
            }
        }

        if (!cursor.isClosed()) cursor.close();

        // Set adapter to spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, listSpinner);
        ((Spinner) findViewById(R.id.value_reason)).setAdapter(adapter);
    }

    private void setupViews() {
        previousButton = findViewById(R.id.button_previous);
        // The back button's click handler is a separate listener object that is given this
        // activity.
        previousButton.setOnClickListener(new ConfirmBackListener(this));

        // Must run before any save. It sets the document number, date and totals that saveReturn
        // reads back, and fills currencyRates for ad hoc returns.
        loadDocumentDetails();

        loadReasons();
    }

    /**
     * Asks for confirmation once per pending dialog. The message differs for invoice-based and ad
     * hoc returns. Confirm calls confirmReturn and ignores its result, and only Cancel sets
     * confirming back to false.
     */
    private void showConfirmDialog() {
        if (!confirming) {
            confirming = true;
            String invoiceWarning = getString(R.string.confirm_return_adhoc_warning);
            String message = invoiceNo.length() > 0 ? getString(R.string.confirm_return_warning) : invoiceWarning;

            new AlertDialog.Builder(this)
                    .setTitle(R.string.confirm_return)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.msg_confirm, (dialog, which) -> confirmReturn())
                    .setNegativeButton(R.string.cancel, (dialog, which) -> confirming = false)
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        // After a save, ActivityVisitMain is started with CLEAR_TOP and SINGLE_TOP. This brings an
        // existing instance to the front and finishes the activities above it, then super finishes
        // this screen.
        if (saved) {
            Intent mainActivity = new Intent(this, ActivityVisitMain.class);
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(mainActivity);
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_confirm);

        Toolbar myToolbar = findViewById(R.id.return_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_activity_returns);

        // Created before setupViews because loadDocumentDetails writes the ad hoc totals into it.
        currencyRates = new CurrencyRates();

        // Get Previous Activity's Data
        Bundle extras = getIntent().getExtras();
        // With no extras, invoiceNo stays empty and saleable stays 0, so the screen runs as an ad
        // hoc return.
        if(extras != null) {
            invoiceNo = extras.getString("invoice");
            saleable = extras.getInt("saleable");
        }

        // The database helper and formatter must exist before setupViews, which queries and
        // formats amounts straight away.
        db = new DatabaseHelper(this);
        amountFormatter = new AmountFormatter(this);

        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_return_confirm, menu);
        // Print stays hidden until confirmReturn succeeds. Both items are kept in fields so
        // confirmReturn can swap them.
        printMenuItem = menu.findItem(R.id.actionbar_print_receipt);
        printMenuItem.setVisible(false);
        confirmMenuItem = menu.findItem(R.id.actionbar_confirm_sales);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so it follows the same saved-state
            // navigation as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.actionbar_confirm_sales:
                showConfirmDialog();
                break;
            case R.id.actionbar_print_receipt:
                showPrintDialog(getString(R.string.return_receipt_title));
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
