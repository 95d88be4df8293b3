package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lib.printer.sdk.comm.BluetoothPrinterConnection;
import lib.printer.sdk.comm.PrinterConnection;
import lib.printer.sdk.comm.PrinterConnectionException;
import lib.printer.sdk.device.PrinterJob;
import lib.printer.sdk.device.PrinterFactory;
import lib.printer.sdk.device.PrinterException;

import com.dravedex.sfa1.print.ReturnReceiptPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Collection report for the date picked in the spinner. It shows four lists (payment, no payment,
 * summary, returned invoices) with counts and subtotals, and prints over Bluetooth.
 */
public class ActivityInfoCollectionSummReport extends AppCompatActivity {
	private PreSalesSummaryAdapter summaryAdapter;
	private ReturnsSummaryAdapter returnsAdapter;
	private AmountFormatter amountFormatter;
	private CollectionsSummaryNumericAdapter paymentAdapter;
	private CollectionsSummaryAdapter noPaymentAdapter;

	private DatabaseHelper dbHelper;
	
	private void attachTouchListener(ListView noPaymentListView){
		View.OnTouchListener noPaymentTouchListener = new ListTouchListener(ActivityInfoCollectionSummReport.this);
		noPaymentListView.setOnTouchListener(noPaymentTouchListener);
	}
		
	/**
	 * MODE_PRIVATE replaces any earlier contents of the file, so each print writes a fresh report.
	 */
	private void writeReportFile(String fileName, String dte) throws IOException{

		FileOutputStream fos=openFileOutput(fileName, Context.MODE_PRIVATE);
		try {

		ReturnReceiptPrinter rrBilReporter = new ReturnReceiptPrinter(this);
				
		String companyName=this.getString(R.string.company_name);		
		byte[] data;
		
		// Only an exact match of the company_name string selects the alternative report layout.
		if(companyName.equals("Laos")){
			
			data = rrBilReporter.buildReport(dte);
		}else{
			data = rrBilReporter.buildCollectionReport(dte);
		}
		
		fos.write(data);
		

	    fos.flush();
		} finally {
			fos.close();
		}
	}	
	
	/**
	 * Each failure throws with a user-facing message, which printReport shows as a Toast.
	 */
	private String getPrinterAddress() throws Exception {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null)
			throw new Exception("Bluetooth is not supported on this device!");

		if (!bluetoothAdapter.isEnabled())
		
		throw new Exception("Please enable Bluetooth on your device!");

		String deviceName;

		//The stored printer setting holds the device after a '|' separator
		deviceName = dbHelper.getBtPrinter().split("[|]")[1].toString().trim();

		if (deviceName.equals(""))
			throw new Exception("Please Set Default Printer!");

