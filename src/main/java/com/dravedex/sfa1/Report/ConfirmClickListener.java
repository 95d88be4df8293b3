/*
 * Dialog button callback that prints the inventory report; the which argument is ignored, so any
 * button it is attached to prints.
 */
package com.dravedex.sfa1.Report;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final ActivityInventoryReport report;

    ConfirmClickListener(ActivityInventoryReport report) {
        this.report = report;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        report.printReport();
    }
}
