/*
 * Shows a popup, 80% of screen width by 60% of height, with a product's name and its current price
 * rows for replenishment, through ReplenishProductAdapter. The caller sends "pid" and "position"
 * as int extras. Back returns them with RESULT_OK. The price cursor is kept in a field so it can
 * be closed when the activity is destroyed, and onResume closes the screen when no user is logged
 * in.
 */
package com.dravedex.sfa1.Replenishment;

import com.dravedex.sales.R;
import com.dravedex.sales.ReplenishProductAdapter;
import com.dravedex.sales.UserSession;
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

public class ActivityReplenishmentProduct extends Activity {
	private static final String TAG = ActivityReplenishmentProduct.class.getSimpleName();
	private DatabaseHelper db;
	ReplenishProductAdapter orderAdapter;
	private int productId, position = 0;
	private Cursor orderCursor;

	@Override
	public void onBackPressed(){
		// Reuses the launching intent as the result, overwriting "pid" and "position" with the
		// values read in onCreate.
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
    
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = (int)(dm.widthPixels * 0.80);
        // Example: a 1080x1920 screen gives a 864x1152 window.
        int height = (int)(dm.heightPixels * 0.60);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_replenishproduct);
        getWindow().setLayout(width, height);        
        
        db = new DatabaseHelper(this);
        // The exit button's behavior is delegated to ProductBackClickListener, which receives this
        // activity.
        findViewById(R.id.btnExit).setOnClickListener(new ProductBackClickListener(this));
        try {
			Bundle extras = getIntent().getExtras(); 
		    if ( extras != null )
		    {
		    	// The product list sends pid as an int.
		    	productId = extras.getInt("pid");
		    	position = extras.getInt("position");
		    	
		    	Time last = new Time();		    	
				last.setToNow();
				String currentDate = last.format("%Y-%m-%d");
		    	
		    	Cursor productCursor = db.getProductInfo(productId);
		    	if (productCursor.moveToFirst()){
		    		String productName = productCursor.getString(productCursor.getColumnIndex("productname"));
		    		TextView tvProductTitle = (TextView) findViewById(R.id.txtProductName);
		    		tvProductTitle.setText(productName);
		    	}		    	
		    	// The info cursor is only needed for the product name, so it is closed right away.
		    	if(!productCursor.isClosed()){
		    		productCursor.close();
		    	}
		    			    	
		    	// Passes 0 as the first argument, where the pre-sales screen passes the order's
		    	// max items. The adapter is attached even when the cursor has no rows.
		    	orderCursor = db.getProductPrices(0, productId, currentDate);

		    	// Attach cursor adapter to the ListView
				ListView lvOrderList = (ListView) findViewById(R.id.lvProductOrder);
				orderAdapter = new ReplenishProductAdapter(this, orderCursor);
				lvOrderList.setAdapter(orderAdapter); 
		    }
        }        
        catch(Exception e){
            Log.d(TAG, e.getMessage(), e);
        }
    }
    
    @Override
	protected void onDestroy(){
		// The adapter's cursor stays open while the list is shown and is closed here, if it was
		// ever created.
		if (orderCursor != null && !orderCursor.isClosed())
			orderCursor.close();
		super.onDestroy();
	}

	@Override
	public void onResume(){
		super.onResume();
		UserSession us = UserSession.getInstance();
		
		// A user id of 0 means no active session, so the screen closes.
		if (us.getUserId() == 0)
			finish();			
	}    
}
