/*
 * Shows a salesman's daily transaction reports in one list, switching between stock take,
 * collections, van sales, pre-sales (propose orders) and returns. Each button handler highlights
 * its own button, sets the report title, shows the date spinner only for stock take, and calls a
 * load method. That method queries DatabaseHelper with the distance-limit value from
 * SalesOrderState and the salesman id from UserSession, then replaces the list adapter. The
 * collection, van sales, pre-sales and returns loads also attach a listener that opens a detail
 * screen for the tapped row. onCreate fills the date spinner before loading the first stock-take
 * report, and onResume closes the screen if either session value is zero.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ActivityTransactionMain extends AppCompatActivity {
	/**
	 * Created in onCreate; every load method reads through it, so no report can be loaded before
	 * onCreate has run.
	 */
	private DatabaseHelper dbHelper;

	/**
	 * Returns a new listener on each call. The id argument is the row id the list adapter reports
	 * for the tapped row, sent as the string extra "cno" to the collection detail screen. The
	 * flags make Android reuse an instance of the detail activity already in the task, clearing
	 * anything above it, rather than stacking a new one.
	 */
	private AdapterView.OnItemClickListener collectionItemClickListener() {
		return (parent, itemview, position, id) -> {
            Intent intent = new Intent(ActivityTransactionMain.this,ActivityInfoDailyCollectionsDet.class);
            Bundle b = new Bundle();
            b.putString("cno", String.valueOf(id)); //Your id
            intent.putExtras(b); //Put your id to your next Intent
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        };
	}

	/**
	 * Same pattern as the collection listener, but the row id goes under "iid" to the van sales
	 * detail screen.
	 */
	private AdapterView.OnItemClickListener vanSalesItemClickListener() {
		return (parent, itemview, position, id) -> {
            Intent intent = new Intent(ActivityTransactionMain.this,ActivityInfoDailyVanSalesDet.class);
            Bundle b = new Bundle();
            b.putString("iid", String.valueOf(id)); //Your id
            intent.putExtras(b); //Put your id to your next Intent
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        };
	}

	/**
	 * The row id goes under "iid" to the pre-sales detail screen, with the same reuse flags.
	 */
	private AdapterView.OnItemClickListener preSalesItemClickListener() {
		return (parent, itemview, position, id) -> {
            Intent intent = new Intent(ActivityTransactionMain.this,ActivityInfoDailyPreSalesDet.class);
            Bundle b = new Bundle();
            b.putString("iid", String.valueOf(id)); //Your id
            intent.putExtras(b); //Put your id to your next Intent
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        };
	}

	/**
	 * The row id goes under "iid" to the returns detail screen, with the same reuse flags.
	 */
	private AdapterView.OnItemClickListener returnsItemClickListener() {
		return (parent, itemview, position, id) -> {
            Intent intent = new Intent(ActivityTransactionMain.this,ActivityInfoDailyReturnsDet.class);
            Bundle b = new Bundle();
            b.putString("iid", String.valueOf(id)); //Your id
            intent.putExtras(b); //Put your id to your next Intent
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        };
	}
	
	/**
	 * Clears all five report buttons before colouring the chosen one, so only one shows red. Doing
	 * the red step first would let the reset erase it, since btn is always one of the five.
	 */
	public void highlightButton(ImageButton btn)
	{
		((ImageButton)findViewById(R.id.btnStockTake)).setBackgroundColor(Color.TRANSPARENT);
		((ImageButton)findViewById(R.id.btnVanSales)).setBackgroundColor(Color.TRANSPARENT);
		((ImageButton)findViewById(R.id.btnCollection)).setBackgroundColor(Color.TRANSPARENT);
		((ImageButton)findViewById(R.id.btnReturns)).setBackgroundColor(Color.TRANSPARENT);
		((ImageButton)findViewById(R.id.btnPreSales)).setBackgroundColor(Color.TRANSPARENT);
		
		btn.setBackgroundColor(Color.RED);
	}
	
	/**
	 * The date goes straight to getStocktakeLines along with the session values. The stock take
	 * button and onCreate pass "" when the spinner has no selection.
	 */
	public void loadStockTakeReport(String date)
	{
		ListView listView = (ListView)findViewById(R.id.listReport);
		RptStocktakeAdapter adapter =
				new RptStocktakeAdapter(ActivityTransactionMain.this, dbHelper.getStocktakeLines(SalesOrderState.getInstance().getDistanceLimit(), date, UserSession.getInstance().getSalesmanId()));
		listView.setAdapter(adapter);
	}

	public void btnCollection_click(View v) {
		highlightButton((ImageButton) findViewById(R.id.btnCollection));
		
		((TextView)findViewById(R.id.txtReportName)).setText(getString(R.string.collection));
		((Spinner)findViewById(R.id.spStockTakeDate)).setVisibility(View.GONE);
		
		loadCollectionReport();
	}

	/**
	 * Expects the tapped view to sit two levels below a row LinearLayout that holds txtBarcode and
	 * txtProductUOM. Any other nesting makes the cast or lookups fail, and the catch only logs
	 * that. A tap first shows the barcode and UOM, e.g. "123: PCS", then asks for confirmation.
	 * The yes action is left to EmptyDialogListener.
	 */
	public void btnDelete_click(View v){
		try {
			LinearLayout row = (LinearLayout) v.getParent().getParent();
			TextView txtBarcode = (TextView) row.findViewById(R.id.txtBarcode);
			TextView txtUOM = (TextView) row.findViewById(R.id.txtProductUOM);

			Toast.makeText(ActivityTransactionMain.this,txtBarcode.getText().toString() + ": " + txtUOM.getText().toString(),
							Toast.LENGTH_LONG).show();

			new AlertDialog.Builder(this)
					.setTitle (R.string.confirm_delete)
					.setMessage (R.string.confirm_delete_warning)
					.setCancelable (false)
					.setPositiveButton (R.string.yes, new EmptyDialogListener (this))
					.setNegativeButton (R.string.no, null)
					.show();
		}
		catch (Exception ex) {
			Log.d("btnDelete_click", String.valueOf(ex.getMessage()));
		}
	}

	public void btnExit_click(View v) {
		ActivityTransactionMain.this.finish();
	}

	public void btnPreSales_click(View v) {
		highlightButton((ImageButton) findViewById(R.id.btnPreSales));
		
		((TextView)findViewById(R.id.txtReportName)).setText(getString(R.string.propose_orders));
		((Spinner)findViewById(R.id.spStockTakeDate)).setVisibility(View.GONE);
		
		loadPreSalesReport();
	}

	public void btnReturns_click(View v) {
		highlightButton((ImageButton) findViewById(R.id.btnReturns));
		
		((TextView)findViewById(R.id.txtReportName)).setText(getString(R.string.returns));
		((Spinner)findViewById(R.id.spStockTakeDate)).setVisibility(View.GONE);
		
		loadReturnsReport();
	}

	/**
	 * Unlike the other report buttons, this one shows the date spinner and reloads using the
	 * spinner's current selection.
	 */
	public void btnStockTake_click(View v) {
		highlightButton((ImageButton) findViewById(R.id.btnStockTake));
		
		((TextView)findViewById(R.id.txtReportName)).setText(getString(R.string.stock_take));
		((Spinner)findViewById(R.id.spStockTakeDate)).setVisibility(View.VISIBLE);
		
		Spinner spStockTakeDate = (Spinner)findViewById(R.id.spStockTakeDate);
		
		// getSelectedItem returns null when the spinner holds no dates, so toString throws and the
		// catch falls back to loading with an empty date.
		try {
			loadStockTakeReport(spStockTakeDate.getSelectedItem().toString());
		}
		catch (Exception ex)
		{
			loadStockTakeReport("");
		}   
	}

	public void btnVanSales_click(View v) {
		highlightButton((ImageButton) findViewById(R.id.btnVanSales));
		
		((TextView)findViewById(R.id.txtReportName)).setText(getString(R.string.van_sales));
		((Spinner)findViewById(R.id.spStockTakeDate)).setVisibility(View.GONE);
		
		loadVanSalesReport();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transactionmain);

        Toolbar toolbar = (Toolbar) findViewById(R.id.transaction_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.title_activity_transactions);

		// Must exist before loadStockTakeDates and loadStockTakeReport below, which both query
		// through it.
		dbHelper = new DatabaseHelper(ActivityTransactionMain.this);

		// Stock take is the initial report, which matches the date spinner being visible at start.
		highlightButton((ImageButton)findViewById(R.id.btnStockTake));
		((TextView)findViewById(R.id.txtReportName)).setText(getString(R.string.stock_take));
		
		// Fills the spinner first so getSelectedItem below can return the first date. With zero
		// dates it returns null, and the catch loads with "".
		loadStockTakeDates();
		
		Spinner spStockTakeDate = (Spinner)findViewById(R.id.spStockTakeDate);
		
		try {
			loadStockTakeReport(spStockTakeDate.getSelectedItem().toString());
		}
		catch (Exception ex)
		{
			loadStockTakeReport("");
		}
		
	}

	@Override
	public void onResume(){
		super.onResume();

		// finish() only schedules the close and does not return, so the second check still runs. A
		// zero in either value closes the screen.
		if (UserSession.getInstance().getSalesmanId() == 0) {
		    ActivityTransactionMain.this.finish();
        }

		if (SalesOrderState.getInstance().getDistanceLimit() == 0) {
			ActivityTransactionMain.this.finish();
		}
	}
	
	/**
	 * Each load replaces both the list's adapter and its item click listener, so the list always
	 * shows the last report chosen.
	 */
	public void loadCollectionReport()
	{
		ListView listView = (ListView)findViewById(R.id.listReport);
		CollectionReportAdapter adapter =
				new CollectionReportAdapter(ActivityTransactionMain.this, dbHelper.getCollectionPayments(SalesOrderState.getInstance().getDistanceLimit(), UserSession.getInstance().getSalesmanId()));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(collectionItemClickListener());
	}
	
	/**
	 * Pre-sales reuses RptVanSalesAdapter, fed from getInvoiceHistory instead of the van invoice
	 * query.
	 */
	public void loadPreSalesReport()
	{
		ListView listView = (ListView)findViewById(R.id.listReport);
		RptVanSalesAdapter adapter =
				new RptVanSalesAdapter(ActivityTransactionMain.this, dbHelper.getInvoiceHistory(SalesOrderState.getInstance().getDistanceLimit(), UserSession.getInstance().getSalesmanId()));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(preSalesItemClickListener());
	}
	
	public void loadReturnsReport()
	{
		ListView listView = (ListView)findViewById(R.id.listReport);
		ReturnsReportAdapter adapter =
				new ReturnsReportAdapter(ActivityTransactionMain.this, dbHelper.getReturnHistory(SalesOrderState.getInstance().getDistanceLimit(), UserSession.getInstance().getSalesmanId()));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(returnsItemClickListener());
	}
	
	public void loadVanSalesReport()
	{
		ListView listView = (ListView)findViewById(R.id.listReport);
		RptVanSalesAdapter adapter =
				new RptVanSalesAdapter(ActivityTransactionMain.this, dbHelper.getVanInvoicesForCustomer(SalesOrderState.getInstance().getDistanceLimit(), UserSession.getInstance().getSalesmanId()));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(vanSalesItemClickListener());
	}
	
	/**
	 * Reads column stocktakedte from every row in cursor order, closes the cursor, and binds the
	 * dates to the spinner as plain strings. Selection changes go to
	 * TransactionTypeSelectedListener, which is given this activity.
	 */
	public void loadStockTakeDates()
	{
		Spinner spStockTakeDate = (Spinner)findViewById(R.id.spStockTakeDate);
		
		Cursor cursor = dbHelper.getStocktakeDates(SalesOrderState.getInstance().getDistanceLimit(), UserSession.getInstance().getSalesmanId());
		
		List<String> dates = new ArrayList<String>();
		
		// moveToFirst is false on an empty cursor, so the loop is skipped and the spinner ends up
		// empty.
		if (cursor.moveToFirst()) {
		    while (!cursor.isAfterLast()) {
		      dates.add(cursor.getString(cursor.getColumnIndex("stocktakedte")));
		      cursor.moveToNext();
		    }
		  }
		
		//make sure to close the cursor
	    if (!cursor.isClosed()) {
	    	cursor.close();
	    }
	    
		String[] stockTakeDates = dates.toArray(new String[dates.size()]);

		ArrayAdapter aa = new ArrayAdapter(ActivityTransactionMain.this, android.R.layout.simple_spinner_dropdown_item, stockTakeDates);
		spStockTakeDate.setAdapter(aa);
		
		spStockTakeDate.setOnItemSelectedListener(new TransactionTypeSelectedListener(ActivityTransactionMain.this));
	}
}
