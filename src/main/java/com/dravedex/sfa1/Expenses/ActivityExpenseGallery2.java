/*
 * Shows the gallery for one expense by placing a GalleryFragment into frame_content. The fragment
 * is created for the expense number with the kind "expenses". It is added only on a fresh start;
 * on recreation the fragment manager restores it, and onCreate just looks it up by the same tag,
 * so a second copy is never stacked on top.
 */
package com.dravedex.sfa1.Expenses;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.Gallery.GalleryFragment;

public class ActivityExpenseGallery2 extends AppCompatActivity {
    Boolean isNewExpense;
    String expenseNo = "";
    GalleryFragment galleryFragment;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    private void showGalleryFragment() {
        // String.valueOf turns a missing expense number into the text "null" rather than passing a
        // null.
        galleryFragment = GalleryFragment.Companion.newInstance(String.valueOf(expenseNo), "expenses");
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.add(R.id.frame_content, galleryFragment, GalleryFragment.Companion.getFragmentTag());
        // commit schedules the transaction, so the fragment is attached after onCreate returns,
        // not at once.
        fragmentManager.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_gallery);

        dbHelper = new DatabaseHelper(this);
        database = dbHelper.openDatabase(this);

        Bundle extras = getIntent().getExtras();
        if(extras !=null){
            expenseNo = extras.getString("ExpenseNO");
            isNewExpense = extras.getBoolean("IsNewExpenses");
        }

        if (savedInstanceState == null) {
            showGalleryFragment();
        } else {
            galleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentByTag(GalleryFragment.Companion.getFragmentTag());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
