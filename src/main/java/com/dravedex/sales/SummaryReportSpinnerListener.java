/*
 * Passes the text of the selected spinner item to the summary report activity's onFilterSelected.
 */
package com.dravedex.sales;

import android.view.View;
import android.widget.AdapterView;

class SummaryReportSpinnerListener implements AdapterView.OnItemSelectedListener
{
    final ActivityInfoSummReport _activity;

    SummaryReportSpinnerListener(ActivityInfoSummReport activity)
    {
        _activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long id)
    {
        String selectedUOM = parent.getItemAtPosition(pos).toString();
        _activity.onFilterSelected(selectedUOM);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) { }

}
