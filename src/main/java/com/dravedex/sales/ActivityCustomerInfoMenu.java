package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravedex.sfa1.Report.ActivityStockTakeReport;
import com.dravedex.sfa1.Common.GlideHelper;
import com.dravedex.sfa1.Common.GlideRequest;
import com.dravedex.sfa1.Customer.ActivityCustomerDetails;

import java.io.File;

/**
 * Menu for one customer, opened with an int "shopid" extra. Shows the name and photo, and passes
 * the ids to the related screens.
 */
public class ActivityCustomerInfoMenu extends AppCompatActivity {

    private int customerId=0;
    private int shopId=0;

    private DatabaseHelper customerDb;

    /**
     * A null path hides the image view. A non-null path whose file is missing leaves the view
     * visible with nothing loaded.
     */
    private void loadCustomerImage(String imgpath) {
        ImageView ivCustomerImage = (ImageView) findViewById(R.id.ivCustomerImage);

        if (imgpath != null) {
            File imgFile = new File(imgpath);
            if (imgFile.exists()) {
                GlideRequest<Drawable> glideRequest = GlideHelper.with(this).load(imgFile);
                glideRequest.override(ImageSizes.thumbnail[0], ImageSizes.thumbnail[0]);

                glideRequest.dontTransform();
                glideRequest.into(ivCustomerImage);
            }
        } else {
            ivCustomerImage.setVisibility(View.GONE);
        }
    }

    public void btnCallNotes_click(View v) {
        Intent intent = new Intent(this, ActivityCallNotesView.class);

        //Create the bundle
        Bundle bundle = new Bundle();

        //Add your data to bundle
        bundle.putString("shopid", String.valueOf(shopId));
        // Call notes and sales history receive the ids as strings. The details and stock-take
        // screens receive customerId as an int under different keys. Each receiver must read the
        // matching key and type.
        bundle.putString("custid", String.valueOf(customerId));

        //Add the bundle to the intent
        intent.putExtras(bundle);
        // With CLEAR_TOP and SINGLE_TOP, if the target is already in the task, the activities
        // above it are removed. The existing instance then gets these extras through onNewIntent
        // instead of a new instance being created. The other buttons use the same flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        //Start the activity using the intent
        startActivity(intent);
    }

    public void btnCustomerDetails_click(View v) {
        Intent intent = new Intent(this, ActivityCustomerDetails.class);

        //Create the bundle
        Bundle bundle = new Bundle();

        //Add your data to bundle
        bundle.putInt("CustomerID", customerId);

        //Add the bundle to the intent
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        //Start the activity using the intent
        startActivity(intent);
    }

    public void btnCustomerStockTakeReport_click(View v) {
        Intent intent = new Intent(this, ActivityStockTakeReport.class);

        //Create the bundle
        Bundle bundle = new Bundle();

        //Add your data to bundle
        bundle.putInt("customerid", customerId);

        //Add the bundle to the intent
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        //Start the activity using the intent
        startActivity(intent);
    }

    public void btnCustomerStockTake_click(View v) {
        Intent intent = new Intent(this, ActivityCustomerStockTake.class);

        //Create the bundle
        Bundle bundle = new Bundle();

        //Add your data to bundle
        bundle.putInt("customerid", customerId);

        //Add the bundle to the intent
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        //Start the activity using the intent
        startActivity(intent);
    }

    public void btnSalesHistory_click(View v) {
        Intent intent = new Intent(this, ActivityCustomerSales.class);

        //Create the bundle
        Bundle bundle = new Bundle();

        //Add your data to bundle
        bundle.putString("shopid", String.valueOf(shopId));

        //Add the bundle to the intent
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        //Start the activity using the intent
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customerinfomenu);

        Toolbar toolbar = (Toolbar) findViewById(R.id.customer_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        customerDb = new DatabaseHelper(this);

        // Get intent extras
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String customerName = "";
        String imgpath = "";

        if (extras != null) {
            // shopId is the row id used for the detail query. customerId is looked up from it
            // separately. Without extras, both stay 0 and the title is empty.
            shopId = extras.getInt("shopid");
            TextView tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);

            //get the Customer's Name from DB
            Cursor cursor= customerDb.getCustomerDetail(shopId);
            customerId = customerDb.getCustomerIdByRowId(shopId);

            if (cursor.moveToFirst()) {
                customerName =  cursor.getString(cursor.getColumnIndex("name"));
                tvCustomerName.setText(customerName);
                imgpath = cursor.getString(cursor.getColumnIndex("imgpath"));
            }

            // Close the cursor if it is still open
            if (!cursor.isClosed()) {
                cursor.close();
            }

        }

        // imgpath is null when the row's imgpath column is null, which hides the image view.
        loadCustomerImage(imgpath);

        //Show Customer's name on the title
        this.setTitle(customerName);
    }

}
