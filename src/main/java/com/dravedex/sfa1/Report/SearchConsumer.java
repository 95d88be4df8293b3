/*
 * RxJava consumer that hands each emitted search string to ActivityStockTakeReport.filterProducts
 * for its activity, so the product list is filtered by that text.
 */
package com.dravedex.sfa1.Report;

import io.reactivex.functions.Consumer;

final class SearchConsumer<T> implements Consumer<String> {

    final ActivityStockTakeReport activity;

    SearchConsumer(ActivityStockTakeReport activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(String it) {
        ActivityStockTakeReport target = this.activity;
        ActivityStockTakeReport.filterProducts(target, it);
    }
}
