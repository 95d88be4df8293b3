/*
 * Provides the three tabs of a product screen: inventory, details and price. Each tab is a
 * fragment given the same product id under the key ProductID. getCount, getPageTitle and getItem
 * all index positions 0 to 2 in that order.
 */
package com.dravedex.sfa1.Product;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dravedex.sales.R;

public class ProductPagerAdapter extends FragmentPagerAdapter {
    Context context;
    int productId;
    /**
     * Only the array's length is used, as the page count, so it must stay in step with the switch
     * cases below.
     */
    private String fragmentClassNames[] = {
            ProductInventoryFragment.class.getSimpleName(),
            ProductDetailsFragment.class.getSimpleName(),
            ProductPriceFragment.class.getSimpleName()
    };

    FragmentManager fragmentManager;

    public ProductPagerAdapter(FragmentManager fm, Context context, int productId) {
        super(fm);
        this.context = context;
        this.fragmentManager = fm;
        this.productId = productId;
    }

    @Override
    public int getCount() {
        return fragmentClassNames.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch(position) {
            case 0: return context.getString(R.string.title_inventory);
            case 1: return context.getString(R.string.title_details);
            case 2: return context.getString(R.string.title_price);
        }
        // Positions outside 0 to 2 have no title.
        return null;
    }

    /**
     * FragmentPagerAdapter calls this only when it holds no fragment for the position, so each
     * fragment is built with its arguments here. Positions outside 0 to 2 return null.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch(position) {
            case 0:
                Bundle bundle = new Bundle();
                bundle.putInt("ProductID", productId);
                fragment = new ProductInventoryFragment();
                fragment.setArguments(bundle);
                return fragment;
            case 1:
                bundle = new Bundle();
                bundle.putInt("ProductID", productId);
                fragment = new ProductDetailsFragment();
                fragment.setArguments(bundle);
                return fragment;
            case 2:
                bundle = new Bundle();
                bundle.putInt("ProductID", productId);
                fragment = new ProductPriceFragment();
                fragment.setArguments(bundle);
                return fragment;
        }
        return null;
    }
}
