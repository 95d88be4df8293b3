/*
 * Saves the return on the confirm screen from values read out of its views, marks returns as
 * waiting for sync, and locks the form, swapping the Save button for Print.
 */
package com.dravedex.sales;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

class ReturnsInvConfirmSaveListener implements DialogInterface.OnClickListener {
    private final ActivityReturnsInvConfirm activity;

    ReturnsInvConfirmSaveListener(ActivityReturnsInvConfirm activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            String returnNo =
                    ((TextView) activity.findViewById(R.id.txtReturnNo))
                            .getText().toString();

            String returnDate =
                    ((TextView) activity.findViewById(R.id.txtReturnDate))
                            .getText().toString();

            String invoiceNo =
                    ((TextView) activity.findViewById(R.id.txtInvoiceNo))
                            .getText().toString();

            Spinner spinner = ((Spinner) activity.findViewById(R.id.spinnerRetReason));
            // getSelectedItem returns null when the spinner is empty; the resulting exception
            // lands in the catch below and nothing is saved.
            String returnReason = spinner.getSelectedItem().toString();

            EditText txtRemarks = (EditText) activity.findViewById(R.id.txtReturnRemarks);
            String remarks = txtRemarks.getText().toString();

            // The vehicle id of the logged-in user is stored as the return's master id.
            int masterId =
                    activity.db.getUserVehicleId(UserSession.getInstance().getUserId());

            activity.db.saveReturnInvoice(
                    masterId,
                    returnNo, AppSettings.getInstance().getWarehouseId(), AppSettings.getInstance().getDistanceLimit(),
                    returnDate, UserSession.getInstance().getUserId(),
                    invoiceNo, returnReason, remarks);

            // syncEnabled and the returns-unsync flag are set only after saveReturnInvoice
            // returns, so a failed save leaves nothing marked for upload.
            AppSettings.getInstance().syncEnabled = true;

            SharedPreferences prefs = activity.getSharedPreferences(
                    activity.getString(R.string.preference_synchronize),
                    Context.MODE_PRIVATE);
            prefs.edit().putBoolean(activity.getString(R.string.pref_returns_unsync_key), true).apply();

            // Inputs are locked and Save is hidden only on success; if any earlier step throws,
            // the form stays editable and Save stays visible for another try.
            spinner.setEnabled(false);
            txtRemarks.setEnabled(false);

            Button printBtn =
                    (Button) activity.findViewById(R.id.btnPrint);
            Button saveBtn =
                    (Button) activity.findViewById(R.id.btnConfirm);
            printBtn.setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.GONE);

            activity.fromVisit = true;

        } catch (Exception e) {
            // Only the message is logged, at debug level, and this handler shows the user no
            // error.
            Log.d("ActivityReturnsInvConfirm:btnConfirm_click",
                    String.valueOf(e.getMessage()));
        }
    }
}
