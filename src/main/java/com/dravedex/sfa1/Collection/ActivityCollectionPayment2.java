/*
 * Collection screen that lists the basket's invoices and credit notes, which are read only,
 * together with the non-credit-note payments for the current visit, which can be removed. onCreate
 * opens the database, binds all views, builds the invoice list and sets the invoice, credit note
 * and starting collection totals. onResume refills the payment list and the collection total, so
 * payments added on the cash, cheque or bank screens, opened through the toolbar's add action and
 * PaymentTypeClickListener2, show up on return. The invoices and payments lists are held by
 * reference by their adapters and are always refilled in place before notifyDataSetChanged.
 * Deleting a payment comes back through onRemove; the next and previous buttons go to
 * PaymentConfirmClickListener and BackClickListener2.
 */
package com.dravedex.sfa1.Collection;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnRemoveListener so PaymentListAdapter can report delete taps back to this activity.
 */
public class ActivityCollectionPayment2 extends AppCompatActivity implements PaymentListAdapter.OnRemoveListener {

	DatabaseHelper dataHelper;
	/**
	 * Opened once in onCreate and used by the raw queries in loadInvoiceList and loadPayments.
	 */
	private SQLiteDatabase database;
	private AmountFormatter helper;

	private RecyclerView invoiceRecycler;
	private RecyclerView collectionRecycler;

	private TextView invoiceAmountView;
	private TextView creditNoteAmountView;
	private TextView collectionView;
	private TextView paymentAmountView;
	private Button nextButton;
	private Button previousButton;

	/**
	 * Invoice total text as returned by getCollectedAmountSummary, set once in onCreate.
	 */
	String invoiceTotal;

	private String creditNoteTotal;
	/**
	 * Starts as "0.00" and is replaced by getNonCreditPaymentText on each refresh.
	 */
	private String collectionTotal;

	private InvoiceCreditNoteAdapter invoiceCreditNoteAdapter;

	private PaymentListAdapter paymentRecyclerAdapter;

