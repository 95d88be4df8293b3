/*
 * Shows the lines of an invoice being returned, with their totals, and lets the user pick an
 * expiry date per product. onCreate reads the invoice id and condition from the intent, calls
 * copyInvoiceToReturn, then fills the list and the totals from the return queries for that id. The
 * confirm button passes the same id and condition on to ActivityReturnsInvConfirm, and the exit
 * button asks before running ClearReturnBasketListener. onResume closes the screen when no user is
 * logged in or the distance limit is zero.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityReturnsInvItems extends AppCompatActivity {

    private AmountFormatter numberHelper;
    ReturnInvoiceItemAdapter itemAdapter;
    StringBuilder builder;
	/**
	 * Handed to the date picker built in onCreateDialog, so it receives the date chosen after an
	 * expired-date button press.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new ReturnDateSetListener(this);

    int invId;
	private int condition;
	/**
	 * Holds the code of the row whose expired-date button was pressed last.
	 */
	String productCode;
	DatabaseHelper database;

	// Builds the UOM / quantity text
	private String getUomQtyText(){
    // Each result row gives one UOM name and its quantity, kept in matching order in the two
    // lists.
    Cursor c = database.getReturnInvoiceUomTotals(invId,0);
        List<String> uom = new ArrayList<String>();
        List<String> qty = new ArrayList<String>();

        if(c.moveToFirst()){
        while(!c.isAfterLast()){
            uom.add(c.getString(c.getColumnIndex("uomname")));
            qty.add(c.getString(c.getColumnIndex("qty")));
            c.moveToNext();
        }
    }

        if(!c.isClosed()) {c.close();}
        // Rows (BOX, 2) and (PCS, 5) give "BOX/PCS 2/5"; with no rows the result is a single
        // space.
        return TextUtils.join("/",uom) + " " + TextUtils.join("/",qty);
}

	private void loadTotals(){
	    Cursor c = database.getReturnInvoiceSummary(invId,0);

        // It is possible that there is no returns recorded yet!
        if (c.moveToFirst()){
            AmountFormatter formatter = new AmountFormatter(this);
            // Subtotal and line total are read as doubles and turned into strings before
            // formatting, while discount is formatted from its stored string.
            String subtotal = formatter.formatDecimalString(String.valueOf(c.getDouble(c.getColumnIndex("subtotal"))));
            String discount = formatter.formatDecimalString(c.getString(c.getColumnIndex("discount")));
            String nettotal = formatter.formatDecimalString(String.valueOf(c.getDouble(c.getColumnIndex("linetotal"))));

            ((TextView)findViewById(R.id.txtGrossTotal)).setText(subtotal);
            ((TextView)findViewById(R.id.txtDiscount)).setText(discount);
            ((TextView)findViewById(R.id.txtSubTotal)).setText(nettotal);

        } else {
            ((TextView)findViewById(R.id.txtGrossTotal)).setText("0.00");
            ((TextView)findViewById(R.id.txtDiscount)).setText("0.00");
            ((TextView)findViewById(R.id.txtSubTotal)).setText("0.00");
        }

        if(!c.isClosed()) {
            c.close();
        }

        ((TextView)findViewById(R.id.txtQtyUOM)).setText(getUomQtyText());
	}
	
	//---------------------- Button handlers ------------------
    public void btnConfirm_click(View view) {
		Intent intent = new Intent(this, ActivityReturnsInvConfirm.class);
		Bundle bundle = new Bundle();
		// Both values go as strings because the receiving screen reads them the same way this
		// screen's onCreate does.
		bundle.putString("invid", String.valueOf(invId));
		bundle.putString("cond", String.valueOf(condition));
		intent.putExtras(bundle);
		// With CLEAR_TOP and SINGLE_TOP, an existing confirm screen in the back stack is reused
		// and the activities above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	public void btnExit_click(View view) {
		DialogInterface.OnClickListener positiveListener = new ClearReturnBasketListener(this,this);
		
		DialogFactory dlgFactory = new DialogFactory(ActivityReturnsInvItems.this);
		Dialog confirmDlg = dlgFactory.createDialog(getResources().getString(R.string.title_confirmexit),
				getResources().getString(R.string.msg_confirmexit),
				getResources().getString(R.string.msg_confirm),
				getResources().getString(R.string.cancel),
				"", false, positiveListener, null, null);
		confirmDlg.show();
	}
	
	@SuppressWarnings("deprecation")
	public void btnExpiredDate_click(View view) {
		// The dialog only appears after this handler returns, so productCode is already set when
		// the user picks a date. The dialog is built once by onCreateDialog and reused on later
		// calls.
		showDialog(10);
		ViewGroup linLayout1 = (ViewGroup) view.getParent();
		// Relies on the layout nesting: the row that holds txtProductCode is the button's
		// grandparent.
		LinearLayout linLayout2 = (LinearLayout) linLayout1.getParent();
		TextView textViewProdCode = (TextView)linLayout2.findViewById(R.id.txtProductCode);

		productCode = textViewProdCode.getText().toString();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_returnsinvitems);
		Toolbar returnToolbar = (Toolbar) findViewById(R.id.return_toolbar);
        setSupportActionBar(returnToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.returns);
		
		// open the database helper
        database = new DatabaseHelper(this);
        numberHelper = new AmountFormatter(this);
		
		try
	    {
	        Bundle bundle = getIntent().getExtras();
	        
	        if (bundle != null)
	        {
	          String invoicenum = bundle.getString("invid");
	          String cond = bundle.getString("cond");
	          invId = numberHelper.parseIntSafe(invoicenum);
	          condition = numberHelper.parseIntSafe(cond);
	          
	          // Runs on every onCreate, including when the activity is recreated, before the
	          // return details for the same id are read.
	          database.copyInvoiceToReturn(invId, condition);
	          // Then retrieve the copied data
	          ListView listReturnItems = (ListView) findViewById(R.id.lvReturnItems);
	          itemAdapter = new ReturnInvoiceItemAdapter(this, database.getReturnInvoiceDetails(invId, 0));	          
	          
	          listReturnItems.setAdapter(itemAdapter);
	          
	          loadTotals();	          
	        }
	    }
	    catch(Exception ex)
	    {
	    	// Any failure here is logged and the screen closes. String.valueOf turns a null
	    	// message into "null".
	    	Log.d("ActivityReturnsInvItems:onCreate", String.valueOf(ex.getMessage()), ex);
	    	finish();
	    }
	}
	
    @SuppressWarnings("deprecation")
	@Override
    protected Dialog onCreateDialog(int id) {
      //we'll use the calendar object to get the year, month and date
      //this initializes the date to the current date when we view the picker
      final Calendar c = Calendar.getInstance();
      int year = c.get(Calendar.YEAR);
      int month = c.get(Calendar.MONTH);
      int day = c.get(Calendar.DAY_OF_MONTH);

      switch (id) {
        case 10:
          DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener, year, month, day);
          // Shows the calendar view in place of the spinners.
          datePickerDialog.getDatePicker().setCalendarViewShown(true);
          datePickerDialog.getDatePicker().setSpinnersShown(false);
          return datePickerDialog;
      }
      // Any id other than 10 gets no dialog.
      return null;
    }

	@Override
	public void onResume() {
		super.onResume();		

		// check user's session
		if (UserSession.getInstance().getUserId() == 0) {
			// finish does not leave the method, so the distance check below still runs.
			finish();
		}

		// Check the max distance setting before proceeding
		AppSettings appsettings = AppSettings.getInstance();
		if (appsettings.getDistanceLimit() == 0) {
			finish();
		}
	}



}
