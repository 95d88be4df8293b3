/*
 * Lets the user pick free-of-charge items for one promotion in the van basket. onCreate reads the
 * promotion id, required quantity, UOM id and promoincvid from the intent extras. It then shows
 * the promotion title, description and required quantity, and lists the choices from
 * getPromoPuomsForProduct, with taps handled by FocPromoItemClickListener. Leaving, by the exit
 * button or by back, compares the free quantity already in vanshopbasket for the promotion with
 * the required quantity. On a match the promotion is marked applied and RESULT_OK is returned;
 * otherwise FocPromoConfirmListener handles a confirmation dialog.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class ActivityVanSalesFOCPromo extends Activity {

	DatabaseHelper dbHelper;
	com.dravedex.sfa1.Sales.PromotionEngine basket;
	int promoIncVid;
	int promoId;
	int promoLineId;
	int requiredQty;
	int uomId;
	VanFocAdapter focAdapter;
	final String tag = ActivityVanSalesFOCPromo.class.getSimpleName();
	AmountFormatter formatter;
	int pendingQty;

	private AdapterView.OnItemClickListener itemClickListener() {
		return new FocPromoItemClickListener(ActivityVanSalesFOCPromo.this);
	}

	public void btnExit_click(View v) {

		// Only an exact match passes. Requiring 3 with 2 in the basket shows the dialog, 3 of 3
		// marks the promotion applied, and 4 of 3 also shows the dialog.
		int obtainedQty = dbHelper.getFocQuantityForPromotion( promoId, "vanshopbasket");

		if (requiredQty == obtainedQty) {
			basket.markPromotionApplied(promoId);

			setResult(RESULT_OK);
			finish();
		} else {
			new AlertDialog.Builder(this)
					.setTitle (R.string.confirm_endpromotion)
					.setMessage (R.string.confirm_endpromotion_warning)
					.setCancelable (false)
					.setPositiveButton (R.string.yes, new FocPromoConfirmListener(this))
					.setNegativeButton (R.string.no, null)
					.show();
		}
	}

	/**
	 * Back goes through the same quantity check instead of closing directly.
	 */
	@Override
	public void onBackPressed() {

		btnExit_click(getWindow().getDecorView());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vansalesfocpromo);

		dbHelper = new DatabaseHelper(ActivityVanSalesFOCPromo.this);
		formatter = new AmountFormatter(this);

		try {

			Bundle extras = getIntent().getExtras();

			// Without extras, every id and quantity stays 0, basket stays null, and neither the
			// list nor the quantity is filled in.
			if (extras != null) {
				promoIncVid = extras.getInt("promoincvid");
				promoId = extras.getInt("promoid");
				requiredQty = extras.getInt("quantity");
				uomId = extras.getInt("uomid");
				basket = new com.dravedex.sfa1.Sales.PromotionEngine(this,"vanshopbasket");

				Cursor promotion = dbHelper.getPromotion(promoId);
				// If no promotion row is found, the list is not set up, but the required quantity
				// is still shown below.
				if (promotion.moveToFirst())
				{
					String title = promotion.getString(promotion.getColumnIndex("title"));
					String desc = promotion.getString(promotion.getColumnIndex("description"));

					((TextView)findViewById(R.id.txtPromotionName)).setText(title + " : " + desc);
					ListView lvItems = (ListView)findViewById(R.id.lvProductsFOC);
					focAdapter = new VanFocAdapter(this, dbHelper.getPromoPuomsForProduct(uomId));
					lvItems.setAdapter(focAdapter);
					lvItems.setOnItemClickListener(itemClickListener());
				}

				if (!promotion.isClosed()) {
					promotion.close();
				}

				TextView txtFOCQty = (TextView) findViewById(R.id.txtFOCQty);
				txtFOCQty.setText(String.valueOf(requiredQty));
			}

		} catch (Exception ex) {
			// Any failure during setup is only logged; the screen stays open with whatever was
			// already filled in.
			Log.d(tag, ex.getMessage(), ex);
		}
	}

	@Override
	public void onResume(){
		super.onResume();

		if (UserSession.getInstance().getSalesmanId() == 0) {
			ActivityVanSalesFOCPromo.this.finish();
		}
	}
}