		return deviceName;
	}

	/**
	 * This creates the adapters that updateReportList later reuses, so it must run before any date
	 * change.
	 */
	public void loadReportLists(String selectedDte){
		paymentAdapter = new CollectionsSummaryNumericAdapter(ActivityInfoCollectionSummReport.this, dbHelper.getReportCollectionPayment(selectedDte));
		noPaymentAdapter = new CollectionsSummaryAdapter(ActivityInfoCollectionSummReport.this, dbHelper.getUnpaidInvoicesByDate(selectedDte));
		summaryAdapter = new PreSalesSummaryAdapter(ActivityInfoCollectionSummReport.this, dbHelper.getReportCollectionSummary(selectedDte));			
		returnsAdapter = new ReturnsSummaryAdapter(ActivityInfoCollectionSummReport.this, dbHelper.getReturnInvoiceReport(selectedDte));

		ListView listViewPayment = (ListView)findViewById(R.id.lvCollPayment);
		ListView listViewNoPayment = (ListView)findViewById(R.id.lvCollNoPayment);
		ListView listViewSummary = (ListView)findViewById(R.id.lvCollSummary);
		ListView listViewReturns = (ListView)findViewById(R.id.lvCollRetInv);
		attachTouchListener(listViewPayment);
		attachTouchListener(listViewSummary);
		listViewPayment.setAdapter(paymentAdapter);
		listViewNoPayment.setAdapter(noPaymentAdapter);
		listViewSummary.setAdapter(summaryAdapter);	
		listViewReturns.setAdapter(returnsAdapter);
	}
	
	public void btnExit_click(View v) {
		//finish activity
		this.finish();									
	}

	public void btnPrint_click(View v) {
		new AlertDialog.Builder(this)
			.setTitle(R.string.print)
			.setMessage(R.string.print)
			.setCancelable(false)
			.setPositiveButton(R.string.customer_copy, new SummReportClickListener(this))
			.setNeutralButton(R.string.exit, null)
			.show();
	}

	/**
	 * subtotal is reused across sections, so creditTotal has to be taken right after the
	 * no-payment query, before the summary query overwrites subtotal.
	 */
	public void setReportSummary(String selectedDte){

		Log.d("setReportSummary", selectedDte);

			Cursor cursor;

            Double subtotal=0.0;

            String documentCount;
		
		//Payment
        Log.d("getReportCollectionPaymentCount", selectedDte);
        cursor=dbHelper.getCollectionPaymentTotal(selectedDte);
		if (cursor.moveToFirst()) {
			subtotal = cursor.getDouble(cursor.getColumnIndex("total"));
		}else{
			subtotal=0.0;
		}
		
		//close cursor
		if (!cursor.isClosed()) {cursor.close();}
		cursor=null;
		
		cursor=dbHelper.getReportCollectionPayment(selectedDte);
		if (cursor.moveToFirst()) {
			// The payment count is the row count of the list query, not a "count" column.
			documentCount = String.valueOf(cursor.getCount());
		}else{
			documentCount="0";
		}
		
		//close cursor
		if (!cursor.isClosed()) {cursor.close();}
		cursor=null;
		((TextView) this.findViewById(R.id.txtCPDocNo)).setText(documentCount);
		((TextView) this.findViewById(R.id.txtCPSubtotal)).setText(amountFormatter.formatDecimalString(String.valueOf(subtotal)));
		
		//No Payment
        Log.d("getReportCollectionNoPaymentCount", selectedDte);
        cursor=dbHelper.getUnpaidInvoiceSummaryByDate(selectedDte);
		if (cursor.moveToFirst()) {
			documentCount = cursor.getString(cursor.getColumnIndex("count"));
			subtotal = cursor.getDouble(cursor.getColumnIndex("total"));
		}else{
			documentCount = "0";
			subtotal = 0.0;
		}
		
		//close cursor
		if (!cursor.isClosed()) {cursor.close();}
		cursor=null;
		((TextView) this.findViewById(R.id.txtCNPDocNo)).setText(documentCount);
		((TextView) this.findViewById(R.id.txtCNPSubtotal)).setText(amountFormatter.formatDecimalString(String.valueOf(subtotal)));	
		//No payment total is shown as the credit total
		Double creditTotal = subtotal;
		
		//Summary
        Log.d("getReportCollectionPaymentSumCount", selectedDte);
        cursor=dbHelper.getCollectionTotals(selectedDte);
		if (cursor.moveToFirst()) {
			documentCount = cursor.getString(cursor.getColumnIndex("count"));
			subtotal = cursor.getDouble(cursor.getColumnIndex("total"));
		}else{
			documentCount = "0";
			subtotal = 0.0;
		}
		
		//close cursor
		if (!cursor.isClosed()) {cursor.close();}
		cursor=null;
		((TextView) this.findViewById(R.id.txtCSummDocNo)).setText(documentCount);
		((TextView) this.findViewById(R.id.txtCSummSubtotal)).setText(amountFormatter.formatDecimalString(String.valueOf(subtotal)));
		
		//Returns

        Log.d("getReportCollectionRetInvCount", selectedDte);
        cursor=dbHelper.getReturnInvoiceCount(selectedDte);
		if (cursor.moveToFirst()) {
			documentCount = cursor.getString(cursor.getColumnIndex("count"));
			subtotal = cursor.getDouble(cursor.getColumnIndex("total"));
		}else{
			documentCount = "0";
			subtotal = 0.0;
		}
		
		//close cursor
		if (!cursor.isClosed()) {cursor.close();}
		cursor=null;
		((TextView) this.findViewById(R.id.txtRetInvDocNo)).setText(documentCount);
		((TextView) this.findViewById(R.id.txtRetInvSubtotal)).setText(amountFormatter.formatDecimalString(String.valueOf(subtotal)));

		Double cashTotal;
		Double cashTotal2;

        Log.d("getReportCollectionPaymentSumCash", selectedDte);
        cursor = dbHelper.getCashCollectionSummary(selectedDte);
		if (cursor.moveToFirst()) {
			cashTotal = cursor.getDouble(cursor.getColumnIndex("total"));
		} else {
			cashTotal = 0.0;
		}
		
		//close cursor
		if (!cursor.isClosed()) {cursor.close();}
		cursor=null;
		Double chequeTotal;

        Log.d("getReportCollectionPaymentSumCheque", selectedDte);
        cursor=dbHelper.getNonCashCollectionSummary(selectedDte);
		if (cursor.moveToFirst()) {
			chequeTotal = cursor.getDouble(cursor.getColumnIndex("total"));
		}else{
			chequeTotal = 0.0;
		}
		
		//close cursor
		if (!cursor.isClosed()) {cursor.close();}
		cursor=null;

		cashTotal2=cashTotal-subtotal;

		((TextView) this.findViewById(R.id.txtCashTotal)).setText(amountFormatter.formatDecimalString(String.valueOf(cashTotal)));
		((TextView) this.findViewById(R.id.txtChequeTotal)).setText(amountFormatter.formatDecimalString(String.valueOf(chequeTotal)));
		((TextView) this.findViewById(R.id.txtCreditTotal)).setText(amountFormatter.formatDecimalString(String.valueOf(creditTotal)));
	}
	
	public void updateReportList(String selectedDte){

        Log.d("updateReportList", selectedDte);

		paymentAdapter.changeCursor(dbHelper.getReportCollectionPayment(selectedDte));
		paymentAdapter.notifyDataSetChanged();
		noPaymentAdapter.changeCursor(dbHelper.getUnpaidInvoicesByDate(selectedDte));
		noPaymentAdapter.notifyDataSetChanged();

		summaryAdapter.changeCursor(dbHelper.getReportCollectionSummary(selectedDte));
		summaryAdapter.notifyDataSetChanged();

		returnsAdapter.changeCursor(dbHelper.getReturnInvoiceReport(selectedDte));
		returnsAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_infocollectionsummreport);
		Toolbar toolbar = (Toolbar) findViewById(R.id.collectionsummreport_toolbar);
		setSupportActionBar(toolbar);

		// The toolbar was just set, but the action bar is still checked for null before use.
		if (getSupportActionBar() != null){getSupportActionBar().setDisplayHomeAsUpEnabled(true);}
		setTitle(R.string.collection_report);

		dbHelper = new DatabaseHelper(this);
		amountFormatter = new AmountFormatter(this);
		// Dates must be loaded first, because the selected item read below comes from this
		// spinner. With no dates, the err_no_data text is used as the date.
		loadReportDates();

		String selectedDte = ((Spinner) this.findViewById(R.id.spReportDate)).getSelectedItem().toString();
		loadReportLists(selectedDte);		
		setReportSummary(selectedDte);
	}
	
	public void printReport(){
		//Get Selected report date
		String selectedDte = ((Spinner) this.findViewById(R.id.spReportDate)).getSelectedItem().toString();

		PrinterConnection connection = null;

		try {
			String deviceName = getPrinterAddress();
			// Device strings shorter than 2 characters are rejected before a connection is
			// attempted.
			if(deviceName.length()< 2){
				throw new Exception("Please Setup Default Bluetooth Printer.");
			}

			connection = new BluetoothPrinterConnection(deviceName);

			connection.open();
			PrinterJob job = PrinterFactory.getInstance(connection);
			String reportName="collectionrpt.prn";
			File file = getFileStreamPath(reportName);
			// getFileStreamPath points to the same private file that openFileOutput writes, so the
			// job reads exactly this report.
			writeReportFile(reportName, selectedDte);
			job.getTools().sendFile(file.getAbsolutePath());
			connection.close();
		} catch (PrinterConnectionException | PrinterException e) {
			Toast.makeText(ActivityInfoCollectionSummReport.this,
					String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(ActivityInfoCollectionSummReport.this,
					String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(ActivityInfoCollectionSummReport.this,
					String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
	
	public void loadReportDates(){
		Spinner spinnerReportDate = (Spinner)this.findViewById(R.id.spReportDate);
		Cursor c = dbHelper.getReportDates();
		ArrayList<String> list = new ArrayList<>();
		if (c.moveToFirst()) {
			while ( !c.isAfterLast() ) {
				list.add( c.getString( c.getColumnIndex("reportdte")) );	  	
				c.moveToNext();
			}
		}else{
			// The placeholder keeps the spinner non-empty, so getSelectedItem in onCreate is never
			// null.
			list.add(getString(R.string.err_no_data));
		}
		
		if (!c.isClosed()) {c.close();}

		String []selectedList = new String[list.size()];
		selectedList = list.toArray(selectedList);
		ArrayAdapter<String> adapterList = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, selectedList);
		spinnerReportDate.setAdapter(adapterList);
		spinnerReportDate.setOnItemSelectedListener(new InfoCollectionSummSpinnerListener(ActivityInfoCollectionSummReport.this));
	}
}
