/*
 * Binds shopping-basket rows from a cursor into checkout list items. newView inflates the row
 * layout and bindView fills it from columns such as product code, quantity, price, discount, line
 * total and the two FOC flags. The FOC state sets the checkbox and decides whether the row's
 * delete button can be used.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class CheckoutCursorAdapter extends CursorAdapter
{
    public CheckoutCursorAdapter(Context context, Cursor cursor)
    {
        super(context, cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        if(cursor == null)
            return;

        // A new formatter is built on every bind and only formats the discount and line total.
        // Quantity and unit price are shown exactly as the cursor returns them.
        AmountFormatter vp = new AmountFormatter(context);
        // Extract properities from cursor
        String itemcode = cursor.getString(cursor.getColumnIndex("productcode"));
        String proName =cursor.getString(cursor.getColumnIndex("productname"));
        String itemdesc =  cursor.getString(cursor.getColumnIndex("productuom"));
        String uprice = cursor.getString(cursor.getColumnIndex("uprice"));
        String qty = cursor.getString(cursor.getColumnIndex("qty"));
        int isFOC = cursor.getInt(cursor.getColumnIndex("foc"));
        int isManualFOC = cursor.getInt(cursor.getColumnIndex("isManualfoc"));
        double discount = cursor.getDouble(cursor.getColumnIndex("discount"));
        String formattedDiscount = vp.formatDecimalString(String.valueOf(discount));

        double cDiscount = cursor.getDouble(cursor.getColumnIndex("cdiscount"));
        vp.formatDecimalString(String.valueOf(cDiscount));

        double lineTotal = cursor.getDouble(cursor.getColumnIndex("linetotal"));
        String formattedLineTotal = vp.formatDecimalString(String.valueOf(lineTotal));
        // Builds the summary line "qty x price - discount = total". For example, qty "2", price
        // "5.00", discount 1 and line total 9 give "2 x 5.00 - " plus the formatted 1, then " = "
        // plus the formatted 9.
        String productTotals = qty +
                " x " + uprice + " - " + formattedDiscount +
                " = " + formattedLineTotal;

        TextView tvItemcode = (TextView) view.findViewById(R.id.txtProductCode);
        tvItemcode.setText(itemcode);
        TextView tvProname = (TextView) view.findViewById(R.id.txtProductName);
        tvProname.setText(proName);
        TextView tvItemdesc = (TextView) view.findViewById(R.id.txtProductUOM);
        tvItemdesc.setText(itemdesc);

        TextView tvProductTotal= (TextView) view.findViewById(R.id.txtUnitPrice);
        tvProductTotal.setText(productTotals);

        // Quantity appears both here and inside the summary line above.
        TextView tvQty = (TextView) view.findViewById(R.id.txtOrderQty);
        tvQty.setText(qty);

        // FOC Checkbox
        CheckBox chkFOC = (CheckBox) view.findViewById(R.id.chkFOC);
        // set check state depending on foc's value
        if(isFOC == 1 || isManualFOC == 1)
            chkFOC.setChecked(true);
        else
            chkFOC.setChecked(false);

        // Only the foc flag locks the delete button. A row with just isManualfoc set shows a
        // checked box but keeps the active delete button.
        Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
        if(isFOC == 1)
        {
            // Both branches set the icon and the clickable state. List rows are recycled, so a row
            // that skipped either setting would keep the state of the row it last showed.
            btnDelete.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable
                    (context, R.drawable.delete_disabled),
                    null, null, null);
            btnDelete.setClickable(false);
        }
        else
        {
            btnDelete.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable
                    (context, R.drawable.delete),
                    null, null, null);
            btnDelete.setClickable(true);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return  inflater.inflate(R.layout.listitem_productcheckout, parent, false);
    }
}
