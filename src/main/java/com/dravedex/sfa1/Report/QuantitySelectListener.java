package com.dravedex.sfa1.Report;

import android.view.View;
import android.widget.AdapterView;

import com.dravedex.sales.R;

import java.util.ArrayList;

class QuantitySelectListener implements AdapterView.OnItemSelectedListener {

    final ActivityInventoryReport report;
    final ArrayList options;

    QuantitySelectListener(ActivityInventoryReport report, ArrayList options) {
        this.report = report;
        this.options = options;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        Object selectedItem = options.get(pos);
        // The stockFilter code becomes 1 for the localized quantity_more_than_zero label, 2 for
        // quantity_equal_zero and 0 (no filter) for "All". The rows are then reloaded using the new code.
        if (selectedItem.equals(report.getString(R.string.quantity_more_than_zero)))
            report.stockFilter = 1;
        else if (selectedItem.equals(report.getString(R.string.quantity_equal_zero)))
            report.stockFilter = 2;
        else
            report.stockFilter = 0;
        report.loadReportRows();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}
