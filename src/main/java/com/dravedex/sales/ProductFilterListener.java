/*
 * Refilters the product list when a category is picked in the spinner. The selected item's text
 * and the activity's productFilter value go to the database query, and its cursor replaces the
 * adapter's.
 */
package com.dravedex.sales;

import android.view.View;
import android.widget.AdapterView;

class ProductFilterListener implements AdapterView.OnItemSelectedListener
{
    final ActivityMainProduct _activity;

    ProductFilterListener(ActivityMainProduct activity)
    {
        _activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        String selectedCat = parent.getItemAtPosition(pos).toString();

        // changeCursor closes the previous cursor, so each selection leaves only the new one open.
        _activity.adapter.changeCursor(_activity.db.getProductsByCategory(_activity.productFilter, selectedCat));
        _activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) { }

}
