/*
 * List click handler that toggles one credit note's selection: the row id is added to or removed
 * from selectedIds, creditNoteAmount moves by that note's amount from dbHelper, the row's checkbox
 * flips and the labels refresh.
 */
package com.dravedex.sfa1.Collection;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.dravedex.sales.R;

class CreditNoteSelectListener implements AdapterView.OnItemClickListener {

    final ActivityCollectionPayCreditNote activity;

    CreditNoteSelectListener(ActivityCollectionPayCreditNote activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        CheckBox cb = (CheckBox) view.findViewById(R.id.cbCreditNoteSelected);

        if (activity.selectedIds.contains(l)) {
            // Long.valueOf makes this call remove(Object), not remove(int index), so the id itself
            // is removed rather than a list position.
            activity.selectedIds.remove(Long.valueOf(l));
            activity.creditNoteAmount -= activity.dbHelper.getCreditNoteAmount(l);
        } else {
            activity.selectedIds.add(Long.valueOf(l));
            activity.creditNoteAmount += activity.dbHelper.getCreditNoteAmount(l);
        }

        cb.setChecked(!cb.isChecked());

        activity.updateLabels();
    }
}
