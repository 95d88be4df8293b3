package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;

/**
 * Reads and resets the filter screens' values in the default shared preferences.
 */
public final class PreferenceHelper {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private PreferenceHelper() {}

    /** The stored text of key, or "" when it has none. */
    public static String getPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    /** Drops the values of every key the preference xml declares, then applies its defaults. */
    public static void resetPreferences(Context context, int xmlRes) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        try (XmlResourceParser parser = context.getResources().getXml(xmlRes)) {
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlResourceParser.START_TAG) continue;
                int keyRes = parser.getAttributeResourceValue(ANDROID_NS, "key", 0);
                String key = keyRes != 0 ? context.getString(keyRes) : parser.getAttributeValue(ANDROID_NS, "key");
                if (key != null) editor.remove(key);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        editor.commit();
        PreferenceManager.setDefaultValues(context, xmlRes, true);
    }
}
