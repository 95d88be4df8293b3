/*
 * Screen that shows one product. The product id comes from the "ProductID" intent extra. onCreate
 * sets up the toolbar with an up button. It then fills two pagers: one with the product's images,
 * built by createImagePagerAdapter, and one with detail pages from ProductPagerAdapter. The detail
 * pager's tabs are linked to a TabLayout and given a tab listener.
 */
package com.dravedex.sfa1.Product;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity for the product details screen
 */
public class ActivityProductDetails extends android.support.v7.app.AppCompatActivity {

    /**
     * Reads the product name and then the product's image rows. It also writes the name into the
     * name text view, so the layout must be set before this runs. Every image carries the same id
     * and name.
     */
    private ProductImagePagerAdapter createImagePagerAdapter(int productId) {
        List<ProductImage> productImages = new ArrayList<>();
        TextView tvProductName = (TextView) findViewById(R.id.tvProductName);

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        SQLiteDatabase database = dbHelper.openDatabase(this);

        String productName = "";

        Cursor cursor = dbHelper.getProductDetails(productId);
        // The first column of the details cursor is taken as the name; with no row, the name stays
        // empty.
        if (cursor.moveToFirst()) productName = cursor.getString(0);
        if (!cursor.isClosed()) cursor.close();

        tvProductName.setText(productName);

        // productId is an int, so only a number is concatenated into the query. Rows with a larger
        // defaultimage value come first and become the first image page.
        cursor = database.rawQuery("SELECT productimage FROM productimages WHERE productid = " + productId + " ORDER BY defaultimage DESC", null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String imageText = cursor.getString(0);
                productImages.add(new ProductImage(productId, productName, imageText));
                cursor.moveToNext();
            }
        }

        if (!cursor.isClosed()) cursor.close();

        return new ProductImagePagerAdapter(this, productImages);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productdetails);

        Toolbar toolbar = (Toolbar) findViewById(R.id.product_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_productdetails);

        int productId = 0;

        Bundle extras = getIntent().getExtras();
        // With no extras the id stays 0, and both pagers are built for product 0.
        if (extras != null) productId = extras.getInt("ProductID");

        ViewPager vpagerImages = (ViewPager) findViewById(R.id.vpagerProductImages);
        ViewPager vpager = (ViewPager) findViewById(R.id.vpagerProductDetails);

        vpagerImages.setAdapter(createImagePagerAdapter(productId));
        vpager.setAdapter(new ProductPagerAdapter(getSupportFragmentManager(), this, productId));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(vpager);
        tabLayout.setOnTabSelectedListener(new ProductDetailsTabListener(this, vpager));
    }
}
