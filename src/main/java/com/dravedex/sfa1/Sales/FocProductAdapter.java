/*
 * RecyclerView adapter that shows FOC product rows (name, code, UOM, FOC quantity) from the list
 * given at construction. It reads that list on every bind and does not copy it, so the caller's
 * in-place edits appear after a notify call. Each bind stores the row's ProductFocItem on the
 * holder and attaches a new FocItemClickListener, which reports the tapped product through the
 * FocItemClickCallback.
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

public class FocProductAdapter extends RecyclerView.Adapter<FocProductAdapter.FocViewHolder>  {

    private Context context;
    private List<ProductFocItem> items;
    /**
     * Package-private so FocItemClickListener can reach it; every row click goes to this callback.
     */
    FocItemClickCallback listener;

    public interface FocItemClickCallback {
        void onFocItemSelected(int productId, int position);
    }

    public FocProductAdapter(Context context, List<ProductFocItem> items, FocItemClickCallback callback) {
        this.context = context;
        this.items = items;
        this.listener = callback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(FocViewHolder holder, int position) {

        holder.productNameView.setText(items.get(position).productName);
        holder.productCodeView.setText(items.get(position).productCode);
        holder.uomView.setText(items.get(position).uom);
        holder.focQuantityView.setText(String.valueOf(items.get(position).focQuantity));

        // Kept on the holder so the click listener reads the item bound at this moment instead of
        // looking it up again by position.
        holder.item = items.get(position);

        // A new listener on each bind replaces the one from the view's previous binding, so a
        // recycled view reports its current row.
        holder.rootView.setOnClickListener(new FocItemClickListener(this, holder, position));

    }

    @Override
    public FocViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View cartView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_product_foc, parent, false);

        FocViewHolder vh = new FocViewHolder(cartView, viewType);
        return vh;

    }

    public class FocViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ProductFocItem item;

        TextView productNameView;
        TextView productCodeView;
        TextView uomView;
        TextView focQuantityView;

        /**
         * The four TextViews are looked up once here and reused on every later bind of this
         * holder.
         */
        public FocViewHolder(View itemView, int itemType) {
            super(itemView);

            rootView = itemView;

            productNameView = (TextView) this.rootView.findViewById(R.id.text_product_name);
            productCodeView = (TextView) this.rootView.findViewById(R.id.value_product_code);
            uomView = (TextView) this.rootView.findViewById(R.id.value_product_uom);
            focQuantityView = (TextView) this.rootView.findViewById(R.id.value_foc_quantity);

        }

    }

}
