package com.dravedex.sfa1.StockTake;

import android.content.Context;
import android.content.DialogInterface;

import com.dravedex.sales.AppSettings;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;

/**
 * Dialog button handler that saves the counted lines with warehouse, distance limit and user,
 * flags them for the next sync, then notifies the activity.
 */
class StockTakeSyncListener implements DialogInterface.OnClickListener {
    final ActivityStockTakeMain stockTakeActivity;

    StockTakeSyncListener(ActivityStockTakeMain activity) {

        this.stockTakeActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        DatabaseHelper db = new DatabaseHelper(stockTakeActivity.getApplicationContext());

        db.saveStocktakeLines(
                stockTakeActivity.stockTakeItems,
                AppSettings.getInstance().getWarehouseId(),
                AppSettings.getInstance().getDistanceLimit(),
                UserSession.getInstance().getUserId()
        );

        // Update sync enabled and sync preference unsync status
        AppSettings.getInstance().syncEnabled = true;
        stockTakeActivity.getSharedPreferences(stockTakeActivity.getString(R.string.preference_synchronize), Context.MODE_PRIVATE).edit().putBoolean(stockTakeActivity.getString(R.string.pref_stocktake_unsync_key), true).apply();

        // The activity is told only after both sync flags are set. The preference is written
        // with apply(), which updates memory at once.
        stockTakeActivity.onStockTakeSaved();
        dialog.dismiss();
    }
}
