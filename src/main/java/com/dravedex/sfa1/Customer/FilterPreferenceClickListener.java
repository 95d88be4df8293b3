/*
 * On a preference tap, resets the values defined in prefs_filter_customer through
 * PreferenceHelper, then re-runs the filter fragment's onCreate with no saved state so the screen
 * is built again from the reset values.
 */
package com.dravedex.sfa1.Customer;

import android.preference.Preference;

import app.settings.PreferenceHelper;
import com.dravedex.sales.R;

class FilterPreferenceClickListener implements Preference.OnPreferenceClickListener {
    private final ActivityCustomerFilter.CustomerFilterFragment filterFragment;

    FilterPreferenceClickListener(ActivityCustomerFilter.CustomerFilterFragment fragment) {
        this.filterFragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        PreferenceHelper.resetPreferences(preference.getContext(), R.xml.prefs_filter_customer);
        filterFragment.onCreate(null);
        // Returning true marks the click as handled.
        return true;
    }
}
