/*
 * Runs when the user confirms a save dialog on the customer screen. It stores the activity's
 * current GPS position for the route customer and flags customers as needing sync. Any failure is
 * shown as a toast and logged, and the success message is skipped.
 */
package com.dravedex.sales;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

class CustomerSaveClickListener implements android.content.DialogInterface.OnClickListener {

    final ActivityCustomerMain main;

    CustomerSaveClickListener(final ActivityCustomerMain activity) {
        main = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            // currentLocation must be set. If it is null, the exception is caught below and its
            // message is shown instead of the success toast.
            String strLatitude = String.valueOf(main.currentLocation.getLatitude());
            String strLongitude = String.valueOf(main.currentLocation.getLongitude());
            // Coordinates are passed as decimal strings, for example 6.9271 becomes "6.9271". They
            // are keyed by the route id from the shared AppSettings instance.
            main.db.updateCustomerGps(AppSettings.getInstance().getRouteId(), strLatitude, strLongitude);

            // flag for sync required
            SharedPreferences sharedPref = main.getSharedPreferences(main.getString(R.string.preference_synchronize), Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(main.getString(R.string.pref_customer_unsync_key), true);
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            editor.apply();

            Toast.makeText(main.getBaseContext(), main.getString(R.string.save_successful), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(main.getBaseContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            Log.d("ActivityCustomerMain", String.valueOf(ex.getMessage()));
        }
    }
}