	/**
	 * The adapter keeps this exact list instance, so it is refilled with clear and addAll rather
	 * than reassigned; a new list would leave the adapter showing the old rows.
	 */
	private List<InvoiceSummary> invoices = new ArrayList<>();
	/**
	 * Shared with PaymentListAdapter in the same way as invoices, and refilled only by
	 * refreshPayments.
	 */
	private List<CollectionPaymentItem> payments = new ArrayList<>();
	/**
	 * Never changed in this class, so the payment list is always built editable.
	 */
	private boolean isEditable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_collectionpayment2);

		// open database
		dataHelper = new DatabaseHelper(this);
		// The database must be open before setupToolbar runs, because setupInvoiceList queries it
		// straight away.
		database = dataHelper.openDatabase(this);
		// setupToolbar also looks up the amount views, so it has to run before the setText calls
		// below.
		helper = new AmountFormatter(this);

		// configure toolbar
		setupToolbar();

		// get invoice total & credit note total
		invoiceTotal = dataHelper.getCollectedAmountSummary(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit());
		// Uses the same getWarehouseId() and getDistanceLimit() pair as the invoice total.
		creditNoteTotal = dataHelper.getCreditNoteAmount(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit());
		// Placeholder until onResume replaces it with the stored payment total moments later.
		collectionTotal = "0.00";

		// set text views
        invoiceAmountView.setText(MultiCurrencyHelper.INSTANCE.buildInlineCurrencyText(invoiceTotal, SalesOrderState.getInstance().getDistanceLimit(), this));
        creditNoteAmountView.setText(MultiCurrencyHelper.INSTANCE.buildInlineCurrencyText(creditNoteTotal, SalesOrderState.getInstance().getDistanceLimit(), this));
        collectionView.setText(MultiCurrencyHelper.INSTANCE.buildInlineCurrencyText(collectionTotal, SalesOrderState.getInstance().getDistanceLimit(), this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The home and add-payment items from this menu are handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.options_collection_payment, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			// The up arrow enabled in setupToolbar acts like the back button.
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.actionbar_add_payment:
				showPaymentTypeDialog();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds a single-choice dialog of payment types; the option order must match the indexes in
	 * PaymentTypeClickListener2: 0 cash, 1 cheque, 2 bank transfer.
	 */
	private void showPaymentTypeDialog() {
		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String[] options = {
					getResources().getString(R.string.cash),
					getResources().getString(R.string.cheque),
					getResources().getString(R.string.bankTfr)};

			builder.setCancelable(true);
			builder.setTitle(R.string.payment_via);
			// With no item preselected (-1), a tap on an option immediately starts that option's
			// screen.
			builder.setSingleChoiceItems(options, -1, new PaymentTypeClickListener2(this));
			builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));

			AlertDialog collPayAdd_dialog = builder.create();
			collPayAdd_dialog.setCanceledOnTouchOutside(true);
			collPayAdd_dialog.show();
		} catch (Exception ex) {
			Log.d("Payment Type Click: ", String.valueOf(ex.getMessage()));
		}
	}

	/**
	 * Besides the toolbar, this binds every view field, builds both lists and wires the next and
	 * previous buttons.
	 */
	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.collection_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.collection);
		invoiceAmountView = (TextView) findViewById(R.id.text_invoice_amount);
		creditNoteAmountView = (TextView) findViewById(R.id.text_credit_note_amount);
		collectionView = (TextView) findViewById(R.id.text_collection);
		paymentAmountView = (TextView) findViewById(R.id.text_payment_amount);
		nextButton = (Button) findViewById(R.id.button_next);
		previousButton = (Button) findViewById(R.id.button_previous);

		// setup invoice & credit note recyclerview
		setupInvoiceList();

		// setup collection recyclerview
		setupPaymentList();

		// The next button's action lives in PaymentConfirmClickListener.
		nextButton.setOnClickListener(new PaymentConfirmClickListener(this));
		previousButton.setOnClickListener(new BackClickListener2(this));
	}

	/**
	 * The adapter gets the list reference first, and the list is then filled and the adapter
	 * notified, so the first layout already shows the rows.
	 */
	private void setupInvoiceList() {

		invoiceRecycler = (RecyclerView) findViewById(R.id.recyclerview_invoice_and_credit_note);
		invoiceRecycler.setLayoutManager(new LinearLayoutManager(this));

		invoiceCreditNoteAdapter = new InvoiceCreditNoteAdapter(this, invoices);
		invoiceRecycler.setAdapter(invoiceCreditNoteAdapter);

		invoices.clear();
		invoices.addAll(loadInvoiceList());
		invoiceCreditNoteAdapter.notifyDataSetChanged();

	}

	/**
	 * The payment list stays empty here; onResume fills it through refreshPayments.
	 */
	private void setupPaymentList() {

		collectionRecycler = (RecyclerView) findViewById(R.id.recyclerview_collection);
		collectionRecycler.setLayoutManager(new LinearLayoutManager(this));

		paymentRecyclerAdapter = new PaymentListAdapter(this, payments, this, isEditable);
		collectionRecycler.setAdapter(paymentRecyclerAdapter);

	}

	/**
	 * Runs two queries: invoices whose _id appears in collinvbasket, then credit notes whose _id
	 * appears in collcnbasket. Both map to InvoiceSummary with number and grandtotal, invoices
	 * first, so the result does not record which kind a row is. Empty baskets give an empty list.
	 */
	private List<InvoiceSummary> loadInvoiceList() {

		List<InvoiceSummary> invoiceList = new ArrayList<>();
		InvoiceSummary invoiceData;

		// run query
		String query1 = "SELECT invoiceno, grandtotal FROM winvoice WHERE _id IN (SELECT invid FROM collinvbasket)";
		Cursor cursor1 = database.rawQuery(query1, null);
		while(cursor1.moveToNext()) {

			// get data from columns
			int i = cursor1.getColumnIndex("invoiceno");
			String num = cursor1.getString(i);

			i = cursor1.getColumnIndex("grandtotal");
			String amount = cursor1.getString(i);

			// create new InvoiceSummary object with data from columns
			invoiceData = new InvoiceSummary();
			invoiceData.number = num;
			invoiceData.amount = amount;

			// add item to list
			invoiceList.add(invoiceData);
		}
		// Each cursor is closed before the next query runs.
		if (!cursor1.isClosed()) {
			cursor1.close();
		}

		// run query
		String query2 = "SELECT creditnoteno, grandtotal FROM creditnote WHERE _id IN (SELECT creditnoteid FROM collcnbasket)";
		Cursor cursor2 = database.rawQuery(query2, null);
		while (cursor2.moveToNext()) {

			// get data from columns
			int i = cursor2.getColumnIndex("creditnoteno");
			String num = cursor2.getString(i);

			i = cursor2.getColumnIndex("grandtotal");
			String amount = cursor2.getString(i);

			// create new InvoiceSummary object with data from columns
			invoiceData = new InvoiceSummary();
			invoiceData.number = num;
			invoiceData.amount = amount;

			// add item to list
			invoiceList.add(invoiceData);
		}
		if (!cursor2.isClosed()) {
			cursor2.close();
		}

		return invoiceList;
	}

	/**
	 * Loads basket payments with iscreditnote = 0 whose visitid equals getWarehouseId() and whose
	 * custid equals getDistanceLimit(), newest first by _id. The LEFT JOIN on bank keeps rows with
	 * no matching bank_id, whose bankname is then null.
	 */
	private List<CollectionPaymentItem> loadPayments() {

		List<CollectionPaymentItem> paymentList = new ArrayList<>();
		CollectionPaymentItem item;

		// run query
		String query = "SELECT " +
				"PB._id AS id, " +
				"PB.amount AS amount, " +
				"PB.iscash AS iscash, " +
				"PB.isbank AS isbank, " +
				"B.lname AS bankname, " +
				"PB.chequedate AS chequedate, " +
				"PB.chequeno AS chequeno, " +
				"PB.company_account_no AS companyaccountno, " +
				"PB.company_bank AS companybankid, " +
				"PB.effective_date AS effectivedate " +
				"FROM collpaybasket PB " +
				"LEFT JOIN bank B ON B.bankid = PB.bank_id " +
				"WHERE PB.iscreditnote = 0 " +
				"AND PB.visitid = " + SalesOrderState.getInstance().getWarehouseId() + " " +
				"AND PB.custid = " + SalesOrderState.getInstance().getDistanceLimit() + " " +
				"ORDER BY PB._id DESC";

		// The company bank name is looked up per row with a second query further down.
		Cursor cursor1 = database.rawQuery(query, null);

		while(cursor1.moveToNext()) {

			// get data from columns
			int i = cursor1.getColumnIndex("id");
			Long id = cursor1.getLong(i);

			i = cursor1.getColumnIndex("amount");
			String amount = cursor1.getString(i);

			i = cursor1.getColumnIndex("iscash");
			String isCash = cursor1.getString(i);

			i = cursor1.getColumnIndex("isbank");
			String isBank = cursor1.getString(i);

			i = cursor1.getColumnIndex("bankname");
			String bankName = cursor1.getString(i);

			i = cursor1.getColumnIndex("chequedate");
			String chequeDate = cursor1.getString(i);

			i = cursor1.getColumnIndex("chequeno");
			String chequeNo = cursor1.getString(i);

			i = cursor1.getColumnIndex("companyaccountno");
			String companyAccountNo = cursor1.getString(i);

			i = cursor1.getColumnIndex("companybankid");
			String companyBankId = cursor1.getString(i);

			i = cursor1.getColumnIndex("effectivedate");
			String effectiveDate = cursor1.getString(i);

			// get bank
			DatabaseHelper helper = new DatabaseHelper(this);
			// These locals shadow the helper and database fields for the rest of the loop body.
			SQLiteDatabase database = helper.openDatabase(this);

			// Stays empty when no bank row matches companyBankId; if several rows match, the last
			// one wins.
			String companyBank = "";

			// run query
			String query2 = "SELECT lname FROM bank WHERE bankid = " + companyBankId;
			Cursor cursor2 = database.rawQuery(query2, null);
			while(cursor2.moveToNext()) {

				// get data from columns
				int j = cursor2.getColumnIndex("lname");
				companyBank = cursor2.getString(j);

			}
			if (!cursor2.isClosed()) {
				cursor2.close();
			}

			// create new CollectionPaymentItem object with data from columns
			item = new CollectionPaymentItem();
			item.id = id;
			item.amount = amount;
			int paymentType = 0;

			// isbank "1" takes priority over iscash; any row with neither flag set to "1" is
			// treated as a cheque. For example, iscash "1" and isbank "0" gives a cash item with
			// paymentType 1 and null bankName, reference and date.
			if (isBank.equals("1")) {
				// Bank transfers show the company bank, the company account number and the
				// effective date.
				item.type = getString(R.string.bankTfr);
				item.bankName = companyBank;
				item.reference = companyAccountNo;
				item.date = effectiveDate;
				paymentType = 2;
			} else if (isCash.equals("1")) {
				item.type = getString(R.string.cash);
				paymentType = 1;
			} else {
				// Cheques show the customer bank from the join, the cheque number and the cheque
				// date.
				item.type = getString(R.string.cheque);
				item.bankName = bankName;
				item.reference = chequeNo;
				item.date = chequeDate;
				paymentType = 3;
			}
			item.paymentType = paymentType;

			// add payment to list
			paymentList.add(item);
		}
		if (!cursor1.isClosed()) {
			cursor1.close();
		}

		return paymentList;

	}

	/**
	 * Reads the stored non-credit payment total and shows it with currency formatting.
	 */
	private void refreshCollectionTotal() {

		collectionTotal = dataHelper.getNonCreditPaymentText(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit());
		collectionView.setText(MultiCurrencyHelper.INSTANCE.buildInlineCurrencyText(collectionTotal, SalesOrderState.getInstance().getDistanceLimit(), this));
	}

	/**
	 * Refills the shared list in place so the existing adapter can simply be notified.
	 */
	private void refreshPayments() {

		payments.clear();
		payments.addAll(loadPayments());
		paymentRecyclerAdapter.notifyDataSetChanged();
	}


	@Override
	protected void onResume() {
		super.onResume();

		// finish() does not return from onResume, so the refresh below still runs on this pass.
		if (UserSession.getInstance().getSalesmanId() == 0) {
			finish();
		}

		if (SalesOrderState.getInstance().getDistanceLimit() == 0) {
			finish();
		}

		// Refreshing on every resume shows payments just entered on the cash, cheque or bank
		// screens.
		refreshPayments();
		refreshCollectionTotal();

	}

	/**
	 * Deletes the basket row by its id as a string, then reloads the whole list and the total
	 * instead of removing a single adapter item.
	 */
	@Override
	public void onRemove(Long id) {

		// delete payment from database
		String strID = String.valueOf(id);
		dataHelper.deleteCollectionBasketItem(strID);

		// refresh payments
		refreshPayments();

		// update collection total in Activity
		refreshCollectionTotal();
	}
}
