/*
 * Hosts the shared GalleryFragment for one customer, whose id comes from the "CustomerID" extra
 * and is passed as a string with the type "customer". The fragment is added only on a first start.
 * After recreation the fragment manager restores it, and the activity finds it again by tag. Back
 * and the toolbar close icon both go to the fragment's closeOrDiscard(true).
 */
package com.dravedex.sfa1.Customer;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.Gallery.GalleryFragment;
import com.dravedex.sales.R;

public class ActivityCustomerGallery2 extends AppCompatActivity {
    GalleryFragment galleryFragment;
    private SQLiteDatabase database;
    int customerId;
    private DatabaseHelper helper;

    private void showGalleryFragment() {
        // A missing extra leaves customerId at 0, so the fragment is created with "0".
        galleryFragment = GalleryFragment.Companion.newInstance(String.valueOf(customerId), "customer");
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        // Added under the fragment's own tag so onCreate can look it up again after recreation.
        fragmentManager.add(R.id.frame_content, galleryFragment, GalleryFragment.Companion.getFragmentTag());
        fragmentManager.commit();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so whether the screen closes is up to the fragment.
        galleryFragment.closeOrDiscard(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        //Initialize database and query related fields
        helper = new DatabaseHelper(this);
        database = helper.openDatabase(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.customergallery_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);

        setTitle(R.string.route);

        //Retrieve List item id
        Bundle extras = getIntent().getExtras();
        if (extras!= null){
            customerId = extras.getInt("CustomerID");
        }

        // Adding the fragment again after recreation would stack a second copy on top of the
        // restored one.
        if (savedInstanceState == null) {
            showGalleryFragment();
        } else {
            // Needed because galleryFragment is a field that does not survive recreation, and
            // onBackPressed uses it.
            galleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentByTag(GalleryFragment.Companion.getFragmentTag());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The close icon in the toolbar takes the same path as back.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
