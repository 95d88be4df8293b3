/*
 * Lists saved return basket lines for checkout and edits them directly in the returnbasket table.
 * Binding fills each card from a BasketItem and attaches delete, hold-to-repeat and expiry
 * listeners built with this adapter; a non-empty filter makes every card read-only.
 * applyReturnQuantity and removeReturnItem change or delete the stored row. They then refresh
 * qty_uom on related rows from getReturnValues.
 */
package com.dravedex.sfa1.Return;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ReturnCheckoutAdapter extends RecyclerView.Adapter<ReturnCheckoutAdapter.CheckoutViewHolder> {
    List<BasketItem> items;
    Context context;
    ActionListener listener;
    /**
     * Empty means editable; any non-empty value hides the delete and quantity buttons in every
     * bound row.
     */
    String filter = "";

    public ReturnCheckoutAdapter(Context context, List<BasketItem> items, String filter) {
        this.context = context;
        this.items = items;
        this.filter = filter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public interface ActionListener {
        void onReload();
        void onItemRemoved(int itemId);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.listener = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final CheckoutViewHolder holder, final int position) {
        final BasketItem item = items.get(position);

        // Shown as "(barcode) - name": barcode 123 with name Soap gives "(123) - Soap".
        final String productName = "(" + item.uomBarcode + ") - " + item.productName;
        final String productPrice = item.lineTotal;
        final String productQuantity = String.valueOf(item.quantity);
        final String productUOM = item.uomName;
        final String expiryDate = item.expiryDate;
        // The discount label is followed by " - " and the item's discount value exactly as stored.
        final String discountAmount = context.getString(R.string.discount) +" - "+item.discount;

        holder.nameText.setText(productName);
        holder.discountText.setText(discountAmount);

        // lineTotal is passed to MultiCurrencyHelper together with SalesOrderState's
        // getDistanceLimit value, and the returned string becomes the price text.
        String priceText = MultiCurrencyHelper.INSTANCE
                .buildMultiCurrencyText(productPrice, SalesOrderState
                        .getInstance()
                        .getDistanceLimit(),context);
        holder.priceText.setText(priceText);
        holder.quantityText.setText(productQuantity);
        holder.uomText.setText(productUOM);
        holder.expiryText.setText(expiryDate);

        holder.expiryButton.setOnClickListener(new CheckoutExpiryClickListener(this,holder,item));


        // The filter is fixed at construction, so every row takes the same branch. Only editable
        // rows get delete and step listeners.
        if (filter.length() > 0){
            holder.deleteButton.setVisibility(View.GONE);
            holder.increaseButton.setVisibility(View.GONE);
            holder.reduceButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setOnClickListener(
                    new DeleteClickListener(this,item,position));

            holder.increaseButton.setOnTouchListener(new AutoRepeatTouchListener(this,item,holder,1));
            holder.reduceButton.setOnTouchListener(new AutoRepeatTouchListener(this,item,holder,-1));
        }
    }

    @Override
    public CheckoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_return_checkout, parent, false);
        return new CheckoutViewHolder(view, viewType);
    }

    /**
     * Shows the same kind of date dialog as the return screen, keyed by itemPosition. It starts
     * from the text parsed as yyyy-MM-dd, or from today when that text is empty or does not parse.
     */
    void showDatePicker(final TextView editText, final int itemPosition) {
        Calendar fromDate = Calendar.getInstance();

        String dateText = editText.getText().toString();
        if (dateText.length() > 0) {
            try {
                SimpleDateFormat fromDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                fromDate.setTime(fromDateFormat.parse(dateText));
            } catch (Exception e) {
                // do nothing
            }
        }

        final DatePickerDialog fromDialog = new DatePickerDialog(context, new CheckoutDateSetListener(this),
                fromDate.get(Calendar.YEAR),
                fromDate.get(Calendar.MONTH),
                fromDate.get(Calendar.DAY_OF_MONTH));
        fromDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new CheckoutDateCancelListener(this));
        fromDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.msg_confirm), new CheckoutDateConfirmListener(this, fromDialog, editText, itemPosition));
        fromDialog.getDatePicker().setCalendarViewShown(true);
        fromDialog.getDatePicker().setSpinnersShown(false);
        fromDialog.show();
    }

    public class CheckoutViewHolder extends RecyclerView.ViewHolder{
        TextView nameText, quantityText, uomText, priceText, expiryText, discountText;
        AppCompatImageButton deleteButton, reduceButton, increaseButton;
        ImageButton expiryButton;

        public CheckoutViewHolder(View itemView, int viewType) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvProductName);
            discountText = itemView.findViewById(R.id.tvDiscountAmount);
            priceText = itemView.findViewById(R.id.tvProductPrice);
            quantityText = itemView.findViewById(R.id.tvProductQuantity);
            uomText = itemView.findViewById(R.id.tvProductUOM);

            expiryText = itemView.findViewById(R.id.tvExpiryDate);

            deleteButton = itemView.findViewById(R.id.btnDelete);
            reduceButton = itemView.findViewById(R.id.btnReduce);
            increaseButton = itemView.findViewById(R.id.btnIncrease);
            expiryButton = itemView.findViewById(R.id.btnExpiryDate);

        }


    }

    /**
     * Adds quantity, a signed step, to the stored row's qty and rewrites its money columns. It
     * returns false without writing when the new qty would be zero or less, so a decrement never
     * empties a line here. It returns true only when the row update touches a row, so an unmatched
     * returnId also yields false.
     */
    boolean applyReturnQuantity(int returnId, int quantity, final CheckoutViewHolder holder) {
        int productQuantity = 0;
        double productPrice = 0, amount = 0, discountAmount = 0, discountPercentage = 0, price = 0;

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.openDatabase(context);
        AmountFormatter amountFormatter = new AmountFormatter(context);

        String queryCartItems = "SELECT qty, uprice, subtotal, linetotal, discount_amount, discount_percentage, taxable  FROM returnbasket WHERE _id = "+returnId;
        Cursor itemCursor = database.rawQuery(queryCartItems,null);
        // Move cursor to first row
        if (itemCursor.moveToFirst()) {
            productQuantity = itemCursor.getInt(itemCursor.getColumnIndex("qty"));
            productPrice = itemCursor.getDouble(itemCursor.getColumnIndex("uprice"));
            amount = itemCursor.getDouble(itemCursor.getColumnIndex("subtotal"));
            discountAmount = itemCursor.getDouble(itemCursor.getColumnIndex("discount_amount"));
            discountPercentage = itemCursor.getDouble(itemCursor.getColumnIndex("discount_percentage"));
            price = itemCursor.getDouble(itemCursor.getColumnIndex("taxable"));
        }
        itemCursor.close();

        productQuantity += quantity;

        if (productQuantity > 0){
            ContentValues returnItem = new ContentValues();


            // Example: qty 2, unit price 50 and a 10 percent discount, stepped by +1, give qty 3,
            // amount 150, discountAmount 15 and line total 135; with a tax rate of 10, tax is
            // 13.5.
            amount = productQuantity * productPrice;
            if (discountPercentage > 0){
                discountAmount = (discountPercentage / 100) * amount;
            } else if (amount < discountAmount) {
                productQuantity -= quantity;
                amount = productQuantity * productPrice;

                Toast.makeText(context, context.getString(R.string.error_exceed_return_product_amount), Toast.LENGTH_SHORT).show();
            }

            price =  amount - discountAmount;
            double tax = 0;
            // Tax is computed only on a positive line total, using getTaxRate() as a percent,
            // whatever the row's taxable value was.
            if(price > 0){
                double taxRate = databaseHelper.getTaxRate();
                tax = (taxRate / 100) * price;
            }

            returnItem.put("qty", productQuantity);
            // Money columns are stored as strings from formatDecimalString, and taxable receives
            // the same value as linetotal.
            returnItem.put("linetotal", amountFormatter.formatDecimalString(String.valueOf(price)));
            returnItem.put("discount_amount", amountFormatter.formatDecimalString(String.valueOf(discountAmount)));
            returnItem.put("subtotal", amountFormatter.formatDecimalString(String.valueOf(amount)));
            returnItem.put("tax", amountFormatter.formatDecimalString(String.valueOf(tax)));
            returnItem.put("taxable", amountFormatter.formatDecimalString(String.valueOf(price)));

            // The card's quantity text is set before the update and whatever its result.
            holder.quantityText.setText(String.valueOf(productQuantity));



            int rowsAffected = database.update("returnbasket", returnItem, "_id = ?", new String[] { String.valueOf(returnId) });
            if (rowsAffected > 0) {

                // After a successful write, every returnbasket row with the same productid, custid
                // and visitid gets qty_uom from the "return" value of getReturnValues. custid is
                // matched against getDistanceLimit and visitid against getWarehouseId, and an
                // empty result skips this step.
                int customerId = SalesOrderState .getInstance().getDistanceLimit();
                int warehouseId = SalesOrderState .getInstance().getWarehouseId();
                int productId = databaseHelper.getPuomId(returnId, "returnbasket");
                ContentValues valueMap = databaseHelper.getReturnValues(productId);
                if (valueMap.size() != 0) {
                    ContentValues updateQty = new ContentValues();
                    updateQty.put("qty_uom", valueMap.getAsString("return"));

                    String whereClause = "productid = ? AND custid = ? AND visitid = ?";
                    database.update("returnbasket", updateQty, whereClause,
                            new String[] { valueMap.getAsString("productid"), String.valueOf(customerId), String.valueOf(warehouseId) });
                }

                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Deletes one basket row by _id, then refreshes qty_uom for the same product in the same way
     * as applyReturnQuantity. The product id is fetched before the delete, while the row still
     * exists. Returns true only if a row was deleted.
     */
    final boolean removeReturnItem(int returnId){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.openDatabase(context);

        int customerId = SalesOrderState .getInstance().getDistanceLimit();
        int warehouseId = SalesOrderState .getInstance().getWarehouseId();
        int productId = databaseHelper.getPuomId(returnId, "returnbasket");

        int rowsAffected = database.delete("returnbasket", "_id = ?", new String[] { String.valueOf(returnId) });
        if (rowsAffected > 0){
            // Delete from returnbasket successful
            ContentValues valueMap = databaseHelper.getReturnValues(productId);
            if (valueMap.size() != 0) {
                ContentValues updateQty = new ContentValues();
                updateQty.put("qty_uom", valueMap.getAsString("return"));

                String whereClause = "productid = ? AND custid = ? AND visitid = ?";
                database.update("returnbasket", updateQty, whereClause,
                        new String[] { valueMap.getAsString("productid"), String.valueOf(customerId), String.valueOf(warehouseId) });
            }

            return true;
        } else {
            return false;
        }
    }

}
