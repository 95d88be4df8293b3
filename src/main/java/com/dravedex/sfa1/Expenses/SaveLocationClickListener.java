/*
 * Handles the Yes button of the GPS confirmation dialog by saving the fragment's last marked
 * position as the expense's coordinates for the current user. It reads markerLatitude and
 * markerLongitude, not latitude and longitude, which later location fixes overwrite. The values
 * are saved as strings, and success or the exception message is shown as a toast.
 */
package com.dravedex.sfa1.Expenses;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;

class SaveLocationClickListener implements DialogInterface.OnClickListener {

    final ExpenseMapFragment mapFragment;

    SaveLocationClickListener(ExpenseMapFragment fragment) {
        mapFragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {

            mapFragment.dbHelper.saveExpense(mapFragment.expenseNo, UserSession.getInstance().getUserId(),
                    String.valueOf(mapFragment.markerLatitude),
                    String.valueOf(mapFragment.markerLongitude));

            Toast.makeText(mapFragment.context, mapFragment.getString(R.string.save_successful), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(mapFragment.context, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
            Log.d("FragmentExpenseMap", String.valueOf(e.getMessage()));
        }
    }
}
