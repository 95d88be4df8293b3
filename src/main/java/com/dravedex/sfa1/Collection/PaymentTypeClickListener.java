/*
 * Dialog item handler that maps the chosen payment type to the screen that records it and starts
 * that screen from the payment activity. Indexes 0 to 3 open ActivityCollectionPayItem,
 * ActivityCollectionPayChq2, ActivityCollectionPayBank2 and ActivityCollectionPayCreditNote. Only
 * the last of these receives the invoice and current amounts, as strings under "invamt" and
 * "curramt".
 */
package com.dravedex.sfa1.Collection;

import android.content.DialogInterface;
import android.content.Intent;

class PaymentTypeClickListener implements DialogInterface.OnClickListener {

    final ActivityCollectionPayment activity;
    final String invoiceAmount;
    final String currentAmount;

    PaymentTypeClickListener(ActivityCollectionPayment activity, String invoiceAmount, String currentAmount) {
        this.activity = activity;
        this.invoiceAmount = invoiceAmount;
        this.currentAmount = currentAmount;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent;

        // i is the position of the tapped item in the dialog's list, so these cases must follow
        // the order of the items shown: a tap on the fourth item, i = 3, opens the credit-note
        // screen.
        switch (i) {
            case 3:
                intent = new Intent(activity.getApplicationContext(), ActivityCollectionPayCreditNote.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("invamt", invoiceAmount);
                intent.putExtra("curramt", currentAmount);
                break;
            case 0:
                intent = new Intent(activity.getApplicationContext(), ActivityCollectionPayItem.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case 1:
                intent = new Intent(activity.getApplicationContext(), ActivityCollectionPayChq2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case 2:
                intent = new Intent(activity.getApplicationContext(), ActivityCollectionPayBank2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            // Any other value, such as a negative dialog button constant, returns without starting
            // a screen and leaves the dialog open.
            default:
                return;
        }

        // The application context builds each intent, but the activity starts it, and the dialog
        // is dismissed only afterwards.
        activity.startActivity(intent);
        dialogInterface.dismiss();
    }
}
