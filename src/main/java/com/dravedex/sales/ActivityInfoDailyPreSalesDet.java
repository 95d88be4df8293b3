/*
 * Shows one invoice's line items and totals from the local database and prints it on a Bluetooth
 * printer. onCreate takes the invoice id from the "iid" extra and passes it to loadInvoice.
 * loadInvoice maps the id to a document number, binds the item list, writes the number into the
 * invoice-number view and fills customer and total fields from the first header row. printInvoice
 * reads that view back, resolves the printer address, writes the receipt to a private file over an
 * open connection and sends it. The print dialog hands company and customer copy buttons to
 * listeners built from this activity.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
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

/*
 * ACTIVITY DAILY PRE SALES DETAILS
 * 
 */
public class ActivityInfoDailyPreSalesDet extends Activity {
	// Initialize DB Helper Class
	private DatabaseHelper database;
	private AmountFormatter printerHelper;
	/**
	 * Assigned by loadInvoice and kept as the list view's adapter.
	 */
	DailyInvoiceDetAdapter productAdapter;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infodailyvansalesdet);
		database = new DatabaseHelper(this);
		printerHelper = new AmountFormatter(this);
		
		try {
			// Any failure while reading extras or loading is only logged, and the views keep their
			// layout defaults.
			Bundle extras = getIntent().getExtras();
			
			if (extras != null) {
				String id = extras.getString("iid");
				loadInvoice(id);
			}
		} catch (Exception ex) {
			Log.d("ActivityInfoDailyPreSalesDet", String.valueOf(ex.getMessage()));
		}
	}
	
	/**
	 * Checks that Bluetooth is present and enabled, then returns the trimmed second '|'-separated
	 * field of the stored printer setting. Example: "Name|ADDR" yields "ADDR". Each failure is
	 * thrown with a message that printInvoice shows as a toast.
	 */
	private String getDefaultPrinter() throws Exception {
		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// Check if Bluetooth is ON
		if (mAdapter == null) {
			throw new Exception("Bluetooth is not supported on this device!");
			
		} else if (!mAdapter.isEnabled()) {
			throw new Exception("Please enable Bluetooth on your device!");
			
		}
		
		// Get Default Printer
		String[] dp = database.getBtPrinter().split("[|]");
		// [|] matches a literal pipe; an unescaped | in split's regex would be alternation.
		String btdpadress = dp[1].toString().trim();		
		
		if (btdpadress.equals("")) {
			throw new Exception("Please Set Default Printer!");
		}
		
		return btdpadress;
	}
	
	/**
	 * Writes the receipt bytes for docNo and copy to an app-private file, replacing earlier
	 * contents. The finally block closes the stream on success and on failure.
	 */
	private void writePrintFile(String fileName, String docNo, String copy) throws IOException {
		// Background BT Printing
		FileOutputStream fos = this.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			ReturnReceiptPrinter mrp = new ReturnReceiptPrinter(this);
			// When company_name matches the literal, buildPrintData2 is used; otherwise
			// buildPresalesReceipt is used.
			if (getString(R.string.company_name).equals("Laos")) {
				fos.write(mrp.buildPrintData2(docNo, copy));
			} else {
				fos.write(mrp.buildPresalesReceipt(docNo, copy));
			}
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * The document number comes from the on-screen invoice-number view, so printing before
	 * loadInvoice has set it prints whatever text that view holds.
	 */
	public void printInvoice(String copy) {
		// Get Invoice Number
		String docno = ((TextView)findViewById(R.id.txtInvoiceNo)).getText().toString();
		
		try {
			// Get Default Printer
			String printerAdd = getDefaultPrinter();
			// The address is already non-blank, so this branch only catches a single-character
			// value.
			if (printerAdd.length() < 2) {
				throw new Exception("Please Setup Default Bluetooth Printer.");
			} else {
				PrinterConnection connection = new BluetoothPrinterConnection(printerAdd);
				// The connection is opened first and always closed in the finally block, even if
				// writing the file or sending it throws.
				connection.open();
				try {
				
				PrinterJob job = PrinterFactory.getInstance(connection);
				
				File file = this.getFileStreamPath("presales2.prn");
				// The file must be fully written before sendFile reads it through the same path
				// returned by getFileStreamPath.
				writePrintFile("presales2.prn", docno, copy);
				job.getTools().sendFile(file.getAbsolutePath());
				} finally {
					connection.close();
				}
			}
		} catch (PrinterConnectionException e) {
			// All four catch blocks do the same thing: they show the exception message as a short
			// toast.
			String errMsg = e.getMessage();
			Toast.makeText(this, errMsg.toString(), Toast.LENGTH_SHORT).show();
		} catch (PrinterException e) {
			String errMsg = e.getMessage();
			Toast.makeText(this, errMsg.toString(), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			String errMsg = e.getMessage();
			Toast.makeText(this, errMsg.toString(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			String errMsg = e.getMessage();
			Toast.makeText(this, errMsg.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Binds the item list before reading the header, so line items appear even when the header
	 * query returns no row. Only the first header row is used.
	 */
	public void loadInvoice(String iid) {
		String docNo = database.getInvoiceNoById(iid);
		
		// Load Invoice Items to List
		ListView listView = (ListView)findViewById(R.id.lvInvoiceProducts);
		// The adapter keeps the details result from getInvoiceDetails2, so that data is read
		// through the adapter rather than closed here.
		productAdapter = new DailyInvoiceDetAdapter(this, database.getInvoiceDetails2(docNo));
		listView.setAdapter(productAdapter);
		
		// Load Total & Remarks
		Log.d("InvoiceNo", docNo);
		((TextView)findViewById(R.id.txtInvoiceNo)).setText(docNo);
		
		// The invoice number is set above, outside this header check, so printing still has a
		// document number when no header row exists.
		Cursor record = database.getInvoiceHeader2(docNo);
		if (record.moveToFirst()) {
			String custname = record.getString(record.getColumnIndex("custname"));
			String custtax = record.getString(record.getColumnIndex("custtax"));
			String custcode = record.getString(record.getColumnIndex("custcode"));
			String remarks = record.getString(record.getColumnIndex("remarks"));
			String subtotal = record.getString(record.getColumnIndex("subtotal"));
			String discount = record.getString(record.getColumnIndex("custdiscount"));
			String tax = record.getString(record.getColumnIndex("tax"));
			String total = record.getString(record.getColumnIndex("grandtotal"));
			String invoicedate = record.getString(record.getColumnIndex("invoicedte"));
			
			// Example: custcode "C001" and custname "Store A" give "(C001) Store A".
			String customer = "("+custcode+") "+custname;
			Log.d("CustomerName", customer);
			
			((TextView)findViewById(R.id.txtCustomerName)).setText(customer);
			((TextView)findViewById(R.id.txtTaxNo)).setText(custtax);
			((TextView)findViewById(R.id.txtInvoiceDate)).setText(invoicedate);			
			((TextView)findViewById(R.id.txtSubtotal)).setText(subtotal);
			((TextView)findViewById(R.id.txtCustDiscount)).setText(discount);
			((TextView)findViewById(R.id.txtTax)).setText(tax);
			((TextView)findViewById(R.id.txtGrandtotal)).setText(total);
			((TextView)findViewById(R.id.txtRemarks)).setText(remarks);			
		}
		
		// The header cursor is closed on both the found and the empty path.
		if (!record.isClosed())
			record.close();
	}
	
	// ON CLICK: EXIT BUTTON
	public void btnExit_click(View v) {
		finish();
	}
	
	// ON CLICK: PRINT BUTTON
	public void btnPrint_click(View v) {
		// The dialog cannot be cancelled by back or an outside tap, and the exit button only
		// dismisses it.
		new AlertDialog.Builder(this)
			.setTitle(R.string.print)
			.setMessage(R.string.print)
			.setCancelable(false)
			.setPositiveButton(R.string.company_copy, new PreSalesCopyClickListener(this))
			.setNegativeButton(R.string.customer_copy, new PreSalesCustomerCopyListener(this))
			.setNeutralButton(R.string.exit, null)
			.show();		
	}
	
	// Go Back to Main if No Usersession
	@Override
	public void onResume() {
		super.onResume();
		// A session user id of 0 closes this screen each time it resumes.
		if (UserSession.getInstance().getUserId() == 0)
			finish();
	}
}
