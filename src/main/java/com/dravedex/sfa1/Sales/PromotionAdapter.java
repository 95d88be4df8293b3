/*
 * Lists a draft's promotions as checkboxes that the user can switch on or off. The constructor
 * sorts the given list in place so items with hasIncentive come first, and keeps that same list,
 * so the caller sees the new order. Each bind attaches a PromotionCheckListener holding the
 * position and a fresh PromotionEngine, then sets the check state from applied; that listener
 * applies or removes the promotion and calls the registered PromotionSelectionListener when the
 * engine reports a change.
 */
package com.dravedex.sfa1.Sales;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dravedex.sales.R;

import java.util.Collections;
import java.util.List;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.PromotionViewHolder> {
    /**
     * Set through setListener and cleared when the adapter is detached from its RecyclerView.
     */
    PromotionSelectionListener listener;
    Context context;
    /**
     * Shared with PromotionCheckListener, which reads and writes each item's applied flag by
     * position.
     */
    List<DraftLineItem> items;
    String salesType;

    // CONSTRUCTOR
    public PromotionAdapter(Context context, List<DraftLineItem> items, String salesType) {
        this.context = context;

        // Collections.sort is stable, so each of the two groups keeps its original relative order.
        Collections.sort(items, new SelectedFirstComparator(this));

        this.items = items;
        this.salesType = salesType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(PromotionSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(PromotionViewHolder productViewHolder, int position) {
        // initiate promotion engine
        PromotionEngine promotionEngine = new PromotionEngine(context, salesType);

        // add check listener
        productViewHolder.checkBox.setOnCheckedChangeListener(new PromotionCheckListener(this, position, promotionEngine));

        // set checkbox text
        productViewHolder.checkBox.setText(items.get(position).title);

        // check checkbox
        if (items.get(position).applied == 1) {
            // The new listener is already attached, so this may fire it; because the state matches
            // applied, its guards see no transition and the engine is not called.
            productViewHolder.checkBox.setChecked(true);
        } else {
            productViewHolder.checkBox.setChecked(false);
        }
    }

    @Override
    public PromotionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_promotion, viewGroup, false);
        PromotionViewHolder productViewHolder = new PromotionViewHolder(itemView, viewType);

        return productViewHolder;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        listener = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }


    public class PromotionViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        public PromotionViewHolder(View v, int viewType) {
            super(v);
            checkBox = (CheckBox) v.findViewById(R.id.checkbox_promotion);
        }
    }

    public interface PromotionSelectionListener {
        void onPromotionChanged();
    }
}
