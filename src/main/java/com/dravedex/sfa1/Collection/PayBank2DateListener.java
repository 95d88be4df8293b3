package com.dravedex.sfa1.Collection;

import com.dravedex.sales.R;

/**
 * Effective date picker of a bank transfer: the picked date goes into the effective date field.
 */
class PayBank2DateListener extends DateFieldListener {
	PayBank2DateListener(ActivityCollectionPayBank2 activity) {
		super(activity, R.id.txtEffectiveDate);
	}
}
