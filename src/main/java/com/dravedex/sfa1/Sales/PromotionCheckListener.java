/*
 * Turns a checkbox change into a promotion engine call for one draft item. Checking an item whose
 * applied flag is 0 runs evaluatePromotion with its promotionId, step and multiplier; unchecking
 * an applied item runs removeAppliedIncentives. applied is updated either way, so a repeated event
 * with the same state does nothing, and the adapter's listener is notified only when the engine
 * returns true.
 */
package com.dravedex.sfa1.Sales;

import android.widget.CompoundButton;

class PromotionCheckListener implements CompoundButton.OnCheckedChangeListener {
    final PromotionAdapter adapter;
    final int position;
    final PromotionEngine promotionEngine;

    PromotionCheckListener(PromotionAdapter promotionAdapter, int position, PromotionEngine promotionEngine) {
        this.adapter = promotionAdapter;
        this.position = position;
        this.promotionEngine = promotionEngine;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        boolean changed = false;
        if (isChecked) {
            if (this.adapter.items.get(this.position).applied == 0) {
                changed = this.promotionEngine.evaluatePromotion(this.adapter.items.get(this.position).promotionId, this.adapter.items.get(this.position).step, this.adapter.items.get(this.position).multiplier);
                // Set even when evaluatePromotion returns false, so a later uncheck still calls
                // removeAppliedIncentives.
                this.adapter.items.get(this.position).applied = 1;
            }
        } else if (this.adapter.items.get(this.position).applied != 0) {
            changed = this.promotionEngine.removeAppliedIncentives(this.adapter.items.get(this.position).promotionId);
            this.adapter.items.get(this.position).applied = 0;
        }
        if (changed) {
            // Requires a listener registered through setListener whenever the engine reports a
            // change.
            this.adapter.listener.onPromotionChanged();
        }
    }
}
