/*
 * Applies or removes one promotion through a PromotionEngine for "vanshopbasket" when its checkbox
 * is toggled, then notifies the adapter's callback.
 */
package com.dravedex.sales;

import android.content.Context;
import android.widget.CompoundButton;

import com.dravedex.sfa1.Sales.PromotionEngine;

class PromotionCheckListener implements CompoundButton.OnCheckedChangeListener {
    final int promotionId;
    private final int step;
    private final int multiplier;
    private final PromotionAdapter adapter;
    private final Context context;

    PromotionCheckListener(PromotionAdapter adapter, Context context, int promotionId, int step, int multiplier) {
        this.adapter = adapter;
        this.context = context;
        this.promotionId = promotionId;
        this.step = step;
        this.multiplier = multiplier;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //  Create promotionengine object
        PromotionEngine promoEngine = new PromotionEngine(context, "vanshopbasket");
        if (isChecked) {
            promoEngine.evaluatePromotion(promotionId, step, multiplier);
        } else {
            promoEngine.removeAppliedIncentives(promotionId);
        }
        // The callback is read without a null check, so setListener must be called on the adapter
        // before any checkbox can change.
        adapter.listener.onPromotionChanged();
    }
}
