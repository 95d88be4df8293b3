package com.dravedex.sfa1.Product;

import android.preference.Preference;

import app.settings.PreferenceHelper;
import com.dravedex.sales.R;

/**
 * The product filter's reset: clears the filters of prefs_filter_product and rebuilds the screen
 * so that it shows the cleared values.
 */
class FilterPreferenceClickListener implements Preference.OnPreferenceClickListener {
    private final ActivityProductFilter.FilterPreferenceFragment filterFragment;

    FilterPreferenceClickListener(ActivityProductFilter.FilterPreferenceFragment fragment) {
        this.filterFragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        PreferenceHelper.resetPreferences(preference.getContext(), R.xml.prefs_filter_product);
        filterFragment.getPreferenceScreen().removeAll();
        filterFragment.onCreate(null);
        return true;
    }
}
