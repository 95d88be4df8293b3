/*
 * Checks that an ACTION_LOCALE_CHANGED broadcast resets the stored list preferences. The customer
 * sort goes back to the name key, the area filter is emptied and the van-stock product switch goes
 * off. The broadcast is sent through the application, so whatever receiver the app registers
 * handles it.
 */
package com.dravedex.sfa1.Common;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dravedex.sales.R;
import com.dravedex.sfa1.FreshDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A change of the device language resets the saved list sort orders and filters (their labels change). */
@RunWith(RobolectricTestRunner.class)
public class LocaleChangedReceiverTest {

    @After
    public void close() throws Exception {
        FreshDatabase.drop();
    }

    @Test
    public void localeChangeResetsSortAndFilters() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the values are stored before the broadcast.
        prefs.edit().putString(app.getString(R.string.pref_sortby_customer_key), app.getString(R.string.pref_customercode_key))
                .putString(app.getString(R.string.pref_customerarea_key), "7")
                .putBoolean(app.getString(R.string.pref_productvan_key), true).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Runs the receiver, which is delivered on the main looper, before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.pref_customername_key), prefs.getString(app.getString(R.string.pref_sortby_customer_key), null));
        // A null default means this checks that the key is kept with an empty value, not removed.
        assertEquals("", prefs.getString(app.getString(R.string.pref_customerarea_key), null));
        // The product filter screen reads the van-stock switch as a boolean.
        assertFalse(prefs.getBoolean(app.getString(R.string.pref_productvan_key), true));
    }
}
