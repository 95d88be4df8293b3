package com.dravedex.sfa1.Replenishment;

import android.view.View;

/**
 * A tap on a request card: tells the adapter's item listener which position was tapped.
 */
class ReplenishmentCardClickListener implements View.OnClickListener {
    final ReplenishmentAdapter.ReplenishmentViewHolder holder;
    final ReplenishmentAdapter adapter;

    ReplenishmentCardClickListener(ReplenishmentAdapter.ReplenishmentViewHolder holder, ReplenishmentAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        int pos = holder.getAdapterPosition();
        if (pos < 0) {
            return;
        }
        adapter.itemClickListener.onItemClick(pos);
    }
}
