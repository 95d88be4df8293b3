/*
 * Closes the web service settings screen when the dialog button is pressed, whichever button was
 * used.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class WebServiceSettingsCloseListener implements DialogInterface.OnClickListener
{
    final ActivitySettingsWebService _activity;

    WebServiceSettingsCloseListener(ActivitySettingsWebService activity)
    {
        _activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        _activity.finish();
    }
}
