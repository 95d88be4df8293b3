/*
 * Opens the sales-details screen for a tapped customer-sales row. The position is not used: the
 * row id that the list reports for the tapped item is passed under the extra key "shid", so that
 * id alone identifies the record.
 */
package com.dravedex.sales;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class CustomerSalesItemClickListener implements AdapterView.OnItemClickListener {
    private final ActivityCustomerSales activity;

    CustomerSalesItemClickListener(ActivityCustomerSales activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, ActivityCustomerSalesDetails.class);
        Bundle extras = new Bundle();
        extras.putLong("shid", id);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }
}
