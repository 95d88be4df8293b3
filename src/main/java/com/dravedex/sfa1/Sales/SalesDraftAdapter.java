/*
 * Shows saved sales drafts as cards in a RecyclerView. Each bind fills the create date, last edit
 * date and total from a DraftSummary and stores that summary on the holder. It also attaches new
 * delete and card click listeners for the position. The card listener reports back through
 * SalesDraftActionListener, so the caller decides what to do with the draft.
 */
package com.dravedex.sfa1.Sales;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.util.List;

public class SalesDraftAdapter extends RecyclerView.Adapter<SalesDraftAdapter.SalesDraftViewHolder> {
    public interface SalesDraftActionListener {
        /**
         * The card listener passes the draft's id, the bound position, items.size() at click time,
         * and false for isDelete.
         */
        void onDraftAction(String draftId, int position, int totalCount, Boolean isDelete);
    }

    /**
     * Kept by reference and read again on every click for totalCount, so changes to it need a
     * notify call to show up.
     */
    List<DraftSummary> items;
    private Context context;
    SalesDraftActionListener listener;

    public SalesDraftAdapter(Context context, List<DraftSummary> items, SalesDraftActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SalesDraftViewHolder holder, int position) {
        holder.createDateText.setText(items.get(position).createDate);
        holder.lastEditDateText.setText(items.get(position).lastEditDate);
        holder.totalAmountText.setText(items.get(position).total);
        holder.draft = items.get(position);

        // Each bind creates listeners that hold this position, so the list must be rebound after
        // items move for the reported positions to stay current.
        holder.deleteButton.setOnClickListener(new SalesDraftDeleteListener(this, holder, position));
        holder.cardView.setOnClickListener(new SalesDraftCardListener(this, holder, position));
    }

    @Override
    public SalesDraftViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Create a new view.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_sales_draft, viewGroup, false);
        return new SalesDraftViewHolder(v, i);
    }

    /**
     * Looks up the card's views once per inflated layout, so binding only sets values; draft holds
     * the summary bound last.
     */
    public class SalesDraftViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        DraftSummary draft;
        private final TextView createDateText;
        private final TextView lastEditDateText;
        private final TextView totalAmountText;
        private final AppCompatImageButton deleteButton;
        private final CardView cardView;

        public SalesDraftViewHolder(View v, int i) {
            super(v);
            itemView = v;
            createDateText = (TextView)itemView.findViewById(R.id.value_create_date);
            lastEditDateText = (TextView)itemView.findViewById(R.id.value_last_edit_date);
            totalAmountText = (TextView)itemView.findViewById(R.id.value_total_amount);
            deleteButton = (AppCompatImageButton)itemView.findViewById(R.id.button_delete);
            cardView = (CardView)itemView.findViewById(R.id.card_sales_draft);
        }
    }
}
