/*
 * Dialog button handler that closes the dialog and opens the system location settings screen.
 */
package com.dravedex.sales;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsDialogListener implements DialogInterface.OnClickListener
{
    final ActivityRouteMain _activity;

    LocationSettingsDialogListener(ActivityRouteMain activity)
    {
        _activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        Intent goToSetting = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The request code 105 lets the route activity's result handler recognise the return from
        // the settings screen.
        _activity.startActivityForResult(goToSetting, 105);
    }
}
