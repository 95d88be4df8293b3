/*
 * Closes the printer settings screen when the dialog button is pressed; which button was used is
 * not checked.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class PrinterSettingsCloseListener implements DialogInterface.OnClickListener
{
    final ActivitySettingsPrinter _activity;

    PrinterSettingsCloseListener(ActivitySettingsPrinter activity)
    {
        _activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        _activity.finish();
    }
}
