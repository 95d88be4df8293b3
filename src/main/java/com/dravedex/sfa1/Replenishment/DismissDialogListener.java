/*
 * Click handler that dismisses the dialog it was built with; DialogShowListener puts it on the
 * neutral button.
 */
package com.dravedex.sfa1.Replenishment;

import android.content.DialogInterface;
import android.view.View;

class DismissDialogListener
        implements View.OnClickListener
{
  final DialogInterface dialog;
  final DialogShowListener owner;

  DismissDialogListener(DialogShowListener owner, DialogInterface dialog)
  {
    this.owner = owner;
    this.dialog = dialog;
  }

  public void onClick(View view)
  {
    this.dialog.dismiss();
  }
}
