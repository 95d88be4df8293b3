/*
 * When the dialog's button is confirmed, empties the returnbasket table through the activity's
 * database, then lets the activity react through onBasketCleared.
 */
package com.dravedex.sfa1.Return;

import android.content.DialogInterface;

class BasketClearConfirmListener implements DialogInterface.OnClickListener {

    final ActivityReturnProductMain activity;

    BasketClearConfirmListener(ActivityReturnProductMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.database.clearTable("returnbasket");
        activity.onBasketCleared();
    }
}
