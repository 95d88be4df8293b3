/*
 * Passes each vertical scroll delta of the RecyclerView to the fragment's scroll callback; the
 * horizontal delta is dropped.
 */
package com.dravedex.sfa1.Sales;

import android.support.v7.widget.RecyclerView;

class FocPromoScrollListener extends RecyclerView.OnScrollListener {
    final SalesDraftFragment activity;

    FocPromoScrollListener(SalesDraftFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        activity.scrollCallback.onScrolled(dy);
    }
}
