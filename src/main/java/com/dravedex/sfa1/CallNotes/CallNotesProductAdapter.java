/*
 * Shows the checked call-note products as cardview_callnotes_checked_product rows, each with a
 * name and a delete button. Deleting does not change the list here: CallNotesProductDeleteListener
 * publishes the product id on ProductEventBus. The list changes only through setProducts, which
 * swaps in the whole list and redraws every row. CallNotesSaveConsumer is one such caller and
 * feeds it ActivityCallNotesNew2.queryCheckedProducts.
 */
package com.dravedex.sfa1.CallNotes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.util.List;

public final class CallNotesProductAdapter extends RecyclerView.Adapter<CallNotesProductAdapter.CallNotesProductViewHolder>
{
    private final Context context;
    /**
     * This field is not final because setProducts replaces it; getProducts returns this same
     * instance, which the delete listener reads by position.
     */
    private List<CallNoteProduct> products;

    public final List<CallNoteProduct> getProducts()
    {
        return this.products;
    }

    public final void setProducts(List<CallNoteProduct> callnotesproduct)
    {
        this.products = callnotesproduct;
        this.notifyDataSetChanged();
    }

    @Override
    public CallNotesProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_callnotes_checked_product, parent, false);
        return new CallNotesProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CallNotesProductViewHolder holder, int position)
    {
        TextView productName = holder.getProductNameView();
        productName.setText((CharSequence)(this.products.get(position).getProductName()));
        // A new listener is created on every bind with the current position, so a rebind after
        // setProducts points the button at the matching entry.
        holder.getDeleteButton().setOnClickListener(new CallNotesProductDeleteListener(this, position));
    }

    @Override
    public int getItemCount()
    {
        return this.products.size();
    }

    public CallNotesProductAdapter(Context context, List<CallNoteProduct> callnotesproducts)
    {
        super();
        this.context = context;
        this.products = callnotesproducts;
    }

    /**
     * Caches the name view and the delete button of one row, so binding does not search the view
     * tree.
     */
    public static final class CallNotesProductViewHolder extends RecyclerView.ViewHolder
    {
        private final View itemView;
        private final TextView productNameView;
        private final Button deleteButton;
        private final LinearLayout rootView;

        public final TextView getProductNameView()
        {
            return this.productNameView;
        }

        public final Button getDeleteButton()
        {
            return this.deleteButton;
        }

        public CallNotesProductViewHolder(View view)
        {
            super(view);
            this.itemView = view;
            this.productNameView = (TextView)this.itemView.findViewById(R.id.tvProductName);
            this.deleteButton = (Button)this.itemView.findViewById(R.id.btnDeleteProduct);
            this.rootView = (LinearLayout)this.itemView.findViewById(R.id.rootview);
        }
    }
}
