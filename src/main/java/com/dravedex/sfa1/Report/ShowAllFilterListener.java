/*
 * Spinner callback that sets report.allDates when the chosen option equals the localized show_all
 * text, clears it for any other option, then reloads the report rows.
 */
package com.dravedex.sfa1.Report;

import android.view.View;
import android.widget.AdapterView;

import com.dravedex.sales.R;

import java.util.ArrayList;

class ShowAllFilterListener implements AdapterView.OnItemSelectedListener {

    final ActivityInventoryReport report;
    final ArrayList options;

    ShowAllFilterListener(ActivityInventoryReport report, ArrayList options) {
        this.report = report;
        this.options = options;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // pos comes from the spinner adapter, so options must list the same entries in the same
        // order.
        Object selectedItem = options.get(pos);
        if (selectedItem.equals(report.getString(R.string.show_all)))
            report.allDates = true;
        else
            report.allDates = false;
        report.loadReportRows();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}
