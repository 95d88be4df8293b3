/*
 * Binds each PromotionCondition to a row showing its step number, type, unit, quantity limits and,
 * for type 1, its amount limits. Under each row is a nested list of the condition's products. On
 * each bind, the row's inner RecyclerView gets a new linear layout manager and a new
 * PromotionConditionProductAdapter over that condition's products.
 */
package com.dravedex.sfa1.Announcements;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.util.List;

public class PromotionConditionAdapter extends RecyclerView.Adapter<PromotionConditionAdapter.PromotionConditionViewHolder> {
    private List<PromotionCondition> conditions;
    /**
     * Used for the nested lists' layout managers and for looking up the type label strings.
     */
    private Context context;

    public PromotionConditionAdapter(Context context, List<PromotionCondition> conditions) {
        this.context = context;
        this.conditions = conditions;
    }

    /**
     * Finds every view once when a row is created, so binding only sets text and visibility.
     */
    public class PromotionConditionViewHolder extends RecyclerView.ViewHolder {
        TextView stepText;
        TextView typeText;
        TextView uomText;
        TextView quantityText;
        TextView maxQuantityText;
        TextView amountText;
        TextView maxAmountText;
        TextView amountTitleText;
        TextView maxAmountTitleText;
        RecyclerView productsRecycler;

        View itemView;

        public PromotionConditionViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            stepText = this.itemView.findViewById(R.id.value_condition_step);
            typeText = this.itemView.findViewById(R.id.value_condition_type);
            uomText = this.itemView.findViewById(R.id.value_condition_uom);
            quantityText = this.itemView.findViewById(R.id.value_condition_quantity);
            maxQuantityText = this.itemView.findViewById(R.id.value_condition_max_quantity);
            amountText = this.itemView.findViewById(R.id.value_condition_amount);
            maxAmountText = this.itemView.findViewById(R.id.value_condition_max_amount);
            amountTitleText = this.itemView.findViewById(R.id.title_condition_amount);
            maxAmountTitleText = this.itemView.findViewById(R.id.title_condition_max_amount);
            productsRecycler = this.itemView.findViewById(R.id.recycler_promotion_condition_product);
        }
    }

    /**
     * Runs on every bind, so a recycled row gets a new adapter for the new condition's products
     * instead of keeping the old list. products must not be null, because the product adapter
     * calls size on it.
     */
    private void bindProducts(RecyclerView recyclerView, List<PromotionConditionProduct> products) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new PromotionConditionProductAdapter(products));
    }

    @Override
    public int getItemCount() {
        return conditions.size();
    }

    @Override
    public void onBindViewHolder(PromotionConditionViewHolder holder, int position) {
        // The step shown is the condition's id field.
        holder.stepText.setText(String.valueOf(conditions.get(position).id));

        holder.uomText.setText(conditions.get(position).uom);
        holder.quantityText.setText(String.valueOf(conditions.get(position).quantity));
        holder.maxQuantityText.setText(String.valueOf(conditions.get(position).maxQuantity));

        // Type 2 hides the amount and max amount and their titles; a reused row shows them again
        // first. Any other type leaves the type text as it was.
        holder.amountText.setVisibility(View.VISIBLE);
        holder.maxAmountText.setVisibility(View.VISIBLE);
        holder.amountTitleText.setVisibility(View.VISIBLE);
        holder.maxAmountTitleText.setVisibility(View.VISIBLE);
        // Type 1 labels the row "by sale amount" and writes amount and maxAmount. Type 2 writes
        // neither value, because their views are hidden.
        if (conditions.get(position).type == 1) {
            holder.typeText.setText(context.getString(R.string.by_sale_amount));
            holder.amountText.setText(String.valueOf(conditions.get(position).amount));
            holder.maxAmountText.setText(String.valueOf(conditions.get(position).maxAmount));
        } else if (conditions.get(position).type == 2) {
            holder.typeText.setText(context.getString(R.string.by_product));
            holder.amountText.setVisibility(View.GONE);
            holder.maxAmountText.setVisibility(View.GONE);
            holder.amountTitleText.setVisibility(View.GONE);
            holder.maxAmountTitleText.setVisibility(View.GONE);
        }

        // Runs for every condition type, so each row shows its product list.
        bindProducts(holder.productsRecycler, conditions.get(position).products);
    }

    @Override
    public PromotionConditionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.listitem_promotion_condition, parent, false);
        return new PromotionConditionViewHolder(view);
    }
}
