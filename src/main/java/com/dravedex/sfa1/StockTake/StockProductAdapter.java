/*
 * RecyclerView adapter that shows one card per stock line, with a unit label, an editable quantity
 * field, and hold-to-repeat plus and minus buttons. Each bind attaches new touch listeners and a
 * new text watcher tied to that position's line. Button steps go through changeQuantity, which
 * also writes the field, and typed text goes through setQuantity. The adapter changes the
 * StockLine objects inside the list it was given, so whoever holds that list sees the new counts.
 */
package com.dravedex.sfa1.StockTake;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.util.List;

public class StockProductAdapter extends RecyclerView.Adapter<StockProductAdapter.ProductViewHolder> {

    List<StockLine> items;
    /**
     * QuantityTextWatcher uses this to show parse errors as toasts.
     */
    Context context;

    public StockProductAdapter(Context context, List<StockLine> items) {
        this.context = context;
        this.items = items;
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder{
        TextView unitText;
        EditText quantityField;
        AppCompatImageButton increaseButton, reduceButton;
        QuantityTextWatcher quantityWatcher;

        public ProductViewHolder(View itemView, int viewType) {
            super(itemView);

            unitText = (TextView)itemView.findViewById(R.id.tvProductUOM);
            quantityField = (EditText) itemView.findViewById(R.id.tvProductQuantity);
            reduceButton = (AppCompatImageButton) itemView.findViewById(R.id.btnReduce);
            increaseButton = (AppCompatImageButton) itemView.findViewById(R.id.btnIncrease);

        }
    }

    /**
     * Negative values are ignored and the previous quantity is kept; the field is not rewritten
     * here, so it can still show the rejected text.
     */
    void setQuantity(StockLine line, int quantity){

        if (quantity >= 0)
            line.quantity = quantity;
    }

    /**
     * A negative step is applied only while the quantity is above zero, so holding minus stops at
     * 0. For example, at 1, step -1 gives 0, and later steps leave 0. Setting the text also fires
     * the row's watcher, which passes the same value to setQuantity.
     */
    void changeQuantity(ProductViewHolder holder, StockLine item, int step){

        if (step > 0 || item.quantity > 0)
            item.quantity += step;

        holder.quantityField.setText(String.valueOf(item.quantity));
        // Moves the cursor to the end of the new text.
        holder.quantityField.setSelection(holder.quantityField.getText().length());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, int position) {

        // Listeners are created on every bind because each one captures this position's item;
        // keeping a recycled row's listeners would edit the wrong line.
        final StockLine item = items.get(position);

        // Increase button touch listener
        holder.increaseButton.setOnTouchListener(new IncreaseTouchListener(this,holder,item));

        // Reduce button touch listener
        holder.reduceButton.setOnTouchListener(new DecreaseTouchListener(this,holder,item));

        //Attach a Text change listener, replacing the one of a recycled item
        if (holder.quantityWatcher != null)
            holder.quantityField.removeTextChangedListener(holder.quantityWatcher);
        // The watcher is attached before the text is set, so the setText below fires it with this
        // item and rewrites the quantity the line already holds.
        holder.quantityWatcher = new QuantityTextWatcher(this, item);
        holder.quantityField.addTextChangedListener(holder.quantityWatcher);

        holder.unitText.setText(item.uom);

        // Zero shows as an empty field rather than "0"; the watcher maps empty text back to 0, so
        // the line's value does not change.
        String quantity = item.quantity == 0 ? "" : String.valueOf(item.quantity);
        holder.quantityField.setText(quantity);
        holder.quantityField.setSelection(holder.quantityField.getText().length());
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the card itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_product_stock, parent, false);
        ProductViewHolder pvh = new ProductViewHolder(v, viewType);
        return pvh;
    }
}
