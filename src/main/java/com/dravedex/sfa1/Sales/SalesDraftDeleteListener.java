package com.dravedex.sfa1.Sales;

import android.view.View;

/**
 * Delete button of one draft card: reports the card's draft as SalesDraftCardListener does, as a
 * delete.
 */
class SalesDraftDeleteListener extends SalesDraftCardListener {

    SalesDraftDeleteListener(SalesDraftAdapter adapter, SalesDraftAdapter.SalesDraftViewHolder holder, int position) {
        super(adapter, holder, position);
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onDraftAction(holder.draft.uniqueId, position, adapter.items.size(), true);
    }
}
