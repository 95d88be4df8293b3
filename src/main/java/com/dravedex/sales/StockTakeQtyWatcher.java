/*
 * Saves the quantity typed into a stock-take row after each edit and marks stock-take data as
 * waiting for sync.
 */
package com.dravedex.sales;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;

class StockTakeQtyWatcher implements TextWatcher {
    private final StockTakeAdapter adapter;
    private final int productId;

    /**
     * productId receives the row's puomid from StockTakeAdapter.
     */
    StockTakeQtyWatcher(StockTakeAdapter adapter, int productId) {
        this.adapter = adapter;
        this.productId = productId;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every change is saved, so typing 12 saves 1 and then 12. An empty box, non-digits or a
        // number past int range fail parseInt and save 0.
        int qty = 0;

        String qtyString = s.toString();
        try {
            qty = Integer.parseInt(qtyString);
        } catch (NumberFormatException e) {
            // empty or non-numeric input is saved as zero
        }

        adapter.helper.saveStocktake(AppSettings.getInstance().getDistanceLimit(), AppSettings.getInstance().getWarehouseId(),
                productId, adapter.typeId, adapter.stockTakeDate, qty,
                UserSession.getInstance().getUserId());

        // The sync flag and the stock-take unsync preference are set on every save, after
        // saveStocktake returns.
        AppSettings.getInstance().syncEnabled = true;

        SharedPreferences prefs = adapter.context.getSharedPreferences(
                adapter.context.getString(R.string.preference_synchronize),
                Context.MODE_PRIVATE
        );

        prefs.edit()
                .putBoolean(adapter.context.getString(R.string.pref_stocktake_unsync_key), true)
                .apply();
    }
}
