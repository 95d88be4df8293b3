/*
 * Dialog button handler for the route screen. It shows the GPS prompt as a long toast and then
 * dismisses the dialog; the button pressed is not checked.
 */
package com.dravedex.sales;

import android.content.DialogInterface;
import android.widget.Toast;

class GpsPromptDialogListener implements DialogInterface.OnClickListener
{
    final ActivityRouteMain _activity;

    GpsPromptDialogListener(ActivityRouteMain activity)
    {
        _activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Toast.makeText(_activity.getApplicationContext(),
                R.string.gps_prompt, Toast.LENGTH_LONG).show();
        dialog.dismiss();
    }
}
