package com.dravedex.sfa1.Collection;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.util.ArrayList;

/**
 * Toggles an invoice in or out of the selection. The activity's list of selected ids is the record of
 * whether the row is selected.
 */
class InvoiceItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityCollectionInvoice activity;

    InvoiceItemClickListener(ActivityCollectionInvoice activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

        // highlights selected invoice
        // calculates total value of selected invoice

        TextView txtInvoiceTotal = (TextView) view.findViewById(R.id.txtInvoiceTotal);
        String invoiceTotal = txtInvoiceTotal.getText().toString();
        String newTotal;
        String totalAmount = activity.totalAmount;
        ArrayList<Long> invoices = activity.selectedInvoiceIds;
        int colorBg = 0;

        // check the color.
        Drawable background = view.getBackground();
        // A background that is not a ColorDrawable is logged as 0, the same as transparent.
        if (background instanceof ColorDrawable)
            colorBg = ((ColorDrawable) background).getColor();

        // Unselected rows add their id and total (mode 1). Rows whose id is already in the list
        // count as selected, and those rows remove their id and total (mode 2).
        if (!invoices.contains(id)) {
            invoices.add(id);
            newTotal = activity.calculateAmount(
                    activity.totalAmount, invoiceTotal, 1);
            view.setBackgroundColor(0xFFCCCCCC);

        } else {
            // id is boxed to Long, so this removes the first matching id and does not remove by
            // index.
            invoices.remove(id);
            newTotal = activity.calculateAmount(
                    activity.totalAmount, invoiceTotal, 2);
            view.setBackgroundColor(0x00000000);
        }

        Log.v("id", String.valueOf(id));
        Log.v("color", String.valueOf(colorBg));
        TextView txtInvTotal = (TextView) activity.
                findViewById(R.id.txtInvAmount);
        txtInvTotal.setText(newTotal);
        activity.selectedInvoiceIds = invoices;
        // The running total is kept as the string returned by calculateAmount and is fed back
        // in on the next click.
        activity.totalAmount = newTotal;

        Log.v("selInvoices", activity.selectedInvoiceIds.toString());
        Log.v("mSelectedInvoiceAmount", activity.totalAmount);
    } // end-onItemClick

}
