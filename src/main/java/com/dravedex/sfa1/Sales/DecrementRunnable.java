package com.dravedex.sfa1.Sales;

/**
 * Posts itself again every 100 ms and records whether any updateLineQuantity call changed the line.
 */
class DecrementRunnable implements Runnable {
    final DecrementTouchListener touchListener;

    DecrementRunnable(DecrementTouchListener decrementTouchListener) {
        this.touchListener = decrementTouchListener;
    }

    @Override
    public void run() {
        this.touchListener.longPressed |= this.touchListener.owner.updateLineQuantity(this.touchListener.item.id, -1, this.touchListener.item.isManualFoc, this.touchListener.viewHolder);
        this.touchListener.handler.postDelayed(this, 100);
    }
}
