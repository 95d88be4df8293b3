/*
 * Press-and-hold handler for a row's increase button. Touch down starts a RepeatIncrementTask on a
 * new Handler; it raises the quantity by one and reposts itself every 100 ms. Up, cancel, or a
 * hover event removes the pending task and clears the handler.
 */
package com.dravedex.sfa1.StockTake;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class IncreaseTouchListener implements View.OnTouchListener {

    /**
     * Set only while repeating; RepeatIncrementTask reposts through this field, so it must be
     * non-null before the first post runs.
     */
    Handler handler;
    Runnable repeatTask;
    final StockProductAdapter adapter;
    final StockProductAdapter.ProductViewHolder holder;
    final StockLine item;

    IncreaseTouchListener(StockProductAdapter adapter, StockProductAdapter.ProductViewHolder holder, StockLine item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
        this.repeatTask = new RepeatIncrementTask(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Ignores a repeated down so only one repeating task is ever pending.
                if (handler != null)
                    return true;

                // Start long press task
                handler = new Handler();
                handler.post(repeatTask);
                break;

            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_UP:
                if (handler == null)
                    return true;

                // Remove increasing long press task
                handler.removeCallbacks(repeatTask);
                handler = null;
                break;

        }

        // The event is not consumed, so the view's normal touch handling still runs after this
        // listener.
        return false;
    }
}
