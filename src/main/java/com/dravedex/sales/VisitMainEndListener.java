/*
 * Ends the current visit from a dialog button. It records the close time, resets the visit
 * settings, starts an upload and finishes the visit screen.
 */
package com.dravedex.sales;

import android.content.DialogInterface;
import android.text.format.Time;

class VisitMainEndListener implements DialogInterface.OnClickListener {
    private final ActivityVisitMain activity;

    VisitMainEndListener(ActivityVisitMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Time now = new Time();
        now.setToNow();

        String dateTimeString = now.format("%Y-%m-%d %H:%M:%S");

        // The arguments are read from AppSettings before the resets below, so closeVisit gets the
        // live values and an empty reason.
        activity.dataAccess.closeVisit(
                AppSettings.getInstance().getWarehouseId(),
                dateTimeString,
                AppSettings.getInstance().getLastOrderId(),
                3, "");

        AppSettings.getInstance().setWarehouseId(-1);
        AppSettings.getInstance().setMaxItems(-1);
        AppSettings.getInstance().setLastOrderId(-1);
        AppSettings.getInstance().setDistanceLimit(-1);
        dialog.dismiss();
        activity.startUpload();
        activity.finish();
    }
}
