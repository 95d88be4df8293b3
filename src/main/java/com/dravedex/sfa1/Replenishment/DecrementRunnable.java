package com.dravedex.sfa1.Replenishment;

class DecrementRunnable
        implements Runnable
{
  final DecrementTouchListener owner;

  DecrementRunnable(DecrementTouchListener owner)
  {
    this.owner = owner;
  }

  // Lowers the quantity by one and repeats every 100 ms while the button is held.
  public void run()
  {
    CheckoutAdapter adapter = this.owner.adapter;
    CheckoutItem item = this.owner.item;
    // At quantity 1 a step would reach 0, which updateBasketQuantity refuses; pressed stays
    // true once any step changed the quantity, while the hold keeps running.
    this.owner.pressed |= adapter.updateBasketQuantity(item.id, -1, item.productId, this.owner.holder);
    this.owner.handler.postDelayed(this, 100L);
  }
}
