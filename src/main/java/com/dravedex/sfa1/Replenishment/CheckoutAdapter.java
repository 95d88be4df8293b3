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

/**
 * Shows replenishbasket rows and edits them in place. Each quantity step writes to the database
 * and updates the card's text directly, without rebinding the row.
 */
public class CheckoutAdapter
  extends RecyclerView.Adapter<CheckoutAdapter.CheckoutViewHolder>
{
  SQLiteDatabase database;
  List<CheckoutItem> items;
  Context context;
  CheckoutListener listener;
  DatabaseHelper dbHelper;
  AmountFormatter priceFormatter;
  
  public CheckoutAdapter(Context paramContext, List<CheckoutItem> paramList)
  {
    this.context = paramContext;
    this.items = paramList;
    
    // This database stays open for the adapter's lifetime and serves every quantity step.
    this.dbHelper = new DatabaseHelper(this.context);
    this.database = this.dbHelper.openDatabase(this.context);
    
    this.priceFormatter = new AmountFormatter(paramContext);
  }
  
  final boolean updateBasketQuantity(int paramInt1, int paramInt2, int paramInt3, CheckoutViewHolder paramCheckoutViewHolder)
  {
    // If no row matches, qty and price stay 0, the update touches no row, and false is returned.
    int i = 0;
    double d1 = 0.0D;
    String str1 = "SELECT qty, unit_price FROM replenishbasket WHERE _id = " + paramInt1;
    
    Cursor localCursor = this.database.rawQuery(str1, null);
    if (localCursor.moveToFirst())
    {
      i = localCursor.getInt(localCursor.getColumnIndex("qty"));
      d1 = localCursor.getDouble(localCursor.getColumnIndex("unit_price"));
    }
    localCursor.close();
    
    i += paramInt2;
    // Example: qty 3 at unit price 2.5 stepped by +1 gives qty 4 and a total of 10.0, which is
    // formatted before being stored.
    double d2 = d1 * i;
    // The quantity never goes below 1 here. A step to 0 writes nothing and returns false; removing
    // a row goes through deleteBasketItem.
    if (i > 0)
    {
      String str2 = this.priceFormatter.formatDecimalString(String.valueOf(d2));
      
      ContentValues localContentValues = new ContentValues();
      localContentValues.put("qty", Integer.valueOf(i));
      localContentValues.put("line_total", str2);
      
      paramCheckoutViewHolder.quantityText.setText(String.valueOf(i));
      paramCheckoutViewHolder.amountText.setText(str2);
      
      int j = this.database.update("replenishbasket", localContentValues, "_id = ?", new String[] { String.valueOf(paramInt1) });
      if (j > 0)
      {
        // Product quantities are recomputed only after a basket row was saved.
        updateProductQuantity(paramInt3);
        return true;
      }
    }
    return false;
  }
  
  final boolean deleteBasketItem(int paramInt1, int paramInt2)
  {
    DatabaseHelper localDatabaseHelper = new DatabaseHelper(this.context);
    SQLiteDatabase localSQLiteDatabase = localDatabaseHelper.openDatabase(this.context);
    
    int i = localSQLiteDatabase.delete("replenishbasket", "_id = ?", new String[] { String.valueOf(paramInt1) });
    if (i > 0)
    {
      updateProductQuantity(paramInt2);
      return true;
    }
    return false;
  }
  
  /**
   * Copies "replenish" into qty_uom of every basket row for the product. An empty result leaves
   * all rows unchanged.
   */
  private void updateProductQuantity(int paramInt)
  {
    // getReplenishValues takes a puomid; any unit of the product gives the product's line.
    Cursor puom = this.database.rawQuery("SELECT puomid FROM puom WHERE productid = ? LIMIT 1", new String[] { String.valueOf(paramInt) });
    int puomId = puom.moveToFirst() ? puom.getInt(0) : 0;
    puom.close();
    ContentValues localContentValues1 = this.dbHelper.getReplenishValues(puomId);
    if (localContentValues1.size() != 0)
    {
      ContentValues localContentValues2 = new ContentValues();
      String str = localContentValues1.getAsString("replenish");
      localContentValues2.put("qty_uom", str);
      
      this.database.update("replenishbasket", localContentValues2, "productid = ?", new String[] { localContentValues1.getAsString("productid") });
    }
  }
  
  @Override
  public int getItemCount()
  {
    return this.items.size();
  }
  
  public void setListener(CheckoutListener paramCheckoutListener)
  {
    this.listener = paramCheckoutListener;
  }
  
  @Override
  public void onBindViewHolder(CheckoutViewHolder paramCheckoutViewHolder, int paramInt)
  {
    CheckoutItem localCheckoutItem = this.items.get(paramInt);
    
    String str1 = this.priceFormatter.formatDecimalString(String.valueOf(localCheckoutItem.lineTotal));
    String str2 = "(" + localCheckoutItem.productCode + ") - " + localCheckoutItem.productName;
    String str3 = String.valueOf(localCheckoutItem.quantity);
    String str4 = localCheckoutItem.quantityUom;
    String str5 = localCheckoutItem.uom;
    // quantityUom is added only when non-empty. For example, quantity 4 with "2 BOX" shows "4 | 2
    // BOX".
    if ((str4 != null) && (str4.length() > 0)) {
      str3 = str3 + " | " + localCheckoutItem.quantityUom;
    }
    paramCheckoutViewHolder.productNameText.setText(str2);
    paramCheckoutViewHolder.quantityText.setText(str3);
    paramCheckoutViewHolder.uomText.setText(str5);
    paramCheckoutViewHolder.amountText.setText(str1);
    // Read-only rows use INVISIBLE (4) so the hidden buttons keep their space. The quantity title
    // is then shown (0 is VISIBLE).
    if (localCheckoutItem.readOnly)
    {
      paramCheckoutViewHolder.increaseButton.setEnabled(false);
      paramCheckoutViewHolder.increaseButton.setVisibility(4);
      
      paramCheckoutViewHolder.reduceButton.setEnabled(false);
      paramCheckoutViewHolder.reduceButton.setVisibility(4);
      
      paramCheckoutViewHolder.deleteButton.setEnabled(false);
      paramCheckoutViewHolder.deleteButton.setVisibility(4);
      paramCheckoutViewHolder.deleteButton.setSupportBackgroundTintList(android.support.v4.content.ContextCompat.getColorStateList(this.context, R.color.primaryGrey));
      
      paramCheckoutViewHolder.quantityTitleText.setVisibility(0);
    }
    else
    {
      // Listeners are rebuilt on each bind because they capture this row's item and holder.
      paramCheckoutViewHolder.quantityTitleText.setVisibility(8);
      
      paramCheckoutViewHolder.increaseButton.setOnTouchListener(new IncrementTouchListener(this, localCheckoutItem, paramCheckoutViewHolder));
      
      paramCheckoutViewHolder.reduceButton.setOnTouchListener(new DecrementTouchListener(this, localCheckoutItem, paramCheckoutViewHolder));
      
      // The position is fixed at bind time and later passed to onItemRemoved.
      paramCheckoutViewHolder.deleteButton.setOnClickListener(new DeleteClickListener(this, localCheckoutItem, paramInt));
    }
  }
  
  @Override
  public CheckoutViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    View localView = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.cardview_replenishment_checkout, paramViewGroup, false);
    return new CheckoutViewHolder(localView, paramInt);
  }
  
  @Override
  public void onDetachedFromRecyclerView(RecyclerView paramRecyclerView)
  {
    this.listener = null;super.onDetachedFromRecyclerView(paramRecyclerView);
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
    
    public CheckoutViewHolder(View paramView, int paramInt)
    {
      super(paramView);
      this.productNameText = ((TextView)paramView.findViewById(R.id.tvProductName));
      this.quantityTitleText = ((TextView)paramView.findViewById(R.id.tvQuantityTitle));
      this.amountText = ((TextView)paramView.findViewById(R.id.tvAmount));
      this.quantityText = ((TextView)paramView.findViewById(R.id.tvProductQuantity));
      this.uomText = ((TextView)paramView.findViewById(R.id.tvProductUOM));
      this.deleteButton = ((AppCompatImageButton)paramView.findViewById(R.id.btnDelete));
      this.reduceButton = ((AppCompatImageButton)paramView.findViewById(R.id.btnReduce));
      this.increaseButton = ((AppCompatImageButton)paramView.findViewById(R.id.btnIncrease));
    }
  }
  
  public static abstract interface CheckoutListener
  {
    public abstract void onItemRemoved(int paramInt);
    
    public abstract void onQuantityChanged();
  }
}
