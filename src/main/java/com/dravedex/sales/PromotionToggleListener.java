/*
 * Shows or hides the checkout's promotion list on each click, then flips the checkout's
 * showPromotions flag so the next click does the opposite.
 */
package com.dravedex.sales;

import android.view.View;

class PromotionToggleListener implements View.OnClickListener {
    final ActivityPreSalesCheckout checkout;

    PromotionToggleListener(ActivityPreSalesCheckout checkout) {
        this.checkout = checkout;
    }

    @Override
    public void onClick(View v) {
        int visibility;
        // A false flag means the list is hidden, so it becomes visible; GONE also removes the list
        // from the layout.
        if (!this.checkout.showPromotions) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        this.checkout.findViewById(R.id.rvPromotionList).setVisibility(visibility);
        this.checkout.showPromotions = !this.checkout.showPromotions;
    }
}
