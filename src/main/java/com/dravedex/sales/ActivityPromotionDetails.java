/*
 * Shows one promotion's conditions and incentives as text blocks. onCreate links the views, builds
 * underlined section titles and reads the "pid" long extra. It then looks up the promotion title
 * and the reference id used by both queries. When the id is non-zero it calls showConditions, then
 * showIncentives. Each method walks its cursor once and builds strings per row type, then writes
 * them into the views.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class ActivityPromotionDetails extends Activity {
	
	private DatabaseHelper db;
	private String promotionName;
	/**
	 * promoId comes from the intent. promoRefId is the value db.getPromotionId returns for it, and
	 * it keys both the condition and incentive queries.
	 */
	private long promoRefId = 0, promoId = 0;
	private String TAG = ActivityPromotionDetails.class.getSimpleName();
	private TextView conditionTitleView, incentiveTitleView,  conditionProductView,
	conditionAmountView, incentiveProductView, incentiveAmountView, incentivePercentageView, incentiveQtyView, conditionProductQtyView, conditionAmountProdView, conditionAmountQtyView, conditionProductExcludeView, conditionAmountExcludeView;
	private TextView titleView; 
	private SpannableString conditionTitleText, incentiveTitleText;

	public void showConditions() {
		conditionTitleView.setText(conditionTitleText);
		
		// get conditions from database
		Cursor promoConditionCursor = db.getPromoConditions(promoRefId);
		
		// Every string starts empty, so each condition view is overwritten, cleared when no
		// matching rows exist.
		String productExcludeText = "";
		String conditionProductText = "";
		String conditionAmountText = "";
		String conditionProductQtyText = "";
		String conditionAmountProdText = "";
		String conditionAmountQtyText = "";
		String conditionAmountExcludeText = "";
		// These flags make the section headers get set only by the first row of each condition
		// type. Later rows of that type only append.
		boolean showProduct = true;
		boolean showAmount = true;
		
		if(promoConditionCursor.moveToFirst()){
			while(promoConditionCursor.isAfterLast() == false){
				
				int promoTypeId = promoConditionCursor.getInt(promoConditionCursor.getColumnIndex("condtypeid"));
				
				// condtypeid 1 rows describe an amount requirement. 2 rows describe a product
				// requirement. Other values add nothing.
				if(promoTypeId == 1){				
					// Amount
					int amount = promoConditionCursor.getInt(promoConditionCursor.getColumnIndex("amount"));		
					int maxAmount = promoConditionCursor.getInt(promoConditionCursor.getColumnIndex("maxamount"));			
					int quantity = promoConditionCursor.getInt(promoConditionCursor.getColumnIndex("quantity"));			
					int maxQuantity = promoConditionCursor.getInt(promoConditionCursor.getColumnIndex("maxquantity"));			
					int excludeItem = promoConditionCursor.getInt(promoConditionCursor.getColumnIndex("exclude"));				
					promoConditionCursor.getInt(promoConditionCursor.getColumnIndex("uomname"));					
					String productName = promoConditionCursor.getString(promoConditionCursor.getColumnIndex("productname"));
					String variantName = promoConditionCursor.getString(promoConditionCursor.getColumnIndex("variantname"));
					String groupName = promoConditionCursor.getString(promoConditionCursor.getColumnIndex("groupname"));
					String productCode = promoConditionCursor.getString(promoConditionCursor.getColumnIndex("refno"));
					
					// Only the first amount row sets the value line and headers, so amount and
					// maxamount from later amount rows are not shown.
					if(showAmount){
						conditionAmountText = "Required Amount: \nValue: "+amount+"     Max Value: "+maxAmount;	
						conditionAmountProdText = "Product:";
						conditionAmountExcludeText = "Exclude:";
					}
					
					// Product and exclude lines are appended only for rows with quantity above 0.
					// The quantity text is replaced on each such row, so the last one is
					// displayed.
					if(quantity > 0) {
						conditionAmountQtyText = "Quantity: "+quantity+"" +
								"\nMax Quantity: "+maxQuantity;
						
						if (excludeItem == 1){
							// Example: two qualifying rows with exclude 1 then 0 give "Exclude:\n[
							// ✓ ]\n[ ✗ ]", one mark per row in row order.
							conditionAmountExcludeText = conditionAmountExcludeText + "\n[ ✓ ]";
						} else {
							conditionAmountExcludeText = conditionAmountExcludeText + "\n[ ✗ ]";
						}	
						
						if (productName != null) {
							// One row can add up to three lines, one each for a non-null product,
							// variant and group.
							conditionAmountProdText = conditionAmountProdText + "\n• P - "+productCode +" ➜ "+productName;
						}
						if (variantName != null) {
							conditionAmountProdText = conditionAmountProdText + "\n• V ➜ "+variantName;
						}
						if (groupName != null) {
							conditionAmountProdText = conditionAmountProdText + "\n• G ➜ "+groupName;
						}
					}
					showAmount = false;
				}
				
				if(promoTypeId == 2){
					// Product 
					int quantity = promoConditionCursor.getInt(promoConditionCursor.getColumnIndex("quantity"));			
					int maxQuantity = promoConditionCursor.getInt(promoConditionCursor.getColumnIndex("maxquantity"));			
					int excludeItem = promoConditionCursor.getInt(promoConditionCursor.getColumnIndex("exclude"));				
					promoConditionCursor.getInt(promoConditionCursor.getColumnIndex("uomname"));					
					String productName = promoConditionCursor.getString(promoConditionCursor.getColumnIndex("productname"));
					String variantName = promoConditionCursor.getString(promoConditionCursor.getColumnIndex("variantname"));
					String groupName = promoConditionCursor.getString(promoConditionCursor.getColumnIndex("groupname"));
					String productCode = promoConditionCursor.getString(promoConditionCursor.getColumnIndex("refno"));
						
					if(showProduct){
						conditionProductText = "Required Product:";
						productExcludeText = "Excluded:";
					}	
					
					// Unlike the exclude and product text, this is replaced on every type 2 row,
					// so only the last row's quantities remain.
					conditionProductQtyText = "Quantity: "+quantity+"" +
							"\nMax Quantity: "+maxQuantity;
					
					if (excludeItem == 1){
						productExcludeText = productExcludeText + "\n[ ✓ ]";
					} else {
						productExcludeText = productExcludeText + "\n[ ✗ ]";
					}	
					
					if (productName != null) {
						conditionProductText = conditionProductText + "\n• P - "+productCode +" ➜ "+productName;
					}
					if (variantName != null) {
						conditionProductText = conditionProductText + "\n• V ➜ "+variantName;
					}
					if (groupName != null) {
						conditionProductText = conditionProductText + "\n• G ➜ "+groupName;
					}
					showProduct = false;
					
				} 
				// Advancing past the last row makes isAfterLast true and ends the loop.
				promoConditionCursor.moveToNext();
				} // end
			} // end if
		if(!promoConditionCursor.isClosed()){
			promoConditionCursor.close();
		}
		
		// The views are set even when no rows matched, which blanks them.
		conditionProductView.setText(conditionProductText);
		conditionAmountView.setText(conditionAmountText);
		
		conditionProductExcludeView.setText(productExcludeText);
		conditionProductQtyView.setText(conditionProductQtyText);
		conditionAmountProdView.setText(conditionAmountProdText);
		conditionAmountQtyView.setText(conditionAmountQtyText);
		conditionAmountExcludeView.setText(conditionAmountExcludeText);
		
	}

	public void showIncentives() {
		incentiveTitleView.setText(incentiveTitleText);

		// get incentives from database
		Cursor promoIncentiveCursor = db.getPromotionIncentives(promoRefId);
		// Used for both discount amount and percentage values below.
		AmountFormatter formatter = new AmountFormatter(ActivityPromotionDetails.this);

		// check if if cursor has rows
		if (promoIncentiveCursor.moveToFirst()) {

			// prepare empty strings for incentive details
			String incentiveProductText		= "";
			String incentiveAmountText 		= "";
			String incentiveQtyText 		= "";
			String incentivePercentageText 	= "";

			boolean showProduct = true;
			
			// loop incentive result				
			while (promoIncentiveCursor.isAfterLast() == false) {

				// declare columns from cursor
				int promoTypeId = promoIncentiveCursor.getInt(promoIncentiveCursor.getColumnIndex("incvtypeid"));

				if (promoTypeId == 1) {
					// Buy Product, Get Product
					String productName = promoIncentiveCursor.getString(promoIncentiveCursor.getColumnIndex("productname"));
					String variantName = promoIncentiveCursor.getString(promoIncentiveCursor.getColumnIndex("variantname"));
					String groupName = promoIncentiveCursor.getString(promoIncentiveCursor.getColumnIndex("groupname"));
					String uomName = promoIncentiveCursor.getString(promoIncentiveCursor.getColumnIndex("uomname"));
					int quantity = promoIncentiveCursor.getInt(promoIncentiveCursor.getColumnIndex("quantity"));

					// Quantity and unit come only from the first type 1 row. Later type 1 rows
					// just add their product, variant or group lines.
					if(showProduct){
						incentiveQtyText = "Quantity: \n"+quantity+" ["+uomName+"]";				
						showProduct = false;						
						incentiveProductText = "Free Product:";
					}				
					if (productName != null) {
						incentiveProductText = incentiveProductText + "\n• P ➜ " +productName;
					}

					if (variantName != null) {
						incentiveProductText = incentiveProductText + "\n• V ➜ " + variantName;
					}

					if (groupName != null) {
						incentiveProductText = incentiveProductText + "\n• G ➜ " + groupName;
					}
				}
				if( promoTypeId == 2){
					//Discount Amount
					double incvAmount = promoIncentiveCursor.getDouble(promoIncentiveCursor.getColumnIndex("amount"));	
					// Each type 2 row replaces this text, so the last one is shown. String.valueOf
					// of a double such as 5.0 passes "5.0" to the formatter.
					incentiveAmountText = "Discount Amount: \nRM " + formatter.formatDecimalString(String.valueOf(incvAmount));
				}
				if( promoTypeId == 3){
					//Discount Percentage
					double incvPercentage = promoIncentiveCursor.getDouble(promoIncentiveCursor.getColumnIndex("percentage"));													
					// Same as the amount: the last type 3 row wins.
					incentivePercentageText = "Discount Percentage: \n" + formatter.formatDecimalString(String.valueOf(incvPercentage))+" %";
				}		
				promoIncentiveCursor.moveToNext();
			} // end while loop			
			
			incentiveProductView.setText(incentiveProductText);
			incentiveQtyView.setText(incentiveQtyText);
			incentivePercentageView.setText(incentivePercentageText);
			incentiveAmountView.setText(incentiveAmountText);
			
		} // end if promoIncentive
		// Closed whether or not any rows were read.
		if (!promoIncentiveCursor.isClosed()) {
			promoIncentiveCursor.close();
		}	
	}
	
	public void btnExit_click(View v) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotiondetails);
		
		// Initialize Database
		db = new DatabaseHelper(this);

		// link widgets
		titleView		= (TextView) findViewById(R.id.tvPromotionTitle); 
		conditionTitleView	= (TextView) findViewById(R.id.tvPromoConditionTitle);
		conditionProductView = (TextView) findViewById(R.id.tvConditionProduct);
		conditionAmountView = (TextView) findViewById(R.id.tvConditionAmount) ;
		conditionProductQtyView = (TextView) findViewById(R.id.tvConditionProductQty);
		conditionAmountQtyView = (TextView) findViewById(R.id.tvConditionAmountQty);
		conditionAmountProdView = (TextView) findViewById(R.id.tvConditionAmountProd);
		conditionProductExcludeView = (TextView) findViewById(R.id.tvConditionProductExclude);
		conditionAmountExcludeView = (TextView) findViewById(R.id.tvConditionAmountExclude);
		incentiveTitleView	= (TextView) findViewById(R.id.tvPromoIncentiveTitle);
		incentiveProductView= (TextView) findViewById(R.id.tvIncentiveProduct);
		incentiveAmountView = (TextView) findViewById(R.id.tvIncentiveAmount);
		incentivePercentageView = (TextView) findViewById(R.id.tvIncentivePercentage);
		incentiveQtyView = (TextView) findViewById(R.id.tvIncentiveProductQty);

		// declare text
		String conditionTitle = getResources().getString(R.string.promocondition_title);
		String incentiveTitle = getResources().getString(R.string.promoincentive_title);

		// set underline for titles
		conditionTitleText = new SpannableString(conditionTitle);
		// The underline covers the whole title, from 0 to its length.
		conditionTitleText.setSpan(new UnderlineSpan(), 0, conditionTitle.length(), 0);
		incentiveTitleText = new SpannableString(incentiveTitle);
		incentiveTitleText.setSpan(new UnderlineSpan(), 0, incentiveTitle.length(), 0);		

		// If the title or id lookup throws, the error is only logged. Fields set before the
		// failure keep their values.
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				promoId = extras.getLong("pid");
				promotionName = db.getPromotionTitle(promoId);
				titleView.setText(promotionName);
				promoRefId = db.getPromotionId(promoId);
			}
		} catch (Exception e) {
			Log.d(TAG, ""+e.getMessage());
		}
		
		// promoId stays 0 when there are no extras or no "pid" key, since getLong defaults to 0.
		// Then both sections are skipped.
		if(promoId != 0){
			showConditions();
			showIncentives();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
