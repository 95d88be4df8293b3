/*
 * Spinner callback that turns the chosen condition into the report's saleableOnly flag and then
 * reloads the report rows with that flag.
 */
package com.dravedex.sfa1.Report;

import android.view.View;
import android.widget.AdapterView;

import com.dravedex.sales.R;

import java.util.ArrayList;

class ConditionSelectListener implements AdapterView.OnItemSelectedListener {

    final ActivityInventoryReport report;
    final ArrayList options;

    ConditionSelectListener(ActivityInventoryReport report, ArrayList options) {
        this.report = report;
        this.options = options;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        Object selectedItem = options.get(pos);
        // Only an entry equal to the localized condition_good text sets saleableOnly to true;
        // every other entry clears it, so the flag never keeps a stale value.
        if (selectedItem.equals(report.getString(R.string.condition_good)))
            report.saleableOnly = true;
        else
            report.saleableOnly = false;
        report.loadReportRows();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}
