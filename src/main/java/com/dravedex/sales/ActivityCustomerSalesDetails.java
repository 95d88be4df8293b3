/*
 * Lists the lines of one sales history entry, whose id arrives as the shid long extra. They appear
 * in a title-less window sized to 80% of the screen width and 60% of its height. The rows come
 * from db.getSalesHistory(shid) through SalesHistoryDetAdapter.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

public class ActivityCustomerSalesDetails extends Activity {

	private DatabaseHelper db;	
	private long 	shid;
	
	private SalesHistoryDetAdapter detailsAdapter;
	

	
	public void btnExit_click(View v) {
		
		this.finish();
		
	}	


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		// On a 1080 x 1920 screen this gives 864 x 1152 pixels; the casts drop any fraction.
		int width  = (int)(dm.widthPixels * 0.80);
		int height = (int)(dm.heightPixels * 0.60);
		
		// Window features must be requested before setContentView, so the layout is set only
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.activity_customersalesdetails);
		
		this.getWindow().setLayout(width, height);
	  
		db = new DatabaseHelper(this);
		
		try {
			Bundle bundle = getIntent().getExtras();
			 
			if (bundle != null) {	
				
				// getLong returns 0 when the extra is absent, and that 0 is then used for the
				// lookup.
				shid = bundle.getLong("shid");				

				ListView list = (ListView)findViewById(R.id.lvSalesHistDetails);
				detailsAdapter = new SalesHistoryDetAdapter(this, db.getSalesHistory(shid));
				list.setAdapter(detailsAdapter);
				
			}
		} catch(Exception e) {
            Log.d("ActivityCustomerSalesDetails",String.valueOf(e.getMessage()));
		}		
						
	}
		
	@Override
	public void onResume() {
		
		super.onResume();		
		
		if (UserSession.getInstance().getUserId() == 0) this.finish();
	
	}
	
}
