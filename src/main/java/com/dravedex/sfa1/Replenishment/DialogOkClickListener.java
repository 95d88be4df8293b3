/*
 * Positive-button handler that calls confirmCheckout; it does not itself dismiss the dialog.
 */
package com.dravedex.sfa1.Replenishment;

import android.view.View;

class DialogOkClickListener
        implements View.OnClickListener
{
  final DialogShowListener owner;

  DialogOkClickListener(DialogShowListener owner)
  {
    this.owner = owner;
  }

  public void onClick(View view)
  {
    this.owner.checkout.confirmCheckout();
  }
}
