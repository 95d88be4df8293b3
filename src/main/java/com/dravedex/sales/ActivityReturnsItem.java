/*
 * Shows a popup listing the price lines of one product so that return quantities can be entered
 * for it under a given condition. onCreate reads the product id, condition and list position from
 * the intent, shows the product name and binds ReturnItemAdapter2 to today's product prices.
 * Leaving through back or exit recalculates the basket totals and returns the product id and
 * position to the caller.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

public class ActivityReturnsItem extends Activity {
	
	private DatabaseHelper dataAccess;
	private int productId;
	/**
	 * Holds the price cursor it was given; onDestroy closes that cursor.
	 */
	ReturnItemAdapter2 adapter;
	private int condition;
	private int position = 0;
	
	public void btnExit_click(View v) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// Basket totals are recalculated before returning, so the caller sees amounts that include
		// the edits made here.
		dataAccess.updateReturnBasketTotals();
		  
		// The incoming intent is reused as the result, with pid and position added so the caller
		// can refresh that row.
		Intent result = getIntent();
	    Bundle b = new Bundle();
	    b.putInt("pid", productId);
	    b.putInt("position", position);

	    result.putExtras(b);
	    
	    setResult(RESULT_OK, result);
	    
		super.onBackPressed();
	}	
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    DisplayMetrics metrics = getResources().getDisplayMetrics();
	    // Sizes the window to 80% of screen width and 60% of height; a 1080x1920 screen gives
	    // 864x1152.
	    int width = (int)(metrics.widthPixels*0.80);
	    int height = (int)(metrics.heightPixels*0.60);	    
	    
	    // Android requires requestWindowFeature to be called before setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	    setContentView(R.layout.activity_returnsitem);
	    getWindow().setLayout(width, height);
        
        dataAccess = new DatabaseHelper(this);
        
		try {
		    Bundle extras = getIntent().getExtras();
		    ListView lv;
		    
		    if (extras != null) {
		    	// The product id arrives as a string extra. A null or non-numeric value throws
		    	// here; the catch below only logs it, and the list stays empty.
		    	productId = Integer.parseInt(extras.getString("pid"));
		    	condition = extras.getInt("cond");
		    	position = extras.getInt("position");
		    	
				Time now = new Time();
				now.setToNow();
				
				String currDte = now.format("%Y-%m-%d");
				
				Cursor cur = dataAccess.getProductInfo(productId);
				
				if (cur.moveToFirst()) {
		    		String prodName = cur.getString(cur.getColumnIndex("productname"));
		    		
		    		TextView tv = (TextView)findViewById(R.id.txtProductName);
		    		tv.setText(prodName);
				}
				
				if (cur.isClosed() == false)
				{
					cur.close();
				}
				
				cur = null;
				
				lv = (ListView)findViewById(R.id.lvReturnsItem);
				// Prices are looked up for today's date, with the item limit from SalesOrderState.
				adapter = new ReturnItemAdapter2(this, dataAccess.getProductPrices(SalesOrderState.getInstance().getMaxItems(), productId, currDte), condition);
				lv.setAdapter(adapter);
		    }
		} catch (Exception ex) {
			Log.d("ActivityReturnsItem", String.valueOf(ex.getMessage()));
		}
	}

	@Override
	protected void onDestroy() {
		// The price cursor handed to the adapter is closed with the screen.
		if (adapter != null && adapter.getCursor() != null && !adapter.getCursor().isClosed())
			adapter.getCursor().close();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (AppSession.getInstance().getUserId() == 0) {
			finish();
		}
		
		if (SalesOrderState.getInstance().getDistanceLimit() == 0) {
			finish();
		}
	}
}
