/*
 * Handles a click by checking the fragment's start-date field: with no text it shows a short toast
 * asking for a start date, otherwise it opens the start-date picker.
 */
package com.dravedex.sfa1.Sales;

import android.view.View;
import android.widget.Toast;

import com.dravedex.sales.R;

class ApplyFilterClickListener implements View.OnClickListener {

    final SalesInvoiceFragment fragment;

    ApplyFilterClickListener(SalesInvoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String startDateText = fragment.startDateEdit.getText().toString();
        if(startDateText.isEmpty()){
            Toast.makeText(fragment.context, fragment.getString(R.string.title_select_filter_start_date), Toast.LENGTH_SHORT).show();
        } else {
            fragment.showStartDatePicker();
        }
    }
}
