/*
 * Repeats a quantity step while a basket row's increase or reduce button is held. Pressing creates
 * a Handler and posts an AutoRepeatRunnable, which applies the step through the adapter and
 * reposts itself; releasing removes it from the queue. A non-null handler marks the pressed state.
 * After release, the adapter's listener is asked to reload once if repeating is set.
 */
package com.dravedex.sfa1.Return;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class AutoRepeatTouchListener implements View.OnTouchListener {

    /**
     * Non-null only between press and release, so it also serves as the pressed flag.
     */
    Handler handler;
    final ReturnCheckoutAdapter adapter;
    final BasketItem item;
    final ReturnCheckoutAdapter.CheckoutViewHolder holder;
    /**
     * Latest applyReturnQuantity result; decides whether one change notice is sent on release.
     */
    boolean repeating;
    Runnable repeater;
    // +1 on the increase button, -1 on the reduce button.
    final int step;

    AutoRepeatTouchListener(ReturnCheckoutAdapter adapter, BasketItem item, ReturnCheckoutAdapter.CheckoutViewHolder holder, int step) {
        this.adapter = adapter;
        this.step = step;
        this.item = item;
        this.holder = holder;
        this.repeating = false;
        // Only this one runnable is ever posted, so removeCallbacks on release stops exactly what
        // the press started.
        this.repeater = new AutoRepeatRunnable(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A second down while already pressed is consumed, so no second repeat loop
                // starts.
                if (handler != null) return true;
                handler = new Handler();
                handler.post(repeater);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_EXIT: {
                // A release with no press in progress is consumed and does nothing.
                if (handler == null) return true;
                handler.removeCallbacks(repeater);
                handler = null;

                if (repeating) {
                    // The reload runs once per press, not once per step.
                    adapter.listener.onReload();
                }
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
