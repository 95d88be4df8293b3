/*
 * One step of the FOC hold-to-increment loop: it raises the quantity by one and then posts itself
 * again 100 ms later.
 */
package com.dravedex.sfa1.Sales;

class FocRepeatIncrementTask implements Runnable {
    final FocRepeatIncrementTouchListener owner;

    FocRepeatIncrementTask(FocRepeatIncrementTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.adapter.changeQuantity(owner.holder, owner.item, 1, true);
        owner.handler.postDelayed(this, 100);
    }
}
