/*
 * Dialog button handler that does nothing itself; the dialog still closes through the standard
 * button handling, leaving the activity unchanged.
 */
package com.dravedex.sfa1.Sales;

import android.content.DialogInterface;

class FocPromoDismissListener implements DialogInterface.OnClickListener {
    final ActivityVanSalesFOCPromo2 activity;

    FocPromoDismissListener(ActivityVanSalesFOCPromo2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Dismiss the dialog box
    }
}
