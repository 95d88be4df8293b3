/*
 * Shows return invoices in a RecyclerView, one card per entry, and reports taps through
 * InvoiceSelectListener. Each holder finds its three text views once and installs an
 * InvoiceItemClickListener. That listener reads items and listener from this adapter at tap time,
 * so setListener can come after holders exist. The items list is kept by reference, so changes to
 * it appear only after the adapter is notified.
 */
package com.dravedex.sfa1.Return;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.util.List;

public class ReturnInvoiceAdapter extends RecyclerView.Adapter<ReturnInvoiceAdapter.InvoiceViewHolder> {

    public interface InvoiceSelectListener {
        void onInvoiceSelected(String invoiceNo);
    }

    /**
     * Set by setListener and cleared when the adapter is detached.
     */
    InvoiceSelectListener listener;

    Context context;
    List<ReturnInvoice> items;

    public ReturnInvoiceAdapter(Context context, List<ReturnInvoice> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ReturnInvoiceAdapter.InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // The parent is passed so the card's layout params apply, but the view isn't attached,
        // because RecyclerView adds it itself.
        View view = inflater.inflate(R.layout.cardview_return, parent, false);

        return new ReturnInvoiceAdapter.InvoiceViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ReturnInvoiceAdapter.InvoiceViewHolder holder, int position) {
        // The position is valid only while getItemCount and this lookup both read the same items
        // list.
        ReturnInvoice item = items.get(position);
        holder.amountView.setText(item.invoiceAmount);
        holder.numberView.setText(item.invoiceNumber);
        holder.dateView.setText(item.invoiceDate);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(InvoiceSelectListener listener) {
        this.listener = listener;
    }

    // drops the selection listener before handing over to the base adapter
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        listener = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Not static, so the click listener can reach the enclosing adapter through
     * ReturnInvoiceAdapter.this.
     */
    public class InvoiceViewHolder extends RecyclerView.ViewHolder {

        TextView amountView;
        TextView numberView;
        TextView dateView;

        public InvoiceViewHolder(View v, int viewType) {
            super(v);

            amountView = (TextView) v.findViewById(R.id.tvInvoiceAmount);
            numberView = (TextView) v.findViewById(R.id.tvInvoiceNumber);
            dateView = (TextView) v.findViewById(R.id.tvInvoiceDate);

            // The click listener holds the holder rather than a fixed index, so a recycled card
            // reports its current row.
            v.setOnClickListener(new InvoiceItemClickListener(this, ReturnInvoiceAdapter.this));
        }
    }
}
