/*
 * Lists the invoices recorded on one date, reusing the van-sales layout. onCreate reads the date
 * from the "dte" extra, shows it and binds a DailyInvoiceAdapter over the invoices for that date.
 * Row taps go to a PreSalesItemClickListener built from this activity. Setup errors are only
 * logged, and onResume closes the screen when the session user id is 0.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/*
 * ACTIVITY DAILY PRE SALES 
 * 
 */
public class ActivityInfoDailyPreSales extends Activity {
	// Initialize DB Helper Class
	private DatabaseHelper database;
	DailyInvoiceAdapter salesAdapter;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infodailyvansales);
		database = new DatabaseHelper(this);
		
		try {
			Bundle extras = getIntent().getExtras();
			
			if (extras != null) {
				String selectedDate = extras.getString("dte");
				
				((TextView)findViewById(R.id.txtReportDate)).setText(selectedDate);
				ListView listView = (ListView)findViewById(R.id.listviewInvoice);
				// The two strings passed to the adapter are its header and detail names, "invoice"
				// and "invoicedetails".
				salesAdapter = new DailyInvoiceAdapter(this, database.getInvoicesByDate(selectedDate), "invoice", "invoicedetails");
	
				listView.setAdapter(salesAdapter);
				// The tap listener is attached only when extras exist, so without a date the list
				// has neither rows nor click handling.
				listView.setOnItemClickListener(createItemClickListener());
			}
		} catch (Exception ex) {
			Log.d("ActivityInfoDailyPreSales", String.valueOf(ex.getMessage()));
		}
	}
	
	private AdapterView.OnItemClickListener createItemClickListener() {
		return new PreSalesItemClickListener(this);
	}
	
	// ON CLICK: EXIT BUTTON
	public void btnExit_click(View v) {
		finish();
	}	
	
	// Go Back to Main if No Usersession
	@Override
	public void onResume() {
		super.onResume();
		if (UserSession.getInstance().getUserId() == 0)
			finish();
	}
}
