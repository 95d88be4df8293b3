/*
 * RecyclerView adapter that shows a list of CollectionPaymentItem objects in listitem_payment2
 * rows. Each row shows the type and the amount, formatted by MultiCurrencyHelper. For bank
 * transfers and cheques it also shows a details grid of bank, date and number, with titles chosen
 * by type. When the adapter is editable, each row gets a remove button that reports the payment id
 * to OnRemoveListener; the adapter itself does not change the list.
 */
package com.dravedex.sfa1.Collection;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravedex.sales.AppSettings;
import com.dravedex.sales.R;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;

import java.util.List;

public class PaymentListAdapter extends RecyclerView.Adapter<PaymentListAdapter.PaymentViewHolder> {
    private Context context;
    /**
     * Holds the caller's list by reference; changes to it show only after the caller notifies the
     * adapter.
     */
    private List<CollectionPaymentItem> payments;
    private boolean editable;

    /**
     * Receives the id of the payment whose remove button was pressed; it is called only when
     * editable is true.
     */
    OnRemoveListener removeListener;

    public interface OnRemoveListener {
        void onRemove(Long collectionId);
    }

    public PaymentListAdapter(Context context, List<CollectionPaymentItem> payments, OnRemoveListener removeListener, boolean editable){
        this.context = context;
        this.payments = payments;
        this.removeListener = removeListener;
        this.editable = editable;
    }

    @Override
    public int getItemCount() {
        // The item count comes straight from the list, so the list must not be null.
        return this.payments.size();
    }

    @Override
    public void onBindViewHolder(final PaymentViewHolder holder, int position) {
        holder.typeView.setText(payments.get(position).type);
        // The amount and the value of AppSettings.getDistanceLimit() are passed to
        // buildInlineCurrencyText, which produces the displayed text.
        holder.amountView.setText(MultiCurrencyHelper.INSTANCE.buildInlineCurrencyText(payments.get(position).amount, AppSettings.getInstance().getDistanceLimit(), this.context));
        holder.payment = payments.get(position);

        // Type 1 has no bank, date or number, so its details grid is hidden.
        if(payments.get(position).paymentType == 1) {
            holder.detailsLayout.setVisibility(View.GONE);
        } else {
            // Types 2 and 3 share the same value fields and differ only in the date and number
            // titles.
            if(payments.get(position).paymentType == 2) {   // bank transfer
                holder.detailsLayout.setVisibility(View.VISIBLE);
                holder.dateTitleView.setText(this.context.getString(R.string.effective_date));
                holder.dateView.setText(payments.get(position).date);
                holder.bankView.setText(payments.get(position).bankName);
                holder.numberTitleView.setText(this.context.getString(R.string.account_no));
                holder.numberView.setText(payments.get(position).reference);
            } else if(payments.get(position).paymentType == 3) {    // cheque
                holder.detailsLayout.setVisibility(View.VISIBLE);
                holder.dateTitleView.setText(this.context.getString(R.string.cheque_date));
                holder.dateView.setText(payments.get(position).date);
                holder.bankView.setText(payments.get(position).bankName);
                holder.numberTitleView.setText(this.context.getString(R.string.cheque_no));
                holder.numberView.setText(payments.get(position).reference);
            }
        }  // end-if

        // The listener is set again on every bind, so a recycled holder never keeps the listener
        // of its previous row.
        if(editable) {
            holder.exitButton.setVisibility(View.VISIBLE);
            holder.exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // holder.payment is read when the click happens, so the reported id belongs to
                    // the payment the holder shows at that moment.
                    removeListener.onRemove(holder.payment.id);
                }
            });
        } else {
            // Hiding the button is enough to prevent removal, because the listener is set only
            // when editable is true.
            holder.exitButton.setVisibility(View.GONE);
        }
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_payment2, parent, false);
        return new PaymentViewHolder(view);
    }

    /**
     * Looks up each child view once when the holder is created, so binding does no findViewById
     * calls.
     */
    public class PaymentViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        private final TextView typeView;
        private final TextView amountView;
        private final TextView bankView;
        private final TextView dateTitleView;
        private final TextView dateView;
        private final TextView numberTitleView;
        private final TextView numberView;
        private final AppCompatImageButton exitButton;
        private final GridLayout detailsLayout;

        /**
         * Reassigned on every bind; the remove click reads the id of the current payment from it.
         */
        CollectionPaymentItem payment;

        public PaymentViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.typeView = this.itemView.findViewById(R.id.text_payment_type);
            this.amountView = this.itemView.findViewById(R.id.text_payment_amount);
            this.bankView = this.itemView.findViewById(R.id.text_value_bank);
            this.dateTitleView = this.itemView.findViewById(R.id.text_title_date);
            this.dateView = this.itemView.findViewById(R.id.text_value_date);
            this.numberTitleView = this.itemView.findViewById(R.id.text_title_number);
            this.numberView = this.itemView.findViewById(R.id.text_value_number);
            this.exitButton = this.itemView.findViewById(R.id.button_exit);
            this.detailsLayout = this.itemView.findViewById(R.id.grid_layout_details);
        }

    }
}
