/*
 * Positive-button handler that leaves the checkout screen only when discardCheckout reports
 * success. It sets exitConfirmed first, so the following onBackPressed call already sees it.
 */
package com.dravedex.sfa1.Replenishment;

import android.content.DialogInterface;

class CheckoutExitConfirmListener
        implements DialogInterface.OnClickListener
{
  final ActivityReplenishmentCheckout checkout;

  CheckoutExitConfirmListener(ActivityReplenishmentCheckout checkout)
  {
    this.checkout = checkout;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    boolean discarded = this.checkout.discardCheckout();
    if (discarded)
    {
      this.checkout.exitConfirmed = true;
      this.checkout.onBackPressed();
    }
  }
}
