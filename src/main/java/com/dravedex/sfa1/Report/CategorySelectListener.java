/*
 * Spinner callback that stores the chosen category as the report's groupId and rebuilds the
 * product variant spinner, so the variant choices follow the new category.
 */
package com.dravedex.sfa1.Report;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class CategorySelectListener implements AdapterView.OnItemSelectedListener {

    final ActivityInventoryReport report;
    final ArrayList options;

    CategorySelectListener(ActivityInventoryReport report, ArrayList options) {
        this.report = report;
        this.options = options;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The position indexes options directly, so options must hold Strings in the same order as
        // the spinner's adapter.
        report.groupId = (String) options.get(pos);
        report.setupProductVariantSpinner();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}
