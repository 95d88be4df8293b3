/*
 * Saves a collection when a dialog button is confirmed on ActivityCollectionConfirm. It passes the
 * type, key and reference given at construction, the warehouse id, the getDistanceLimit value, the
 * user id and two 0.0 values to dbHelper.saveCollection. On success it shows a saved message, sets
 * syncEnabled, marks collections as unsynced in the sync preferences, swaps Save for Print and
 * sets fromVisitMain. A false return shows the failure message and stops. An exception is logged
 * and shows the same message, and any step done before it stays done.
 */
package com.dravedex.sfa1.Collection;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;

class SaveCollectionClickListener implements DialogInterface.OnClickListener {
    final ActivityCollectionConfirm activity;
    /**
     * These three values are passed to saveCollection unchanged.
     */
    final String collectionType;
    final String collectionKey;
    final String collectionRef;

    SaveCollectionClickListener(ActivityCollectionConfirm activity, String collectionType,
                                String collectionKey, String collectionRef) {
        this.activity = activity;
        this.collectionType = collectionType;
        this.collectionKey = collectionKey;
        this.collectionRef = collectionRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // saveCollection rolls back and returns false when the save fails; then none of the
            // steps below run, so the sync flags and buttons stay unchanged.
            if (!activity.dbHelper.saveCollection(collectionType, collectionKey, collectionRef,
                    AppSettings.getInstance().getWarehouseId(), AppSettings.getInstance().getDistanceLimit(),
                    UserSession.getInstance().getUserId(), 0.0, 0.0)) {
                // getBaseContext is used for the toast, and the early return skips every step that
                // follows a failed save.
                Toast.makeText(activity.getBaseContext(),
                        activity.getString(R.string.collection_failed), Toast.LENGTH_LONG).show();
                return;
            }

            // The success message is shown before the sync flags are set, so an exception in a
            // later step shows both messages.
            Toast.makeText(activity.getBaseContext(),
                    activity.getString(R.string.collection_saved), Toast.LENGTH_LONG).show();

            // enable auto-synch
            AppSettings.getInstance().syncEnabled = true;

            // update sync pending if its not
            SharedPreferences prefs = activity.getSharedPreferences(
                    activity.getString(R.string.preference_synchronize),
                    Context.MODE_PRIVATE);
            // apply updates the preference in memory at once and writes it to disk in the
            // background.
            prefs.edit()
                    .putBoolean(
                            activity.getString(R.string.pref_collections_unsync_key),
                            true
                    )
                    .apply();

            // toggle button
            Button mPrintButton = (Button) activity.findViewById(R.id.btnPrint);
            // Both lookups use the activity's current layout; a missing id gives null and lands in
            // the catch.
            Button mSaveButton = (Button) activity.findViewById(R.id.btnSave);
            // Save is hidden and Print shown, so after a successful save the screen offers
            // printing.
            mPrintButton.setVisibility(View.VISIBLE);
            mSaveButton.setVisibility(View.GONE);

            // switch from visit main
            activity.fromVisitMain = true;
        } catch (Exception e) {
            // Any failure is logged and reported to the user, and the buttons stay as they were.
            Log.d("ActivityCollectionConfirm:btnSave_click()", String.valueOf(e.getMessage()), e);
            // The failure message is shown whichever step threw, including a failure inside
            // saveCollection that throws instead of returning false.
            Toast.makeText(activity.getBaseContext(),
                    activity.getString(R.string.collection_failed), Toast.LENGTH_LONG).show();
        }
    }
}
