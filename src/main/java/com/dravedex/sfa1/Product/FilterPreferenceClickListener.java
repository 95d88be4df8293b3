package com.dravedex.sfa1.Product;

import android.preference.Preference;

import com.dravedex.sales.R;

import app.settings.PreferenceHelper;

/**
 * The product filter's reset: clears the values of prefs_filter_product, then rebuilds the
 * fragment's lists so the screen shows the reset values.
 */
class FilterPreferenceClickListener implements Preference.OnPreferenceClickListener {
    private final ActivityProductFilter.FilterPreferenceFragment filterFragment;

    FilterPreferenceClickListener(ActivityProductFilter.FilterPreferenceFragment fragment) {
        this.filterFragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        PreferenceHelper.resetPreferences(preference.getContext(), R.xml.prefs_filter_product);
        filterFragment.onCreate(null);
        return true;
    }
}
