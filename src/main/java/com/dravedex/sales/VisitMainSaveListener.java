/*
 * Closes the visit with the reason chosen in the spinner, resets the visit settings, stops
 * location updates and finishes the visit screen, without the upload that VisitMainEndListener
 * starts.
 */
package com.dravedex.sales;

import android.content.DialogInterface;
import android.text.format.Time;
import android.widget.Spinner;

class VisitMainSaveListener implements DialogInterface.OnClickListener {
    private final Spinner spinner;
    private final ActivityVisitMain activity;

    VisitMainSaveListener(ActivityVisitMain activity, Spinner spinner) {
        this.activity = activity;
        this.spinner = spinner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Time now = new Time();
        now.setToNow();

        String dateTimeString = now.format("%Y-%m-%d %H:%M:%S");
        // getSelectedItem returns null for an empty spinner, so the spinner must hold a selection
        // or this line throws before the visit is closed.
        String reason = spinner.getSelectedItem().toString();

        activity.dataAccess.closeVisit(
                AppSettings.getInstance().getWarehouseId(),
                dateTimeString,
                AppSettings.getInstance().getLastOrderId(),
                3,
                reason);

        // The resets run after closeVisit, whose arguments were already read from AppSettings.
        AppSettings.getInstance().setWarehouseId(-1);
        AppSettings.getInstance().setMaxItems(-1);
        AppSettings.getInstance().setLastOrderId(-1);
        AppSettings.getInstance().setDistanceLimit(-1);
        dialog.dismiss();
        activity.locationProvider.stopLocationUpdates();
        activity.finish();
    }
}
