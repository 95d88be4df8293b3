/*
 * Repeats quantity increments for as long as the increase button is held. Pressing creates a
 * Handler and posts IncrementRunnable immediately, and the runnable reposts itself. Lifting,
 * cancelling or a hover event removes it. A non-null handler marks a running loop, and the
 * runnable reposts through that same field.
 */
package com.dravedex.sfa1.Return;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class IncrementTouchListener implements View.OnTouchListener {
    final ProductReturnAdapter.ProductReturnViewHolder holder;
    final ProductReturnAdapter adapter;
    final ReturnItem item;
    Handler handler;
    Runnable repeater;

    IncrementTouchListener(ProductReturnAdapter adapter, ProductReturnAdapter.ProductReturnViewHolder holder, ReturnItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
        this.repeater = new IncrementRunnable(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // The down event is consumed while a loop already runs, so a repeated down event
                // cannot start a parallel loop.
                if (this.handler != null) return true;
                this.handler = new Handler();
                this.handler.post(this.repeater);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_EXIT:
                if (this.handler == null) return true;
                // The runnable is removed before the handler is nulled, so it never runs again
                // without a handler to repost on.
                this.handler.removeCallbacks(this.repeater);
                this.handler = null;
                break;
        }
        return false;
    }
}
