/*
 * Asks for confirmation before removing a basket row. A tap opens a yes/no dialog that can't be
 * cancelled by back or an outside touch; yes runs DeleteConfirmListener with this listener's
 * adapter, item and position, and no just closes it.
 */
package com.dravedex.sfa1.Return;

import android.app.AlertDialog;
import android.view.View;

import com.dravedex.sales.R;

class DeleteClickListener implements View.OnClickListener {

    final ReturnCheckoutAdapter adapter;
    final BasketItem item;
    final int position;

    DeleteClickListener(ReturnCheckoutAdapter adapter, BasketItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(adapter.context).setTitle(R.string.confirm_delete)
                .setMessage(R.string.confirm_delete_warning).setCancelable(false)
                .setPositiveButton(R.string.yes, new DeleteConfirmListener(this))
                .setNegativeButton(R.string.no, null).show();
    }
}
