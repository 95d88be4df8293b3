/*
 * One step of the order-quantity hold-to-decrement loop: it lowers the quantity by one and then
 * posts itself again 100 ms later.
 */
package com.dravedex.sfa1.Sales;

class RepeatDecrementTask implements Runnable {
    final RepeatDecrementTouchListener owner;

    RepeatDecrementTask(RepeatDecrementTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.adapter.changeQuantity(owner.holder, owner.item, -1, false);
        owner.handler.postDelayed(this, 100);
    }
}
