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

  /**
   * Buttons exist only once the dialog is shown. Replacing their listeners here stops AlertDialog
   * from dismissing the dialog by itself.
   */
  public void onShow(DialogInterface paramDialogInterface)
  {
    AlertDialog localAlertDialog = (AlertDialog)paramDialogInterface;
    // -3 is BUTTON_NEUTRAL and -1 is BUTTON_POSITIVE.
    Button localButton1 = localAlertDialog.getButton(-3);
    localButton1.setOnClickListener(new DismissDialogListener(this, paramDialogInterface));

    Button localButton2 = localAlertDialog.getButton(-1);
    localButton2.setOnClickListener(new DialogOkClickListener(this));
  }
}
