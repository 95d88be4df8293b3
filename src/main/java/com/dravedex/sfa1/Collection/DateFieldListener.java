package com.dravedex.sfa1.Collection;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Locale;

/**
 * Writes the picked date into a date field of the screen as year-month-day.
 */
public class DateFieldListener implements DatePickerDialog.OnDateSetListener {
	final Activity activity;
	final int fieldId;

	public DateFieldListener(Activity activity, int fieldId) {
		this.activity = activity;
		this.fieldId = fieldId;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The picker's month is zero-based.
		((EditText) activity.findViewById(fieldId))
				.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
	}
}
