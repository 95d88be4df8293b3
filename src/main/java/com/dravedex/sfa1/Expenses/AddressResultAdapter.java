/*
 * Shows geocoded address results in a RecyclerView, one row per entry with its name and locality,
 * and reports a tapped name's coordinates to an OnAddressSelectedListener. The adapter keeps the
 * same list object its owner passes in, so the owner updates rows by changing that list in place
 * and calling notifyDataSetChanged; ExpenseMapFragment does this with its addressResults list.
 */
package com.dravedex.sfa1.Expenses;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.util.ArrayList;

public class AddressResultAdapter extends RecyclerView.Adapter<AddressResultAdapter.AddressViewHolder> {
    Context context;
    /**
     * Shared with the owner: this is the caller's list, not a copy, so clearing or refilling it
     * there changes what getItemCount and onBindViewHolder see.
     */
    ArrayList<AddressResult> addresses;
    /**
     * Read by AddressClickListener when a row is tapped, which is why it is not private.
     */
    public OnAddressSelectedListener listener;

    public AddressResultAdapter(Context context, ArrayList<AddressResult> addresses, OnAddressSelectedListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.addresses.size();
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        holder.nameText.setText(addresses.get(position).name);
        holder.localityText.setText(addresses.get(position).locality);
        // Only the name text takes clicks, not the whole row, and a new listener is made on each
        // bind so it holds the position this holder now shows.
        holder.nameText.setOnClickListener(new AddressClickListener(this, position));
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_listview_item, parent, false);
        return new AddressViewHolder(view);
    }

    public interface OnAddressSelectedListener{
        /**
         * Only coordinates are passed, so the receiver cannot tell which name was picked.
         */
        void onAddressSelected(double latitude, double longitude);
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder {

        private final View holderView;
        private final TextView nameText;
        private final TextView localityText;

        public AddressViewHolder(View itemView) {
            super(itemView);
            this.holderView = itemView;
            this.nameText = (TextView) itemView.findViewById(R.id.result);
            this.localityText = (TextView) itemView.findViewById(R.id.locality);
        }
    }
}
