/*
 * Spinner callback that sets the report's variantId from the chosen option and reloads the report
 * rows for that variant.
 */
package com.dravedex.sfa1.Report;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class FilterSelectListener implements AdapterView.OnItemSelectedListener {

    final ActivityInventoryReport report;
    final ArrayList options;

    FilterSelectListener(ActivityInventoryReport report, ArrayList options) {
        this.report = report;
        this.options = options;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The cast needs options to hold Strings at the spinner's positions; any other type throws
        // ClassCastException.
        report.variantId = (String) options.get(pos);
        report.loadReportRows();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}
