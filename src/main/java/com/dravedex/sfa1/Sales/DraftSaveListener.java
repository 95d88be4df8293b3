/*
 * Saves the current basket as a draft, empties the basket table, shows a confirmation toast and
 * returns to the product screen for the same sales type.
 */
package com.dravedex.sfa1.Sales;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.dravedex.sales.R;

class DraftSaveListener implements DialogInterface.OnClickListener {
    final ActivitySalesCheckout activity;

    DraftSaveListener(ActivitySalesCheckout activitySalesCheckout) {
        this.activity = activitySalesCheckout;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // saveDraft runs before the basket table is emptied, so whatever it reads from the basket
        // is still present.
        this.activity.saveDraft();
        // No where clause is passed, so the delete targets every row of the basket table.
        this.activity.dbHelper.openDatabase(this.activity).delete(this.activity.basketTable, null, null);
        Toast.makeText(this.activity, this.activity.getString(R.string.items_saved_to_draft), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this.activity, ActivitySalesProductMain.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
        // ActivitySalesProductMain instead of stacking another one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("sales_type", this.activity.salesType);
        this.activity.startActivity(intent);
    }
}
