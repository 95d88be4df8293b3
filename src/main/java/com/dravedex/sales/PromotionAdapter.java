/*
 * Binds promotion rows from a cursor to checkboxes. Each row's checkbox gets a
 * PromotionCheckListener carrying that promotion's id, step and multiplier, and the
 * PromotionChangeCallback given through setListener is told after every toggle.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;

public class PromotionAdapter extends CursorAdapter {
    PromotionChangeCallback listener;

    public PromotionAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    public void setListener(PromotionChangeCallback listener) {
        this.listener = listener;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor must hold the title, promotionid, step, multiplier and applied columns,
        // because getColumnIndex gives -1 for a missing name and the read then fails.
        if (cursor == null) return;

        String title = cursor.getString(cursor.getColumnIndex("title"));
        int promoId = cursor.getInt(cursor.getColumnIndex("promotionid"));
        int step = cursor.getInt(cursor.getColumnIndex("step"));
        int multiplier = cursor.getInt(cursor.getColumnIndex("multiplier"));
        int applied = cursor.getInt(cursor.getColumnIndex("applied"));

        CheckBox chkPromotion = (CheckBox) view.findViewById(R.id.cbPromotion);
        chkPromotion.setText(title);
        // Rows with applied equal to 1 start checked, and other rows start unchecked.
        chkPromotion.setOnCheckedChangeListener(null);
        chkPromotion.setChecked(applied == 1);

        chkPromotion.setOnCheckedChangeListener(
                new PromotionCheckListener(this, context, promoId, step, multiplier)
        );
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_promotions, parent, false);
    }

    public interface PromotionChangeCallback {
        void onPromotionChanged();
    }
}
