package com.dravedex.sfa1.Sales;

class IncrementRunnable implements Runnable {
    final IncrementTouchListener touchListener;

    IncrementRunnable(IncrementTouchListener incrementTouchListener) {
        this.touchListener = incrementTouchListener;
    }

    @Override
    public void run() {
        // longPressed keeps the result of the latest updateLineQuantity call for the touch listener to
        // check on release.
        this.touchListener.longPressed = this.touchListener.owner.updateLineQuantity(this.touchListener.item.id, 1, this.touchListener.item.isManualFoc, this.touchListener.viewHolder);
        // Posts itself again every 100 ms until the touch listener removes it.
        this.touchListener.handler.postDelayed(this, 100);
    }
}
