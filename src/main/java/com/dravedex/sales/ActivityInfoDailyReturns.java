/*
 * Lists the returns recorded on one date. onCreate reads the date from the "dte" extra, shows it,
 * binds a DailyReturnsAdapter over the returns for that date and routes row taps to a
 * DailyReturnsItemClickListener built from this activity. Setup errors are only logged, and
 * onResume closes the screen when the session user id is 0.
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
 * ACTIVITY DAILY RETURN 
 * 
 */
public class ActivityInfoDailyReturns extends Activity {
	// Initialize DB Helper Class
	private DatabaseHelper database;
	DailyReturnsAdapter returnsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infodailyreturns);
		database = new DatabaseHelper(this);
		
		try {
			Bundle extras = getIntent().getExtras();
			
			if (extras != null) {
				String selectedDate = extras.getString("dte");
				
				((TextView)findViewById(R.id.txtReportDate)).setText(selectedDate);
				ListView listView = (ListView)findViewById(R.id.listviewReturns);
				// Returns are selected by date only, with no user id filter.
				returnsAdapter = new DailyReturnsAdapter(this, database.getReturnsByDate(selectedDate));

				listView.setAdapter(returnsAdapter);
				// The tap listener is attached only when extras exist, so a launch without a date
				// has neither rows nor row handling.
				listView.setOnItemClickListener(createItemClickListener());
			}
		} catch (Exception ex) {
			Log.d("ActivityInfoDailyReturns", String.valueOf(ex.getMessage()));
		}
	}
	
	private AdapterView.OnItemClickListener createItemClickListener() {
		return new DailyReturnsItemClickListener(this);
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
