package com.dravedex.sales;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets a list inside the report's scroll view scroll itself: while a finger is on the list, its
 * parents do not take the touch over.
 */
class ListTouchListener implements View.OnTouchListener {
    final ActivityInfoCollectionSummReport activity;

    ListTouchListener(ActivityInfoCollectionSummReport activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
