/*
 * Broadcast receiver that, once the report is ready, clears AppSettings.debugMode, hides the
 * generate-report panel, shows the report panel, tints and enables the filter button, and reloads
 * the report rows. It looks up views in the report activity, so it only works while that
 * activity's layout is set.
 */
package com.dravedex.sfa1.Report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dravedex.sales.R;
import com.dravedex.sales.AppSettings;

class ReportReadyReceiver extends BroadcastReceiver {

    final ActivityInventoryReport report;

    ReportReadyReceiver(ActivityInventoryReport report) {
        this.report = report;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppSettings.debugMode = false;

        LinearLayout llGenerateReportView = (LinearLayout) report.findViewById(R.id.llGenerateReportView);
        llGenerateReportView.setVisibility(View.GONE);
        LinearLayout llReportView = (LinearLayout) report.findViewById(R.id.llReportView);
        llReportView.setVisibility(View.VISIBLE);

        final ImageButton btnFilterToggle = (ImageButton) report.findViewById(R.id.btnFilter);
        // The button is tinted in primaryColor and made both clickable and enabled so it accepts
        // taps.
        btnFilterToggle.setColorFilter(ContextCompat.getColor(report.getApplicationContext(), R.color.primaryColor));
        btnFilterToggle.setClickable(true);
        btnFilterToggle.setEnabled(true);

        // Reload the report rows once the report has been generated.
        report.loadReportRows();
    }
}
