/*
 * Loads the stock-take report for the transaction type picked in a spinner, passing the selected
 * item's text as the type.
 */
package com.dravedex.sales;

import android.view.View;
import android.widget.AdapterView;

class TransactionTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    final ActivityTransactionMain activity;

    TransactionTypeSelectedListener(ActivityTransactionMain main) {
        this.activity = main;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The type is whatever toString returns for the selected adapter item, so the items' text
        // is what reaches the report query.
        String type = parent.getItemAtPosition(position).toString();
        this.activity.loadStockTakeReport(type);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
