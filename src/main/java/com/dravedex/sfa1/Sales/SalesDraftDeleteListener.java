package com.dravedex.sfa1.Sales;

import android.view.View;

/**
 * Delete button of one draft card: reports the draft to the listener as a delete.
 */
class SalesDraftDeleteListener implements View.OnClickListener {
    final SalesDraftAdapter adapter;
    final SalesDraftAdapter.SalesDraftViewHolder holder;
    final int position;

    SalesDraftDeleteListener(SalesDraftAdapter adapter, SalesDraftAdapter.SalesDraftViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onDraftAction(holder.draft.uniqueId, position, adapter.items.size(), true);
    }
}
