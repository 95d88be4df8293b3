/*
 * Click handler for one address-result row: when tapped, it looks up the address at its stored
 * position in the adapter's current list and sends that address's coordinates to the adapter's
 * listener.
 */
package com.dravedex.sfa1.Expenses;

import android.view.View;

class AddressClickListener implements View.OnClickListener {

    final AddressResultAdapter adapter;
    final int position;

    AddressClickListener(AddressResultAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The position is fixed when the row is bound, but the list is read at click time.
        adapter.listener.onAddressSelected(
                adapter.addresses.get(position).latitude,
                adapter.addresses.get(position).longitude);
    }
}
