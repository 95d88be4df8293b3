/*
 * Shows the last review step of a collection, saves it, and prints receipts. onCreate opens the
 * database and fills two RecyclerViews from the collection baskets: invoices and credit notes from
 * collinvbasket and collcnbasket, and payments from collpaybasket. It then generates the
 * collection number and timestamp and shows the totals read through DatabaseHelper. The save
 * action runs confirmSave, which reads the distributor currency rates and calls saveCollection. On
 * success, collectionSaved switches the menu from save to print and changes what back does.
 * Printing writes a receipt file to private storage and sends it to the Bluetooth printer whose
 * address is stored in the database.
 */
package com.dravedex.sfa1.Collection;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.ActivityVisitMain;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;
import com.dravedex.sfa1.print.ReturnReceiptPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivityCollectionConfirm2 extends AppCompatActivity implements PaymentListAdapter.OnRemoveListener {
    private String customerName;
    private String collectionNo;
    private String collectionDate;
    /**
     * Amount strings are read in onCreate. The first three are displayed through
     * buildInlineCurrencyText, and paymentAmount is the amount handed to saveCollection.
     */
    private String invoiceAmount;
    private String creditNoteAmount;
    private String collectionAmount;
    private String paymentAmount;

    private TextView customerText;
    private TextView collectionNoText;
    private TextView collectionDateText;
    private TextView invoiceAmountText;
    private TextView creditNoteAmountText;
    private TextView collectionText;
    private TextView paymentAmountText;
    private RecyclerView invoiceRecycler;
    private RecyclerView collectionRecycler;
    private Button previousButton;

    private PaymentListAdapter paymentAdapter;
    private InvoiceCreditNoteAdapter invoiceSummaryAdapter;
    /**
     * The same list instances are handed to the adapters, so they are refilled in place rather
     * than replaced.
     */
    private List<InvoiceSummary> invoiceRows = new ArrayList<>();
    private List<CollectionPaymentItem> paymentRows = new ArrayList<>();

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Becomes true only after saveCollection succeeds. It hides save, shows print, and makes back
     * return to ActivityVisitMain.
     */
    private boolean collectionSaved = false;
    /**
     * Set on the first save tap so repeated taps cannot open a second confirmation dialog. The
     * dialog's "no" button and a failed save clear it.
     */
    private boolean saving = false;
    /**
     * Never set to true in this class, so the payment adapter is always built with false.
     */
    private boolean editable = false;
    /**
     * Both are assigned in onCreateOptionsMenu, and the success path of confirmSave toggles their
     * visibility, so the menu must exist before a save completes.
     */
    private MenuItem printMenuItem;
    private MenuItem saveMenuItem;
    private AmountFormatter settings;

    /**
     * Writes the receipt bytes for collectionNo and copyType to a private file. MODE_PRIVATE
     * replaces earlier contents instead of appending. ReturnReceiptPrinter builds the bytes:
     * buildPrintData when the company_name resource equals the literal checked here, buildReceipt
     * otherwise. The stream is closed in finally even when building or writing throws, and the
     * IOException goes up to printReceipt.
     */
    private void writeReceiptFile(String filename, String collectionNo, String copyType) throws IOException {
        FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            ReturnReceiptPrinter returnPrint = new ReturnReceiptPrinter(this);
            byte[] printData;
            if (getString(R.string.company_name).equals("Laos")) {
                printData = returnPrint.buildPrintData(collectionNo, copyType);
            } else {
                printData = returnPrint.buildReceipt(collectionNo, copyType);
            }
            fos.write(printData);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * Checks that the device has a Bluetooth adapter and that it is on. It then returns the text
     * after the first '|' of the stored default printer string, trimmed. For a stored value shaped
     * name|address it returns address. Each failure is an Exception whose message printReceipt
     * shows in a Toast.
     */
    private String getPrinterAddress() throws Exception {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            throw new Exception("Bluetooth is not supported on this device!");
        }
        if (!btAdapter.isEnabled()) {
            throw new Exception("Please enable Bluetooth on your device!");
        }
        String default_Printer = dbHelper.getBtPrinter();
        String[] name = default_Printer.split("[|]");
        String printer_address = name[1].toString().trim();
        if (printer_address.equals("")) {
            throw new Exception("Please Set Default Printer!");
        }
        return printer_address;
    }

    /**
     * Builds the summary from what is in the baskets. First come invoices whose _id is in
     * collinvbasket, then credit notes whose _id is in collcnbasket, each as number plus grand
     * total. Both kinds share InvoiceSummary, so one list shows them, invoices first. No customer
     * filter is applied; the baskets alone decide the rows.
     */
    private List<InvoiceSummary> loadInvoiceRows() {
        List<InvoiceSummary> rows = new ArrayList<>();
        String sql = "SELECT invoiceno, grandtotal FROM winvoice "
                + "WHERE _id IN (SELECT invid FROM collinvbasket)";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String documentNo = cursor.getString(cursor.getColumnIndex("invoiceno"));
            String amount = cursor.getString(cursor.getColumnIndex("grandtotal"));
            InvoiceSummary row = new InvoiceSummary();
            row.number = documentNo;
            row.amount = amount;
            rows.add(row);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        // The invoice cursor is closed above before this variable is reused for the credit note
        // query.
        cursor = database.rawQuery("SELECT creditnoteno, grandtotal FROM creditnote "
                + "WHERE _id IN (SELECT creditnoteid FROM collcnbasket)", null);
        while (cursor.moveToNext()) {
            String documentNo = cursor.getString(cursor.getColumnIndex("creditnoteno"));
            String amount = cursor.getString(cursor.getColumnIndex("grandtotal"));
            InvoiceSummary row = new InvoiceSummary();
            row.number = documentNo;
            row.amount = amount;
            rows.add(row);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return rows;
    }

    /**
     * Reads the payments in collpaybasket that are not credit notes, for the getWarehouseId()
     * visit and the getDistanceLimit() customer, newest _id first. The LEFT JOIN keeps payments
     * whose bank_id matches no bank, giving a null bankname.
     */
    private List<CollectionPaymentItem> loadPaymentRows() {
        List<CollectionPaymentItem> payments = new ArrayList<>();
        String sql = "SELECT PB._id AS id, "
                + "PB.amount AS amount, "
                + "PB.iscash AS iscash, "
                + "PB.isbank AS isbank, "
                + "B.lname AS bankname, "
                + "PB.chequedate AS chequedate, "
                + "PB.chequeno AS chequeno, "
                + "PB.company_account_no AS companyaccountno, "
                + "PB.company_bank AS companybankid, "
                + "PB.effective_date AS effectivedate "
                + "FROM collpaybasket PB "
                + "LEFT JOIN bank B ON B.bankid = PB.bank_id "
                + "WHERE PB.iscreditnote = 0 AND PB.visitid = " + SalesOrderState.getInstance().getWarehouseId()
                + " AND PB.custid = " + SalesOrderState.getInstance().getDistanceLimit() + " "
                + "ORDER BY PB._id DESC";
        Cursor cursor = database.rawQuery(sql, null);
        // Reset again for every row below, so a row whose company bank is not found does not keep
        // the previous row's name.
        String companyBankName = "";
        while (cursor.moveToNext()) {
            Long id = cursor.getLong(cursor.getColumnIndex("id"));
            String amount = cursor.getString(cursor.getColumnIndex("amount"));
            String isCash = cursor.getString(cursor.getColumnIndex("iscash"));
            String isBank = cursor.getString(cursor.getColumnIndex("isbank"));
            String bankName = cursor.getString(cursor.getColumnIndex("bankname"));
            String chequeDate = cursor.getString(cursor.getColumnIndex("chequedate"));
            String chequeNo = cursor.getString(cursor.getColumnIndex("chequeno"));
            String companyAccountNo = cursor.getString(cursor.getColumnIndex("companyaccountno"));
            String companyBankId = cursor.getString(cursor.getColumnIndex("companybankid"));
            String effectiveDate = cursor.getString(cursor.getColumnIndex("effectivedate"));

            DatabaseHelper dbh = new DatabaseHelper(this);
            SQLiteDatabase db = dbh.openDatabase(this);

            companyBankName = "";
            // Looks up the company bank name by company_bank id on a separately opened database.
            // If several rows match, the last one wins; if none match, the name stays empty.
            Cursor bankCursor = db.rawQuery("SELECT lname FROM bank WHERE bankid = " + companyBankId, null);
            while (bankCursor.moveToNext()) {
                companyBankName = bankCursor.getString(bankCursor.getColumnIndex("lname"));
            }
            if (!bankCursor.isClosed()) {
                bankCursor.close();
            }

            CollectionPaymentItem row = new CollectionPaymentItem();
            row.id = id;
            row.amount = amount;
            // isbank is tested before iscash, so a row with both flags set counts as a bank
            // transfer. Code 2 is a bank transfer with the company bank, account number and
            // effective date. Code 1 is cash with no bank, reference or date. Code 3 covers every
            // other row: a cheque with the joined customer bank, cheque number and cheque date.
            int paymentType;
            if (isBank.equals("1")) {
                paymentType = 2;
                row.type = getString(R.string.bankTfr);
                row.bankName = companyBankName;
                row.reference = companyAccountNo;
                row.date = effectiveDate;
            } else if (isCash.equals("1")) {
                paymentType = 1;
                row.type = getString(R.string.cash);
            } else {
                paymentType = 3;
                row.type = getString(R.string.cheque);
                row.bankName = bankName;
                row.reference = chequeNo;
                row.date = chequeDate;
            }
            row.paymentType = paymentType;
            payments.add(row);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return payments;
    }

    /**
     * The adapter holds invoiceRows itself, so clearing, refilling and notifying updates the
     * RecyclerView without building a new adapter.
     */
    private void setupInvoiceList() {
        invoiceRecycler = (RecyclerView) findViewById(R.id.recyclerview_invoice_and_credit_note);
        invoiceRecycler.setLayoutManager(new LinearLayoutManager(this));
        invoiceSummaryAdapter = new InvoiceCreditNoteAdapter(this, invoiceRows);
        invoiceRecycler.setAdapter(invoiceSummaryAdapter);
        invoiceRows.clear();
        invoiceRows.addAll(loadInvoiceRows());
        invoiceSummaryAdapter.notifyDataSetChanged();
    }

    /**
     * Same in-place refill as the invoice list. editable tells the adapter whether rows may be
     * removed, and removals would arrive through onRemove.
     */
    private void setupPaymentList() {
        collectionRecycler = (RecyclerView) findViewById(R.id.recyclerview_collection);
        collectionRecycler.setLayoutManager(new LinearLayoutManager(this));
        paymentAdapter = new PaymentListAdapter(this, paymentRows, this, editable);
        collectionRecycler.setAdapter(paymentAdapter);
        paymentRows.clear();
        paymentRows.addAll(loadPaymentRows());
        paymentAdapter.notifyDataSetChanged();
    }

    /**
     * Must run after setContentView, since every view is found by id. Both lists are filled here,
     * before onCreate computes the header values.
     */
    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.collection_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.collection);

        customerText = (TextView) findViewById(R.id.text_customer);
        collectionNoText = (TextView) findViewById(R.id.text_collection_no);
        collectionDateText = (TextView) findViewById(R.id.text_collection_date_time);
        invoiceAmountText = (TextView) findViewById(R.id.text_invoice_amount);
        creditNoteAmountText = (TextView) findViewById(R.id.text_credit_note_amount);
        collectionText = (TextView) findViewById(R.id.text_collection);
        paymentAmountText = (TextView) findViewById(R.id.text_payment_amount);
        previousButton = (Button) findViewById(R.id.button_previous);

        setupInvoiceList();
        setupPaymentList();
        previousButton.setOnClickListener(new BackClickListener(this));
    }

    private void showPrintDialog() {
        // The dialog is not cancelable, so back presses and outside taps do not close it; only its
        // buttons dismiss it. Their listeners are null in the builder, and the show listener is
        // given this activity.
        final AlertDialog printDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.action_print_receipt)
                .setMessage(R.string.collection)
                .setCancelable(false)
                .setPositiveButton(R.string.company_copy, null)
                .setNegativeButton(R.string.customer_copy, null)
                .setNeutralButton(R.string.exit, null)
                .create();
        printDialog.setOnShowListener(new DialogShowListener(this));
        printDialog.show();
    }

    /**
     * Gets and checks the printer address, opens a Bluetooth connection, writes collection.prn for
     * the current collectionNo and the given copy, and sends that file's path to the printer. The
     * connection is closed in finally even if writing or sending fails. Every failure ends in a
     * short Toast with the exception message; String.valueOf turns a null message into the text
     * null instead of throwing.
     */
    public void printReceipt(String copy) {
        try {
            String printerAddress = getPrinterAddress();
            // An address shorter than two characters is treated as no printer set up.
            if (printerAddress.length() < 2) {
                throw new Exception("Please Setup Default Bluetooth Printer.");
            }

            lib.printer.sdk.comm.PrinterConnection connection = new lib.printer.sdk.comm.BluetoothPrinterConnection(printerAddress);
            connection.open();
            try {
                lib.printer.sdk.device.PrinterJob printerJob = lib.printer.sdk.device.PrinterFactory.getInstance(connection);
                // getFileStreamPath resolves the same private file that openFileOutput writes, so
                // the path sent below points at the bytes written on the next line.
                File file = getFileStreamPath("collection.prn");
                writeReceiptFile("collection.prn", collectionNo, copy);

                printerJob.getTools().sendFile(file.getAbsolutePath());
            } finally {
                connection.close();
            }
        } catch (lib.printer.sdk.comm.PrinterConnectionException e) {
            Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        } catch (lib.printer.sdk.device.PrinterException e) {
            Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * While saving is true, further calls do nothing. It is not cleared on the already-saved path
     * or after a successful save, so those calls return at once afterwards. Otherwise a
     * non-cancelable yes/no dialog asks for confirmation, and yes runs the save on the UI thread.
     */
    private void confirmSave() {
        if (!saving) {
            saving = true;
            if (collectionSaved) {
                Toast.makeText(ActivityCollectionConfirm2.this, getString(R.string.collection_is_saved),
                        Toast.LENGTH_SHORT).show();
            } else {
                new AlertDialog.Builder(this).setTitle(R.string.confirm_collection)
                        .setMessage(R.string.confirm_collection_warning)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, (dialog, which) -> {
                            try {
                                // Finds the distributor row for the getDistanceLimit() value
                                // through MultiCurrencyHelper, so its second and third currency
                                // rates can be stored with the collection.
                                String distributorIdQuery  = "SELECT * FROM distributor WHERE distributorid = " +
                                                            MultiCurrencyHelper.INSTANCE
                                                                .getDistributorId(
                                                                    SalesOrderState
                                                                        .getInstance()
                                                                        .getDistanceLimit(),
                                                                        database
                                                                );
                                Cursor cursor = database.rawQuery(distributorIdQuery, null);

                                // Both rates stay 0.0 when no distributor row is found, and only
                                // the first row is read.
                                double distributorSecondR = 0.0;
                                double distributorThirdR = 0.0;

                                if (cursor.moveToNext()) {
                                    distributorSecondR = cursor
                                                            .getDouble(
                                                                cursor.getColumnIndex("second_currency_rate")
                                                            );
                                    distributorThirdR = cursor
                                                            .getDouble(
                                                                cursor.getColumnIndex("third_currency_rate")
                                                            );
                                }

                                if (!cursor.isClosed()) {
                                    cursor.close();
                                }

                                // Stores the number, timestamp and paymentAmount from onCreate,
                                // the visit and customer ids, the salesman id and both rates. A
                                // false result or any exception shows a failure Toast and clears
                                // saving, so the user can try again.
                                if (dbHelper.saveCollection(collectionNo, collectionDate, paymentAmount,
                                        SalesOrderState.getInstance().getWarehouseId(),
                                        SalesOrderState.getInstance().getDistanceLimit(),
                                        UserSession.getInstance().getSalesmanId(),
                                        distributorSecondR,
                                        distributorThirdR)) {
                                    Toast.makeText(getBaseContext(), getString(R.string.collection_saved), Toast.LENGTH_LONG).show();
                                    // Marks data for synchronization both in SalesOrderState and
                                    // in the preference store; apply() writes the preference
                                    // asynchronously. The screen then enters its saved state:
                                    // print shown, save hidden, a close icon on home, and the
                                    // previous button reading exit.
                                    SalesOrderState.getInstance().syncEnabled = true;
                                    getSharedPreferences(getString(R.string.preference_synchronize), 0)
                                            .edit().putBoolean(getString(R.string.pref_collections_unsync_key), true).apply();
                                    collectionSaved = true;
                                    printMenuItem.setVisible(true);
                                    saveMenuItem.setVisible(false);
                                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
                                    previousButton.setText(getString(R.string.exit));
                                } else {
                                    Toast.makeText(getBaseContext(), getString(R.string.collection_failed), Toast.LENGTH_LONG).show();
                                    saving = false;
                                }
                            } catch(Exception e) {
                                Toast.makeText(getBaseContext(), getString(R.string.collection_failed), Toast.LENGTH_LONG).show();
                                saving = false;
                            }
                        })
                        .setNegativeButton(R.string.no, (dialog, which) -> saving = false)
                        .show();
            }
        }
    }

    @Override
    public void onRemove(Long id) {
        // Payments are not removable on this screen
    }

    /**
     * Once saved, returns to ActivityVisitMain. CLEAR_TOP with SINGLE_TOP brings an existing
     * instance forward and finishes the activities above it instead of stacking a new one. Before
     * saving, back only closes this screen.
     */
    @Override
    public void onBackPressed() {
        if (collectionSaved) {
            Intent intent = new Intent(this, ActivityVisitMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        this.finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collectionconfirm2);
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.openDatabase(this);
        settings = new AmountFormatter(this);
        setupViews();
        
        // getTypeCode4() is parsed as the int module id; a non-numeric value throws
        // NumberFormatException and onCreate stops there.
        int moduleID = Integer.valueOf(SalesOrderState.getInstance().getTypeCode4());
        com.dravedex.sales.Classes.ReturnNumberGenerator returnDoc = new com.dravedex.sales.Classes.ReturnNumberGenerator(this, moduleID, UserSession.getInstance().getSalesCode());
        // A new collection number is generated each time the screen is created, from the module
        // id, the sales code and getCompanyName().
        collectionNo = returnDoc.formatDocumentNo(SalesOrderState.getInstance().getCompanyName());
        customerName = dbHelper.getCustomerName(SalesOrderState.getInstance().getDistanceLimit());

        // Local time in year-month-day hour:minute:second form, shown on screen and later passed
        // to saveCollection.
        Time now = new Time();
        now.setToNow();
        collectionDate = now.format("%Y-%m-%d %H:%M:%S");

        // All four totals are scoped to the current visit and customer.
        invoiceAmount = dbHelper.getCollectedAmountSummary(SalesOrderState.getInstance().getWarehouseId(),
                SalesOrderState.getInstance().getDistanceLimit());
        creditNoteAmount = dbHelper.getCreditNoteAmount(SalesOrderState.getInstance().getWarehouseId(),
                SalesOrderState.getInstance().getDistanceLimit());
        collectionAmount = dbHelper.getNonCreditPaymentText(SalesOrderState.getInstance().getWarehouseId(),
                SalesOrderState.getInstance().getDistanceLimit());
        paymentAmount = dbHelper.getCollectedPaymentText(SalesOrderState.getInstance().getWarehouseId(),
                SalesOrderState.getInstance().getDistanceLimit());

        customerText.setText(customerName);
        collectionNoText.setText(collectionNo);
        collectionDateText.setText(collectionDate);

        // The amounts are displayed through buildInlineCurrencyText with the customer id rather
        // than as raw strings.
        invoiceAmountText
                .setText(
                        MultiCurrencyHelper
                                .INSTANCE
                                    .buildInlineCurrencyText(
                                            invoiceAmount,
                                            SalesOrderState.getInstance().getDistanceLimit(),
                                            this
                                    )
                );

        creditNoteAmountText
                .setText(
                        MultiCurrencyHelper
                                .INSTANCE
                                    .buildInlineCurrencyText(
                                            creditNoteAmount,
                                            SalesOrderState.getInstance().getDistanceLimit(),
                                            this
                                    )
                );

        collectionText
                .setText(
                        MultiCurrencyHelper
                                .INSTANCE
                                    .buildInlineCurrencyText(
                                            collectionAmount,
                                            SalesOrderState.getInstance().getDistanceLimit(),
                                            this
                                    )
                );


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_collection_confirm, menu);
        // Keeps the items so confirmSave can switch their visibility after a save.
        printMenuItem = menu.findItem(R.id.actionbar_print);
        saveMenuItem = menu.findItem(R.id.actionbar_save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actionbar_print) {
            this.showPrintDialog();
            return true;
        } else if (id == R.id.actionbar_save) {
            this.confirmSave();
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the screen when the salesman id is 0 or getDistanceLimit() is 0. finish may run twice
     * here, since both checks are independent.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserSession.getInstance().getSalesmanId() == 0) {
            finish();
        }
        if (SalesOrderState.getInstance().getDistanceLimit() == 0) {
            finish();
        }
    }

}
