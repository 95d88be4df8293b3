/*
 * Holds the helpers the sales screens use to round and parse numbers, reformat dates and
 * timestamps, read device identifiers, check connectivity and Play services, and post
 * notifications. The only shared state is the Context given to the constructor. The notification,
 * settings-backed date, identifier, permission and network helpers need it, while the pure number
 * and date helpers ignore it. Most parsing helpers catch format errors and fall back to 0, 0.0,
 * false or an empty string, so a caller cannot tell a failed parse from a real zero. The one-line
 * methods at the end forward to these helpers under other names.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Patterns;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helper methods for numbers, dates, device info and notifications.
 */
public class AmountFormatter {
	/**
	 * Kept for the helper's lifetime and used for the content resolver, the database,
	 * notifications, permission checks and system services.
	 */
	Context context;

	public AmountFormatter(Context c) {
		context = c;
    }

	/**
	 * Goes through Float.toString so that the printed decimal digits, not the float's exact binary
	 * value, are rounded half-up; e.g. 2.675f at scale 2 becomes 2.68. The result is turned back
	 * into a float, so it may again not be exactly representable.
	 */
	public float roundToScale(float d, int scale) {
		BigDecimal b = new BigDecimal(Float.toString(d));
		b = b.setScale(scale, BigDecimal.ROUND_HALF_UP);
		return b.floatValue();
	}

	/**
	 * Rounds half-up to two decimals by formatting to text and reading it back. US symbols keep
	 * the separator a dot and the pattern has no grouping, so Double.valueOf can always parse the
	 * text; e.g. 3.14159 gives "3.14" and then 3.14. A null amount fails inside the try and yields
	 * 0.0.
	 */
	public Double formatTwoDecimals(Double amount) {
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		df.setRoundingMode(RoundingMode.HALF_UP);

		    try {
				return Double.valueOf(df.format(amount));
			}
			catch(Exception e) {
				return  0.0;
			}
	}

	/**
	 * Null, empty or non-numeric text gives 0.0; e.g. "12.5" gives 12.5 and "abc" gives 0.0.
	 */
	public Double parseDouble(String quantity) {
		try {
			return Double.parseDouble(quantity);
		} catch (Exception e) {
			return 0.00;
		}
	}

