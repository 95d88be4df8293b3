/*
 * Reads the APP021 row of appsettings and reports whether its sval is 1. A missing row gives
 * false.
 */
package com.dravedex.sfa1.Common;

import android.content.Context;
import android.database.Cursor;

import com.dravedex.sfa1.DatabaseHelper;

public class AppSettingsChecker {
    public static boolean isApp021Enabled(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        String app021_query = "SELECT sval FROM appsettings WHERE skey = 'APP021'";

        boolean isEnabled = false;

        Cursor app021_cursor = dbHelper.openDatabase(context).rawQuery(app021_query, null);

        if (app021_cursor.moveToFirst()) {
            // getInt reads sval as an integer, so any value other than 1 counts as disabled.
            isEnabled = (app021_cursor.getInt(0) == 1);
        }

        app021_cursor.close();

        return isEnabled;
    }
}
