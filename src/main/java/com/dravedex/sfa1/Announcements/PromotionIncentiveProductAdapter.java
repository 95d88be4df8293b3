/*
 * Lists the name and category of each product for one incentive row. PromotionIncentiveAdapter
 * builds a new instance over the incentive's product list each time it binds a type 1 row.
 */
package com.dravedex.sfa1.Announcements;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.util.List;

public class PromotionIncentiveProductAdapter extends RecyclerView.Adapter<PromotionIncentiveProductAdapter.PromotionIncentiveProductViewHolder> {
    private List<PromotionIncentiveProduct> products;

    public PromotionIncentiveProductAdapter(List<PromotionIncentiveProduct> products) {
        this.products = products;
    }

    public class PromotionIncentiveProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView categoryText;

        View itemView;

        public PromotionIncentiveProductViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            nameText = this.itemView.findViewById(R.id.product_name);
            categoryText = this.itemView.findViewById(R.id.product_category);
        }
    }

    @Override
    public int getItemCount() {
        // The list itself must not be null, because size is called on it.
        return products.size();
    }

    @Override
    public void onBindViewHolder(PromotionIncentiveProductViewHolder holder, int position) {
        // A null entry in the list leaves both text views unchanged.
        if (products.get(position)!= null) {
            holder.nameText.setText(products.get(position).name);
            holder.categoryText.setText(products.get(position).category);
        }
    }

    @Override
    public PromotionIncentiveProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the row with attachToRoot set to false, so the RecyclerView adds the row
        // itself.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.listitem_promotion_incentive_product, parent, false);
        return new PromotionIncentiveProductViewHolder(view);
    }
}
