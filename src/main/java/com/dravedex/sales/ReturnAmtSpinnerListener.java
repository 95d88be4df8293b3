/*
 * Saves a return line's amount mode when the user picks currency or percentage in the row's
 * spinner. The line's current quantity and price text are saved with the mode, and the warehouse
 * and getDistanceLimit() values come from SalesOrderState. The adapter replaces this listener each
 * time the row is bound.
 */
package com.dravedex.sales;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

class ReturnAmtSpinnerListener implements AdapterView.OnItemSelectedListener {
    final ReturnItemAdapter2 owner;
    final EditText qtyField;
    final EditText focField;
    final int uomId;
    final String listPrice;
    final int taxable;

    ReturnAmtSpinnerListener(ReturnItemAdapter2 owner, EditText qtyField, EditText focField,
                             int uomId, String listPrice, int taxable) {
        this.owner = owner;
        this.qtyField = qtyField;
        this.focField = focField;
        this.uomId = uomId;
        this.listPrice = listPrice;
        this.taxable = taxable;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String qtyText = qtyField.getText().toString();
        // An empty quantity counts as 0, as ReturnQtyWatcher saves it, so the mode is still saved.
        int currentQty = qtyText.isEmpty() ? 0 : Integer.valueOf(qtyText);
        String currentAmount = focField.getText().toString();
        // mode is the spinner's text, which is either the currency or the percentage symbol set by
        // ReturnItemAdapter2.
        String mode = parent.getItemAtPosition(position).toString();
        // currentAmount is passed as the raw field text, without parsing.
        owner.dbHelper.saveReturnBasketPrice(SalesOrderState.getInstance().getWarehouseId(),
                SalesOrderState.getInstance().getDistanceLimit(), uomId, owner.orderType,
                currentQty, listPrice, taxable, mode, currentAmount);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
