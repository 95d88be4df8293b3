/*
 * Binds each PromotionIncentive to a row whose visible fields depend on its type. Type 1 shows the
 * unit, the quantity and a nested product list built by bindProducts. Type 2 shows discountAmount
 * and type 3 shows discountPercentage, each under a discount title that the type relabels. Types 2
 * and 3 hide the unit, the quantity and the product list.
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

public class PromotionIncentiveAdapter extends RecyclerView.Adapter<PromotionIncentiveAdapter.PromotionIncentiveViewHolder> {
    private List<PromotionIncentive> incentives;
    /**
     * Used to look up the type and title strings and to build the nested list's layout manager.
     */
    private Context context;

    public PromotionIncentiveAdapter(Context context, List<PromotionIncentive> incentives) {
        this.context = context;
        this.incentives = incentives;
    }

    /**
     * Finds the value and title views once for each row created, so binding can set text and hide
     * views by pair.
     */
    public class PromotionIncentiveViewHolder extends RecyclerView.ViewHolder {
        TextView stepText;
        TextView typeText;
        TextView uomText;
        TextView uomTitleText;
        TextView quantityText;
        TextView quantityTitleText;
        TextView discountText;
        TextView discountTitleText;
        RecyclerView productsRecycler;

        View itemView;

        public PromotionIncentiveViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            stepText = this.itemView.findViewById(R.id.value_incentive_step);
            typeText = this.itemView.findViewById(R.id.value_incentive_type);
            uomText = this.itemView.findViewById(R.id.value_incentive_uom);
            uomTitleText = this.itemView.findViewById(R.id.title_incentive_uom);
            quantityText = this.itemView.findViewById(R.id.value_incentive_quantity);
            quantityTitleText = this.itemView.findViewById(R.id.title_incentive_quantity);
            discountText = this.itemView.findViewById(R.id.value_incentive_discount);
            discountTitleText = this.itemView.findViewById(R.id.title_incentive_discount);
            productsRecycler = this.itemView.findViewById(R.id.recycler_promotion_incentive_product);
        }
    }

    /**
     * Called only for type 1, on each bind, so the nested list always shows the products of the
     * incentive currently bound.
     */
    private void bindProducts(RecyclerView recyclerView, List<PromotionIncentiveProduct> products) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new PromotionIncentiveProductAdapter(products));
    }

    @Override
    public int getItemCount() {
        return incentives.size();
    }

    @Override
    public void onBindViewHolder(PromotionIncentiveViewHolder holder, int position) {
        holder.stepText.setText(String.valueOf(incentives.get(position).step));
        // Each type hides the fields it does not use; a reused row shows them all again first.
        holder.uomTitleText.setVisibility(View.VISIBLE);
        holder.uomText.setVisibility(View.VISIBLE);
        holder.quantityTitleText.setVisibility(View.VISIBLE);
        holder.quantityText.setVisibility(View.VISIBLE);
        holder.discountTitleText.setVisibility(View.VISIBLE);
        holder.discountText.setVisibility(View.VISIBLE);
        holder.productsRecycler.setVisibility(View.VISIBLE);

        // type is compared with 1, 2 and 3 in turn.
        if (incentives.get(position).type == 1) {
            holder.typeText.setText(context.getString(R.string.promotion_incentive_by_foc_product));
            // String.valueOf turns a null uom into the text "null" instead of passing null to
            // setText.
            holder.uomText.setText(String.valueOf(incentives.get(position).uom));
            holder.quantityText.setText(String.valueOf(incentives.get(position).quantity));

            holder.discountTitleText.setVisibility(View.GONE);
            holder.discountText.setVisibility(View.GONE);

            // Only this branch builds a nested adapter. Types 2 and 3 hide productsRecycler and do
            // not set its adapter.
            bindProducts(holder.productsRecycler, incentives.get(position).products);
        } else if (incentives.get(position).type == 2) {
            holder.typeText.setText(context.getString(
                    R.string.promotion_incentive_by_discount_amount));
            // The one discount title view is relabeled on each bind: "amount" here, "percentage"
            // for type 3. A reused row therefore never keeps the other type's title.
            holder.discountTitleText.setText(context.getString(
                    R.string.promotion_incentive_discount_amount));

            // discountAmount is a double, so String.valueOf always shows a decimal part; for
            // example, 5 is shown as 5.0.
            holder.discountText.setText(
                    String.valueOf(incentives.get(position).discountAmount));

            holder.uomTitleText.setVisibility(View.GONE);
            holder.uomText.setVisibility(View.GONE);

            holder.quantityTitleText.setVisibility(View.GONE);
            holder.quantityText.setVisibility(View.GONE);

            holder.productsRecycler.setVisibility(View.GONE);
        } else if (incentives.get(position).type == 3) {
            holder.typeText.setText(context.getString(
                    R.string.promotion_incentive_by_discount_percentage));
            holder.discountTitleText.setText(context.getString(
                    R.string.promotion_incentive_discount_percentage));

            // A percentage of 12.5 is shown as 12.5; no percent sign is added here.
            holder.discountText.setText(
                    String.valueOf(incentives.get(position).discountPercentage));

            holder.uomTitleText.setVisibility(View.GONE);
            holder.uomText.setVisibility(View.GONE);
            holder.quantityTitleText.setVisibility(View.GONE);
            holder.quantityText.setVisibility(View.GONE);
            holder.productsRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public PromotionIncentiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.listitem_promotion_incentive, parent, false);
        return new PromotionIncentiveViewHolder(view);
    }
}
