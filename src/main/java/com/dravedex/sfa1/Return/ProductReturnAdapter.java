/*
 * Shows each return line as an editable card and keeps the line's money fields in step with its
 * inputs. Binding attaches per-row listeners that are built with this adapter and call back into
 * it: hold-to-repeat buttons, text watchers, a discount-mode radio and an expiry date dialog.
 * These listeners change the shared ReturnItem in place, quantity through changeQuantity or
 * applyQuantityChange and discount through applyPriceInput. Each of these paths recomputes
 * lineTotal and tax and then calls the RefreshListener.
 */
package com.dravedex.sfa1.Return;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ProductReturnAdapter extends RecyclerView.Adapter<ProductReturnAdapter.ProductReturnViewHolder> {
    List<ReturnItem> items;
    Context context;
    AmountFormatter numberFormatter;
    DatabaseHelper dbHelper;
    /**
     * The listener is set through setListener and cleared on detach. The recalculation paths call
     * it directly, so it needs to be set before rows are bound or edited.
     */
    RefreshListener listener;

    public ProductReturnAdapter(Context context, List<ReturnItem> items) {
        this.context = context;
        this.items = items;
        this.numberFormatter = new AmountFormatter(context);
        this.dbHelper = new DatabaseHelper(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    public interface RefreshListener {
        void onReturnChanged();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.listener = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }


    @Override
    public void onBindViewHolder(final ProductReturnViewHolder holder, final int position) {
        final ReturnItem item = items.get(position);

        holder.increaseButton.setOnTouchListener(new IncrementTouchListener(this, holder, item));
        holder.reduceButton.setOnTouchListener(new DecrementTouchListener(this, holder, item));

        // The old watchers are removed first because a recycled holder still carries the watchers
        // for its previous item. If they stayed attached, the setText calls below would update the
        // wrong ReturnItem.
        holder.quantityInput.removeTextChangedListener(holder.quantityWatcher);
        holder.quantityWatcher = new QuantityTextWatcher(this, holder, item);
        holder.quantityInput.addTextChangedListener(holder.quantityWatcher);

        holder.returnPriceInput.removeTextChangedListener(holder.amountWatcher);
        holder.amountWatcher = new AmountTextWatcher(this, holder, item, holder);
        holder.returnPriceInput.addTextChangedListener(holder.amountWatcher);

        holder.expiryButton.setOnClickListener(new ExpiryDateClickListener(this, holder, item));
        holder.amountRadio.setOnCheckedChangeListener(new DiscountTypeCheckedListener(this, holder, item, holder));

        holder.amountRadio.setText(context.getString(R.string.symbol_currency));
        holder.percentageRadio.setText(context.getString(R.string.symbol_percentage));

        holder.uomText.setText(item.productName);
        holder.priceText.setText(String.valueOf(item.unitPrice));
        // A zero quantity shows as an empty field, and QuantityTextWatcher ignores empty text. A
        // non-zero value parses back to the item's own quantity, which applyQuantityChange treats
        // as no change.
        String productQuantity = item.quantity == 0 ? "" : String.valueOf(item.quantity);
        holder.quantityInput.setText(productQuantity);
        // Places the cursor after the last digit so that typing appends to the number.
        holder.quantityInput.setSelection(holder.quantityInput.getText().length());

        // The expiry text is cleared when no date exists.
        if (item.expiryDate != null && item.expiryDate.length() > 0) {
            holder.expiryText.setText(String.valueOf(item.expiryDate));
        } else {
            holder.expiryText.setText("");
        }

        // A zero percentage selects amount mode and shows discountAmount; any other percentage
        // selects percent mode and shows the percentage itself. Setting this text fires
        // AmountTextWatcher, so each bind recomputes the totals and notifies the listener.
        if (item.discountPercentage == 0.0) {
            holder.amountRadio.setChecked(true);
            holder.returnPriceInput.setText(this.numberFormatter.formatDecimalString(String.valueOf(item.discountAmount)));
        } else {
            holder.percentageRadio.setChecked(true);
            holder.returnPriceInput.setText(this.numberFormatter.formatDecimalString(String.valueOf(item.discountPercentage)));
        }
    }

    @Override
    public ProductReturnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_product_return, parent, false);
        return new ProductReturnViewHolder(view, viewType);
    }

    /**
     * Opens a date dialog for one row. The start date is the text view's content parsed as
     * yyyy-MM-dd, or today when that text is empty or does not parse. The negative button clears
     * the date and the positive button stores the picked one, both on the same text view and item.
     */
    void showDatePicker(final TextView editText, final ReturnItem item) {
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

        final DatePickerDialog fromDialog = new DatePickerDialog(context, new DateSetListener(this),
                fromDate.get(Calendar.YEAR),
                fromDate.get(Calendar.MONTH),
                fromDate.get(Calendar.DAY_OF_MONTH));
        fromDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new ClearDateClickListener(this, editText, item));
        fromDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.msg_confirm), new ConfirmDateClickListener(this, fromDialog, editText, item));
        // Turning the calendar view on and the spinners off shows a month grid instead of scroll
        // wheels.
        fromDialog.getDatePicker().setCalendarViewShown(true);
        fromDialog.getDatePicker().setSpinnersShown(false);
        fromDialog.show();
    }

    /**
     * Keeps the card's child views together with the two watchers currently attached, so a later
     * bind can detach exactly those watchers.
     */
    public class ProductReturnViewHolder extends RecyclerView.ViewHolder {

        TextView uomText, priceText, expiryText;
        EditText quantityInput, returnPriceInput;
        AppCompatImageButton reduceButton, increaseButton;
        ImageButton expiryButton;
        RadioButton amountRadio, percentageRadio;
        TextWatcher quantityWatcher, amountWatcher;

        public ProductReturnViewHolder(View itemView, int viewType) {
            super(itemView);

            uomText = itemView.findViewById(R.id.tvProductUOM);
            priceText = itemView.findViewById(R.id.tvProductPrice);
            expiryText = itemView.findViewById(R.id.tvExpiryDate);
            quantityInput = itemView.findViewById(R.id.tvProductQuantity);
            returnPriceInput = itemView.findViewById(R.id.tvReturnPrice);
            expiryButton = itemView.findViewById(R.id.btnExpiryDate);
            reduceButton = itemView.findViewById(R.id.btnReduce);
            increaseButton = itemView.findViewById(R.id.btnIncrease);
            amountRadio = itemView.findViewById(R.id.rbAmount);
            percentageRadio = itemView.findViewById(R.id.rbPercentage);

        }
    }

    /**
     * Applies a discount typed as an amount or as a percentage, then recomputes lineTotal and tax.
     * An amount is accepted only up to the subtotal, and a percentage only up to 100, which gives
     * subtotal × percent / 100. Rejected input sets an error on errorTextBox, clears it and keeps
     * the previous discountAmount. Empty input skips the discount step but still recomputes the
     * totals and notifies the listener.
     */
    final void applyPriceInput(String priceInput, Boolean isAmount, ReturnItem item, EditText errorTextBox) {
        double returnPrice;
        double discountPercentage;
        double discountAmount;

        if (priceInput.length() > 0) {

            if (isAmount) {
                returnPrice = this.numberFormatter.formatTwoDecimals(Double.valueOf(priceInput));
                // The stored percentage is zeroed as soon as amount mode is used, even if the
                // amount is then rejected. Later quantity changes therefore keep the fixed amount
                // instead of rescaling it.
                item.discountPercentage = 0.0;
                if (returnPrice <= item.subtotal) {
                    discountAmount = this.numberFormatter.formatTwoDecimals(Double.valueOf(priceInput));
                    item.discountAmount = discountAmount;
                } else {
                    errorTextBox.setError(this.context.getString(R.string.error_exceed_return_product_amount));
                    // Both watchers pass the watched discount field, so clearing it runs
                    // afterTextChanged again with empty text, which only recomputes the totals.
                    errorTextBox.setText("");
                }
            } else {
                discountPercentage = Double.valueOf(priceInput);
                if (discountPercentage <= 100) {
                    // Example: with a subtotal of 200, an input of 10 becomes 0.10, giving a
                    // discountAmount of 20 and, below, a lineTotal of 180.
                    discountPercentage = (discountPercentage / 100);
                    discountAmount = discountPercentage;
                    item.discountPercentage = Double.valueOf(priceInput);
                    discountAmount = this.numberFormatter.formatTwoDecimals(Double.valueOf(item.subtotal * discountAmount));
                    item.discountAmount = discountAmount;
                } else {
                    errorTextBox.setError(this.context.getString(R.string.error_exceed_100_percent));
                    errorTextBox.setText("");
                }

            }
        }

        // Tax is lineTotal times getTaxRate() read as a percent: with a rate of 10 and a lineTotal
        // of 180, taxAmount is 18. Non-taxable items get zero tax and keep their previous
        // taxableAmount.
        item.lineTotal = item.subtotal - item.discountAmount;
        if (item.taxable) {
            double taxAmount = item.lineTotal * (this.dbHelper.getTaxRate() / 100);
            item.taxAmount = this.numberFormatter.formatTwoDecimals(Double.valueOf(taxAmount));
            item.taxableAmount = item.lineTotal;
        } else {
            item.taxAmount = 0;
        }

        this.listener.onReturnChanged();
    }

    /**
     * Handles a quantity typed into the field. An unchanged quantity does nothing, which keeps the
     * setText during binding from recalculating. A negative value is not stored, but the totals
     * are still recomputed from the current quantity and the listener is notified.
     */
    void applyQuantityChange(ProductReturnViewHolder holder, ReturnItem item, int quantity) {
        int productQuantity = item.quantity;
        double taxAmount;

        if (quantity != productQuantity) {
            if (quantity >= 0) {
                // Return quantity is valid
                item.quantity = quantity;
            }

            item.subtotal = item.unitPrice * item.quantity;

            // A percentage discount is rescaled to the new subtotal. A fixed discount stays, and
            // if it would exceed the new subtotal, the old quantity comes back with a toast.
            // Example: unit price 10 and fixed discount 25, going from 3 to 2 gives a subtotal of
            // 20, which is below 25, so quantity returns to 3 and subtotal to 30.
            if (item.discountPercentage > 0) {
                item.discountAmount = (item.discountPercentage/100) * item.subtotal;
            } else if (item.subtotal < item.discountAmount) {
                item.quantity = productQuantity;
                item.subtotal = item.unitPrice * item.quantity;

                Toast.makeText(this.context, this.context.getString(R.string.error_exceed_return_product_amount), Toast.LENGTH_SHORT).show();
            }

            item.lineTotal = item.subtotal - item.discountAmount;
            if (item.taxable) {
                taxAmount = item.lineTotal * (this.dbHelper.getTaxRate() / 100);
                item.taxAmount = this.numberFormatter.formatTwoDecimals(Double.valueOf(taxAmount));
                item.taxableAmount = item.lineTotal;
            } else {
                item.taxAmount = 0;
            }

            this.listener.onReturnChanged();
        }
    }

    /**
     * Takes one step from the hold-to-repeat buttons. The quantity changes only when increasing or
     * when it is above zero, so a decrement at 0 leaves it at 0. Unlike applyQuantityChange, it
     * always recomputes and writes the quantity back into the field.
     */
    void changeQuantity(ProductReturnViewHolder holder, ReturnItem item, int change) {
        int productQuantity = item.quantity;
        double taxAmount;

        if (change > 0 || productQuantity > 0) {
            item.quantity = productQuantity + change;
        }

        item.subtotal = item.unitPrice * item.quantity;

        // Uses the same rule as applyQuantityChange: rescale a percentage discount, or undo the
        // step when a fixed discount would exceed the subtotal.
        if (item.discountPercentage > 0) {
            item.discountAmount = (item.discountPercentage/100) * item.subtotal;
        } else if (item.subtotal < item.discountAmount) {
            item.quantity = productQuantity;
            item.subtotal = item.unitPrice * item.quantity;

            Toast.makeText(this.context, this.context.getString(R.string.error_exceed_return_product_amount), Toast.LENGTH_SHORT).show();
        }

        item.lineTotal = item.subtotal - item.discountAmount;
        if (item.taxable) {
            taxAmount = item.lineTotal * (this.dbHelper.getTaxRate() / 100);
            item.taxAmount = this.numberFormatter.formatTwoDecimals(Double.valueOf(taxAmount));
            item.taxableAmount = item.lineTotal;
        } else {
            item.taxAmount = 0;
        }

        // Writing the field fires QuantityTextWatcher with a value equal to item.quantity, so
        // applyQuantityChange returns without recalculating a second time.
        holder.quantityInput.setText(String.valueOf(item.quantity));
        holder.quantityInput.setSelection(holder.quantityInput.getText().length());

        this.listener.onReturnChanged();

    }
}
