/*
 * Turns a left or right swipe on a draft row into a delete request to the draft fragment, passing
 * the row's draft id, its position and the list size.
 */
package com.dravedex.sfa1.Sales;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    final SalesDraftFragment fragment;

    SwipeToDeleteCallback(SalesDraftFragment fragment, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.fragment = fragment;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, final int swipeDir) {
        // The swiped draft is chosen for deletion, as its delete button would.
        int position = viewHolder.getAdapterPosition();
        fragment.onDraftAction(fragment.adapter.items.get(position).uniqueId, position, fragment.adapter.items.size(), true);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false refuses every drag move, so rows cannot be reordered.
        return false;
    }
}
