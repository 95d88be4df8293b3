package com.dravedex.sales;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dravedex.sfa1.Customer.ActivityCustomerList;

/**
 * The main menu the login screen opens after a login: one entry per top-level screen, settings and
 * exit.
 */
public class ActivityMainMenu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainmenu);
    }

    public void btnInventoryReport_click(View v) {
        startActivity(new Intent(this, com.dravedex.sfa1.Report.ActivityInventoryReport.class));
    }

    public void btnCallNoteReport_click(View v) {
        startActivity(new Intent(this, com.dravedex.sfa1.Report.ActivityCallNoteReport.class));
    }

    public void btnWebReport_click(View v) {
        startActivity(new Intent(this, com.dravedex.sfa1.Report.ActivityReport.class));
    }

    public void btnRoute_click(View v) {
        startActivity(new Intent(this, ActivityCustomerList.class).putExtra("activity", "route"));
    }

    public void btnCustomers_click(View v) {
        startActivity(new Intent(this, ActivityCustomerList.class).putExtra("activity", "customerinfo"));
    }

    public void btnProducts_click(View v) {
        startActivity(new Intent(this, com.dravedex.sfa1.Product.ActivityProductList.class));
    }

    public void btnExpenses_click(View v) {
        startActivity(new Intent(this, com.dravedex.sfa1.Expenses.ActivityExpenseMain.class));
    }

    public void btnSettings_click(View v) {
        startActivity(new Intent(this, ActivitySettingsMain.class));
    }

    public void btnExit_click(View v) {
        finish();
    }
}
