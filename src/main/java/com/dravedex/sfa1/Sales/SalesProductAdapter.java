/*
 * Shows one editable row per product and keeps each row's quantities and line amount in its
 * SalesProductItem. onBindViewHolder wires the row's four step buttons to touch listeners and its
 * two quantity fields to text watchers, and each of these is given this adapter and the row's
 * item. setQuantity and changeQuantity then update that item in place and recompute lineAmount
 * from unitPrice and orderQty. setQuantity also notifies the TotalsChangedListener, while
 * changeQuantity writes both fields back, and that reaches the row's watchers.
 */
package com.dravedex.sfa1.Sales;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;

import java.util.List;

/**
 * Binds one row per SalesProductItem, each with an order quantity and a FOC quantity that can be
 * typed or stepped with buttons. orderQty is shown in quantityEdit and focQty in
 * focQuantityEdit.
 */
public class SalesProductAdapter extends RecyclerView.Adapter<SalesProductAdapter.ProductViewHolder> {

    /**
     * The quantity methods edit these items in place, so changes show through this same list.
     */
    List<SalesProductItem> items;
    /**
     * Also used by each ProductViewHolder to build its DatabaseHelper, and in formatting the price
     * text.
     */
    Context context;
    TotalsChangedListener listener;

    public SalesProductAdapter(Context context, List<SalesProductItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(TotalsChangedListener listener) {
        this.listener = listener;
    }

    /**
     * When foc is true this sets focQty, otherwise orderQty. A negative count
     * leaves the field as it was, but lineAmount is still recomputed and the listener still
     * notified. A listener must be set, and it is cleared on detach.
     */
    void setQuantity(SalesProductItem item, int count, boolean foc) {
        if (foc) {
            if (count >= 0) {
                item.focQty = count;
            }
        } else {
            if (count >= 0) {
                item.orderQty = count;
            }
        }

        // Only orderQty feeds this value. For example, unit price 2.5 and quantity 4 give 10.0.
        item.lineAmount = (Double.valueOf(item.unitPrice) * item.orderQty);
        listener.onTotalsChanged();
    }

    /**
     * Adds delta to focQty when foc is true, otherwise to orderQty. A non-positive
     * delta is applied only while the field is above zero, so single steps down stop at zero. Both
     * editors are rewritten, and setText fires the watchers added in onBindViewHolder.
     */
    void changeQuantity(ProductViewHolder holder, SalesProductItem item, int delta, boolean foc) {

        if (foc) {
            // Steps down are applied only from a positive value: focQty 0 with delta -1 stays 0,
            // while focQty 1 with delta -1 becomes 0.
            if (delta > 0 || item.focQty > 0) {
                item.focQty += delta;
            }
        } else {
            if (delta > 0 || item.orderQty > 0) {
                item.orderQty += delta;
            }
        }

        item.lineAmount = (Double.valueOf(item.unitPrice) * item.orderQty);

        // Unlike onBindViewHolder, a zero quantity is written here as "0" rather than as an empty
        // field.
        holder.quantityEdit.setText(String.valueOf(item.orderQty));
        // Moving the cursor to the end keeps further typing after the new number.
        holder.quantityEdit.setSelection(holder.quantityEdit.getText().length());

        holder.focQuantityEdit.setText(String.valueOf(item.focQty));
        holder.focQuantityEdit.setSelection(holder.focQuantityEdit.getText().length());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(ProductViewHolder viewHolder, int i) {

        // Holders are recycled, so each bind creates new button listeners and watchers tied to
        // this position's item.
        SalesProductItem item = items.get(i);
        viewHolder.increaseButton.setOnTouchListener(new RepeatIncrementTouchListener(this, viewHolder, item));
        viewHolder.reduceButton.setOnTouchListener(new RepeatDecrementTouchListener(this, viewHolder, item));

        viewHolder.focIncreaseButton.setOnTouchListener(new FocRepeatIncrementTouchListener(this, viewHolder, item));
        viewHolder.focReduceButton.setOnTouchListener(new FocRepeatDecrementTouchListener(this, viewHolder, item));

        // The previous item's watchers are removed first; if they stayed attached, edits in this
        // recycled row would also reach the item it showed before.
        if (viewHolder.quantityWatcher != null) {
            viewHolder.quantityEdit.removeTextChangedListener(viewHolder.quantityWatcher);
        }
        if (viewHolder.focQuantityWatcher != null) {
            viewHolder.focQuantityEdit.removeTextChangedListener(viewHolder.focQuantityWatcher);
        }
        viewHolder.quantityWatcher = new ProductQuantityWatcher(SalesProductAdapter.this, item);
        viewHolder.focQuantityWatcher = new FocQuantityWatcher(SalesProductAdapter.this, item);
        // The new watchers are attached before the setText calls below, so those calls reach them
        // as well.
        viewHolder.quantityEdit.addTextChangedListener(viewHolder.quantityWatcher);
        viewHolder.focQuantityEdit.addTextChangedListener(viewHolder.focQuantityWatcher);

        viewHolder.uomText.setText(item.uomName);
        // The unit price is rendered by MultiCurrencyHelper together with
        // SalesOrderState.getDistanceLimit() and the context.
        viewHolder.priceText.setText(String.valueOf(MultiCurrencyHelper.INSTANCE.buildSpacedMultiCurrencyText(String.valueOf(item.unitPrice), SalesOrderState.getInstance().getDistanceLimit(), context)));

        // A zero quantity is shown as an empty field, and any other value as its number.
        String quantity_text = item.orderQty == 0 ? "" : String.valueOf(item.orderQty);
        viewHolder.quantityEdit.setText(quantity_text);
        viewHolder.quantityEdit.setSelection(viewHolder.quantityEdit.getText().length());

        String foc_quantity_text = item.focQty == 0 ? "" : String.valueOf(item.focQty);
        viewHolder.focQuantityEdit.setText(foc_quantity_text);
        viewHolder.focQuantityEdit.setSelection(viewHolder.focQuantityEdit.getText().length());
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView adds the row view itself; passing the parent
        // still applies its layout parameters.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cardview_product_sales, viewGroup, false);

        return new ProductViewHolder(v, i);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        listener = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public interface TotalsChangedListener {
        void onTotalsChanged();
    }

    /**
     * The holder is an inner (non-static) class, so its constructor can use the adapter's context
     * for the DatabaseHelper.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        TextView uomText, priceText;
        EditText quantityEdit;
        EditText focQuantityEdit;
        /**
         * Kept on the holder so the next bind can remove them before adding new ones.
         */
        TextWatcher quantityWatcher, focQuantityWatcher;
        AppCompatImageButton reduceButton, increaseButton;
        AppCompatImageButton focReduceButton, focIncreaseButton;
        ImageView focImage;

        public ProductViewHolder(View itemView, int viewType) {
            super(itemView);

            uomText = (TextView) itemView.findViewById(R.id.tvProductUOM);
            priceText = (TextView) itemView.findViewById(R.id.tvProductPrice);

            quantityEdit = (EditText) itemView.findViewById(R.id.tvProductQuantity);
            focQuantityEdit = (EditText) itemView.findViewById(R.id.tvFOCQuantity);

            reduceButton = (AppCompatImageButton) itemView.findViewById(R.id.btnReduce);
            increaseButton = (AppCompatImageButton) itemView.findViewById(R.id.btnIncrease);

            focReduceButton = (AppCompatImageButton) itemView.findViewById(R.id.btnFOCReduce);
            focIncreaseButton = (AppCompatImageButton) itemView.findViewById(R.id.btnFOCIncrease);

            focImage = (ImageView) itemView.findViewById(R.id.imgFOC);

            // Each new holder opens its own DatabaseHelper to read the manual FOC setting, so the
            // setting is read once per created row view, not once per bind.
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            int manual_foc_allowed = dbHelper.getManualFocAllowed();

            // Hide FOC fields if manual FOC not allowed
            if(manual_foc_allowed == 0){
                focReduceButton.setVisibility(View.GONE);
                focIncreaseButton.setVisibility(View.GONE);
                focQuantityEdit.setVisibility(View.GONE);
                focImage.setVisibility(View.GONE);
            }

        }
    }
}
