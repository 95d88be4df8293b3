/*
 * Redraws the whole draft list when a delete confirmation is dismissed with this listener, which
 * brings back a row that ItemTouchHelper left swiped off-screen.
 */
package com.dravedex.sfa1.Sales;

import android.content.DialogInterface;

class CancelDeleteClickListener implements DialogInterface.OnClickListener {

    final SalesDraftFragment fragment;

    CancelDeleteClickListener(SalesDraftFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.adapter.notifyDataSetChanged();
    }
}
