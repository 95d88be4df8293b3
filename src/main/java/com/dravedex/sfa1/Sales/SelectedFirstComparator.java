/*
 * Orders draft items with hasIncentive true ahead of false by comparing the arguments in reverse
 * order.
 */
package com.dravedex.sfa1.Sales;

import java.util.Comparator;

class SelectedFirstComparator implements Comparator<DraftLineItem> {
    final PromotionAdapter adapter;

    SelectedFirstComparator(PromotionAdapter promotionAdapter) {
        this.adapter = promotionAdapter;
    }

    @Override
    public int compare(DraftLineItem o1, DraftLineItem o2) {
        return Boolean.compare(o2.hasIncentive, o1.hasIncentive);
    }
}
