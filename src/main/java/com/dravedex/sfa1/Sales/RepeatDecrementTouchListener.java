/*
 * Runs press-and-hold on an order-quantity decrement button. A touch down creates a Handler and
 * posts the repeat task, which steps at once and then every 100 ms. Up, cancel and hover events
 * remove the task.
 */
package com.dravedex.sfa1.Sales;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class RepeatDecrementTouchListener implements View.OnTouchListener {
    final SalesProductAdapter adapter;
    final SalesProductAdapter.ProductViewHolder holder;
    final SalesProductItem item;

    /**
     * Non-null only while a hold is active, so it also stops a second down event from starting
     * another loop.
     */
    Handler handler;
    Runnable repeatTask;

    RepeatDecrementTouchListener(SalesProductAdapter adapter, SalesProductAdapter.ProductViewHolder holder, SalesProductItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;

        repeatTask = new RepeatDecrementTask(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (handler != null) return true;
                handler = new Handler();
                handler.post(repeatTask);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_HOVER_MOVE:
                if (handler == null) return true;
                handler.removeCallbacks(repeatTask);
                handler = null;
                break;

            default:
                break;
        }
        // Returning false lets the view still handle the event, for example its press state; only
        // an ignored duplicate event returns true.
        return false;
    }
}
