package com.dravedex.sfa1.Replenishment;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sales.ReplenishCheckoutCancelListener;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.print.ReturnReceiptPrinter;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.ArrayList;
import java.util.List;

/**
 * The replenish basket before it is sent: lines with +/- and delete, the total weight, and the
 * confirmation, which asks for remarks, saves the request and its lines and flags them for the
 * next sync. After that the request can be printed.
 */
public class ActivityReplenishmentCheckout extends AppCompatActivity implements CheckoutAdapter.CheckoutListener
{
	DatabaseHelper db;
	CheckoutAdapter checkoutAdapter;
	private final List<CheckoutItem> items = new ArrayList<>();
	private AmountFormatter formatter;
	private AlertDialog confirmDialog;
	private String replenishNo = "";
	boolean exitConfirmed = false;
	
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
		View remarksView = getLayoutInflater().inflate(R.layout.dialog_replenishment_remarks, null);
		confirmDialog = new AlertDialog.Builder(this)
        .setTitle(R.string.confirm_replenish)
        .setMessage(R.string.confirm_replenish_warning)
        .setView(remarksView)
        .setCancelable(false)
        .setPositiveButton(R.string.yes, null)
		.setNeutralButton(R.string.no, null)
		.create();
		// The show listener takes over both buttons, so only confirmCheckout closes the dialog.
		confirmDialog.setOnShowListener(new DialogShowListener(this));
		confirmDialog.show();
	}

	/**
	 * Saves the basket as a request with the remarks typed in the dialog, flags it for the next
	 * sync and turns the screen into the saved request, ready to print.
	 */
	void confirmCheckout() {
		String remarks = ((EditText) confirmDialog.findViewById(R.id.etRemarks)).getText().toString();
		replenishNo = db.submitReplenish(remarks);
		if (replenishNo.isEmpty()) return;
		confirmDialog.dismiss();

		TextView txtReplenishNo = (TextView) findViewById(R.id.txtReplenishNo);
		txtReplenishNo.setText(replenishNo);
		AppSettings.getInstance().syncEnabled = true;
		SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_synchronize), Activity.MODE_PRIVATE);
		sharedPref.edit().putBoolean(getString(R.string.pref_replenishments_unsync_key), true).apply();

		findViewById(R.id.btnPrint).setVisibility(View.VISIBLE);
		findViewById(R.id.btnConfirm).setVisibility(View.GONE);
		for (CheckoutItem item : items) item.readOnly = true;
		checkoutAdapter.notifyDataSetChanged();
	}

	/**
	 * Leaving a saved request returns to the list of requests, closing the request screen too.
	 */
	boolean discardCheckout() {
		Intent main = new Intent(this, ActivityReplenishmentMain.class);
		main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(main);
		return true;
	}

	/**
	 * Before the request is saved, back returns to the product list to change the basket. After
	 * it is saved, leaving is confirmed first (the request may still need printing).
	 */
	@Override
	public void onBackPressed() {
		if (exitConfirmed || replenishNo.isEmpty()) {
			super.onBackPressed();
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.title_confirmexit)
				.setMessage(R.string.msg_confirmexit)
				.setPositiveButton(R.string.msg_confirm, new CheckoutExitConfirmListener(this))
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	public void btnExit_click(View v) {
		onBackPressed();
	}
	
	public void btnPrint_click(View v) {
		String pdfString = getString(R.string.print) + " " + getString(R.string.replenishrequest);
		new AlertDialog.Builder(this)
        .setTitle(R.string.replenish)
        .setMessage(pdfString)
        .setCancelable(false)
      	.setPositiveButton(R.string.print,
      		new ReplenishCheckoutCancelListener(this))
		.setNeutralButton(R.string.exit, null)
		.show();
	}

	@Override
	public void onItemRemoved(int position) {
		items.remove(position);
		checkoutAdapter.notifyItemRemoved(position);
		checkoutAdapter.notifyItemRangeChanged(position, items.size());
		showTotalWeight();
		// Nothing left to send: back to the product list.
		if (items.isEmpty()) finish();
	}

	@Override
	public void onQuantityChanged() {
		showTotalWeight();
	}

	private void showTotalWeight() {
		TextView tvWeightTotal = (TextView) findViewById(R.id.txtWeightTotal);
		tvWeightTotal.setText(formatter.formatDecimalString(db.getReplenishTotalWeight()));
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replenishcheckout);

        // Initiate data formatter
        formatter = new AmountFormatter(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.replenishment_toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.replenishrequest);

        // Initialize Database
        db = new DatabaseHelper(this);

		findViewById(R.id.btnPrint).setVisibility(View.GONE);
		findViewById(R.id.btnConfirm).setVisibility(View.VISIBLE);

		showTotalWeight();

		Cursor c = db.getReplenishBasketLines();
		while (c.moveToNext()) {
			CheckoutItem item = new CheckoutItem();
			item.id = c.getInt(c.getColumnIndex("_id"));
			item.productId = db.getProductIdByPuom(c.getInt(c.getColumnIndex("puomid")));
			item.productCode = c.getString(c.getColumnIndex("productcode"));
			item.productName = c.getString(c.getColumnIndex("productname"));
			item.quantity = c.getInt(c.getColumnIndex("qty"));
			item.uom = c.getString(c.getColumnIndex("productuom"));
			items.add(item);
		}
		c.close();

		RecyclerView list = (RecyclerView) findViewById(R.id.rvProductCheckout);
		list.setLayoutManager(new LinearLayoutManager(this));
		checkoutAdapter = new CheckoutAdapter(this, items);
		checkoutAdapter.setListener(this);
		list.setAdapter(checkoutAdapter);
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
		// Nothing is printed while no replenish number is shown.
		if(replenishNo.isEmpty()){
			return;
		}
		try {
			String printerAddress = getPrinterAddress();
			// Addresses shorter than two characters are rejected, as well as blank ones.
			if(printerAddress.length() < 2)
				throw new Exception("Please Setup Default Bluetooth Printer.");

			PrinterConnection conn = new BluetoothPrinterConnection(printerAddress);
			try {
			// Initialize
			conn.open();
			// Get Printer Instance
			PrinterJob printer = PrinterFactory.getInstance(conn);
			// Write the print script and send it to the printer
			File file = getFileStreamPath("replenishreq.prn");
			FileOutputStream fos = openFileOutput("replenishreq.prn", MODE_PRIVATE);
			try {
			fos.write(new ReturnReceiptPrinter(this).buildReplenishRequest(replenishNo));
			} finally {
			fos.close();
			}
			printer.getTools().sendFile(file.getAbsolutePath());
			} finally {
			conn.close();
			}
		}
		catch (PrinterConnectionException pce){
			// Every failure, including messages thrown by getPrinterAddress, is shown as a
			// short toast.
			Toast.makeText(this, String.valueOf(pce.getMessage()), Toast.LENGTH_SHORT).show();
		}
		catch (PrinterException pe) {
			Toast.makeText(this, String.valueOf(pe.getMessage()), Toast.LENGTH_SHORT).show();
		}
		catch (IOException ioe) {
			Toast.makeText(this, String.valueOf(ioe.getMessage()), Toast.LENGTH_SHORT).show();
		}
		catch (Exception e) {
			Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
		}
	}
}
