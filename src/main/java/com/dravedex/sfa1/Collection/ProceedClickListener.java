/*
 * Handles Proceed on ActivityCollectionInvoice2. With at least one invoice selected, it rebuilds
 * the collection baskets from the activity's selected invoice and credit-note ids and opens
 * ActivityCollectionPayment2. With none selected, it shows an alert asking for an invoice and
 * writes nothing. Every basket insert passes the warehouse id and the value of getDistanceLimit
 * from AppSettings along with the row id.
 */
package com.dravedex.sfa1.Collection;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;

class ProceedClickListener implements View.OnClickListener {
    final ActivityCollectionInvoice2 activity;

    ProceedClickListener(ActivityCollectionInvoice2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // An empty selection never touches the baskets, so a previous basket stays as it was.
        if (activity.selectedInvoiceIds.size() > 0) {
            // Insert into basket DB

            // clear basket
            activity.dbHelper.clearTable("collinvbasket");
            // All three baskets are cleared before the inserts, so repeated Proceed clicks do not
            // duplicate rows and deselected items drop out.
            activity.dbHelper.clearTable("collpaybasket");
            activity.dbHelper.clearTable("collcnbasket");


            // basket: invoice details
            for(Long id : activity.selectedInvoiceIds) {
                // One invoice basket row is inserted per selected id, in list order.
                activity.dbHelper.insertCollInvBasket(
                    AppSettings.getInstance().getWarehouseId(),
                    AppSettings.getInstance().getDistanceLimit(),
                    id);
            }

            // basket: details
            for(Long paymentId : activity.selectedCreditNoteIds) {
                // Each selected credit note takes two calls, an insert and then
                // addCreditNoteToCollection; an empty id list adds nothing.
                activity.dbHelper.insertCreditNoteCollection(
                        AppSettings.getInstance().getWarehouseId(),
                        AppSettings.getInstance().getDistanceLimit(),
                        paymentId);

                activity.dbHelper.addCreditNoteToCollection(
                        paymentId,
                        AppSettings.getInstance().getWarehouseId(),
                        AppSettings.getInstance().getDistanceLimit());
            }

            // display collection details entry
            Intent intent = new Intent(activity,
                    ActivityCollectionPayment2.class);
            // The activity stays on the back stack underneath, so returning keeps the current
            // selection.
            activity.startActivity(intent);

        } else {
            // With setCancelable(false) only OK closes the alert, and its null listener just
            // dismisses it.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.confirm_collection)
                    .setMessage(R.string.err_enter_invoice)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }
}
