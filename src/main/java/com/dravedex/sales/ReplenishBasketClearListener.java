/*
 * When the dialog is confirmed, this empties the replenish basket table, returns to the main menu
 * and closes the replenish request screen.
 */
package com.dravedex.sales;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

class ReplenishBasketClearListener implements  DialogInterface.OnClickListener {
   final ActivityReplenishRequest request;
   final Context context;
    ReplenishBasketClearListener(final ActivityReplenishRequest activity, final Context context) {
        request = activity;
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The basket table is cleared before any navigation starts.
        request.db.clearTable("replenishbasket");
        Intent main = new Intent(context, ActivityMainMenu.class);
        // These flags reuse an existing main menu instance and remove the activities above it.
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        request.startActivity(main);
        // finish closes the request screen, so back navigation does not return to it.
        request.finish();
    }
}
