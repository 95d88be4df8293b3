/*
 * Handles a confirmed call-note delete from a dialog. It removes the note by id, then swaps a
 * freshly queried cursor of recent notes into ActivityCallNotesMain's list adapter.
 */
package com.dravedex.sales;

import android.content.DialogInterface;

class CallNotesDeleteListener implements DialogInterface.OnClickListener{

	final ActivityCallNotesMain activity;
	final String callNoteId;
	
	CallNotesDeleteListener(ActivityCallNotesMain ctx, String id) {
		this.activity = ctx;
		this.callNoteId = id;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Both the delete and the reload are scoped by the value from SalesOrderState's
		// getDistanceLimit.
		activity.dbHelper.deleteVisitNotes(SalesOrderState.getInstance().getDistanceLimit(), callNoteId);
		
		//Reload cursor
		activity.callNotesAdapter.changeCursor(activity.dbHelper.getRecentVisitNotes(SalesOrderState.getInstance().getDistanceLimit()));
		activity.callNotesAdapter.notifyDataSetChanged();
	}

}
