/*
 * Lists the products of one promotion condition, one row each with name, category, an optional
 * reference number and a check mark column. PromotionConditionAdapter creates a new instance for
 * each condition row it binds. The list is read directly, and getItemCount calls size on it, so
 * the list must not be null.
 */
package com.dravedex.sfa1.Announcements;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.util.List;

public class PromotionConditionProductAdapter extends RecyclerView.Adapter<PromotionConditionProductAdapter.PromotionConditionProductViewHolder> {
    private List<PromotionConditionProduct> products;

    public PromotionConditionProductAdapter(List<PromotionConditionProduct> products) {
        this.products = products;
    }

    /**
     * Finds the four text views once for each row created.
     */
    public class PromotionConditionProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView categoryText;
        TextView referenceNumberText;
        TextView includedText;

        View itemView;

        public PromotionConditionProductViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            nameText = this.itemView.findViewById(R.id.product_name);
            categoryText = this.itemView.findViewById(R.id.product_category);
            referenceNumberText = this.itemView.findViewById(R.id.product_reference_number);
            includedText = this.itemView.findViewById(R.id.product_included);
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(PromotionConditionProductViewHolder holder, int position) {
        holder.nameText.setText(products.get(position).name);
        holder.categoryText.setText(products.get(position).category);

        // A null reference number hides its view with GONE, so the row takes no space for it. A
        // reused row is made visible again when the next product has a reference number.
        if (products.get(position).referenceNumber != null) {
            holder.referenceNumberText.setVisibility(View.VISIBLE);
            holder.referenceNumberText.setText(products.get(position).referenceNumber);
        } else {
            holder.referenceNumberText.setVisibility(View.GONE);
        }

        // Only an included value of 0 gets the check mark.
        if (products.get(position).included == 0) {
            holder.includedText.setText("\u2713");
        } else {
            // The empty string clears any check mark left behind by a reused row.
            holder.includedText.setText("");
        }
    }

    @Override
    public PromotionConditionProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.listitem_promotion_condition_product, parent, false);
        return new PromotionConditionProductViewHolder(view);
    }
}
