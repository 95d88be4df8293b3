/*
 * Repeats a +1 quantity step on one basket row for as long as its button is held. A press creates
 * a Handler and posts BasketIncrementRunnable, which calls BasketAdapter.changeQuantity and
 * reposts itself. A release removes that runnable and drops the Handler, so the handler field is
 * non-null only while a hold is running.
 */
package com.dravedex.sfa1.Replenishment;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class BasketIncrementTouchListener
        implements View.OnTouchListener
{
  Handler handler;
  final BasketAdapter owner;
  final BasketAdapter.BasketViewHolder holder;
  final BasketItem item;
  /**
   * One runnable per listener, so removeCallbacks on release removes the same instance that the
   * press posted.
   */
  Runnable repeatRunnable;

  BasketIncrementTouchListener(BasketAdapter owner, BasketAdapter.BasketViewHolder holder, BasketItem item)
  {
    this.owner = owner;
    this.holder = holder;
    this.item = item;
    this.repeatRunnable = new BasketIncrementRunnable(this);
  }

  /**
   * Same hold logic as the checkout listeners: down starts a repeat unless one runs, and up, cancel,
   * hover move and hover exit stop it.
   */
  public boolean onTouch(View view, MotionEvent event)
  {
    int action = event.getAction();
    switch (action)
    {
      default:
        return false;
      case MotionEvent.ACTION_DOWN:
        if (this.handler != null) {
          return true;
        }
        this.handler = new Handler();
        this.handler.post(this.repeatRunnable);
        return false;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_HOVER_MOVE:
      case MotionEvent.ACTION_HOVER_EXIT:
    }
    // A release with no hold running has nothing to stop.
    if (this.handler == null) {
      return true;
    }
    this.handler.removeCallbacks(this.repeatRunnable);
    this.handler = null;
    return false;
  }
}
