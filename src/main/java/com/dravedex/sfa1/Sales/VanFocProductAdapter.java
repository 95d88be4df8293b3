/*
 * RecyclerView adapter for van FOC product rows. It shows name, code, UOM, FOC quantity and van
 * inventory balance from the list given at construction, which it reads on every bind and does not
 * copy. Each bind stores the row's VanProductItem on the holder and attaches a new
 * VanFocItemClickListener, so a tap reports that item's uomId and position through the
 * VanFocItemClickCallback.
 */
package com.dravedex.sfa1.Sales;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.util.List;

public class VanFocProductAdapter extends RecyclerView.Adapter<VanFocProductAdapter.VanFocViewHolder>  {

    private Context context;
    private List<VanProductItem> items;
    /**
     * Package-private so VanFocItemClickListener can reach it; every row click goes to this
     * callback.
     */
    VanFocItemClickCallback listener;

    public interface VanFocItemClickCallback {
        void onVanFocItemSelected(int uomId, int position);
    }

    public VanFocProductAdapter(Context context, List<VanProductItem> items, VanFocItemClickCallback callback) {
        this.context = context;
        this.items = items;
        this.listener = callback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(VanFocViewHolder holder, int position) {

        holder.productNameView.setText(items.get(position).productName);
        holder.productCodeView.setText(items.get(position).productCode);
        holder.uomView.setText(items.get(position).uom);
        holder.focQuantityView.setText(String.valueOf(items.get(position).focQuantity));
        // Both integer fields go through String.valueOf, because setText with a bare int would be
        // read as a string resource id.
        holder.inventoryBalanceView.setText(String.valueOf(items.get(position).vanInventoryBalance));

        // Kept on the holder so the click listener reads the item bound at this moment.
        holder.item = items.get(position);

        // A new listener on each bind replaces the previous one, so a recycled view reports its
        // current row.
        holder.rootView.setOnClickListener(new VanFocItemClickListener(this, holder, position));

    }

    @Override
    public VanFocViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View cartView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_product_foc_van, parent, false);

        VanFocViewHolder vh = new VanFocViewHolder(cartView, viewType);
        return vh;

    }

    public class VanFocViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        VanProductItem item;

        TextView productNameView;
        TextView productCodeView;
        TextView uomView;
        TextView focQuantityView;
        TextView inventoryBalanceView;

        /**
         * All five TextViews come from listitem_product_foc_van and are looked up once, then
         * reused on every bind.
         */
        public VanFocViewHolder(View itemView, int itemType) {
            super(itemView);

            rootView = itemView;

            productNameView = (TextView) this.rootView.findViewById(R.id.text_product_name);
            productCodeView = (TextView) this.rootView.findViewById(R.id.value_product_code);
            uomView = (TextView) this.rootView.findViewById(R.id.value_product_uom);
            focQuantityView = (TextView) this.rootView.findViewById(R.id.value_foc_quantity);
            inventoryBalanceView = (TextView) this.rootView.findViewById(R.id.value_van_inventory_balance);

        }

    }

}
