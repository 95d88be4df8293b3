package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists collections for the "dte" extra. Without extras, only the empty layout is shown.
 */
public class ActivityInfoDailyCollections extends Activity {
	private DatabaseHelper dbHelper;

	DailyCollectionsAdapter returnsAdapter;

	private AdapterView.OnItemClickListener createItemClickListener(){
		return new CollectionItemClickListener(ActivityInfoDailyCollections.this);
	}


	public void btnExit_click(View v) {
		//finish activity
		ActivityInfoDailyCollections.this.finish();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infodailyreturns);
        dbHelper = new DatabaseHelper(this);
        
		try {
			Bundle b=this.getIntent().getExtras();
			if(b != null){
				
				String dte=b.getString("dte");
				
				((TextView) this.findViewById(R.id.txtReportDate)).setText(dte);

				
				
				ListView listView = (ListView)findViewById(R.id.listviewReturns);
				
				returnsAdapter = new DailyCollectionsAdapter(ActivityInfoDailyCollections.this, dbHelper.getCollectionsByDate(dte));
				listView.setAdapter(returnsAdapter);

				listView.setOnItemClickListener(createItemClickListener());
				
				
				
			}	
		} catch (Exception ex) {
			Log.d("ActivityInfoDailyCollections", String.valueOf(ex.getMessage()));
		}
    }
    
    @Override
	public void onResume() {
		super.onResume(); 
		// The screen closes whenever a resume finds no salesman in the session (id 0).
		if(UserSession.getInstance().getSalesmanId()==0){
        	ActivityInfoDailyCollections.this.finish();
        }
 
	}
    
    
    
}
