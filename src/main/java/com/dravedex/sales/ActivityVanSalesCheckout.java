/*
 * Van sales checkout: shows the van basket lines, the promotions that can apply, and gross,
 * discount and subtotal figures. All of these are read through DatabaseHelper for the warehouse id
 * and distance-limit value in SalesOrderState. onCreate clears and reapplies promotions through a
 * PromotionEngine bound to the vanshopbasket table, then loads the promotion list and basket
 * lines. onResume and each promotion-change callback from PromotionAdapter recompute the totals
 * and swap in a fresh basket cursor. Confirming checks for unapplied promotions, an empty basket
 * and the remaining credit limit before opening the sales confirmation screen, and leaving resets
 * promotion lines and returns RESULT_OK.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sfa1.Sales.PromotionEngine;

import java.util.ArrayList;
import java.util.List;

public class ActivityVanSalesCheckout extends AppCompatActivity implements PromotionAdapter.PromotionChangeCallback {

	/**
	 * Bound to the vanshopbasket table in onCreate; refreshBasket and onBackPressed both use it.
	 */
	private PromotionEngine basket;
	DatabaseHelper dbHelper;
	final String tag = ActivityVanSalesCheckout.class.getSimpleName();
	CheckoutCursorAdapter cartAdapter;
	/**
	 * Set in onCreate before anything calls updateTotals, which needs it; onResume runs
	 * updateTotals only after onCreate.
	 */
	private AmountFormatter formatter;
    private final String className = ActivityVanSalesCheckout.class.getSimpleName();

	/**
	 * Joins the UOM names and the quantities into two slash-separated lists with one space between
	 * them. Rows (CTN, 2) and (PCS, 5) give "CTN/PCS 2/5", and an empty basket gives a single
	 * space. Quantities are read as strings, so they appear exactly as the query returns them.
	 */
	private String buildUomSummary()
	{
		Cursor qtyUOMs = dbHelper.getVanBasketQtyByUom(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit());
		List<String> uoms = new ArrayList<String>();
		List<String> quantities = new ArrayList<String>();
		
		if (qtyUOMs.moveToFirst()) {
		    while (!qtyUOMs.isAfterLast()) {
		    	uoms.add(qtyUOMs.getString(qtyUOMs.getColumnIndex("uomname")));
		    	quantities.add(qtyUOMs.getString(qtyUOMs.getColumnIndex("qty")));
		    	qtyUOMs.moveToNext();
		    }
		  }
		
		//make sure to close the cursor
	    if (!qtyUOMs.isClosed()) {
	    	qtyUOMs.close();
	    }
	    
			return TextUtils.join("/", uoms) + " " + TextUtils.join("/", quantities);
	}
	
	/**
	 * Resets promotion lines, then applies promotions for the current distance-limit value.
	 * onCreate calls this before loading the promotion list and basket lines, so both read the
	 * basket after this step.
	 */
	final void refreshBasket() {
		basket.resetPromotionLines();
		basket.applyPromotions(SalesOrderState.getInstance().getDistanceLimit());
	}

	/**
	 * Maps the subtotal column to the gross total field, discount to the discount field and
	 * linetotal to the subtotal field. subtotal and linetotal are read as doubles and turned into
	 * strings before formatting, while discount is formatted from its stored string. With no
	 * totals row, all three fields show "0.00". The UOM summary is rebuilt on every call.
	 */
	final void updateTotals()
	{
		Cursor cursorTotals = dbHelper.getVanShopBasketTotals(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit());
		
		if (cursorTotals.moveToFirst()) {
			String grossTotal = formatter.formatDecimalString(String.valueOf(cursorTotals.getDouble(cursorTotals.getColumnIndex("subtotal"))));
			String grossDisc = formatter.formatDecimalString(cursorTotals.getString(cursorTotals.getColumnIndex("discount")));
			String subTotal = formatter.formatDecimalString(String.valueOf(cursorTotals.getDouble(cursorTotals.getColumnIndex("linetotal"))));
			
			((TextView)findViewById(R.id.txtGrossTotal)).setText(grossTotal);
			((TextView)findViewById(R.id.txtDiscount)).setText(grossDisc);
			((TextView)findViewById(R.id.txtSubTotal)).setText(subTotal);
		}
		else
		{
			((TextView)findViewById(R.id.txtGrossTotal)).setText("0.00");
			((TextView)findViewById(R.id.txtDiscount)).setText("0.00");
			((TextView)findViewById(R.id.txtSubTotal)).setText("0.00");
		}
		
		if (!cursorTotals.isClosed()) {
	    	cursorTotals.close();
	    }
		
		((TextView)findViewById(R.id.txtQtyUOM)).setText(buildUomSummary());
	}

	/**
	 * Queries promo_valid joined to promotionhdr on promotionid, sorted by title. The cursor is
	 * handed to the adapter and left open for it. Registering this activity as listener routes
	 * promotion changes to onPromotionChanged.
	 */
	final void loadPromotions() {
		Cursor lvCursor = dbHelper.openDatabase(this).rawQuery( "SELECT PV._id, title, PV.promotionid, PV.step, PV.multiplier, PV.applied FROM promo_valid PV JOIN promotionhdr P ON P.promotionid = PV.promotionid ORDER BY title", null);

		ListView listView = (ListView) findViewById(R.id.lvPromotionList);
		PromotionAdapter adapter = new PromotionAdapter(this, lvCursor);
		adapter.setListener(this); //When promotion is changed, callback.
		listView.setAdapter(adapter);
	}

	public void btnConfirm_click(View v) {

		// While any promotion is still unapplied, only a dialog is shown. Its yes action belongs
		// to VanCheckoutConfirmListener, and none of the checks below run.
		if (!dbHelper.hasNoUnappliedPromos()) {
			new AlertDialog.Builder(ActivityVanSalesCheckout.this)
					.setTitle (R.string.app_name)
					.setMessage (R.string.err_promonotapply)
					.setCancelable (false)
					.setPositiveButton (R.string.yes, new VanCheckoutConfirmListener(ActivityVanSalesCheckout.this))
					.setNegativeButton (R.string.no, null)
					.show();
		} else {
			// With an empty basket the tap does nothing at all.
			if (dbHelper.getVanShopBasketRowCount(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit()) > 0) {
				if (dbHelper.hasCreditLimit(SalesOrderState.getInstance().getDistanceLimit())) {
					double creditLimitRemaining = dbHelper.getCreditRemaining(SalesOrderState.getInstance().getDistanceLimit());

					Cursor cursorTotals = dbHelper.getVanShopBasketTotals(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit());
					double invoiceTotal = 0;
					if (cursorTotals.moveToFirst()) {
						invoiceTotal = cursorTotals.getDouble(cursorTotals.getColumnIndex("linetotal"));
					}
					if (!cursorTotals.isClosed()) {
						cursorTotals.close();
					}

					// The credit check runs only for customers with a limit. Remaining 500 against
					// an invoice of 620 gives -120, which blocks with a toast showing 500. An
					// invoice of exactly 500 gives 0 and passes, since only a negative balance
					// blocks.
					double balCreditLimit = creditLimitRemaining - invoiceTotal;

					if (balCreditLimit < 0) {
						Toast.makeText(getBaseContext(), getString(R.string.err_exceedcreditlimit) + creditLimitRemaining,
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				Intent intent = new Intent(getBaseContext(), com.dravedex.sfa1.Sales.ActivitySalesConfirm.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
	}

	/**
	 * The tapped view's direct parent must be the row that holds txtProductCode, txtProductUOM and
	 * chkFOC; failures are only logged. The removal on yes is left to VanSalesRemoveListener,
	 * which gets the product code, the UOM and two zeros.
	 */
	public void btnDelete_click(View v) {
		try {
			LinearLayout row = (LinearLayout) v.getParent();
			TextView txtProductCode = (TextView) row.findViewById(R.id.txtProductCode);
			TextView txtUOM = (TextView) row.findViewById(R.id.txtProductUOM);
			CheckBox chkFOC = (CheckBox) row.findViewById(R.id.chkFOC);

			String productCode = txtProductCode.getText().toString();
			String uom = txtUOM.getText().toString();
			chkFOC.isChecked();

			new AlertDialog.Builder(this)
					.setTitle (R.string.confirm_delete).setMessage (R.string.confirm_delete_warning)
					.setCancelable (false)
					.setPositiveButton (R.string.yes, new VanSalesRemoveListener(this, productCode,uom,0,0))
					.setNegativeButton (R.string.no, null)
					.show();
		}
		catch (Exception ex) {
			Log.d(tag, String.valueOf(ex.getMessage()));
		}
	}

	public void btnExit_click(View v) {
		onBackPressed();
	}

	/**
	 * Called back by PromotionAdapter; refreshes both the totals and the basket lines so the
	 * effect of the changed promotion shows at once.
	 */
	@Override
	public void onPromotionChanged() {
		updateTotals();
		cartAdapter.changeCursor(dbHelper.getVanBasketLines(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit()));
		cartAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Promotion lines are reset whenever the screen is left this way, including through
	 * btnExit_click. setResult comes before super.onBackPressed so the result is set before the
	 * activity finishes.
	 */
	@Override
	public void onBackPressed() {
		basket.resetPromotionLines();
		setResult (RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vansalescheckout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sales_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.van_sales);

        formatter = new AmountFormatter(this);

		dbHelper = new DatabaseHelper(this);
		basket = new PromotionEngine(this, "vanshopbasket"); // Specify to use vanshopbasket table.
		refreshBasket();

		loadPromotions();

		// If adapter setup throws, cartAdapter stays null; onResume checks for that before
		// swapping cursors.
		try {
			ListView listView = (ListView)findViewById(R.id.lvProductCheckout);
			cartAdapter = new CheckoutCursorAdapter(ActivityVanSalesCheckout.this, dbHelper.getVanBasketLines(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit()));
			listView.setAdapter(cartAdapter);
		}
		catch (Exception ex) {
			Log.d(tag, String.valueOf(ex.getMessage()));
		}
	}

	@Override
	public void onResume(){
		super.onResume();

		if (UserSession.getInstance().getSalesmanId() == 0) {
		    ActivityVanSalesCheckout.this.finish();
        }

		// finish does not stop this method, so totals and basket lines are still refreshed even
		// after one of these checks closes the screen.
		if (SalesOrderState.getInstance().getDistanceLimit() == 0) {
			ActivityVanSalesCheckout.this.finish();
		}

			//Refresh basket totals
			updateTotals();

			if (cartAdapter != null) {
				cartAdapter.changeCursor(dbHelper.getVanBasketLines(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit()));
				cartAdapter.notifyDataSetChanged();
			}
	}
}
