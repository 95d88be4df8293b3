/*
 * Supplies the two pages of the expense detail screen. Position 0 is the details fragment and
 * position 1 is the map fragment, both created with the same expense number and new flag. The page
 * count comes from the length of tabNames, which only holds class names, while the visible titles
 * come from string resources. Both switches need a case for every index below getCount.
 */
package com.dravedex.sfa1.Expenses;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dravedex.sales.R;

public class ExpenseDetailsPagerAdapter extends FragmentPagerAdapter {
    private String tabNames[] = {ExpenseDetailsFragment.class.getSimpleName(), ExpenseMapFragment.class.getSimpleName()};
    Context context;
    FragmentManager fragmentManager;
    String expenseNo;
    boolean isNewExpense;

    public ExpenseDetailsPagerAdapter(FragmentManager fragmentManager,
                                             Context context, String expenseNo, boolean isNewExpense) {
        super(fragmentManager);
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.expenseNo = expenseNo;
        this.isNewExpense = isNewExpense;
    }

    @Override
    public int getCount() {
        return tabNames.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {
            case 0:
                return context.getString(R.string.title_details);
            case 1:
                return context.getString(R.string.title_maps);

        }
        // Positions outside 0 and 1 have no title.
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // FragmentPagerAdapter only calls getItem when no fragment exists yet for a
                // position, so each page keeps the arguments it was given by newInstance.
                return ExpenseDetailsFragment.newInstance(expenseNo, isNewExpense);
            case 1:
                return ExpenseMapFragment.newInstance(expenseNo, isNewExpense);

        }
        return null;
    }
}
