/*
 * Repeats a -1 quantity step on a checkout row while its minus button is held. A press creates a
 * Handler and posts DecrementRunnable, which calls CheckoutAdapter.updateBasketQuantity every 100
 * ms, and a release stops it. The pressed field collects whether any step succeeded, and on
 * release a true value triggers the adapter listener's onQuantityChanged.
 */
package com.dravedex.sfa1.Replenishment;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class DecrementTouchListener
        implements View.OnTouchListener
{
  /**
   * Non-null only while a hold is running; it doubles as the running flag.
   */
  Handler handler;
  final CheckoutAdapter adapter;
  final CheckoutItem item;
  final CheckoutAdapter.CheckoutViewHolder holder;
  /**
   * OR-ed in by DecrementRunnable; this class never clears it.
   */
  boolean pressed;
  Runnable repeatRunnable;

  DecrementTouchListener(CheckoutAdapter adapter, CheckoutItem item, CheckoutAdapter.CheckoutViewHolder holder)
  {
    this.adapter = adapter;
    this.item = item;
    this.holder = holder;
    this.pressed = false;
    this.repeatRunnable = new DecrementRunnable(this);
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    int action = event.getAction();
    switch (action)
    {
      default:
        return false;
      // A live handler means a hold is already running, so no second repeat
      // starts.
      case MotionEvent.ACTION_DOWN:
        if (this.handler != null) {
          return true;
        }
        this.handler = new Handler();
        this.handler.post(this.repeatRunnable);
        return false;
      // Up, cancel, hover move and hover exit all end the hold.
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_HOVER_MOVE:
      case MotionEvent.ACTION_HOVER_EXIT:
    }
    if (this.handler == null) {
      return true;
    }
    this.handler.removeCallbacks(this.repeatRunnable);
    this.handler = null;
    if (this.pressed) {
      this.adapter.listener.onQuantityChanged();
    }
    return false;
  }
}
