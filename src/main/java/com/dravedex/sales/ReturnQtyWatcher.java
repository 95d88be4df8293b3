/*
 * Saves a return line's quantity each time the row's quantity field changes, using the adapter's
 * dbHelper and orderType with warehouse and getDistanceLimit() values from SalesOrderState.
 */
package com.dravedex.sales;

import android.text.Editable;
import android.text.TextWatcher;

class ReturnQtyWatcher implements TextWatcher {
    final ReturnItemAdapter2 owner;
    final int productId;
    final String listPrice;
    final int taxable;

    ReturnQtyWatcher(ReturnItemAdapter2 owner, int productId, String listPrice, int taxable) {
        this.owner = owner;
        this.productId = productId;
        this.listPrice = listPrice;
        this.taxable = taxable;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text saves a quantity of 0.
        int qty = 0;
        if (s.length() > 0) {
            String qtyText = s.toString();
            try {
                // Text that is not a whole int, such as "1.5" or a value beyond int range, returns
                // without saving, so the stored quantity keeps its last valid value.
                qty = Integer.parseInt(qtyText);
            } catch (final NumberFormatException e) {
                return;
            }
        }

        owner.dbHelper.saveReturnBasket(SalesOrderState.getInstance().getWarehouseId(),
                SalesOrderState.getInstance().getDistanceLimit(), productId,
                owner.orderType, qty, listPrice, taxable);
    }

}
