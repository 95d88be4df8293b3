/*
 * Adds one to the item's quantity, then reposts itself every 100 ms through the touch listener's
 * handler until the listener removes it.
 */
package com.dravedex.sfa1.Return;

class IncrementRunnable implements Runnable {
    final IncrementTouchListener outer;

    IncrementRunnable(IncrementTouchListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.adapter.changeQuantity(this.outer.holder, this.outer.item, 1);
        this.outer.handler.postDelayed(this, 100);
    }
}
