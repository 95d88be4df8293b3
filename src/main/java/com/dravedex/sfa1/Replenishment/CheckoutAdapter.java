/*
 * Shows the rows of the replenishbasket table in a RecyclerView and lets editable rows be stepped
 * up, stepped down or deleted. Binding attaches touch and click listeners that call back into
 * updateBasketQuantity and deleteBasketItem, and each successful change also rewrites the
 * product's qty_uom through updateProductQuantity. Outcomes reach the screen through the
 * CheckoutListener given to setListener, which is cleared when the adapter leaves its
 * RecyclerView. The database used for reads and updates is opened in the constructor and kept in a
 * field.
 */
package com.dravedex.sfa1.Replenishment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;

import java.util.List;

public class CheckoutAdapter
  extends RecyclerView.Adapter<CheckoutAdapter.CheckoutViewHolder>
{
  SQLiteDatabase database;
  List<CheckoutItem> items;
  Context context;
  /**
   * Receives onItemRemoved and onQuantityChanged from the row listeners; null until setListener is
   * called and again after detach.
   */
  CheckoutListener listener;
  DatabaseHelper dbHelper;
  AmountFormatter priceFormatter;
  
  public CheckoutAdapter(Context context, List<CheckoutItem> items)
  {
    this.context = context;
    this.items = items;
    
    this.dbHelper = new DatabaseHelper(this.context);
    this.database = this.dbHelper.openDatabase(this.context);
    
    this.priceFormatter = new AmountFormatter(context);
  }
  
  /**
   * Adds step to the stored qty of the row and rewrites its line total; a missing row reads as qty
   * 0 and price 0. Nothing is written when the result is not positive: qty 1 with step -1 gives 0
   * and returns false, so a held minus button stops at one. With qty 3, unit_price 2.5 and step
   * +1, the row gets qty 4 and line total 10.0 before formatting. Returns true only when the row
   * was updated.
   */
  final boolean updateBasketQuantity(int basketRowId, int step, int productId, CheckoutViewHolder holder)
  {
    int quantity = 0;
    double unitPrice = 0.0D;
    String sql = "SELECT qty, unit_price FROM replenishbasket WHERE _id = " + basketRowId;
    
    Cursor cursor = this.database.rawQuery(sql, null);
    if (cursor.moveToFirst())
    {
      quantity = cursor.getInt(cursor.getColumnIndex("qty"));
      unitPrice = cursor.getDouble(cursor.getColumnIndex("unit_price"));
    }
    cursor.close();
    
    quantity += step;
    double lineTotal = unitPrice * quantity;
    if (quantity > 0)
    {
      String lineTotalText = this.priceFormatter.formatDecimalString(String.valueOf(lineTotal));
      
      ContentValues values = new ContentValues();
      values.put("qty", Integer.valueOf(quantity));
      values.put("line_total", lineTotalText);
      
      // The row's views change before the database write, so they show the new values even if the
      // update matches no row.
      holder.quantityText.setText(String.valueOf(quantity));
      holder.amountText.setText(lineTotalText);
      
      int updatedRows = this.database.update("replenishbasket", values, "_id = ?", new String[] { String.valueOf(basketRowId) });
      if (updatedRows > 0)
      {
        // Only a written change refreshes the product's qty_uom.
        updateProductQuantity(productId);
        return true;
      }
    }
    return false;
  }
  
  /**
   * Deletes the row and, only when a row was actually removed, refreshes qty_uom for the product's
   * remaining rows. Returns whether anything was deleted.
   */
  final boolean deleteBasketItem(int basketRowId, int productId)
  {
    DatabaseHelper helper = new DatabaseHelper(this.context);
    SQLiteDatabase db = helper.openDatabase(this.context);
    
    int deletedRows = db.delete("replenishbasket", "_id = ?", new String[] { String.valueOf(basketRowId) });
    if (deletedRows > 0)
    {
      updateProductQuantity(productId);
      return true;
    }
    return false;
  }
  
  /**
   * Writes the replenish value from dbHelper into qty_uom of every basket row of the product. A
   * product with no puom row passes puomId 0, and an empty result leaves the basket untouched.
   */
  private void updateProductQuantity(int productId)
  {
    // getReplenishValues takes a puomid; any unit of the product gives the product's line.
    Cursor puom = this.database.rawQuery("SELECT puomid FROM puom WHERE productid = ? LIMIT 1", new String[] { String.valueOf(productId) });
    int puomId = puom.moveToFirst() ? puom.getInt(0) : 0;
    puom.close();
    ContentValues replenishValues = this.dbHelper.getReplenishValues(puomId);
    if (replenishValues.size() != 0)
    {
      ContentValues update = new ContentValues();
      String replenish = replenishValues.getAsString("replenish");
      update.put("qty_uom", replenish);
      
      // The productid matched here comes from getReplenishValues, not from the argument.
      this.database.update("replenishbasket", update, "productid = ?", new String[] { replenishValues.getAsString("productid") });
    }
  }
  
  @Override
  public int getItemCount()
  {
    return this.items.size();
  }
  
  public void setListener(CheckoutListener listener)
  {
    this.listener = listener;
  }
  
  /**
   * Rebuilds every view of a recycled row. For example, quantity 4 with quantityUom "X" shows "4 |
   * X", while a null or empty quantityUom shows just "4".
   */
  @Override
  public void onBindViewHolder(CheckoutViewHolder holder, int position)
  {
    CheckoutItem item = this.items.get(position);
    
    String amountText = this.priceFormatter.formatDecimalString(String.valueOf(item.lineTotal));
    String productText = "(" + item.productCode + ") - " + item.productName;
    String quantityText = String.valueOf(item.quantity);
    String quantityUom = item.quantityUom;
    String uom = item.uom;
    if ((quantityUom != null) && (quantityUom.length() > 0)) {
      quantityText = quantityText + " | " + item.quantityUom;
    }
    holder.productNameText.setText(productText);
    holder.quantityText.setText(quantityText);
    holder.uomText.setText(uom);
    holder.amountText.setText(amountText);
    // Read-only rows use INVISIBLE so the hidden buttons keep their space. The quantity title
    // is then shown.
    if (item.readOnly)
    {
      holder.increaseButton.setEnabled(false);
      holder.increaseButton.setVisibility(View.INVISIBLE);
      
      holder.reduceButton.setEnabled(false);
      holder.reduceButton.setVisibility(View.INVISIBLE);
      
      holder.deleteButton.setEnabled(false);
      holder.deleteButton.setVisibility(View.INVISIBLE);
      holder.deleteButton.setSupportBackgroundTintList(android.support.v4.content.ContextCompat.getColorStateList(this.context, R.color.primaryGrey));
      
      holder.quantityTitleText.setVisibility(View.VISIBLE);
    }
    else
    {
      holder.quantityTitleText.setVisibility(View.GONE);
      
      // New listeners replace those of the holder's previous item on each bind, so a recycled
      // holder drives only its current item.
      holder.increaseButton.setOnTouchListener(new IncrementTouchListener(this, item, holder));
      
      holder.reduceButton.setOnTouchListener(new DecrementTouchListener(this, item, holder));
      
      // The delete listener keeps the bind-time position, which is what onItemRemoved later
      // reports.
      holder.deleteButton.setOnClickListener(new DeleteClickListener(this, item, position));
    }
  }
  
  @Override
  public CheckoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_replenishment_checkout, parent, false);
    return new CheckoutViewHolder(view, viewType);
  }
  
  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView)
  {
    this.listener = null;super.onDetachedFromRecyclerView(recyclerView);
  }
  
  public class CheckoutViewHolder
    extends RecyclerView.ViewHolder
  {
    TextView productNameText;
    TextView quantityTitleText;
    TextView quantityText;
    TextView uomText;
    AppCompatImageButton increaseButton;
    AppCompatImageButton reduceButton;
    AppCompatImageButton deleteButton;
    TextView amountText;
    
    public CheckoutViewHolder(View itemView, int viewType)
    {
      super(itemView);
      this.productNameText = ((TextView)itemView.findViewById(R.id.tvProductName));
      this.quantityTitleText = ((TextView)itemView.findViewById(R.id.tvQuantityTitle));
      this.amountText = ((TextView)itemView.findViewById(R.id.tvAmount));
      this.quantityText = ((TextView)itemView.findViewById(R.id.tvProductQuantity));
      this.uomText = ((TextView)itemView.findViewById(R.id.tvProductUOM));
      this.deleteButton = ((AppCompatImageButton)itemView.findViewById(R.id.btnDelete));
      this.reduceButton = ((AppCompatImageButton)itemView.findViewById(R.id.btnReduce));
      this.increaseButton = ((AppCompatImageButton)itemView.findViewById(R.id.btnIncrease));
    }
  }
  
  /**
   * onItemRemoved gets the position of a row whose delete succeeded. onQuantityChanged fires when
   * a held plus or minus button is released after a successful step.
   */
  public static abstract interface CheckoutListener
  {
    public abstract void onItemRemoved(int position);
    
    public abstract void onQuantityChanged();
  }
}
