/*
 * Writes the date chosen in a DatePickerDialog into the txtAdhocVisitDate field of
 * ActivityCallNotesNew as zero-padded yyyy-MM-dd text.
 */
package com.dravedex.sales;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

class CallNotesDateSetListener implements DatePickerDialog.OnDateSetListener {

	final ActivityCallNotesNew activity;
	String day = "";
	String month = "";
	
	CallNotesDateSetListener(ActivityCallNotesNew ctx) {
		this.activity = ctx;
	} 
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		EditText editText = (EditText) activity
				.findViewById(R.id.txtAdhocVisitDate);

		// DatePicker months are zero-based, so a monthOfYear below 9 gets a leading zero after
		// adding one; for example 2 becomes "03" and 10 becomes "11".
		if ((monthOfYear) < 9) {
			month = "0" + String.valueOf(monthOfYear + 1);
		} else {
			month = String.valueOf(monthOfYear + 1);
		}

		if (dayOfMonth < 10) {
			day = "0" + String.valueOf(dayOfMonth);
		} else {
			day = String.valueOf(dayOfMonth);
		}

		editText.setText(new StringBuilder().append(year).append("-")
				.append(month).append("-").append(day));
	}
}
