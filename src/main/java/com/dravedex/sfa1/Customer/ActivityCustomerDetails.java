/*
 * Shows one customer's detail screen. The id passed in the "CustomerID" extra is used to look up
 * the customer's name through DatabaseHelper and to build a CustomerDetailsPagerAdapter. The pager
 * is linked to a TabLayout whose tab selections go to a TabPageSyncListener.
 */
package com.dravedex.sfa1.Customer;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;

public class ActivityCustomerDetails extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customerdetails);

        Toolbar toolbar = (Toolbar) findViewById(R.id.customer_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_customerdetails);

        //Retrieve List item id
        int customerId = 0;
        Bundle extrasBundle = getIntent().getExtras();
        if (extrasBundle!= null){
            customerId = extrasBundle.getInt("CustomerID");
        }
        //Get the Customer Name Data
        DatabaseHelper helper = new DatabaseHelper(this);
        String customerName = helper.getCustomerName(customerId);

        //Set title of the Customer on tab layout
        TextView tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        tvCustomerName.setText(customerName);

        ViewPager viewPager = (ViewPager) findViewById(R.id.vpagerCustomerDetails);

        // Set the viewpager adapter for the pager.
        viewPager.setAdapter(new CustomerDetailsPagerAdapter(getSupportFragmentManager(),this,customerId));


        TabLayout tabs = (TabLayout) findViewById(R.id.tabLayout);
        // Builds one tab for each page the adapter reports, so the adapter must be set first.
        tabs.setupWithViewPager(viewPager);

        // Installed after the tabs exist, with the pager, so the listener can move the pager when
        // a tab is chosen.
        tabs.setOnTabSelectedListener(new TabPageSyncListener(this,viewPager));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
