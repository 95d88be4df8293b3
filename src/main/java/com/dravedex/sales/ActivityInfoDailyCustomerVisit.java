/*
 * Lists the signed-in user's customer visits for one date. onCreate reads the date from the "dte"
 * extra, shows it in the header and binds a CustomerVisitsAdapter over the visit details for that
 * date and the session user id. Setup errors are only logged, and onResume closes the screen when
 * the session user id is 0.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/*
 * ACTIVITY DAILY CUSTOMER VISIT
 * 
 */

public class ActivityInfoDailyCustomerVisit extends Activity {
	private DatabaseHelper database;
	CustomerVisitsAdapter visitAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infodailycustomervisit);
		database = new DatabaseHelper(this);
		
		try {
			Bundle extras = getIntent().getExtras();
			
			if (extras != null) {
				String selectedDate = extras.getString("dte");
				
				((TextView)findViewById(R.id.txtReportDate)).setText(selectedDate);
				ListView listView = (ListView)findViewById(R.id.lvCustomerVisits);
				// Visits are filtered by both date and the current user id, unlike the invoice and
				// return lists, which pass only the date.
				visitAdapter = new CustomerVisitsAdapter(this, database.getDailyVisitDetails(selectedDate, UserSession.getInstance().getUserId()));

				listView.setAdapter(visitAdapter);
			}
		} catch (Exception ex) {
			// Without a "dte" extra nothing is bound, and the list stays empty.
			Log.d("ActivityInfoDailyCustomerVisit", String.valueOf(ex.getMessage()));
		}
	}
	
	public void btnExit_click(View v) {
		finish();
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Go Back to Main if No Usersession
		if (UserSession.getInstance().getUserId() == 0)
			finish();
	}
}
