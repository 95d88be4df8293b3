/*
 * Binds must-sell campaign rows. For each campaign it lists the target products with their target
 * and sold quantities. bindView first turns the stored start and end dates into a display range
 * and into year-month-day strings. It then reads the campaign's products and, for each product,
 * asks the database how much of that unit was sold between those dates. It colours each sold
 * figure by whether it reaches the target.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MustSellListAdapter extends CursorAdapter
{
    public MustSellListAdapter(Context context, Cursor cursor)
    {
        super(context, cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        if(cursor == null)
            return;

        // This resource string is only used as the underlined heading of the quantity column.
        String title = context.getResources().getString(R.string.quantity);
        // A database helper is created on each bind and queried once for the product list, plus
        // once per product for the sold quantity.
        DatabaseHelper db = new DatabaseHelper(context);
        int msId = cursor.getInt(cursor.getColumnIndex("mustsell_id"));
        String txtMustSellTitle = cursor.getString(cursor.getColumnIndex("name"));
        String startDte = cursor.getString(cursor.getColumnIndex("startdte"));
        String endDate = cursor.getString(cursor.getColumnIndex("enddte"));
        String formattedStartDte = "";
        SimpleDateFormat sdfDatabase = new SimpleDateFormat( "MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH );
        // Three formats are used: stored text (month/day/year, 12-hour time with an English AM/PM
        // marker), display (day/month/year) and the year-month-day form passed to the
        // sold-quantity query.
        SimpleDateFormat sdfDisplay = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat sdfSql = new SimpleDateFormat("yyyy-MM-dd");
        String sqlFormattedStartDate = "";
        String sqlFormattedEndDate = "";

        try
        {
            // Both dates are parsed twice, once for the display range and once for the query
            // strings. If either parse throws, the strings not yet set stay empty, and the date
            // line may be blank.
            formattedStartDte = sdfDisplay.format(sdfDatabase.parse(startDte)) +
                    " - " + sdfDisplay.format(sdfDatabase.parse(endDate));

            sqlFormattedStartDate = sdfSql.format(sdfDatabase.parse(startDte));
            sqlFormattedEndDate = sdfSql.format(sdfDatabase.parse(endDate));
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        Cursor productsCursor;
        StringBuilder txtMustSellProduct = new StringBuilder();
        SpannableStringBuilder txtMustSellQuantity = new SpannableStringBuilder();

        // Products are looked up by the campaign's mustsell_id, read from the outer cursor.
        productsCursor = db.getMustSellProducts(msId);
        if(productsCursor.moveToFirst())
        {
            boolean isFirst = true;

            while (!productsCursor.isAfterLast())
            {
                int qty = productsCursor.getInt(productsCursor.getColumnIndex("quantity"));
                String productName = productsCursor.getString(productsCursor.getColumnIndex("productname"));
                String productUOMName = productsCursor.getString(productsCursor.getColumnIndex("uomname"));
                // The puomid column is passed to the sold-quantity lookup as the unit key.
                int uominbarcode = productsCursor.getInt(productsCursor.getColumnIndex("puomid"));

                // One query runs per product, so a campaign with many products runs that many
                // queries on each bind.
                int soldQty = db.getSoldQty(sqlFormattedStartDate, sqlFormattedEndDate, uominbarcode);

                // color units sold property's font according to
                // status
                SpannableString targetQty = new SpannableString(String.valueOf(qty));
                targetQty.setSpan( new ForegroundColorSpan(context.getResources().
                                getColor(R.color.blue_dark)), 0,
                        String.valueOf(qty).length(), 0);
                SpannableString unitSoldQty = new SpannableString(String.valueOf(soldQty));

                // Reaching the target counts as met. A target of 10 with 10 or 12 sold shows the
                // sold figure in dark green, and 7 sold shows it in red. The target itself is
                // always dark blue.
                if(soldQty >= qty)
                {
                    unitSoldQty.setSpan( new ForegroundColorSpan(context.getResources().
                                    getColor(R.color.green_dark)), 0,
                            String.valueOf(soldQty).length(), 0);
                }
                else
                {
                    unitSoldQty.setSpan( new ForegroundColorSpan(context.getResources().
                                    getColor(R.color.red)), 0,
                            String.valueOf(soldQty).length(), 0);
                }

                // Only the first product skips the leading newline. Two products give "Target:
                // 10\nSold: 12\nTarget: 5\nSold: 3" on the quantity side, and name/UOM pairs split
                // by newlines on the product side.
                if (isFirst)
                {
                    txtMustSellProduct.append(productName).append("\n").append(productUOMName);
                    txtMustSellQuantity.append("Target: ").append(targetQty).append("\nSold: ").append(unitSoldQty);
                    isFirst = false;
                } else {
                    txtMustSellProduct.append("\n").append(productName).append("\n").append(productUOMName);
                    txtMustSellQuantity.append("\nTarget: ").append(targetQty).append("\nSold: ").append(unitSoldQty);
                }

                productsCursor.moveToNext();
            }
        }

        // The products cursor is closed whether or not it had rows.
        if( !productsCursor.isClosed() ) {
            productsCursor.close();
        }

        // underline date and titles
        SpannableString mustSellDate = new SpannableString(formattedStartDte);
        mustSellDate.setSpan(new UnderlineSpan(), 0, formattedStartDte.length(), 0);

        SpannableString mustSellTitle = new SpannableString(txtMustSellTitle);
        mustSellTitle.setSpan(new UnderlineSpan(), 0, txtMustSellTitle.length(), 0);
        SpannableString mustSellQuantity = new SpannableString(title);
        mustSellQuantity.setSpan(new UnderlineSpan(), 0, title.length(), 0);

        TextView tvMustSellTitle = (TextView) view.findViewById(R.id.tvMustSellTitle);
        tvMustSellTitle.setText(mustSellTitle);
        TextView tvMustSellDate = (TextView) view.findViewById(R.id.tvMustSellDate);
        tvMustSellDate.setText(mustSellDate);
        TextView tvMustSellQtyTitle = (TextView) view.findViewById(R.id.tvMustSellQuantityTitle);
        tvMustSellQtyTitle.setText(mustSellQuantity);
        TextView tvProduct = (TextView) view.findViewById(R.id.tvMustSellProduct);
        tvProduct.setText(txtMustSellProduct.toString());
        TextView tvMustSellQty = (TextView) view.findViewById(R.id.tvMustSellQuantity);
        // The quantity text keeps its colour spans, so it is set as a spannable buffer. The
        // product list is plain text.
        tvMustSellQty.setText(txtMustSellQuantity, TextView.BufferType.SPANNABLE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return inflater.inflate(R.layout.listitem_mustselllist, parent,
                false);
    }
}
