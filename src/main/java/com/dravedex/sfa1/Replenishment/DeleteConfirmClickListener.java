/*
 * Deletes the confirmed row through the adapter. Only when a basket row was actually removed does
 * it report the bind-time position to the adapter's listener.
 */
package com.dravedex.sfa1.Replenishment;

import android.content.DialogInterface;

class DeleteConfirmClickListener
        implements DialogInterface.OnClickListener
{
  final DeleteClickListener owner;

  DeleteConfirmClickListener(DeleteClickListener owner)
  {
    this.owner = owner;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    CheckoutAdapter adapter = this.owner.adapter;
    CheckoutItem item = this.owner.item;
    boolean deleted = adapter.deleteBasketItem(item.id, item.productId);

    if (deleted) {
      this.owner.adapter.listener.onItemRemoved(this.owner.position);
    }
  }
}
