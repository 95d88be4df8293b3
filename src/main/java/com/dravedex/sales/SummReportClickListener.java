/*
 * Prints the report through ActivityInfoCollectionSummReport.printReport when the dialog button it
 * is attached to is pressed, whichever button that is.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class SummReportClickListener implements DialogInterface.OnClickListener {
    final ActivityInfoCollectionSummReport report;

    SummReportClickListener(ActivityInfoCollectionSummReport report) {
        this.report = report;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        report.printReport();
    }
}
