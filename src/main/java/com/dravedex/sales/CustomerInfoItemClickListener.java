/*
 * Opens the customer info menu for the tapped list row, passing the row id as a string extra named
 * shopid.
 */
package com.dravedex.sales;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class CustomerInfoItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final ActivityCustomerInfoMain main;

    CustomerInfoItemClickListener(final ActivityCustomerInfoMain activity) {
        main = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent menu = new Intent(main, ActivityCustomerInfoMenu.class);
        Bundle b = new Bundle();
        // The adapter's long row id is turned into text, so an id of 42 is sent as "42".
        b.putString("shopid", String.valueOf(id));
        menu.putExtras(b);
        // CLEAR_TOP with SINGLE_TOP brings back an existing menu instance on the back stack and
        // drops activities above it, instead of stacking another copy.
        menu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        main.startActivity(menu);
    }
}
