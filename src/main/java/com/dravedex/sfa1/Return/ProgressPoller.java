/*
 * Runnable that lowers the holder's quantity by one through changeQuantity, stores the result in
 * repeating, and reposts itself every 100 ms; it repeats until its callbacks are removed from the
 * handler.
 */
package com.dravedex.sfa1.Return;

class ProgressPoller implements Runnable {

    final RepeatTouchListener owner;

    ProgressPoller(RepeatTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.repeating = owner.owner.changeQuantity(owner.holder.quantityView, -1, owner.repeatAction);
        // Schedule the next repeat.
        owner.handler.postDelayed(this, 100L);
    }
}
