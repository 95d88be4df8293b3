/*
 * Supplies the pages for a customer details pager. The page count comes from the length of
 * fragmentNames, which is one, and both getPageTitle and getItem handle only position 0, returning
 * null for any other position.
 */
package com.dravedex.sfa1.Customer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dravedex.sales.R;

public class CustomerDetailsPagerAdapter extends FragmentPagerAdapter {
    FragmentManager fragmentManager;
    int customerId;
    Context context;
    /**
     * Only the length of this array is used, as the page count.
     */
    private String[] fragmentNames = {CustomerDetailsFragment.class.getSimpleName()};

    public CustomerDetailsPagerAdapter(FragmentManager fm, Context context, int customerId) {
        super(fm);
        this.context = context;
        this.fragmentManager = fm;
        this.customerId = customerId;
    }

    @Override
    public int getCount() {
        return fragmentNames.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.title_details);
            default:
                return null;
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new CustomerDetailsFragment();
                Bundle args = new Bundle();
                // The details fragment receives the customer id under the key "CustomerID".
                args.putInt("CustomerID", customerId);
                fragment.setArguments(args);
                return fragment;
            default:
                return null;
        }
    }
}
