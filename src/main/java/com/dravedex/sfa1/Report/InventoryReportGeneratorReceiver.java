/*
 * Handles the generator's result broadcast. When the extras carry status 10200, it posts a
 * notification and rebroadcasts INVENTORY_REPORT_GENERATED, the action ActivityInventoryReport
 * listens for.
 */
package com.dravedex.sfa1.Report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.R;

/**
 * BroadcastReceiver for Inventory Report Background Task.
 */
public class InventoryReportGeneratorReceiver extends BroadcastReceiver
{
	final String tag = InventoryReportGeneratorReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			// getInt returns 0 when "status" is absent, so such a bundle does nothing.
			int status = bundle.getInt("status");
			if (status == 10200) {
				// Seconds since the epoch, cast to int, passed as the notification's third
				// argument.
				int time = (int) (System.currentTimeMillis() / 1000);
				new AmountFormatter(context).showNotification(
					context.getString(R.string.inventory_report_generated),
					context.getString(R.string.inventory_report_title), time);

				context.sendBroadcast(new Intent("INVENTORY_REPORT_GENERATED"));

			}
		}
	}
}
