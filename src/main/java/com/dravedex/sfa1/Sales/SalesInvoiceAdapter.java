/*
 * Lists invoices as cards. Each bind fills the number, date and status, and tints the sync icon
 * green when synced and light grey otherwise. It also wires the copy button to report the position
 * and the invoice number through SalesInvoiceActionListener. The holder keeps the invoice bound
 * last for that listener.
 */
package com.dravedex.sfa1.Sales;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.util.List;

public class SalesInvoiceAdapter extends RecyclerView.Adapter<SalesInvoiceAdapter.SalesInvoiceViewHolder> {
    public interface SalesInvoiceActionListener {
        /**
         * Called on a copy-button tap; position is the one captured at bind, and invoiceNumber
         * comes from the holder's current invoice.
         */
        void onInvoiceAction(int position, String invoiceNumber);
    }

    /**
     * Stored by reference, so the caller's changes to the list appear only after a notify call.
     */
    private List<SalesInvoice> invoices;
    private Context context;
    SalesInvoiceActionListener listener;

    public SalesInvoiceAdapter(Context context, List<SalesInvoice> invoices, SalesInvoiceActionListener listener) {
        this.context = context;
        this.invoices = invoices;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    @Override
    public void onBindViewHolder(SalesInvoiceViewHolder holder, int position) {
        holder.invoiceNumberText.setText(invoices.get(position).invoiceNumber);
        holder.invoiceDateText.setText(invoices.get(position).invoiceDate);
        holder.statusText.setText(invoices.get(position).status);
        holder.invoice = invoices.get(position);
        // synced is a Boolean object that is unboxed here, so every invoice needs a non-null value
        // before binding.
        if (holder.invoice.synced) {
            holder.syncIcon.setColorFilter(ContextCompat.getColor(context, R.color.green_700));
        }
        else {
            holder.syncIcon.setColorFilter(ContextCompat.getColor(context, R.color.grey_300));
        }
        // A new listener is made on each bind so that it carries the current position and holder.
        holder.copyButton.setOnClickListener(new SalesInvoiceCopyListener(this, position, holder));
    }

    @Override
    public SalesInvoiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Create a new view.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_sales_invoice, viewGroup, false);
        return new SalesInvoiceViewHolder(v, i);
    }

    /**
     * Looks up the card's views once per inflated layout; invoice is replaced on each bind.
     */
    public class SalesInvoiceViewHolder extends RecyclerView.ViewHolder {
        SalesInvoice invoice;
        private final View itemView;
        private final TextView invoiceNumberText;
        private final TextView invoiceDateText;
        private final TextView statusText;
        private final ImageView syncIcon;
        private final AppCompatImageButton copyButton;

        public SalesInvoiceViewHolder(View v, int i) {
            super(v);
            itemView = v;
            invoiceNumberText = (TextView)itemView.findViewById(R.id.value_invoice_number);
            invoiceDateText = (TextView)itemView.findViewById(R.id.value_invoice_date);
            statusText = (TextView)itemView.findViewById(R.id.value_invoice_status);
            syncIcon = (ImageView)itemView.findViewById(R.id.image_sync);
            copyButton = (AppCompatImageButton)itemView.findViewById(R.id.button_copy_product);
        }
    }

}
