/*
 * When a date is picked in the spinner, passes the selected item's string form to the daily report
 * activity's showDailySummary. An empty selection does nothing.
 */
package com.dravedex.sales;

import android.view.View;
import android.widget.AdapterView;

class ReportSelectListener implements AdapterView.OnItemSelectedListener {

    final ActivityInfoDailyReport reportActivity;

    ReportSelectListener(ActivityInfoDailyReport reportActivity){
        this.reportActivity = reportActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        String transDate = parent.getItemAtPosition(position).toString();
        this.reportActivity.showDailySummary(transDate);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
