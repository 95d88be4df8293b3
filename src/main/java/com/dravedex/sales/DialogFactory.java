/*
 * Builds an AlertDialog in one call from title, message, button texts and click listeners, using
 * the Context given at construction, and returns it without showing it.
 */
package com.dravedex.sales;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogFactory {

    Context context;

    public DialogFactory(Context context) {
        this.context = context;
    }

    public AlertDialog createDialog(String title,
                                    String message,
                                    String posButtonText,
                                    String negButtonText,
                                    String neutralText,
                                    Boolean allowOutsideCancel,
                                    DialogInterface.OnClickListener btnPos,
                                    DialogInterface.OnClickListener btnNeg,
                                    DialogInterface.OnClickListener btnNtr
    ) {
        AlertDialog dialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(title);
        builder.setMessage(message);
        // allowOutsideCancel controls both back-key cancelling here and touch-outside cancelling
        // below; it is unboxed, so it must not be null.
        builder.setCancelable(allowOutsideCancel);
        builder.setPositiveButton(posButtonText, btnPos);
        builder.setNegativeButton(negButtonText, btnNeg);
        // The neutral button is added only when both its text and its listener are given, so
        // two-button dialogs can pass null for both.
        if (btnNtr != null && neutralText != null) {
            builder.setNeutralButton(neutralText, btnNtr);
        }
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(allowOutsideCancel);

        return dialog;
    }
}
