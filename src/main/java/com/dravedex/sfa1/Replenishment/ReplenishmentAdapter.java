package com.dravedex.sfa1.Replenishment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.util.List;

/**
 * Binds ReplenishmentItem rows to cardview_replenishment cards. The list is kept by reference, so
 * changes to it show only after the adapter is notified.
 */
public class ReplenishmentAdapter
  extends RecyclerView.Adapter<ReplenishmentAdapter.ReplenishmentViewHolder>
{
  List<ReplenishmentItem> items;
  Context context;
  
  public ReplenishmentAdapter(Context paramContext, List<ReplenishmentItem> paramList)
  {
    this.context = paramContext;
    this.items = paramList;
  }
  
  @Override
  public int getItemCount()
  {
    return this.items.size();
  }
  
  @Override
  public void onBindViewHolder(ReplenishmentAdapter.ReplenishmentViewHolder paramReplenishmentViewHolder, int paramInt)
  {
    ReplenishmentItem localReplenishmentItem = this.items.get(paramInt);
    String str1 = localReplenishmentItem.remarks;
    String str2 = localReplenishmentItem.status;
    String str3 = localReplenishmentItem.reference;
    String str4 = localReplenishmentItem.number;
    String str5 = localReplenishmentItem.date;
    // The reference is added only when it is non-empty. For example, number "R12" with reference
    // "PO7" shows as "R12 | PO7".
    if ((str3 != null) && (str3.length() > 0)) {
      str4 = str4 + " | " + str3;
    }
    paramReplenishmentViewHolder.numberText.setText(str4);
    paramReplenishmentViewHolder.dateText.setText(str5);
    paramReplenishmentViewHolder.statusText.setText(str2);
    // Visibility is set in both branches because a recycled holder keeps whatever the previous row
    // left.
    if (str1 != null && str1.length() > 0) {
      paramReplenishmentViewHolder.remarksText.setVisibility(View.VISIBLE);
      paramReplenishmentViewHolder.remarksText.setText(str1);
    } else {
      // 8 is View.GONE, so a row with no remarks takes no space in the card.
      paramReplenishmentViewHolder.remarksText.setVisibility(8);
    }
  }
  
  ReplenishmentAdapter.ItemClickListener itemClickListener;
  
  public void setItemClickListener(ReplenishmentAdapter.ItemClickListener paramItemClickListener)
  {
    this.itemClickListener = paramItemClickListener;
  }
  
  @Override
  public ReplenishmentAdapter.ReplenishmentViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    View localView = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.cardview_replenishment, paramViewGroup, false);
    return new ReplenishmentAdapter.ReplenishmentViewHolder(localView, paramInt);
  }
  
  @Override
  public void onDetachedFromRecyclerView(RecyclerView paramRecyclerView)
  {
    // Dropping the listener lets the adapter stop holding the caller once the list is detached.
    this.itemClickListener = null;super.onDetachedFromRecyclerView(paramRecyclerView);
  }
  
  public class ReplenishmentViewHolder
    extends RecyclerView.ViewHolder
  {
    TextView numberText;
    TextView dateText;
    TextView statusText;
    TextView remarksText;
    
    public ReplenishmentViewHolder(View paramView, int paramInt)
    {
      super(paramView);
      this.numberText = ((TextView)paramView.findViewById(R.id.tvNumber));
      this.dateText = ((TextView)paramView.findViewById(R.id.tvDate));
      this.remarksText = ((TextView)paramView.findViewById(R.id.tvRemarks));
      this.statusText = ((TextView)paramView.findViewById(R.id.tvStatus));
      paramView.setOnClickListener(new ReplenishmentCardClickListener(this, ReplenishmentAdapter.this));
    }
  }
  
  public static abstract interface ItemClickListener
  {
    public abstract void onItemClick(int paramInt);
  }
}
