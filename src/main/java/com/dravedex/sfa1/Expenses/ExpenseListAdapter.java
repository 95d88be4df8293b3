/*
 * Binds expense list items into cards and opens the tabbed detail screen when a card is tapped.
 * Each ExpenseViewHolder registers itself as its card's click listener. Its onClick gets the
 * expense number back from the stored "label: number" text and launches
 * ActivityExpenseDetailsMain2 with the new flag false. The launch only happens when sourceScreen
 * equals ActivityExpenseMain's simple name, so the same adapter used from another screen shows
 * cards without navigation.
 */
package com.dravedex.sfa1.Expenses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.util.List;

public class ExpenseListAdapter extends RecyclerView.Adapter<ExpenseListAdapter.ExpenseViewHolder>{
    private Context context;
    /**
     * The caller's list is kept by reference; ActivityExpenseMain builds a new list and a new
     * adapter on each refresh.
     */
    private List<ExpenseListItem> expenseItems;
    private String tag = ExpenseListAdapter.class.getSimpleName();
    /**
     * Compared with ActivityExpenseMain's simple name in onClick to decide whether a tap
     * navigates.
     */
    private String sourceScreen;

    public ExpenseListAdapter(Context context,
                              List<ExpenseListItem> expeseItems, String sourceScreen){
        this.expenseItems = expeseItems;
        this.context = context;
        this.sourceScreen = sourceScreen;
    }

    @Override
    public int getItemCount() {
        return expenseItems.size();
    }

    @Override
    public void onBindViewHolder(ExpenseViewHolder holder, int i) {
        // Texts are shown as stored, labels included, since ActivityExpenseMain already prefixed
        // them.
        holder.refNoView.setText((expenseItems.get(i).referenceNo));
        holder.typeView.setText(expenseItems.get(i).expenseType);
        holder.amountView.setText((expenseItems.get(i)
                .amount));
        holder.titleView.setText((expenseItems.get(i)
                .title));
    }

    @Override
    public ExpenseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_expense, viewGroup, false);
        return new ExpenseViewHolder (v, i);
    }


    public class ExpenseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView refNoView;
        TextView typeView;
        TextView amountView;
        TextView titleView;

        public ExpenseViewHolder(View itemView, int viewType) {
            super(itemView);
            refNoView = (TextView)  itemView.findViewById(R.id.tvExpenseRefNo);
            typeView = (TextView)  itemView.findViewById(R.id.tvExpenseType);
            amountView = (TextView)  itemView.findViewById(R.id.tvExpenseAmount);
            titleView = (TextView)  itemView.findViewById(R.id.tvExpenseTitle);
            // The holder itself handles clicks, so each card knows its own adapter position.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // NO_POSITION occurs while an item is being removed or the layout is pending, and then
            // there is no item to open.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            String refNoString = expenseItems.get(pos).referenceNo;
            // "<label>: EX-105" splits into "<label>" and " EX-105", and trim gives "EX-105". A
            // text without a colon throws here, and a number containing ':' loses everything after
            // it.
            refNoString = refNoString.split(":")[1];
            refNoString = refNoString.trim();
            Boolean isNew = false;
            // v is the card's root view passed to the constructor; the ImageView test only lets a
            // non-image root through.
            if(!(v instanceof ImageView) && v instanceof View){
                if(sourceScreen.equals(ActivityExpenseMain.class.getSimpleName())) {
                    Intent intent = new Intent(context, ActivityExpenseDetailsMain2.class);
                    Bundle b = new Bundle();
                    b.putString("ExpenseNO", refNoString);
                    b.putBoolean("IsNewExpenses" , isNew);
                    intent.putExtras(b);
                    context.startActivity(intent);
                }
            }
        }
    }
}
