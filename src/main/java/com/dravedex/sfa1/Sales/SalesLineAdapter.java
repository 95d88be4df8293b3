/*
 * Binds each SalesItem to a checkout card and writes quantity changes and deletions directly to
 * the basket table named by tableName. onBindViewHolder sets the text and shows or hides the
 * inventory and FOC markers. For lines that are not promotion FOC, it also attaches delete and
 * touch listeners that receive this adapter, the item and the holder. updateLineQuantity and
 * deleteLine each open the database and change one row by _id, then rewrite the order and FOC UOM
 * text on every row of the same product, customer and visit. The delete and change listeners are
 * held until the adapter is detached.
 */
package com.dravedex.sfa1.Sales;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;

import java.util.List;

// A custom view adapter for embedding sales line cards
public class SalesLineAdapter extends RecyclerView.Adapter<SalesLineAdapter.ItemHolder> {

    /**
     * tableName decides which table updates and deletes touch and whether the van-only display is
     * used; "vanshopbasket" also selects "vansales" instead of "presales" when UOM text is
     * rebuilt.
     */
    Context context;
    List<SalesItem> items;
    String tableName;
    OnDeleteListener deleteListener;
    OnChangeListener changeListener;

    public SalesLineAdapter(Context context, List<SalesItem> items, String tableName) {
        this.context = context;
        this.items = items;
        this.tableName = tableName;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.cardview_sales_checkout, parent, false);

