/*
 * Shows one collection's header from the local database and prints it on a Bluetooth printer.
 * onCreate takes the collection key from the "cno" extra and passes it to loadCollection, which
 * maps it to a document number, fills the header views from the first cursor row and closes the
 * cursor. printCollection reads the document number back from the collection-number view, so it
 * depends on loadCollection having filled that view first. It then resolves the printer address,
 * opens the connection, writes the receipt to a private file and sends that file.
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
 * ACTIVITY DAILY COLLECTION DETAILS
 * 
 */
public class ActivityInfoDailyCollectionsDet extends Activity {
	// Initialize DB Helper Class
	private DatabaseHelper database;
	private AmountFormatter printerHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infodailycollectionsdet);
		// The helper must exist before loadCollection runs below, because loadCollection queries
		// it.
		database = new DatabaseHelper(this);
		printerHelper = new AmountFormatter(this);
		
		// Any failure while reading extras or loading is only logged under the class name, and the
		// views keep their layout defaults.
		try {
			Bundle extras = getIntent().getExtras();
			
			if (extras != null) {
				String collId = extras.getString("cno");
				// When "cno" is absent, getString returns null and that null is passed on as the
				// key.
				loadCollection(collId);
			}
		} catch (Exception ex) {
			Log.d("ActivityInfoDailyCollectionsDet", String.valueOf(ex.getMessage()));
		}
	}
	
	/**
	 * Checks that Bluetooth is present and switched on, then returns the trimmed second
	 * '|'-separated field of the stored printer setting. Each failure is a plain Exception whose
	 * message printCollection shows in a toast. Example: a stored "Name|ADDR " yields "ADDR".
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
		// The split pattern is the character class [|] because a bare | in a regex is alternation,
		// not a literal pipe. Index 1 is the field after the first pipe.
		String btdpadress = dp[1].toString().trim();
		
		// A blank field after trimming means no default printer has been chosen.
		if (btdpadress.equals("")) {
			throw new Exception("Please Set Default Printer!");
		}
		
		return btdpadress;
	}
	
	/**
	 * Builds the receipt bytes for docNo and copy and writes them to an app-private file.
	 * MODE_PRIVATE without append replaces any earlier contents. The finally block closes the
	 * stream even if building or writing throws, and the IOException reaches printCollection.
	 */
	private void writePrintFile(String fileName, String docNo, String copy)
			throws IOException {
		// Background BT Printing
		FileOutputStream fos = this.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			ReturnReceiptPrinter mrp = new ReturnReceiptPrinter(this);
			// The receipt builder is chosen by comparing the company_name string resource with the
			// literal shown. Any other value uses buildReceipt.
			if (getString(R.string.company_name).equals("Laos")) {
				fos.write(mrp.buildPrintData(docNo, copy));
			} else {
				fos.write(mrp.buildReceipt(docNo, copy));
			}
			fos.flush();
		} finally {
			fos.close();
		}
	}
	
	/**
	 * The copy label is passed through unchanged to the receipt builder, so company and customer
	 * copies differ only in that argument.
	 */
	public void printCollection(String copy) {
		// Get Document Number
		String collno = ((TextView)findViewById(R.id.txtCollectionNo)).getText().toString();

		try {
			// Get Default Printer
			String printerAdd = getDefaultPrinter();
			// The address is already non-blank here, so this only rejects a one-character value
			// such as "X".
			if (printerAdd.length() < 2) {
				throw new Exception("Please Setup Default Bluetooth Printer.");
			} else {
				PrinterConnection connection = new BluetoothPrinterConnection(printerAdd);
				// The connection is opened before the file is written, and the finally block below
				// closes it whether writing or sending succeeds or throws.
				connection.open();
				try {
				
				PrinterJob job = PrinterFactory.getInstance(connection);
				
				// getFileStreamPath points at the same app-private file that openFileOutput
				// writes. Writing must finish before sendFile, or the printer would get stale or
				// missing data.
				File file = this.getFileStreamPath("collection2.prn");
				writePrintFile("collection2.prn", collno, copy);
				job.getTools().sendFile(file.getAbsolutePath());
				} finally {
					connection.close();
				}
				
			}
		} catch (PrinterConnectionException e) {
			// Every failure type ends the same way, as a short toast of the exception message. The
			// separate catch blocks do not change the outcome.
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
	 * Converts the passed key to a document number, then reads only the first header row for it.
	 * With no row, the views keep their previous text, but the cursor is still closed.
	 */
	public void loadCollection(String collno) {
		String docNo = database.getCollectionNo(collno);
		Cursor record = database.getCollectionHeader(docNo);		
		
		if (record.moveToFirst()) {
			String custname = record.getString(record.getColumnIndex("custname"));
			String custcode = record.getString(record.getColumnIndex("refno"));
			String custax = record.getString(record.getColumnIndex("custtax"));
			String collectiondate = record.getString(record.getColumnIndex("collectiondate"));
			String amount = record.getString(record.getColumnIndex("amount"));
			
			// Example: refno "C001" and custname "Store A" give "(C001) Store A".
			String customer = "(" + custcode + ") " + custname;
			
			// Set View
			((TextView)findViewById(R.id.txtCustomerName)).setText(customer);
			((TextView)findViewById(R.id.txtTaxNo)).setText(custax);
			((TextView)findViewById(R.id.txtCollectionNo)).setText(docNo);
			((TextView)findViewById(R.id.txtCollectionDate)).setText(collectiondate);
			((TextView)findViewById(R.id.txtAmount)).setText(amount);
		}
		
		// Closing here releases the cursor on both the found and the empty path.
		if (!record.isClosed()) {
			record.close();
		}
	}
	
	// ON CLICK: EXIT BUTTON
	public void btnExit_click(View v) {
		finish();
	}	
	
	// ON CLICK: PRINT COLLECTION
	public void btnPrint_click(View v) {
		// The dialog cannot be dismissed by back or an outside tap. The neutral button has no
		// listener, so it only closes the dialog.
		new AlertDialog.Builder(this)
			.setTitle(R.string.print)
			.setMessage(R.string.print)
			.setCancelable(false)
			.setPositiveButton(R.string.company_copy, new CollectionsCompanyCopyListener(this))
			.setNegativeButton(R.string.customer_copy, new CollectionsCustomerCopyListener(this))
			.setNeutralButton(R.string.exit, null)
			.show();
	}
	
	@Override
	public void onResume() {
		// A user id of 0 means no session. Because the check runs on every resume, returning to
		// this screen after logout closes it.
		super.onResume();
		
		// Go Back to Main if No Usersession
		if (UserSession.getInstance().getUserId() == 0)
			finish();
	}
}
