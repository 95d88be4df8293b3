/*
 * Asks for confirmation before a checkout row is deleted. The dialog cannot be dismissed by back
 * or an outside touch; Yes hands over to DeleteConfirmClickListener and No only closes it.
 */
package com.dravedex.sfa1.Replenishment;

import android.app.AlertDialog;
import android.view.View;

import com.dravedex.sales.R;

class DeleteClickListener
        implements View.OnClickListener
{
  final CheckoutAdapter adapter;
  final CheckoutItem item;
  final int position;

  DeleteClickListener(CheckoutAdapter adapter, CheckoutItem item, int position)
  {
    this.adapter = adapter;
    this.item = item;
    this.position = position;
  }

  public void onClick(View view)
  {
    new AlertDialog.Builder(this.adapter.context).setTitle(R.string.confirm_delete).setMessage(R.string.confirm_delete_warning).setCancelable(false).setPositiveButton(R.string.yes, new DeleteConfirmClickListener(this)).setNegativeButton(R.string.no, null).show();
  }
}