        return new ItemHolder(view, viewType);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(ItemHolder holder, int position) {
        SalesItem item = items.get(position);

        String display1, display10, display2, display3, display4, display8;
        boolean editable, freeOfCharge;

        display1 = "(" + item.uomBarcode + ") - " + item.productName;
        // For example, unit price 2.50, qty 4, line total 10.00 and discount 0 give "(2.50 X 4) -
        // 10.00 (0%)".
        display2 = "(" + item.unitPrice + " X " + item.qty + ") - " + item.lineTotal + " (" + item.discountPercentage + "%)";
        display3 = item.lineTotal;
        display4 = String.valueOf(item.qty);
        display8 = item.uom;
        display10 = item.balanceUom;
        editable = item.isPromoFoc;
        freeOfCharge = item.isPromoFoc || item.isManualFoc;

        holder.productName.setText(display1);
        holder.productCalculation.setText(display2);
        // The line total is formatted as multi-currency text using the getDistanceLimit value from
        // the shared order state.
        holder.productPrice.setText(MultiCurrencyHelper.INSTANCE.buildMultiCurrencyText(display3, SalesOrderState.getInstance().getDistanceLimit(), context));
        holder.productQuantity.setText(display4);
        holder.productUom.setText(display8);

        // Holders are recycled, so the inventory view is set both ways. A van line with balanceUom
        // "2 BOX" shows it, while a null or empty balance hides it.
        if (tableName.equalsIgnoreCase("vanshopbasket")) {
            if (display10 != null && display10.length() > 0) {
                holder.inventoryQuantity.setVisibility(View.VISIBLE);
                holder.inventoryQuantity.setText(item.balanceUom);
            } else {
                holder.inventoryQuantity.setVisibility(View.GONE);
            }

            // Chargeable van lines show the quantity in the primary color, and promo or manual FOC
            // lines show it in black.
            if (!freeOfCharge) {
                holder.productQuantity.setTextColor(ContextCompat.getColor(context, R.color.primaryColor));
            } else {
                holder.productQuantity.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
        } else {
            holder.inventoryQuantity.setVisibility(View.GONE);
        }

        // editable holds item.isPromoFoc, so this branch handles locked lines. It greys all three
        // buttons and disables all three. Listeners are attached only in the unlocked
        // branch.
        if (editable) {
            holder.deleteButton.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, R.color.primaryGrey));
            holder.deleteButton.setOnClickListener(null);
            holder.deleteButton.setEnabled(false);

            holder.increaseButton.setEnabled(false);
            holder.increaseButton.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, R.color.primaryGrey));
            holder.reduceButton.setEnabled(false);
            holder.reduceButton.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, R.color.primaryGrey));
        } else {
            holder.deleteButton.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, R.color.primaryColor));
            holder.deleteButton.setEnabled(true);

            holder.increaseButton.setEnabled(true);
            holder.increaseButton.setSupportBackgroundTintList(null);
            holder.reduceButton.setEnabled(true);
            holder.reduceButton.setSupportBackgroundTintList(null);
            // New listeners are built on each bind with the current item, position and holder, so
            // a recycled holder gets fresh ones whenever it shows an unlocked line.
            holder.deleteButton.setOnClickListener(new DeleteButtonListener(this, item, position));
            holder.increaseButton.setOnTouchListener(new IncrementTouchListener(this, item, holder));
            holder.reduceButton.setOnTouchListener(new DecrementTouchListener(this, item, holder));
        }

        // The FOC icon shows for locked lines and for manual FOC lines. It is hidden only
        // when both are false.
        if (!editable && !item.isManualFoc) {
            holder.focIcon.setVisibility(View.GONE);
        } else {
            holder.focIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Dropping both listeners on detach releases the references to their owners; they must be set
     * again if the adapter is attached again.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        deleteListener = null;
        changeListener = null;

        super.onDetachedFromRecyclerView(recyclerView);
    }

    // Update the quantity in a sales line
    final boolean updateLineQuantity(int lineId, int value, boolean allowIsFOC, ItemHolder holder) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.openDatabase(context);
        AmountFormatter decimalFormat = new AmountFormatter(context);

        // If no row matches lineId, qty and price stay 0, and the later update matches nothing, so
        // the method returns false.
        Cursor cursor = db.rawQuery("SELECT qty, uprice, taxable "
                + " FROM " + tableName + " WHERE _id = " + lineId, null);

        double itemPrice, newLineTotal, taxAmount;
        int itemQty, newQty;
        boolean changed, taxable;

        changed = false;
        itemPrice = newLineTotal = taxAmount = 0;
        itemQty = newQty = 0;
        taxable = false;

        if (cursor.moveToFirst()) {
            itemQty = cursor.getInt(cursor.getColumnIndex("qty"));
            itemPrice = cursor.getDouble(cursor.getColumnIndex("uprice"));
            taxable = decimalFormat.parseBoolean(cursor.getString(cursor.getColumnIndex("taxable")));
        }
        cursor.close();

        // value is the step, such as +1 or -1. A result of 0 or less skips every write and returns
        // false, so reducing a line of 1 leaves it at 1 on screen and in the table.
        newQty = itemQty + value;

        if (newQty > 0) {
            ContentValues pairs = new ContentValues();

            pairs.put("qty", newQty);

            // When allowIsFOC is true, only qty is written and the stored totals are kept.
            // Otherwise the totals come from the stored unit price: qty 3 at 5.0 gives linetotal
            // and subtotal 15.0, and a taxable line with a 6 percent rate gets tax 0.9; a
            // non-taxable line keeps tax 0.
            if (!allowIsFOC) {
                newLineTotal = newQty * itemPrice;

                if (taxable) {
                    taxAmount = dbHelper.getTaxRate() / 100.0 * newLineTotal;
                }

                pairs.put("linetotal", decimalFormat.formatAmount(String.valueOf(newLineTotal)));
                pairs.put("subtotal", decimalFormat.formatAmount(String.valueOf(newLineTotal)));
                pairs.put("tax", decimalFormat.formatAmount(String.valueOf(taxAmount)));
            }

            // The quantity text changes before the database write, so it shows newQty even when
            // the update matches no row.
            holder.productQuantity.setText(String.valueOf(newQty));

            changed = db.update(tableName, pairs, "_id = ?", new String[]{String.valueOf(lineId)}) > 0;

            if (changed) {

                // Code to update uom for order and foc
                int customerId = SalesOrderState.getInstance().getDistanceLimit();
                int warehouseId = SalesOrderState.getInstance().getWarehouseId();
                int pUOMId = dbHelper.getPuomId(lineId, tableName);

                // Rebuilds the order and FOC UOM text from this line's pUOM; an empty result skips
                // the follow-up update.
                ContentValues keyValues = dbHelper.buildOrderValues(pUOMId, tableName.equals("vanshopbasket") ? "vansales" : "presales");

                if (keyValues.size() != 0) {
                    ContentValues newRow3 = new ContentValues();
                    newRow3.put("order_qty_uom", keyValues.getAsString("order"));
                    newRow3.put("foc_qty_uom", keyValues.getAsString("foc"));

                    // The rebuilt text goes to every row with that productid, with custid matched
                    // against the getDistanceLimit value and visitid against the warehouse id, not
                    // just to the edited line.
                    db.update(tableName, newRow3, "productid = ? AND custid = ? AND visitid = ?",
                            new String[]{keyValues.getAsString("productid"),
                                    String.valueOf(customerId),
                                    String.valueOf(warehouseId)});
                }
            }
        }

        return changed;
    }

    // Delete a sales line
    final boolean deleteLine(int lineId) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.openDatabase(context);

        boolean deleted;
        deleted = false;

        // Code to update uom for order and foc
        int customerId = SalesOrderState.getInstance().getDistanceLimit();
        int warehouseId = SalesOrderState.getInstance().getWarehouseId();
        // The pUOM lookup by lineId runs before the row is removed. The UOM text is rebuilt only
        // when a row was actually deleted, and the product's remaining rows then get the new text.
        int pUOMId = dbHelper.getPuomId(lineId, tableName);

        deleted = db.delete(tableName, "_id = ?", new String[]{String.valueOf(lineId)}) > 0;

        if (deleted) {

            ContentValues keyValues = dbHelper.buildOrderValues(pUOMId, tableName.equals("vanshopbasket") ? "vansales" : "presales");

            if (keyValues.size() != 0) {
                ContentValues newRow3 = new ContentValues();
                newRow3.put("order_qty_uom", keyValues.getAsString("order"));
                newRow3.put("foc_qty_uom", keyValues.getAsString("foc"));

                db.update(tableName, newRow3, "productid = ? AND custid = ? AND visitid = ?",
                        new String[]{keyValues.getAsString("productid"),
                                String.valueOf(customerId),
                                String.valueOf(warehouseId)});
            }
        }

        return deleted;
    }

    /**
     * Looks up the card views once per holder, so binding only sets their content.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        // Elements associated with the layout file
        TextView productName, productCalculation, productQuantity, productUom, productPrice;

        TextView inventoryQuantity;
        AppCompatImageButton deleteButton, reduceButton, increaseButton;
        ImageView focIcon;

        public ItemHolder(View itemView, int viewType) {
            super(itemView);

            // Find our views
            productName = itemView.findViewById(R.id.tvProductName);
            productCalculation = itemView.findViewById(R.id.tvProductCalculation);
            productPrice = itemView.findViewById(R.id.tvProductPrice);
            productQuantity = itemView.findViewById(R.id.tvProductQuantity);
            productUom = itemView.findViewById(R.id.tvProductUOM);
            inventoryQuantity = itemView.findViewById(R.id.tvInventoryQuantity);
            deleteButton = itemView.findViewById(R.id.btnDelete);
            reduceButton = itemView.findViewById(R.id.btnReduce);
            increaseButton = itemView.findViewById(R.id.btnIncrease);
            focIcon = itemView.findViewById(R.id.ivSalesFOC);
        }
    }

    /**
     * Receives the adapter position of a deleted line.
     */
    public interface OnDeleteListener {
        void onDelete(int position);
    }

    /**
     * Signals that line data changed, without details.
     */
    public interface OnChangeListener {
        void onChanged();
    }
}
