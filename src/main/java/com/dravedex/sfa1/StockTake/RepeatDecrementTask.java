/*
 * Repeating step for a held reduce button: it lowers the line's quantity by one through the
 * adapter, then reposts itself on the owner's handler after 100 ms.
 */
package com.dravedex.sfa1.StockTake;

class RepeatDecrementTask implements Runnable {

    final DecreaseTouchListener owner;

    RepeatDecrementTask(DecreaseTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // Update quantity
        owner.adapter.changeQuantity(owner.holder, owner.item, -1);

        // Schedule repeat
        owner.handler.postDelayed(this,100);

    }
}
