/*
 * One-shot layout callback that records the filter layout's width and height into the report once
 * it has been laid out, then hides that layout.
 */
package com.dravedex.sfa1.Report;

import android.view.View;
import android.view.ViewTreeObserver;

class MeasureSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ActivityInventoryReport report;

    MeasureSizeListener(ActivityInventoryReport report) {
        this.report = report;
    }

    @Override
    public void onGlobalLayout() {
        report.measuredWidth = report.filterLayout.getWidth();
        report.measuredHeight = report.filterLayout.getHeight();
        // Removed so the size is taken once; otherwise every later layout pass would run this
        // again.
        report.filterLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        report.filterLayout.setVisibility(View.GONE);
    }
}