	/**
	 * Reads the ANDROID_ID secure setting; getSerialNumber returns it when the phone-state
	 * permission is missing.
	 */
	@SuppressLint("HardwareIds")
	public String getAndroidId() {
		return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

    /**
     * Labels a millisecond timestamp against the current local date. The same calendar day gives
     * "Today at" plus a time such as "3:05 PM". A day of month exactly one less in the same month
     * and year gives "Yesterday at". Other dates in the current year get weekday, month and day,
     * and any other year adds the year.
     */
    public String formatRelativeTime(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        Calendar today = Calendar.getInstance();

        if(today.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) && today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
                today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            return "Today at "+ DateFormat.format("h:mm aa", calendar);
        }
        else if(today.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) == 1 && today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
                today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            return "Yesterday at " + DateFormat.format("h:mm aa", calendar);
        }
        else if(today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            return DateFormat.format("EEEE, MMMM d, h:mm aa", calendar).toString();
        }
        else {
            return DateFormat.format("MMMM dd yyyy, h:mm aa", calendar).toString();
        }
    }

	/**
	 * Reformats a date string into the display format stored in the app settings (APP018).
	 */
	public String reformatDateFromSettings(String dateValue, String format, String format2 ) {
		// The database is opened and the settings are queried on every call, so the stored pattern
		// is read fresh each time and never cached.
		DatabaseHelper dbh = new DatabaseHelper(context);
		String displaySettings = "";
		int settingsCount = 0;

		// Because of count(*), the query returns exactly one row even when no APP018 system
		// setting exists; in that case counter is 0 and dateValue comes back unchanged.
		Cursor appSettingsCursor = dbh.openDatabase(context).rawQuery("SELECT count(*) as counter,sval FROM appsettings WHERE skey = 'APP018' and issystem = '1'", null);

		if(appSettingsCursor.moveToFirst()) {
			displaySettings = appSettingsCursor.getString(appSettingsCursor.getColumnIndex("sval"));
		}

		// Read outside the moveToFirst check; this relies on the single aggregate row, which
		// moveToFirst has already selected.
		settingsCount = appSettingsCursor.getInt(appSettingsCursor.getColumnIndex("counter"));

		if(!appSettingsCursor.isClosed())
			appSettingsCursor.close();

		// Reformatting happens only when the setting exists; otherwise the input string is
		// returned as given.
		if(settingsCount >= 1) {
			SimpleDateFormat dateFormat = null;
			SimpleDateFormat exportDateFormat = null;
			String exportFormat = displaySettings;

			// For values of 1 to 10 characters, the stored pattern is cut to at most the value's
			// length.
			if(dateValue != null && dateValue.length() > 0 && dateValue.length() <= 10) {
				// For example, a 10-character input cuts a stored "dd/MM/yyyy HH:mm" to
				// "dd/MM/yyyy", so the output pattern has no time fields.
				exportFormat = displaySettings.substring(0, Math.min(dateValue.length(), displaySettings.length()));
			}

			//append time string to date format
			if(!format2.equals("")) {
				// The time pattern is joined with one space to both the input and the output
				// patterns, so the input must carry the time in that same place; e.g. "yyyy-MM-dd"
				// plus "HH:mm" expects "yyyy-MM-dd HH:mm". format2 must be non-null, because
				// equals is called on it.
				format = format + " " + format2;
				exportFormat = exportFormat + " " + format2;
				dateFormat = new SimpleDateFormat(format);
				exportDateFormat = new SimpleDateFormat(exportFormat);
			}
			else {
				dateFormat = new SimpleDateFormat(format);
				exportDateFormat = new SimpleDateFormat(exportFormat);
			}

			try {
				// Any failure here, such as a null value or text that does not match the input
				// pattern, is caught and turns the result into an empty string.
				dateValue = exportDateFormat.format(dateFormat.parse(dateValue));
			}
			catch (Exception e) {
				e.printStackTrace();
				dateValue = "";
			}
		}

		return dateValue;
	}

	/**
	 * Formats the date with the first pattern, parses that text back, then formats it with the
	 * second pattern. Fields the first pattern lacks are therefore reset; e.g. with "yyyy-MM-dd"
	 * then "dd/MM/yyyy HH:mm" the time always shows 00:00. A failed parse returns an empty string.
	 */
	public String reformatDate(Date date, String originalFormatStr, String desiredFormatStr){

		SimpleDateFormat initDateFormat = new SimpleDateFormat(originalFormatStr, Locale.US);
		SimpleDateFormat desiredDateFormat = new SimpleDateFormat(desiredFormatStr, Locale.US);

        String strDate = initDateFormat.format(date);
        String strNewDate = "";
        try{
            Date date2 = initDateFormat.parse(strDate);
            strNewDate = desiredDateFormat.format(date2);
        }
        catch(ParseException pe){
            pe.printStackTrace();
        }

        return strNewDate;
	}

	/**
	 * Starts from the current time and keeps it when parsing fails, so a malformed string yields
	 * "now" rather than null.
	 */
	public Date parseDate(String strDate, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
		Date dt = new Date();
		try{
			dt = formatter.parse(strDate);
		}
		catch(ParseException pe) {
			pe.printStackTrace();
		}
		return dt;
	}

	/**
	 * Adds calendar days in the default time zone, so months and years roll over and negative
	 * values move back; the passed Date is left unchanged.
	 */
	public Date addDays(Date dt, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		cal.add(Calendar.DATE, days);

		//convert calendar to date
        Date currentDatePlusOne = cal.getTime();
        return currentDatePlusOne;
	}

    /**
     * Posts a notification that uses the default notification sound, then stores its title,
     * message and time as a row in the notifications table.
     */
    public void showNotification(String message, String title, int id) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);

		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(message);
		mBuilder.setAutoCancel(true);
		mBuilder.setSound(alarmSound);
		mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

		// A second notify with the same id replaces the notification already shown under it;
		// auto-cancel removes it when tapped.
		NotificationManagerCompat.from(context).notify(id, mBuilder.build());

        //log in database
		DatabaseHelper dbh = new DatabaseHelper(context);
		SQLiteDatabase db = dbh.openDatabase(context);
		ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("description", message);
		// Stored in the yyyy-MM-dd HH:mm:ss.SSS text form that currentTimestamp produces.
		cv.put("date", currentTimestamp());
        db.insert("notifications", null, cv);
    }
	
	/**
	 * Returns true only when Play services report SUCCESS. A problem the user can resolve shows
	 * the library's error dialog with request code 9000. Any other failure logs and finishes the
	 * passed activity. The parameter hides the context field.
	 */
	public boolean checkPlayServices(Activity context) {
		final int REQUEST_CODE = 9000;
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(context);
		if (result != ConnectionResult.SUCCESS) {
			if(googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(context, result,
						REQUEST_CODE).show();
			}
			else {
				Log.e("Bb", "This device is not supported.");
				context.finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Only NumberFormatException is caught. Integer.parseInt raises it for null, empty, decimal or
	 * out-of-range text such as "2147483648", and each of these gives 0.
	 */
	public int parseIntSafe(String value)
    {
        int number;
        try
        {
            number = Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            number = 0;
        }

        return number;
    }

    /**
     * Local time to the millisecond in US locale; showNotification and getCurrentDateTime use it.
     */
    public String currentTimestamp() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        return sdf.format(cal.getTime());
    }

    /**
     * Contains only digits and one underscore, so it can go in a file name, and names sort in time
     * order.
     */
    public String timestampForFileName() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        return sdf.format(cal.getTime());
    }

	/**
	 * Drops the seconds by parsing and reformatting; e.g. a value ending "14:30:59" comes out
	 * ending "14:30", truncated rather than rounded. Parsing stops after the seconds, so a
	 * trailing ".SSS" part is ignored. Any failure returns an empty string.
	 */
	public String formatDateTimeMinutes(String originalDateStr) {
		String newDateStr = "";
		SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
            Date originalDate = originalFormat.parse(originalDateStr);
            newDateStr = newFormat.format(originalDate);
            System.out.println(originalDate);
		} catch (Exception e) {
            e.printStackTrace();
		}

		return newDateStr;
	}

	/**
	 * On Android O and later, Build.getSerial needs READ_PHONE_STATE, so the ANDROID_ID is
	 * returned without it. Older versions read Build.SERIAL. The kind of identifier returned
	 * therefore depends on OS version and permission.
	 */
	public String getSerialNumber() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
			{
				return Build.getSerial();
			}
			else {
				return getAndroidId();
			}
		}
		else {
			return Build.SERIAL;
		}
	}


	/**
	 * Formats the current local time with any pattern the caller gives, in US locale; currentDate
	 * uses it with "yyyy-MM-dd".
	 */
	public String formatNow(String format) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        return sdf.format(cal.getTime());
    }

	/**
	 * A network that is still connecting counts as available; no active network gives false.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	public boolean isValidEmail(String email) {

		if (email.length() < 0)
			return false;

		// matches() requires the whole string to fit the platform EMAIL_ADDRESS pattern, so
		// leading or trailing spaces make it fail.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Strips every non-digit and tests whether the digits left parse to 0. For example, "0.00"
	 * becomes "000" and is true, "0.5" becomes "05" and is false, and "-0" is true. Text with no
	 * digits, or too many for an int, fails to parse and counts as not zero.
	 */
	public boolean isZero(String value) {
		int val = -1;
		String str = value.replaceAll("[^0-9]+", "");
		try {
			val = Integer.parseInt(str);
		} catch (Exception e) {
			Log.e("h", String.valueOf(e.getMessage()));
			val = -1;
		}

		if(val == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Parses the text and formats it with exactly two decimals, rounding half-up with a dot
	 * separator; e.g. "7" gives "7.00" and "3.14159" gives "3.14". Unparseable or null text gives
	 * "0.00".
	 */
	public String formatDecimalString(String priceValue) {
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		df.setRoundingMode(RoundingMode.HALF_UP);

	    try {
			return df.format(Double.parseDouble(priceValue));
		}
		catch(Exception e) {
			return df.format(0.00);
		}
	}

	/**
	 * Checks digits before words: a "0" anywhere gives false, even in "10", and then a "1"
	 * anywhere gives true. Otherwise Boolean.valueOf accepts "true" in any letter case and treats
	 * all else as false.
	 */
	public boolean parseBoolean(String text) {
		if(text.contains("0")) {
			return false;
		}
		else if(text.contains("1")) {
			return true;
		}
		else {
			boolean val;
			try {
				val = Boolean.valueOf(text);
			}
			catch(Exception e) {
				val = false;
			}
			return val;
		}
	}

	/**
	 * The case-sensitive checks for "True" and then "False" anywhere in the text map to 1 and 0.
	 * Otherwise the text must be a plain integer, else 0; so lowercase "true" gives 0.
	 */
	public int parseFlexibleInt(String text) {
		if(text.contains("True")) {
			return 1;
		}
		else if(text.contains("False")) {
			return 0;
		}
		else {
			int val = 0;
			try {
				val = Integer.parseInt(text);
			}
			catch(Exception e) {
				val = 0;
			}
			return val;
		}
	}

	// Other names callers use for the helpers above.
	public String formatAmount(String value) { return formatDecimalString(value); }
	public Double parseAmount(String value) { return parseDouble(value); }
	public Double toDouble(String value) { return parseDouble(value); }
	/**
	 * Returns a rounded Double, not text, so 7.0 stays 7.0; formatAmount gives the two-decimal
	 * display string.
	 */
	public Double roundAmount(Double amount) { return formatTwoDecimals(amount); }
	public boolean parseFlag(String text) { return parseBoolean(text); }
	public boolean isZeroQuantity(String value) { return isZero(value); }
	/**
	 * Differs from parseInt below: toInt maps "True" and "False" to 1 and 0, while parseInt treats
	 * them as unparseable and gives 0.
	 */
	public int toInt(String text) { return parseFlexibleInt(text); }
	public int parseInt(String value) { return parseIntSafe(value); }
	public String getCurrentDateTime() { return currentTimestamp(); }
	public String currentDate() { return formatNow("yyyy-MM-dd"); }
	/**
	 * Reads the APP018 display pattern from the database on each call.
	 */
	public String formatDate(String dateValue, String format, String format2) {
		return reformatDateFromSettings(dateValue, format, format2);
	}
}
