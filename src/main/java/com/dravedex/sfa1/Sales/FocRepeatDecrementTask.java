/*
 * One step of the FOC hold-to-decrement loop: it lowers the quantity by one and then posts itself
 * again 100 ms later.
 */
package com.dravedex.sfa1.Sales;

class FocRepeatDecrementTask implements Runnable {
    final FocRepeatDecrementTouchListener owner;

    FocRepeatDecrementTask(FocRepeatDecrementTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.adapter.changeQuantity(owner.holder, owner.item, -1, true);
        owner.handler.postDelayed(this, 100);
    }
}
