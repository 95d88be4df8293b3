/*
 * Shows a popup, sized to 80% of the screen, with one product's name and its price rows for today,
 * listed through ProductOrderAdapter. The caller passes "pid" and "position" as int extras.
 * Pressing back hides the keyboard and returns those same two values with RESULT_OK. onResume
 * closes the screen when the session user id or the order's distance limit is 0.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

public class ActivityPreSalesProduct extends Activity {
	private static final String TAG = ActivityPreSalesProduct.class.getSimpleName();
	private DatabaseHelper db;
	ProductOrderAdapter orderAdapter;	
	private int productId, position = 0;

	public void btnExit_click(View v) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// Hides any open soft keyboard before leaving, so it does not stay on screen over the
		// calling activity.
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    
       	// Reuses the launching intent as the result, so the caller gets back its own extras, with
       	// "pid" and "position" rewritten to the values read in onCreate.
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
        // Example: a 1080x1920 screen gives a 864x1536 window.
        int width = (int)(dm.widthPixels * 0.80);
        int height = (int)(dm.heightPixels * 0.80);
        
        // requestWindowFeature must come before setContentView. The window size is applied only
        // after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_presalesproduct);
        getWindow().setLayout(width, height);        
        
        db = new DatabaseHelper(this);
        
        try {
				Bundle extras = getIntent().getExtras(); 
			    if ( extras != null ) {
			    	productId = extras.getInt("pid");
			    	position = extras.getInt("position");
			    	
			    	Time last = new Time();
					last.setToNow();
					// Formats today as year-month-day, which getProductPrices uses to choose the
					// prices that apply now.
					String currentDate = last.format("%Y-%m-%d");
			
			    	// This cursor is only needed for the name, so it is closed right after.
			    	Cursor productCursor = db.getProductInfo(productId);
			    	if (productCursor.moveToFirst()){
			    		String productName = productCursor.getString(productCursor.getColumnIndex("productname"));
			    		TextView tvProductTitle = (TextView) findViewById(R.id.txtProductName);
			    		tvProductTitle.setText(productName);
			    	}
			    	if(!productCursor.isClosed()){
			    		productCursor.close();
			    	}			
			    	
			    	Cursor orderCursor = db.getProductPrices(SalesOrderState.getInstance().getMaxItems(), productId, currentDate);
			    	
			    	// On success the cursor stays open because the adapter reads from it. It is
			    	// closed only in the else branch, where no rows came back.
			    	if (orderCursor.moveToFirst()){
				    	// Attach cursor adapter to the ListView
						ListView lvOrderList = (ListView) findViewById(R.id.lvProductOrder);
						orderAdapter = new ProductOrderAdapter(this, orderCursor);
						lvOrderList.setAdapter(orderAdapter); 
			    	}
			    	else {
			    		TextView tvExpiredPriceGrp = (TextView) findViewById(R.id.tvExpiredPrice);
			    		// With no price rows for today, the expired-price-group message slides in
			    		// from the left instead of the list.
			    		tvExpiredPriceGrp.setText(R.string.expired_price_group);
			    		Animation anim = AnimationUtils.loadAnimation(ActivityPreSalesProduct.this, R.anim.in_from_left);
			    		tvExpiredPriceGrp.startAnimation(anim);
			    		orderCursor.close();
			    	}
			    }
			    
        }
        catch(Exception e){
            // Any failure during setup is only logged and the screen stays open. String.valueOf
            // turns a null message into "null".
            Log.d(TAG, String.valueOf(e.getMessage()), e);
        }
    }
	
	@Override
	public void onResume(){
		super.onResume();
		UserSession us = UserSession.getInstance();
		
		// finish() does not return, so the distance-limit check below still runs after a finish.
		if (us.getUserId() == 0)
			finish();
		
		if(SalesOrderState.getInstance().getDistanceLimit() == 0)
			finish();
			
	}	

}
