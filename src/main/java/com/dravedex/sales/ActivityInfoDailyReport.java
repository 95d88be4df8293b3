/*
 * Builds a daily summary screen for the session user. onCreate fills a date spinner from the
 * user's visit dates and passes the selected date to showDailySummary. showDailySummary writes
 * visit counts and the customer counts and amounts for van sales, orders, collections and returns.
 * Each navigation button passes the spinner's current date as the "dte" extra to a list activity.
 * The spinner's selection listener is built from this activity. onResume closes the screen when no
 * user id is set.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/*
 * ACTIVITY DAILY REPORT
 * 
 */

public class ActivityInfoDailyReport extends AppCompatActivity {
	private DatabaseHelper database;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infodailyreport);
		// The toolbar must be installed before getSupportActionBar can return it for the up-arrow
		// setup.
		setSupportActionBar((Toolbar)findViewById(R.id.dailyReport_toolbar));
		
		if (getSupportActionBar() != null) {
		    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setTitle(R.string.daily_report);
		
		database = new DatabaseHelper(this);
		// The spinner must have its adapter before the next line reads the selected item. After
		// setAdapter the first entry is selected.
		loadReportDates();
		
		// When there were no visit dates, this is the err_no_data text, and that text is passed to
		// the summary queries as the date.
		String selectedDate = ((Spinner)findViewById(R.id.spReportDate)).getSelectedItem().toString();
		showDailySummary(selectedDate);
	}
	
	// Go Back to Main if No Usersession
	@Override
	public void onResume() {
		super.onResume();
		if (UserSession.getInstance().getUserId() == 0)
			finish();
	}
	
	// ON CLICK: EXIT BUTTON
	public void btnExit_click(View v) {
		finish();
	}
	
	// ON CLICK: COLLLECTIONS BUTTON
	public void btnCollections_click(View v) {
		String selectedDate = ((Spinner)findViewById(R.id.spReportDate)).getSelectedItem().toString();
		
		Intent customerVisit = new Intent(this, ActivityInfoDailyCollections.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing instance of the target in this task is
		// brought forward and activities above it are removed, instead of stacking a duplicate.
		customerVisit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		Bundle extras = customerVisit.getExtras();
		if (extras == null)
			extras = new Bundle();

		extras.putString("dte", selectedDate);
		
		customerVisit.putExtras(extras);
		startActivity(customerVisit);
	}
	
	// ON CLICK: CUSTOMER VISIT BUTTON
	public void btnCustomerVisit_click(View v) {
		// The same date-passing pattern opens the customer visit list.
		String selectedDate = ((Spinner)findViewById(R.id.spReportDate)).getSelectedItem().toString();
		
		Intent customerVisit = new Intent(this, ActivityInfoDailyCustomerVisit.class);
		customerVisit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		Bundle extras = customerVisit.getExtras();
		if (extras == null)
			extras = new Bundle();
		
		extras.putString("dte", selectedDate);
		
		customerVisit.putExtras(extras);
		startActivity(customerVisit);
	}
	
	// ON CLICK: RETURNS BUTTON
	public void btnReturns_click(View v) {
		// Opens the returns list for the selected date.
		String selectedDate = ((Spinner)findViewById(R.id.spReportDate)).getSelectedItem().toString();
		
		Intent customerVisit = new Intent(this, ActivityInfoDailyReturns.class);
		customerVisit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		Bundle extras = customerVisit.getExtras();
		if (extras == null)
			extras = new Bundle();
		
		extras.putString("dte", selectedDate);
		
		customerVisit.putExtras(extras);
		startActivity(customerVisit);
	}
	
	// ON CLICK: SALES INVOICE BUTTON
	public void btnSalesInvoice_click(View v) {
		// Opens the van sales invoice list for the selected date.
		String selectedDate = ((Spinner)findViewById(R.id.spReportDate)).getSelectedItem().toString();
		
		Intent customerVisit = new Intent(this, ActivityInfoDailyVanSales.class);
		customerVisit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		Bundle extras = customerVisit.getExtras();
		if (extras == null)
			extras = new Bundle();
		
		extras.putString("dte", selectedDate);
		
		customerVisit.putExtras(extras);
		startActivity(customerVisit);
	}
	
	// ON CLICK: SALES ORDER BUTTON
	public void btnSalesOrders_click(View v) {
		// The sales order button opens the pre-sales invoice list.
		String selectedDate = ((Spinner)findViewById(R.id.spReportDate)).getSelectedItem().toString();
		
		Intent customerVisit = new Intent(this, ActivityInfoDailyPreSales.class);
		customerVisit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		Bundle extras = customerVisit.getExtras();
		if (extras == null)
			extras = new Bundle();
		
		extras.putString("dte", selectedDate);
		
		customerVisit.putExtras(extras);
		startActivity(customerVisit);
	}

	/**
	 * Fills ten summary views for selDate. Each cursor section writes only when it has a first
	 * row, so a section with no row keeps the text the view already had.
	 */
	public void showDailySummary(String selDate) {
		TextView customersVisited = (TextView)findViewById(R.id.txtCustomersVisited);
		TextView customersMisscall = (TextView)findViewById(R.id.txtCustomersMisscall);
		TextView salesCustomer = (TextView)findViewById(R.id.txtSalesCustomers);
		TextView salesAmount = (TextView)findViewById(R.id.txtSalesInvoiceAmount);
		TextView orderCustomer = (TextView)findViewById(R.id.txtCustomerOrders);
		TextView orderAmount = (TextView)findViewById(R.id.txtOrderAmount);
		TextView returnCustomer = (TextView)findViewById(R.id.txtCustomerReturns);
		TextView returnAmount = (TextView)findViewById(R.id.txtReturnAmount);
		TextView collectionCustomer = (TextView)findViewById(R.id.txtCustomerCollection);
		TextView collectionAmount = (TextView)findViewById(R.id.txtCollectionAmount);

		// Customer Visits
		int cntCustomerVisits = database.getDailyCustomerVisitCount(selDate, UserSession.getInstance().getUserId());
		int cntMissCalls = database.getVisitCustomerCount(selDate, UserSession.getInstance().getUserId());
		
		customersVisited.setText(String.valueOf(cntCustomerVisits));
		customersMisscall.setText(String.valueOf(cntMissCalls));
		
		// Van Sales
		Cursor detAmount = database.getVanSalesSummaryByDate(selDate);
		
		if (detAmount.moveToFirst()) {
			String cntCustomers = detAmount.getString(detAmount.getColumnIndex("ttlcustomer"));
			// Amounts are formatted to two decimals in the default locale. Example: 1234.5 becomes
			// "1234.50".
			String ttlSales = String.format("%.2f", detAmount.getDouble(detAmount.getColumnIndex("vansales")));

			salesCustomer.setText(cntCustomers);
			salesAmount.setText(ttlSales);
		}
		
		// Each cursor is closed after its own section, so only one summary cursor is open at a
		// time.
		if (!detAmount.isClosed()) {
			detAmount.close();
		}
		
		// Orders
		Cursor orders = database.getOrderSummary(selDate);
		
		if (orders.moveToFirst()) {
			String orTtlCustomer = orders.getString(orders.getColumnIndex("ttlcustomer"));
			String orTtlOrders = String.format("%.2f", orders.getDouble(orders.getColumnIndex("orders")));

			orderCustomer.setText(orTtlCustomer);
			orderAmount.setText(orTtlOrders);
		}
		
		if (!orders.isClosed()) {
			orders.close();
		}
		
		// Collections
		Cursor colls = database.getCollectionSummary(selDate);
		
		if (colls.moveToFirst()) {
			String clTtlCustomer = colls.getString(colls.getColumnIndex("ttlcustomer"));
			String clTtlCollected = String.format("%.2f", colls.getDouble(colls.getColumnIndex("collected")));

			collectionCustomer.setText(clTtlCustomer);
			collectionAmount.setText(clTtlCollected);
		}
		
		if (!colls.isClosed()) {
			colls.close();
		}
		
		// Returns
		Cursor rtns = database.getReturnSummaryByDate(selDate);
		
		if (rtns.moveToFirst()) {
			String clTtlCust = rtns.getString(rtns.getColumnIndex("ttlcustomer"));
			String clTtlReturns = String.format("%.2f", rtns.getDouble(rtns.getColumnIndex("returned")));

			returnCustomer.setText(clTtlCust);
			returnAmount.setText(clTtlReturns);
		}
		
		if (!rtns.isClosed()) {
			rtns.close();
		}
	}
	
	/**
	 * Reads seldate from every row of the user's visit dates, in cursor order, into the spinner.
	 * With no rows, the single entry is the err_no_data string, so the spinner is never empty.
	 */
	public void loadReportDates() {
		Spinner reportDates = (Spinner)findViewById(R.id.spReportDate);
		
		Cursor dates = database.getVisitDates(UserSession.getInstance().getUserId());
		List<String> reportDate = new ArrayList<String>();
		
		if (dates.moveToFirst()) {
			// moveToFirst has already positioned on row one, so this loop adds each row and stops
			// once past the last.
			while (!dates.isAfterLast()) {
				reportDate.add(dates.getString(dates.getColumnIndex("seldate")));
				dates.moveToNext();
			}
		} else {
			reportDate.add(getString(R.string.err_no_data));
		}
		
		if (!dates.isClosed()) {
			dates.close();
		}
		
		// The list is copied into an array because this ArrayAdapter constructor takes an array.
		String[] values = reportDate.toArray(new String[reportDate.size()]);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, values);
		reportDates.setAdapter(adapter);
		// The listener is attached after the adapter, so a selection made through the spinner
		// reaches it.
		reportDates.setOnItemSelectedListener(new ReportSelectListener(this));
	}
}
