/*
 * Runs once the checkout dialog is shown and replaces the click handling of its neutral and
 * positive buttons, which removes their automatic dismissal. Neutral now only dismisses, and
 * positive calls confirmCheckout while the dialog stays open.
 */
package com.dravedex.sfa1.Replenishment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

class DialogShowListener
        implements DialogInterface.OnShowListener
{
  final ActivityReplenishmentCheckout checkout;

  DialogShowListener(ActivityReplenishmentCheckout checkout)
  {
    this.checkout = checkout;
  }

  public void onShow(DialogInterface dialog)
  {
    AlertDialog alertDialog = (AlertDialog)dialog;
    // getButton returns null for a button the dialog was not given, so both buttons must exist.
    Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
    neutralButton.setOnClickListener(new DismissDialogListener(this, dialog));

    Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    positiveButton.setOnClickListener(new DialogOkClickListener(this));
  }
}
