/*
 * One step of the order-quantity hold-to-increment loop: it raises the quantity by one and then
 * posts itself again 100 ms later.
 */
package com.dravedex.sfa1.Sales;

class RepeatIncrementTask implements Runnable {
    final RepeatIncrementTouchListener owner;

    RepeatIncrementTask(RepeatIncrementTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.adapter.changeQuantity(owner.holder, owner.item, 1, false);
        owner.handler.postDelayed(this, 100);
    }
}
