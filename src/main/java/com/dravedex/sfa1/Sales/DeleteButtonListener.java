/*
 * Asks for confirmation before removing a sales line. The click opens a yes/no dialog on the
 * adapter's context, and only yes, through DeleteConfirmListener, deletes the line and reports the
 * position captured at bind time.
 */
package com.dravedex.sfa1.Sales;

import android.app.AlertDialog;
import android.view.View;

import com.dravedex.sales.R;

class DeleteButtonListener implements View.OnClickListener {
    final SalesLineAdapter adapter;
    final SalesItem item;
    final int position;

    DeleteButtonListener(SalesLineAdapter salesLineAdapter, SalesItem salesItem, int position) {
        this.adapter = salesLineAdapter;
        this.item = salesItem;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // setCancelable(false) means back or an outside touch cannot close the dialog; the user
        // must pick yes or no.
        new AlertDialog.Builder(this.adapter.context).setTitle(R.string.confirm_delete).setMessage(R.string.confirm_delete_warning).setCancelable(false).setPositiveButton(R.string.yes, new DeleteConfirmListener(this)).setNegativeButton(R.string.no, null).show();
    }
}
