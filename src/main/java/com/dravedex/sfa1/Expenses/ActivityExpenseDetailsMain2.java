/*
 * Shows one expense as two swipeable tabs, details and map, under a toolbar with a close icon.
 * onCreate reads the expense number and new flag from the intent and passes them to
 * ExpenseDetailsPagerAdapter, which builds both pages from them. The tab strip and pager are then
 * linked: setupWithViewPager makes swipes move the tabs, and TabPagerSync makes a tab tap move the
 * pager.
 */
package com.dravedex.sfa1.Expenses;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;

public class ActivityExpenseDetailsMain2 extends AppCompatActivity {
    String expenseNo = "";
    Boolean isNewExpense;
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expensedetailsmain2);
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.openDatabase(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.expensedetailsmain_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns a bar after setSupportActionBar, so this check follows
        // it; the close icon replaces the usual up arrow.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        }
        setTitle(R.string.expenses);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            expenseNo = extras.getString("ExpenseNO");
            isNewExpense = extras.getBoolean("IsNewExpenses");
        }
        ViewPager vPager = (ViewPager) findViewById(R.id.vpagerExpenseDetails);
        // Both pages receive the same expense number and flag through the adapter, so they always
        // describe the same expense.
        ExpenseDetailsPagerAdapter adapterViewPager = new ExpenseDetailsPagerAdapter(getSupportFragmentManager(), this, expenseNo, isNewExpense);
        vPager.setAdapter(adapterViewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(vPager);
        // TabPagerSync sets the pager to the position of a selected or reselected tab.
        tabLayout.setOnTabSelectedListener(new TabPagerSync(this, vPager));
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("onResume", "onResume");
    }
}
