/*
 * Repeating step for a held increase button: it adds one through the adapter, then reposts itself
 * after 100 ms on the owner's handler.
 */
package com.dravedex.sfa1.StockTake;

class RepeatIncrementTask implements Runnable {
    final IncreaseTouchListener owner;

    RepeatIncrementTask(IncreaseTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // Update quantity
        owner.adapter.changeQuantity(owner.holder, owner.item,1);

        // Schedule repeat
        owner.handler.postDelayed(this,100);

    }
}
