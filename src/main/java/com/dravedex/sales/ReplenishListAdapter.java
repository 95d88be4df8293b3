/*
 * Lists replenish documents from a cursor in listitem_replenish views. The number, date and
 * approval number are shown as stored, and the docid status code is turned into a description
 * through DatabaseHelper.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class ReplenishListAdapter extends CursorAdapter {
	/**
	 * Reassigned on every bindView call and used only within that call.
	 */
	private DatabaseHelper documentHelper;
	
	public ReplenishListAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (cursor == null) {
            return;
        }
		
        String replenishNo = cursor.getString(cursor.getColumnIndex("number"));
        String replenishStatusId = cursor.getString(cursor.getColumnIndex("docid"));
        String replenishDate = cursor.getString(cursor.getColumnIndex("replenishdte"));
        String approvalNo = cursor.getString(cursor.getColumnIndex("appnumber"));
 
        // A new helper is constructed for each row bound, including each time a recycled view is
        // rebound while scrolling.
        documentHelper = new DatabaseHelper(view.getContext());
        
        // The status id is passed as the raw string from the docid column.
        String replenishStatus = documentHelper.getDocumentStatusDescription(replenishStatusId);

		TextView tvReplenishNo = (TextView) view.findViewById(R.id.txtReplenishNo);
		tvReplenishNo.setText(replenishNo);
		
		TextView tvReplenishDate = (TextView) view.findViewById(R.id.txtReplenishDate);
		// The date is displayed in its stored replenishdte text form, without reformatting.
		tvReplenishDate.setText(replenishDate);
		
		TextView tvReplenishStatus = (TextView) view.findViewById(R.id.txtDocumentStatus);
		tvReplenishStatus.setText(replenishStatus);
		
		TextView tvReplenishApprovalNo = (TextView) view.findViewById(R.id.txtReplenishApproveNo);
		tvReplenishApprovalNo.setText(approvalNo);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_replenish, parent, false);
	}

}
