/*
 * Shows a customer's sales history. The shop row id arrives as the shopid string extra and is
 * turned into a customer id. The customer's name and the SalesHistoryAdapter list are filled only
 * when the customer row exists. Clicks on history rows go to CustomerSalesItemClickListener.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class ActivityCustomerSales extends AppCompatActivity {

	private DatabaseHelper db;	

    SalesHistoryAdapter salesAdapter;
	
	private AdapterView.OnItemClickListener createItemClickListener() {
		AdapterView.OnItemClickListener listener = new CustomerSalesItemClickListener(this);
		return listener;
	}
	
	/**
	 * Null or non-numeric text yields 0; for example, "12a" gives 0 and "42" gives 42.
	 */
	public int parseShopId(String shopId) {
		int sId = 0;
		try {
			sId = Integer.parseInt(shopId);
		} catch(NumberFormatException e) {}
		
		return sId;
	}


	
	public void btnExit_click(View v) {
		
		this.finish();
		
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		this.setContentView(R.layout.activity_customersales);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.saleshistory_toolbar);
        this.setSupportActionBar(toolbar);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(R.string.saleshistory);

		db = new DatabaseHelper(this);
		
		try {			
			
			Bundle bundle = getIntent().getExtras();
			 
			if (bundle != null) {	
				
				int shopId 	= parseShopId(bundle.getString("shopid"));
                TextView customerName = (TextView) this.findViewById(R.id.txtCustomerName);

                // The history is looked up by customer id while the name comes from the row id,
                // and both derive from the same shopId.
                int customerId = this.db.getCustomerIdByRowId(shopId);
                Cursor cUst = db.getCustomerDetail(shopId);
                if (cUst.moveToFirst()) {
                    customerName.setText(cUst.getString(cUst.getColumnIndex("name")));

                    ListView list = (ListView)this.findViewById(R.id.lvSalesHistory);
                    this.salesAdapter = new SalesHistoryAdapter(this, db.getSalesHistory(customerId));
                    list.setAdapter(salesAdapter);
                    list.setOnItemClickListener(this.createItemClickListener());
                }
                if (!cUst.isClosed()) cUst.close();
			}
			
		} catch(Exception e) {
            // A failure leaves the screen open with neither a name nor a list.
            Log.d("ActivityCustomerSales", String.valueOf(e.getMessage()));
		}		
						
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		// A session user id of 0 closes the screen, though onResume itself still returns normally.
		if (UserSession.getInstance().getUserId() == 0) this.finish();
	}
}
