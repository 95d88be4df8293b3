/*
 * Lists replenishment records in a RecyclerView, one card per ReplenishmentItem. Each holder
 * attaches a ReplenishmentCardClickListener to its card when it is created. The ItemClickListener
 * given to setItemClickListener is kept until the adapter is detached from its RecyclerView.
 * Binding reads the list by position, so the list must not change without the adapter being
 * notified.
 */
package com.dravedex.sfa1.Replenishment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.util.List;

public class ReplenishmentAdapter
  extends RecyclerView.Adapter<ReplenishmentAdapter.ReplenishmentViewHolder>
{
  List<ReplenishmentItem> items;
  Context context;
  
  public ReplenishmentAdapter(Context context, List<ReplenishmentItem> items)
  {
    this.context = context;
    this.items = items;
  }
  
  @Override
  public int getItemCount()
  {
    return this.items.size();
  }
  
  /**
   * Joins number and reference when there is a reference: number "N1" with reference "R9" shows
   * "N1 | R9", and a null or empty reference shows the number alone.
   */
  @Override
  public void onBindViewHolder(ReplenishmentAdapter.ReplenishmentViewHolder holder, int position)
  {
    ReplenishmentItem item = this.items.get(position);
    String remarks = item.remarks;
    String status = item.status;
    String reference = item.reference;
    String numberText = item.number;
    String date = item.date;
    if ((reference != null) && (reference.length() > 0)) {
      numberText = numberText + " | " + reference;
    }
    holder.numberText.setText(numberText);
    holder.dateText.setText(date);
    holder.statusText.setText(status);
    if (remarks != null && remarks.length() > 0) {
      // VISIBLE must be set here because a recycled holder may have hidden the view for an earlier
      // row.
      holder.remarksText.setVisibility(View.VISIBLE);
      holder.remarksText.setText(remarks);
    } else {
      // A row with no remarks takes no space in the card.
      holder.remarksText.setVisibility(View.GONE);
    }
  }
  
  /**
   * Null until set, and null again after detach.
   */
  ReplenishmentAdapter.ItemClickListener itemClickListener;
  
  public void setItemClickListener(ReplenishmentAdapter.ItemClickListener itemClickListener)
  {
    this.itemClickListener = itemClickListener;
  }
  
  @Override
  public ReplenishmentAdapter.ReplenishmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_replenishment, parent, false);
    return new ReplenishmentAdapter.ReplenishmentViewHolder(view, viewType);
  }
  
  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView)
  {
    this.itemClickListener = null;super.onDetachedFromRecyclerView(recyclerView);
  }
  
  public class ReplenishmentViewHolder
    extends RecyclerView.ViewHolder
  {
    TextView numberText;
    TextView dateText;
    TextView statusText;
    TextView remarksText;
    
    public ReplenishmentViewHolder(View itemView, int viewType)
    {
      super(itemView);
      this.numberText = ((TextView)itemView.findViewById(R.id.tvNumber));
      this.dateText = ((TextView)itemView.findViewById(R.id.tvDate));
      this.remarksText = ((TextView)itemView.findViewById(R.id.tvRemarks));
      this.statusText = ((TextView)itemView.findViewById(R.id.tvStatus));
      // Created once per holder, not on each bind, and given the holder and this adapter.
      itemView.setOnClickListener(new ReplenishmentCardClickListener(this, ReplenishmentAdapter.this));
    }
  }
  
  /**
   * Receives the position of a tapped card.
   */
  public static abstract interface ItemClickListener
  {
    public abstract void onItemClick(int position);
  }
}
