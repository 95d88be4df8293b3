package com.dravedex.sales.Classes;

import android.content.Context;

/**
 * Where the app keeps its pictures and files.
 */
public class StorageUtil {

    /** The app's external files directory (pictures live in folders under it). */
    public static String getExternalFilesDirPath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }
}
