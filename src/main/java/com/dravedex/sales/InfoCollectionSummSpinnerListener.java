package com.dravedex.sales;

import android.view.View;
import android.widget.AdapterView;

/**
 * Collection Summary Report Spinner onItemSelected Event Listener
 */
class InfoCollectionSummSpinnerListener implements AdapterView.OnItemSelectedListener {
	
	/**
	 * CollectionSummReport Activity Instance
	 */
	final ActivityInfoCollectionSummReport activity;
	
	/**
	 * Initialize Collection Summary Report Spinner onItemSelected Event Listener
	 * 
	 * @param activity CollectionSummReport Activity Instance
	 */
	InfoCollectionSummSpinnerListener(final ActivityInfoCollectionSummReport activity) {
		this.activity = activity;
	}
	
	/**
	 * On Item Selected Event Handler
	 */
	@Override
	public void onItemSelected(android.widget.AdapterView<?> parent, View v,
			int index, long id) {
		// The selected item's text is the report date. A spinner also reports its initial
		// selection, so this runs once on setup.
		String reportDate = parent.getItemAtPosition(index).toString();
		activity.updateReportList(reportDate);
		activity.setReportSummary(reportDate);
	}

	/**
	 * On Nothing Selected Event Handler
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

}
