/*
 * Shows a window-sized popup for one product: its name, the van inventory quantity split across
 * units of measure, and a list of its prices bound to a ProductOrderVanAdapter. onCreate reads the
 * "pid" and "position" extras, and onBackPressed returns the same two values as an OK result so
 * the caller can find its row again. onResume closes the screen when the session has no user id or
 * getDistanceLimit returns 0.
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
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

public class ActivityVanSalesProduct extends Activity {
    ProductOrderVanAdapter orderAdapter;

	private DatabaseHelper dataAccess;
	private String currentDate;
	private int productId;
	private int position = 0;
	
	/**
	 * Splits one total quantity greedily across the unit rows returned by getVanInventoryUoms,
	 * giving a string such as "2 BOX/0 PACK/3 PCS". Column 2 of the first row holds the total, and
	 * each row gives a name (column 1) and a unit size (column 3). For example, a total of 27 with
	 * units 12, 6 and 1 gives 2 of 12 (remaining 3), 0 of 6, then 3 of 1. The result depends on
	 * row order, so units must come largest first. An empty cursor yields "".
	 */
	private String buildExpiredPrice(int productId, int customerId) {

		String expiredPrice = "";
		
		Cursor expiredPriceInfo = dataAccess.getVanInventoryUoms(productId, customerId);
		
		if(expiredPriceInfo.moveToFirst()) {
			// The total is read once, before the loop, and then reduced as each unit takes its
			// share.
			int balExpiredQty = expiredPriceInfo.getInt(2);
			
			while(!expiredPriceInfo.isAfterLast()) {
				String uomName = expiredPriceInfo.getString(1);
				int uomUnit = expiredPriceInfo.getInt(3);
				int uomQty = 0;
				
				// Once the remaining quantity reaches 0, every later unit is printed with a count
				// of 0 rather than skipped.
				if(balExpiredQty > 0) {
					uomQty = balExpiredQty / uomUnit;
					balExpiredQty -= uomQty * uomUnit;
				}
				expiredPrice += uomQty + " " + uomName + "/";
				expiredPriceInfo.moveToNext();
			}
			
		}
		if(!expiredPriceInfo.isClosed())
			expiredPriceInfo.close();
		// Removes the separator left after the last unit.
		if(expiredPrice.endsWith("/"))
			expiredPrice = expiredPrice.substring(0, expiredPrice.length() - 1);
		
		return expiredPrice;
	}
	
	public void btnExit_click(View v) {
		onBackPressed();
	}
	
    @Override
    public void onBackPressed() {
    	
    	// Hides any open soft keyboard before the popup closes.
    	InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(
    				Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);
    	
    	// The result must be set before super.onBackPressed finishes the activity, or the caller
    	// would not receive pid and position.
    	Intent intent = getIntent();
		Bundle b = new Bundle();
		b.putInt("pid", productId);
		b.putInt("position", position);
		intent.putExtras(b);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// The popup takes 80% of the screen width and 60% of its height. For example, 1080x1920
    	// gives 864x1152.
    	DisplayMetrics win_size = getResources().getDisplayMetrics();
        int window_width = (int) (win_size.widthPixels * 0.8);
        int window_height = (int) (win_size.heightPixels * 0.6);
        
        // requestWindowFeature has to run before setContentView. setLayout runs afterwards so the
        // size applies to the created window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_vansalesproduct);
    	
    	getWindow().setLayout(window_width, window_height);
    	
    	dataAccess = new DatabaseHelper(this);
    	try {
    		Bundle b = getIntent().getExtras();
    		if(b != null) {    			
    			productId = b.getInt("pid");
    			position = b.getInt("position");
    			
    			Time today = new Time();
    			today.setToNow();
    			currentDate = today.format("%Y-%m-%d");
    			
    			Cursor productInfo = dataAccess.getProductInfo(productId);
    			if(productInfo.moveToFirst()) {
    				// This local value shadows the productId field and comes from the database
    				// row, not from the extra.
    				int productId = productInfo.getInt(productInfo.getColumnIndex("productid"));
    				String productName = productInfo.getString(productInfo.getColumnIndex("productname"));
    				
    				((TextView) findViewById(R.id.txtProductName)).setText(productName);
    				
    				// Passes a fixed customer id of 1 to the unit breakdown.
    				String expiredPrice = buildExpiredPrice(productId, 1);

    				((TextView) findViewById(R.id.tvExpiredPrice)).setText(expiredPrice);
    				((TextView) findViewById(R.id.tvExpiredPrice)).setGravity(Gravity.RIGHT);
    			}
    			if(!productInfo.isClosed())
    				productInfo.close();
    			
    			int maxNumberItems = AppSettings.getInstance().getMaxItems();		
    			// Looks up at most getMaxItems price rows for this product that apply on today's
    			// date.
    			Cursor productPrices = dataAccess.getProductPrices(maxNumberItems, productId, currentDate);
    			
    			if(productPrices.moveToFirst()) {
    				ListView lvProductOrder = (ListView) findViewById(R.id.lvProductOrder);
	    			// The cursor is left open here because the adapter reads its rows.
	    			orderAdapter = new ProductOrderVanAdapter(this, productPrices);
	    			lvProductOrder.setAdapter(orderAdapter);
    			}
    			else {
    				// When no price row exists, the unit breakdown is replaced by the
    				// expired_price_group message, which slides in from the left.
    				TextView expiredPrice = (TextView) findViewById(R.id.tvExpiredPrice);
					expiredPrice.setText(R.string.expired_price_group);
					expiredPrice.startAnimation(AnimationUtils.loadAnimation(this, R.anim.in_from_left));
					if(!productPrices.isClosed())
						productPrices.close();
    			}
    		}
	    	
		}
		catch(Exception ex) {
    		// Any failure is only logged. The popup stays open showing whatever was filled in
    		// before the error.
    		Log.d("ActivityVanSalesProduct", String.valueOf(ex.getMessage()));
    	}
	    
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// finish only schedules the close, so both checks still run. Either missing value closes
    	// the popup.
    	if(UserSession.getInstance().getUserId() == 0) {
    		finish();
    	}
    	
    	if(AppSettings.getInstance().getDistanceLimit() == 0) {
    		finish();
    	}
    }
}
