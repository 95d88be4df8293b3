/*
 * Confirms a replenishment from the checkout screen. It submits the replenishment to the database,
 * shows the returned number, marks replenishments for synchronization, and swaps the Confirm
 * button for Print. If any step throws, the rest is skipped and the user gets a retry message.
 */
package com.dravedex.sales;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

class ReplenishConfirmClickListener implements android.content.DialogInterface.OnClickListener {

    final ActivityReplenishCheckout checkout;
    ReplenishConfirmClickListener(final ActivityReplenishCheckout activity) {
        checkout = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            // The returned value is the number shown below. If this call throws, nothing after it
            // runs, so Confirm stays visible and Print stays as it was.
            String replenishNo = checkout.db.submitReplenish();

            TextView txtReplenishNo = (TextView) checkout.findViewById(R.id.txtReplenishNo);
            txtReplenishNo.setText(replenishNo);
            // Sets the in-memory sync switch on the AppSettings singleton as well as the saved
            // preference flag below.
            AppSettings.getInstance().syncEnabled = true;

            // flag for sync required
            SharedPreferences sharedPref = checkout.getSharedPreferences(checkout.getString(R.string.preference_synchronize), Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Only the replenishments key is set. Other unsync flags in the same preferences file
            // are left alone.
            editor.putBoolean(checkout.getString(R.string.pref_replenishments_unsync_key), true);
            editor.apply();

            Button btnPrint = (Button) checkout.findViewById(R.id.btnPrint);
            Button btnConfirm = (Button) checkout.findViewById(R.id.btnConfirm);

            // After a successful submit, Print is shown and Confirm is hidden, so printing is the
            // next action offered on this screen.
            btnPrint.setVisibility(View.VISIBLE);
            btnConfirm.setVisibility(View.GONE);
        } catch (Exception ex) {
            // Failures are logged and the user is told the submit did not go through.
            Log.v("btnConfirm_click", String.valueOf(ex.getMessage()), ex);
            Toast.makeText(checkout, "Replenish could not be submitted. Please try again.", Toast.LENGTH_LONG).show();
        }
    }
}
