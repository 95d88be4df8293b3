/*
 * Repeats a one-step quantity increase while a line's plus control is held. Pressing down creates
 * a Handler and posts IncrementRunnable, which calls updateLineQuantity with 1 and reposts itself
 * every 100 ms, so even a short tap gives one step. The handler field doubles as the holding flag.
 * IncrementRunnable overwrites longPressed with each result, so on release changeListener is told
 * only when the last step changed the line.
 */
package com.dravedex.sfa1.Sales;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class IncrementTouchListener implements View.OnTouchListener {
    Handler handler;
    final SalesLineAdapter owner;
    final SalesItem item;
    final SalesLineAdapter.ItemHolder viewHolder;
    boolean longPressed;
    Runnable repeatRunnable;

    IncrementTouchListener(SalesLineAdapter salesLineAdapter, SalesItem salesItem, SalesLineAdapter.ItemHolder itemHolder) {
        this.owner = salesLineAdapter;
        this.item = salesItem;
        this.viewHolder = itemHolder;
        this.longPressed = false;
        this.repeatRunnable = new IncrementRunnable(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action != 0) {
            // Action codes 1, 3, 7 and 10 are up, cancel, hover move and hover exit; each stops
            // the repeat.
            if (action == 1 || action == 3 || action == 7 || action == 10) {
                if (this.handler == null) {
                    return true;
                }
                this.handler.removeCallbacks(this.repeatRunnable);
                this.handler = null;
                if (this.longPressed) {
                    this.owner.changeListener.onChanged();
                }
                return false;
            }
        } else if (this.handler != null) {
            // A second down while already repeating is consumed, so no second runnable gets
            // posted.
            return true;
        } else {
            this.handler = new Handler();
            this.handler.post(this.repeatRunnable);
        }
        return false;
    }
}
