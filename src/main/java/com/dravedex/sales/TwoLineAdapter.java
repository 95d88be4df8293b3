/*
 * Backs a plain list whose rows each hold two strings, shown in the platform's two-line list item
 * layout. addItem appends a row, and getView puts the first string in text1 and the second in
 * text2.
 */
package com.dravedex.sales;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TwoLineAdapter extends BaseAdapter{
	/**
	 * Only grows, since no member removes or clears rows.
	 */
	private ArrayList<ListRow> items;

	public TwoLineAdapter(){
		items = new ArrayList<ListRow>();
	}

	/**
	 * Appending does not refresh a shown list, so the caller must call notifyDataSetChanged to
	 * make new rows appear.
	 */
	public void addItem(String primary, String secondary){
		items.add(new ListRow(primary, secondary));
	}  

	@Override
	public int getCount(){
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row, so callers receive an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view == null){
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// The view is inflated against the parent but not attached, as a ListView requires,
			// and later calls reuse the recycled view.
			view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		ListRow currentRow = items.get(position);

		((TextView) view.findViewById(android.R.id.text1)).setText(currentRow.getPrimary());
		((TextView) view.findViewById(android.R.id.text2)).setText(currentRow.getSecondary());
		return view;
	}
	private class ListRow{
		private String primary;
		private String secondary;
		public ListRow(String primary, String secondary){
			this.primary = primary;
			this.secondary = secondary;
		}
		public String getSecondary(){
			return secondary;
		}
		public String getPrimary(){
			return primary;
		}
	}

}
