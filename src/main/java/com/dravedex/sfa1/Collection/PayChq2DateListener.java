package com.dravedex.sfa1.Collection;

import com.dravedex.sales.R;

/**
 * Cheque date picker: the picked date goes into the cheque date field.
 */
class PayChq2DateListener extends DateFieldListener {
	PayChq2DateListener(ActivityCollectionPayChq2 activity) {
		super(activity, R.id.txtEChequeDate);
	}
}
