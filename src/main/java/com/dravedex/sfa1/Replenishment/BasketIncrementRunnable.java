package com.dravedex.sfa1.Replenishment;

class BasketIncrementRunnable
        implements Runnable
{
  final BasketIncrementTouchListener touchListener;

  BasketIncrementRunnable(BasketIncrementTouchListener touchListener)
  {
    this.touchListener = touchListener;
  }

  // Raises the quantity by one and repeats every 100 ms while the button is held.
  public void run()
  {
    // One step per tick. Unlike the checkout runnables, no result is kept and nothing is notified
    // on release.
    this.touchListener.owner.changeQuantity(this.touchListener.holder, this.touchListener.item, 1);
    this.touchListener.handler.postDelayed(this, 100L);
  }
}
