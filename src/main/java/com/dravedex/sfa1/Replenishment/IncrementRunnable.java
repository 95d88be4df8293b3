package com.dravedex.sfa1.Replenishment;

class IncrementRunnable
        implements Runnable
{
  final IncrementTouchListener owner;

  IncrementRunnable(IncrementTouchListener owner)
  {
    this.owner = owner;
  }

  // Raises the quantity by one and repeats every 100 ms while the button is held.
  public void run()
  {
    CheckoutAdapter adapter = this.owner.adapter;
    CheckoutItem item = this.owner.item;
    // pressed keeps only the latest step's result. On release it decides whether the listener is
    // notified.
    this.owner.pressed = adapter.updateBasketQuantity(item.id, 1, item.productId, this.owner.holder);
    this.owner.handler.postDelayed(this, 100L);
  }
}
