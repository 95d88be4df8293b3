/*
 * Lets the user check invoices and credit notes of the getDistanceLimit() customer in two
 * RecyclerViews. The invoices are those with an empty or NULL collectionno, and the credit notes
 * are those whose number is not yet in collpayment. The adapters call back onInvoiceChecked and
 * onItemChecked. These keep a running total string and a list of selected ids for each kind, and
 * redisplay the total through buildInlineCurrencyText. The next, back and add-credit-note buttons
 * get listeners built with this activity, and the selected id lists have package access.
 */
package com.dravedex.sfa1.Collection;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

import com.dravedex.sales.UserSession;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityCollectionInvoice2 extends AppCompatActivity implements InvoiceCheckAdapter.InvoiceSelectionListener, CreditNoteAdapter.CreditNoteSelectionListener {

    List<Long> selectedInvoiceIds;
    List<Long> selectedCreditNoteIds;
    private List<InvoiceItem> invoiceRows;
    List<CreditNoteItem> creditNoteRows;
    private InvoiceCheckAdapter invoiceAdapter;
    private CreditNoteAdapter creditNoteAdapter;
    DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private String invoiceTotal;
    private String creditNoteTotal;

    private RecyclerView invoiceRecycler;
    RecyclerView creditNoteRecycler;

    private TextView invoiceTotalText;
    private TextView creditNoteTotalText;
    TextView creditNoteUnavailableText;
    private AppCompatImageButton addCreditNoteButton;

    private Button nextButton;
    private Button backButton;


    /**
     * The lists are created here, before onCreate, so they already exist when setupViews hands
     * them to the adapters. The adapters keep these same instances, which are later refilled in
     * place.
     */
    public ActivityCollectionInvoice2() {
        invoiceRows = new ArrayList<>();
        selectedInvoiceIds = new ArrayList<>();

        creditNoteRows = new ArrayList<>();
        selectedCreditNoteIds = new ArrayList<>();
    }

    private List<CreditNoteItem> loadCreditNotes() {
        List<CreditNoteItem> creditNotes = new ArrayList<>();

        // Credit notes of the current getDistanceLimit() customer whose number does not appear in
        // collpayment. Cash, cheque and transfer rows there have no credit note number; they are
        // left out of the list, as a NULL in it would make NOT IN match nothing.
        String sql = "SELECT _id, creditnoteno, creditnotedt, grandtotal FROM creditnote "
                + "WHERE custid = " + String.valueOf(SalesOrderState.getInstance().getDistanceLimit())
                + " AND creditnoteno NOT IN (SELECT creditnoteno FROM collpayment WHERE creditnoteno IS NOT NULL)";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            Long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String documentNo = cursor.getString(cursor.getColumnIndex("creditnoteno"));
            String documentDate = cursor.getString(cursor.getColumnIndex("creditnotedt"));
            String amount = cursor.getString(cursor.getColumnIndex("grandtotal"));
            CreditNoteItem cnRow = new CreditNoteItem();
            cnRow.id = id;
            cnRow.number = documentNo;
            cnRow.date = documentDate;
            cnRow.amount = amount;
            creditNotes.add(cnRow);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return creditNotes;
    }

    // Load invoices that have no collection number yet
    private List<InvoiceItem> loadInvoices() {
        List<InvoiceItem> invoices = new ArrayList<>();

        // Both NULL and an empty string count as no collection number. The customer id is
        // concatenated into the SQL as a number.
        String sql = "SELECT _id, invoiceno, invoicedte, grandtotal FROM winvoice "
                + "WHERE (collectionno IS NULL or collectionno = '') AND custid = "
                + String.valueOf(SalesOrderState.getInstance().getDistanceLimit());
        Cursor cursor = database.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            Long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String documentNo = cursor.getString(cursor.getColumnIndex("invoiceno"));
            String documentDate = cursor.getString(cursor.getColumnIndex("invoicedte"));
            String amount = cursor.getString(cursor.getColumnIndex("grandtotal"));
            InvoiceItem invRow = new InvoiceItem();
            invRow.id = id;
            invRow.number = documentNo;
            invRow.date = documentDate;
            invRow.amount = amount;
            invoices.add(invRow);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return invoices;
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.collection_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        setTitle(R.string.collection);

        invoiceTotalText = (TextView) findViewById(R.id.txtInvAmount);
        creditNoteTotalText = (TextView) findViewById(R.id.text_credit_note_amount);
        creditNoteUnavailableText = (TextView) findViewById(R.id.text_credit_note_unavailable);

        addCreditNoteButton = (AppCompatImageButton) findViewById(R.id.button_add_credit_note);

        nextButton = (Button) findViewById(R.id.button_next);
        backButton = (Button) findViewById(R.id.button_previous);

        setupInvoiceList();
        setupCreditNoteList();

        // creditNoteUnavailableText and creditNoteRecycler have package access, so classes in this
        // package, such as these listeners, can reach them.
        addCreditNoteButton.setOnClickListener(new DetailsToggleClickListener(this));
        nextButton.setOnClickListener(new ProceedClickListener(this));
        backButton.setOnClickListener(new InvoiceBackClickListener(this));
    }

    private void setupCreditNoteList() {
        creditNoteRecycler = (RecyclerView) findViewById(R.id.recycler_credit_note);
        creditNoteRecycler.setLayoutManager(new LinearLayoutManager(this));
        creditNoteAdapter = new CreditNoteAdapter(this, creditNoteRows, this);
        creditNoteRecycler.setAdapter(creditNoteAdapter);
        creditNoteRows.clear();
        creditNoteRows.addAll(loadCreditNotes());
        creditNoteAdapter.notifyDataSetChanged();
    }

    private void setupInvoiceList() {
        invoiceRecycler = (RecyclerView) findViewById(R.id.lvSalesInvoice);
        invoiceRecycler.setLayoutManager(new LinearLayoutManager(this));
        invoiceAdapter = new InvoiceCheckAdapter(this, invoiceRows, this);
        invoiceRecycler.setAdapter(invoiceAdapter);
        invoiceRows.clear();
        invoiceRows.addAll(loadInvoices());
        invoiceAdapter.notifyDataSetChanged();
    }

    /**
     * gst 1 adds, gst 2 subtracts, any other value keeps the first amount, and unparsable text
     * counts as 0. For example, ("0.00", "125.5", 1) gives "125.50". Locale.US keeps a dot
     * separator whatever the device locale, so the stored total parses again on the next call.
     */
    public String calculateAmount(String ttlamt, String amt, int gst) {
        Double val1, val2, totalamt;

        try {
            val1 = Double.parseDouble(ttlamt);
        }
        catch (NumberFormatException e) {
            val1 = 0.00;
        }

        try {
            val2 = Double.parseDouble(amt);
        }
        catch (NumberFormatException e) {
            val2 = 0.00;
        }

        if (gst==1) {
            totalamt = val1 + val2; // Add
        }
        else if (gst==2) {
            totalamt = val1 - val2; // Minus
        }
        else {
            totalamt = val1;
        }

        String strvalue = String.format(Locale.US, "%.2f", totalamt);
        return strvalue; // Total
    }

    /**
     * Checking adds the amount to the previous total and the id to the selection; unchecking
     * subtracts and removes. For example, a total of "100.00" with an invoice of "40" unchecked
     * gives "60.00". Since id is a Long, List.remove(Object) runs and drops the first equal id,
     * not an element by index. invoiceTotal is replaced only after display, and the next callback
     * uses it as its base.
     */
    @Override
    public void onInvoiceChecked(String amount, Long id, boolean isChecked) {
        String total;

        if (isChecked) {
            total = calculateAmount(invoiceTotal, amount, 1);
            selectedInvoiceIds.add(id);
        }
        else {
            total = calculateAmount(invoiceTotal, amount, 2);
            selectedInvoiceIds.remove(id);
        }

        invoiceTotalText
                .setText(
                        MultiCurrencyHelper
                                .INSTANCE
                                    .buildInlineCurrencyText(
                                        total,
                                        SalesOrderState.getInstance().getDistanceLimit(),
                                        this
                                    )
                );

        invoiceTotal = total;
    }

    /**
     * Same bookkeeping for credit notes, kept in creditNoteTotal and selectedCreditNoteIds.
     */
    @Override
    public void onItemChecked(String amount, Long id, boolean isChecked) {
        String total;

        if (isChecked) {
            total = calculateAmount(creditNoteTotal, amount, 1);
            selectedCreditNoteIds.add(id);
        }
        else {
            total = calculateAmount(creditNoteTotal, amount, 2);
            selectedCreditNoteIds.remove(id);
        }

        creditNoteTotalText
                .setText(
                        MultiCurrencyHelper
                                .INSTANCE
                                .buildInlineCurrencyText(
                                        total,
                                        SalesOrderState.getInstance().getDistanceLimit(),
                                        this
                                )
                );

        creditNoteTotal = total;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collectioninvoice2);

        dbHelper = new DatabaseHelper(this);
        database = dbHelper.openDatabase(this);

        setupViews();

        // The totals are set after setupViews and shown as plain "0.00". Only after the first
        // check do they go through buildInlineCurrencyText.
        invoiceTotal = "0.00";
        creditNoteTotal = "0.00";

        invoiceTotalText.setText(invoiceTotal);
        creditNoteTotalText.setText(creditNoteTotal);
    }

    /**
     * Closes the screen when the salesman id is 0 or getDistanceLimit() is 0.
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
