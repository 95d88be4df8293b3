/*
 * Resets the product and customer list preferences in the default SharedPreferences on each
 * broadcast received. Both sort orders go back to their name keys, every filter string becomes
 * empty, and the product van flag becomes false. The two clear methods read the context field,
 * which onReceive sets first.
 */
package com.dravedex.sfa1.Common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravedex.sales.R;

public class LocaleChangedReceiver extends BroadcastReceiver {

    /**
     * Assigned at the start of onReceive and read by both clear methods, so they must only run
     * after it is set.
     */
    private Context context;

    private void clearCustomerPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        // The sort preference is set to the string of pref_customername_key rather than emptied,
        // as the other customer entries are.
        prefsEditor.putString(context.getString(R.string.pref_sortby_customer_key), context.getString(R.string.pref_customername_key));
        prefsEditor.putString(context.getString(R.string.pref_customerarea_key), "");
        prefsEditor.putString(context.getString(R.string.pref_customerstate_key), "");
        prefsEditor.putString(context.getString(R.string.pref_customerpostcode_key), "");
        prefsEditor.putString(context.getString(R.string.pref_customersubdistrict_key), "");
        prefsEditor.putString(context.getString(R.string.pref_customerdistrict_key), "");

        // apply writes to disk in the background and reports no result, so onReceive does not wait
        // for the write.
        prefsEditor.apply();
    }

    private void clearProductPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        // Sort order goes back to the pref_productname_key value, every product filter is
        // emptied and the van-stock switch is turned off.
        prefsEditor.putString(context.getString(R.string.pref_sortby_product_key), context.getString(R.string.pref_productname_key));
        prefsEditor.putString(context.getString(R.string.pref_productbase_key), "");
        prefsEditor.putString(context.getString(R.string.pref_productcode_key), "");
        prefsEditor.putString(context.getString(R.string.pref_productsegment_key), "");
        prefsEditor.putString(context.getString(R.string.pref_productvariant_key), "");
        prefsEditor.putString(context.getString(R.string.pref_productgroup_key), "");
        prefsEditor.putBoolean(context.getString(R.string.pref_productvan_key), false);

        prefsEditor.apply();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        // Products are cleared before customers, but each method has its own editor and apply, so
        // the two edits do not depend on each other.
        clearProductPrefs();
        clearCustomerPrefs();
    }
}
