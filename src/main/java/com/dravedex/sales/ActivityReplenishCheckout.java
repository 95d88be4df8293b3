package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lib.printer.sdk.comm.BluetoothPrinterConnection;
import lib.printer.sdk.comm.PrinterConnection;
import lib.printer.sdk.comm.PrinterConnectionException;
import lib.printer.sdk.device.PrinterJob;
import lib.printer.sdk.device.PrinterFactory;
import lib.printer.sdk.device.PrinterException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityReplenishCheckout extends android.support.v7.app.m
{
	private final String tag = ActivityReplenishCheckout.class.getSimpleName();
	
	DatabaseHelper db;
	ReplenishCheckoutListAdapter checkoutAdapter;
	private AmountFormatter formatter;
	
	/**
	 * Writes the script to the app's private storage, replacing any earlier file of that name. The
	 * bytes are encoded in MS874 to match the COUNTRY CP874 line in the script.
	 */
	private void saveToFile(String filename, String replenishNo)
		throws IOException
	{
		FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
		fos.write(buildPrinterScript(replenishNo).getBytes("MS874"));
		fos.flush();
		fos.close();
	}
	
	/**
	 * Builds the label script for one replenish number. Detail lines are built first because the
	 * label height in the first command depends on where they end. Returns an empty string when
	 * there is no header row.
	 */
	private String buildPrinterScript(String replenishNo)
	{
		String printCommand = "";
		Time last = new Time();		
		last.setToNow();
		String timeStamp = last.format("%Y-%m-%d");
		String printDateTime = this.formatter.reformatDateFromSettings(timeStamp, "yyyy-MM-dd", "");
		
		// Details start at y=195, below the remarks at y=135. A separator comes first, then each
		// product takes two rows of 30; with 2 products the rows end at 195 + 30 + 2 × 60 = 345.
		int locationY = 195;
		Cursor detailsCursor = db.getReplenishDetails(replenishNo);	
		StringBuilder sb = new StringBuilder("");
		if(detailsCursor.moveToFirst()){
			sb.append("L 20 " + String.valueOf(locationY) + " 550 " + String.valueOf(locationY) + " 2\r\n");
			locationY = locationY + 30;
			while(detailsCursor.isAfterLast() == false){
				String uomBarcode = detailsCursor.getString(detailsCursor.getColumnIndex("uombarcode"));
				String productName = detailsCursor.getString(detailsCursor.getColumnIndex("productname"));
				String normalUOM = detailsCursor.getString(detailsCursor.getColumnIndex("uomname"));
				String quantity = detailsCursor.getString(detailsCursor.getColumnIndex("quantity"));
				
				sb.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(locationY) + " " + productName + "\r\n");
				locationY = locationY + 30;
				sb.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(locationY) + " (" + uomBarcode + ") \r\n");
				sb.append("T 0 2 280 " + String.valueOf(locationY) + " " + quantity + "\r\n");
				sb.append("ST ANGSANA.FNT 13 11 340 " + String.valueOf(locationY) + " " + normalUOM + " \r\n");
				locationY = locationY + 30;
				detailsCursor.moveToNext();
			}
		}
		if(!detailsCursor.isClosed()){
			detailsCursor.close();
		}
		
		Cursor header = db.getReplenishByNumber(replenishNo);		
		if(header.moveToFirst()){
			
			String strdata = header.getString(header.getColumnIndex("replenishdte"));
			String printdate = this.formatter.reformatDateFromSettings(strdata, "yyyy-MM-dd", "");									
			String remarks = header.getString(header.getColumnIndex("remarks"));
			
			// The label height is the end of the details plus 400: 745 with 2 products, with the
			// date/time line at 345 + 60 = 405. With no details there is no separator, y stays
			// 195, the height is 595 and the date is at 255.
			String labelHeight = "! 0 200 200 " + String.valueOf(locationY + 400) + " 1\r\n";
			String HeaderTitle = "ST ANGSANA.FNT 13 11 20 10 " + getString(R.string.replenishrequest) + "\r\n";
			String printReplenishNo = "ST ANGSANA.FNT 13 11 20 45 " + getString(R.string.replenish_number) + ": " + replenishNo + "\r\n";
			String printDate = "ST ANGSANA.FNT 13 11 20 75 " + getString(R.string.replenish_date) + ": " + printdate + "\r\n";
			String printRemark = "ST ANGSANA.FNT 13 11 20 105 " + getString(R.string.remarks) + ": \r\n";
			String printRemarks = "ST ANGSANA.FNT 13 11 20 135 " + remarks + "\r\n";
			String printtextLn = sb.toString();
			locationY = locationY + 60;
			String printDateTime2 = "ST ANGSANA.FNT 13 11 20 " + String.valueOf(locationY) + " " + getString(R.string.date_time) + ": " + printDateTime + "\r\n";
			String printCMD = "";
			
			printCMD += labelHeight;
			printCMD += "PW 575\r\n";
			printCMD += "TONE 0\r\n";
			printCMD += "SPEED 3\r\n";
			printCMD += "NO-PACE\r\n";
			printCMD += "BAR-SENSE\r\n";
			printCMD += "ENCODING ASCII\r\n";
			printCMD += "COUNTRY CP874\r\n";
			printCMD += HeaderTitle;
			printCMD += printReplenishNo;
			printCMD += printDate;
			printCMD += printRemark;
			printCMD += printRemarks;
			printCMD += printtextLn;
			printCMD += printDateTime2;
			printCMD += "PRINT\r\n";
			
			printCommand = printCMD;
		}
		
		if(!header.isClosed()){
			header.close();
		}
		
		return printCommand;
	}
	
	private String getPrinterAddress()
		throws Exception
	{
		BluetoothAdapter mAt = BluetoothAdapter.getDefaultAdapter();
		if (mAt == null)
			throw new Exception("Bluetooth is not supported on this device!");
		
		if (!mAt.isEnabled())
			throw new Exception("Please enable Bluetooth on your device!");
		
		String sd = db.getBtPrinter();
		// The stored value is expected to hold the address after a '|'. A blank address stops
		// printing with a message to the user.
		String[] sdString = sd.split("[|]");
		String deviceAddress = sdString[1].toString().trim();
		if(deviceAddress.equals(""))
			throw new Exception("Please Set Default Printer!");
		
		return deviceAddress;
	}
	
	public void btnConfirm_click(View v) {
		new AlertDialog.Builder(this)
        .setTitle(R.string.confirm_replenish)
        .setMessage(R.string.confirm_replenish_warning)
        .setCancelable(false)
        .setPositiveButton(R.string.yes,
			new ReplenishConfirmClickListener(this))
		.setNegativeButton(R.string.no, null)
		.show();
	}
	
	/**
	 * While no replenish number is shown, this returns to the existing ActivityReplenishRequest
	 * and clears the screens above it instead of starting a new copy; otherwise it just closes.
	 */
	public void btnExit_click(View v) {
		TextView txt = (TextView) findViewById(R.id.txtReplenishNo);
		if(txt.getText().toString().isEmpty()){
			Intent i = new Intent(this, ActivityReplenishRequest.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
		}else{
			finish();
		}
	}
	
	public void btnPrint_click(View v) {
		String pdfString = getString(R.string.print) + " " + getString(R.string.replenishrequest);
		new AlertDialog.Builder(this)
        .setTitle(R.string.replenish)
        .setMessage(pdfString)
        .setCancelable(false)
      	.setPositiveButton(R.string.print, 
      		new ReplenishPrintClickListener(this))
		.setNeutralButton(R.string.exit, null) 
		.show();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replenishcheckout);

        // Initiate data formatter
        formatter = new AmountFormatter(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.replenishment_toolbar);
        a(toolbar);

        n().d(true);
        setTitle(R.string.replenishrequest);

        // Initialize Database
        db = new DatabaseHelper(this);

        Button btnPrint = (Button) findViewById(R.id.btnPrint);
    	Button btnConfirm = (Button) findViewById(R.id.btnConfirm);    	
    	
    	btnPrint.setVisibility(View.GONE);
    	btnConfirm.setVisibility(View.VISIBLE);

        // get total and display
		String weightTotal = db.getReplenishTotalWeight();				
		TextView tvWeightTotal = (TextView) findViewById(R.id.txtWeightTotal);
		tvWeightTotal.setText(formatter.formatDecimalString(weightTotal));
				
        try {
        	// inflate orderlist
			ListView lvCheckoutList = (ListView) findViewById(R.id.lvProductCheckout);
			Cursor replenishCursor = db.getReplenishBasketLines();
			checkoutAdapter = new ReplenishCheckoutListAdapter(this, replenishCursor);
			lvCheckoutList.setAdapter(checkoutAdapter);         
        }
        catch(Exception e){
            Log.d(tag, e.getMessage().toString());
        }
    }
	
	@Override
	public void onResume(){
		super.onResume();
		UserSession us = UserSession.getInstance();
		
		// The screen closes when no user is logged in.
		if (us.getUserId() == 0)
			finish();			
	}

	public void printReplenishRequest(){
		
		TextView txt = (TextView)findViewById(R.id.txtReplenishNo);
		String replenishNo = txt.getText().toString();
		
		// Nothing is printed while no replenish number is shown.
		if(replenishNo.isEmpty()){
			
		}else{
		
			try {
				String printerAddress = getPrinterAddress();
				// Addresses shorter than two characters are rejected, as well as blank ones.
				if(printerAddress.length() < 2)
					throw new Exception("Please Setup Default Bluetooth Printer.");				
				
				PrinterConnection conn = new BluetoothPrinterConnection(printerAddress);
				// Initialize
				conn.open();					
				// Get Printer Instance
				PrinterJob printer = PrinterFactory.getInstance(conn);					
				// Write the print script and send it to the printer
				File file = getFileStreamPath("replenishreq.prn");
			
				// The script must be written before its path is handed over; getFileStreamPath
				// only resolves the name.
				saveToFile("replenishreq.prn", replenishNo);
				printer.getTools().sendFile(file.getAbsolutePath());
				conn.close();
			}
			catch (PrinterConnectionException pce){
				// Every failure, including messages thrown by getPrinterAddress, is shown as a
				// short toast.
				Toast.makeText(this, pce.getMessage().toString(), Toast.LENGTH_SHORT).show();	
			}
			catch (PrinterException pe) {
				Toast.makeText(this, pe.getMessage().toString(), Toast.LENGTH_SHORT).show();
			}
			catch (IOException ioe) {
				Toast.makeText(this, ioe.getMessage().toString(), Toast.LENGTH_SHORT).show();
			}
			catch (Exception e) {
				Toast.makeText(this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
