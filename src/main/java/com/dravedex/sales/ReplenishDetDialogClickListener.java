/*
 * A dialog button handler that starts printing the replenishment on the owning detail activity.
 * The dialog and the button index are not used.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class ReplenishDetDialogClickListener implements DialogInterface.OnClickListener {

    final ActivityInfoReplenishDet replenishDetActivity;

    ReplenishDetDialogClickListener(ActivityInfoReplenishDet replenishDetActivity){
        this.replenishDetActivity = replenishDetActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        this.replenishDetActivity.printReplenish();
    }
}
