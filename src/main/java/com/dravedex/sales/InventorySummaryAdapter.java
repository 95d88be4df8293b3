/*
 * Feeds an expandable list with orders as groups and each order's line items as children. A group
 * row shows the order number, customer name, date and a two-line amount built by
 * MultiCurrencyHelper from the order's status text. A child row shows eight trimmed LineItem
 * strings. Each group is expanded when its row is drawn, and list positions serve as ids.
 */
package com.dravedex.sales;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dravedex.sales.Classes.LineItem;
import com.dravedex.sales.Classes.Order;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;

import java.util.ArrayList;

public class InventorySummaryAdapter extends BaseExpandableListAdapter{

	private Context context;
	/**
	 * Held by reference, not copied, so the row methods read this list live and later changes show
	 * once the view refreshes.
	 */
	private ArrayList<Order> groups;

	public InventorySummaryAdapter(Context context, ArrayList<Order> list){
		this.context = context;
		this.groups = list;
	}

	public Object getChild(int groupPosition, int childPosition)
	{
		ArrayList<LineItem> chList = groups.get(groupPosition).getItems();

		return chList.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition){
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent){
		LineItem child = (LineItem) getChild(groupPosition, childPosition);

		// A recycled row already holds the child layout, so inflation happens only for new rows,
		// while the text fields below are refilled on every call.
		if (convertView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.listitem_inventorysummarydet, null);
		}

		TextView txtPrevBalance = (TextView) 
				convertView.findViewById(R.id.txtPrevBalance);
		TextView txtRepQty = (TextView) 
				convertView.findViewById(R.id.txtRepQty);
		TextView txtWHQty = (TextView) 
				convertView.findViewById(R.id.txtWHQty);
		TextView txtStockInQty = (TextView) 
				convertView.findViewById(R.id.txtStockInQty);
		TextView txtStockOutQty = (TextView) 
				convertView.findViewById(R.id.txtStockOutQty);
		TextView txtReturnQty = (TextView) 
				convertView.findViewById(R.id.txtReturnQty);
		TextView txtSaleQty = (TextView) 
				convertView.findViewById(R.id.txtSaleQty);
		TextView txtBalance = (TextView) 
				convertView.findViewById(R.id.txtBalance);
		
		// Views and LineItem getters are paired by position, not by name: price fills
		// txtPrevBalance, unit fills txtRepQty, and so on. Every getter must return non-null text,
		// because each value is trimmed.
		txtPrevBalance.setText(child.getPrice().trim());
		txtRepQty.setText(child.getUnit().trim());
		txtWHQty.setText(child.getType().trim());
		txtStockInQty.setText(child.getNote().trim());
		txtStockOutQty.setText(child.getStatus().trim());
		txtReturnQty.setText(child.getTotal().trim());
		txtSaleQty.setText(child.getQuantity().trim());
		txtBalance.setText(child.getReference().trim());

		return convertView;
	}

	public int getChildrenCount(int groupPosition){
		int size=0;
		size = groups.get(groupPosition).getItems().size();

		return size;

	}

	public Object getGroup(int groupPosition){
		return groups.get(groupPosition);
	}

	public int getGroupCount(){
		return groups.size();

	}

	public long getGroupId(int groupPosition){
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent){

		Order group = (Order) getGroup(groupPosition);

		if (convertView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.listitem_inventorysummary, null);
		}
		
		TextView txtProductCode = (TextView) 							convertView.findViewById(R.id.txtProductCode);
		txtProductCode.setText(group.getOrderNumber().trim());

		TextView txtProductName = (TextView) 							convertView.findViewById(R.id.txtProductName);
		txtProductName.setText(group.getCustomerName().trim());

		// The variable is bound to the txtUOM view, and that view shows the order date.
		TextView txtClosingQty = (TextView) 							convertView.findViewById(R.id.txtUOM);
		txtClosingQty.setText(group.getDate().trim());

		TextView txtClosingAmt = (TextView) 							convertView.findViewById(R.id.txtClosingAmt);


		String amountFormatted = "<b>"+context.getString(R.string.amount) +"</b> ";
		// The status text goes in as the amount source. The returned list must hold at least two
		// entries, because index 0 and index 1 are read and each is cast to String.
		String line1 = (String) MultiCurrencyHelper.INSTANCE.buildCurrencyLines(
				group.getStatus().trim(),
				0,
				context,
				UserSession.getInstance().getSalesmanId()).get(0);
		String line2 = (String) MultiCurrencyHelper.INSTANCE.buildCurrencyLines(
				group.getStatus().trim(),
				0,
				context,
				UserSession.getInstance().getSalesmanId()).get(1);
		// The second currency line follows a <br> and a run of &nbsp; entities that indent it
		// under the text after the bold label.
		String combinedAmount = amountFormatted + line1 + "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + line2;

		// Html.fromHtml renders the <b>, <br> and &nbsp; markup instead of showing it as text.
		txtClosingAmt.setText(Html.fromHtml(combinedAmount));

		// The parent is cast to ExpandableListView, so this adapter works only inside one.
		// Expanding on each draw makes every order show its items without a tap.
		ExpandableListView mExpandableListView = (ExpandableListView) parent;
		mExpandableListView.expandGroup(groupPosition);

		return convertView;

	}

	public boolean hasStableIds(){
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition){
		return true;
	}

}
