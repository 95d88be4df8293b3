package com.dravedex.sfa1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/*
 * DATABASE HELPER 
 * 
 * Description :  
 * 
 * This is a helper class for accessing the tables in SQLite database.
 * 
 */

public class DatabaseHelper {

   /**
    * This is static, so it is shared by all instances. The AmountFormatter instances created here
    * are built from it.
    */
   private static Context _context;
   public SQLiteDatabase database;

   public boolean hasEnoughQty(int freepuomid, int freeqty) {
      // Sums each balance divided by the ldu of freepuomid's puom, so the stock is expressed in
      // that unit before being compared with freeqty.
      String query = "SELECT SUM(bal_qty/ldu) AS qty FROM promochecktemp PCT JOIN product P ON P.productid = PCT.productid "
            + "JOIN puom PU ON PU.uomid = " + String.valueOf(freepuomid) + " AND PU.productid = PCT.productid ";

      Cursor cursor = this.database.rawQuery(query, null);
      int qty = 0;
      if (cursor.moveToNext()) {
         qty = cursor.getInt(0);
      }
      if (!cursor.isClosed()) {
         cursor.close();
      }

      return qty >= freeqty ? true : false;
   }

   public Cursor getCollectionPaymentReport2(String dte) {
      // HAVING COUNT(*) = 1 keeps only collections that produce exactly one joined row, meaning
      // one invoice with one payment. The date must be given as yyyy-MM-dd to match the strftime
      // output.
      String query = "SELECT DISTINCT C.refno AS custcode,  C.name AS custname, CHDR.collectionno,  I.invoiceno, SUM(WI.grandtotal) AS amount, CHDR.amount as collamount,CP.iscash,CHDR.collectiondate,WI.invoicedte,C.customerid  "
            + "FROM collecthdr CHDR JOIN customer C ON C.customerid=CHDR.custid  JOIN collinvoice I ON I.collectionno = CHDR.collectionno  JOIN winvoice WI ON WI.invoiceno = I.invoiceno "
            + "JOIN collpayment CP ON CHDR.collectionno = CP.collectionno WHERE strftime('%Y-%m-%d', collectiondate) = ? "
            + "GROUP BY CHDR.collectionno HAVING COUNT(*) = 1 " + " ORDER BY I.invoiceno;";

      Log.d("getReportCollectionPayment", query);
      return this.database.rawQuery(query, new String[] { String.valueOf(dte) });
   }

   public void updateReturnBasketTotals() {
      // Lines with no quantity are removed first, so the loop below only prices lines that hold a
      // quantity.
      String sql = "DELETE FROM returnbasket WHERE qty IS NULL OR qty = 0 OR TRIM(qty) = '';";
      database.execSQL(sql);

      sql = "SELECT * FROM returnbasket";
      Cursor cursor = this.database.rawQuery(sql, null);

      if (cursor.moveToFirst()) {
         while (cursor.isAfterLast() == false) {
            int intId = cursor.getInt((cursor.getColumnIndex("_id")));
            double dblRetPercentage = cursor.getDouble((cursor.getColumnIndex("retpercentage")));
            double dblRetPrice = cursor.getDouble((cursor.getColumnIndex("retprice")));
            double dblPrice = cursor.getDouble((cursor.getColumnIndex("uprice")));
            int intQty = cursor.getInt((cursor.getColumnIndex("qty")));
            int intTaxable = cursor.getInt((cursor.getColumnIndex("taxable")));

            // update basket
            double dblAmount;
            double dblTax;

            // A fixed return price takes precedence over a percentage. With uprice 10 and qty 3:
            // retprice 2 gives 3 * (10 - 2) = 24, and retpercentage 20 gives 3 * 8 = 24.
            if (dblRetPrice > 0)
               dblAmount = intQty * (dblPrice - dblRetPrice);
            else if (dblRetPercentage > 0)
               dblAmount = intQty * ((dblPrice * (100 - dblRetPercentage) / 100));
            else
               dblAmount = intQty * dblPrice;

            // The AppSettings amount is applied as a percentage on taxable lines only. A rate of 6
            // on 24 gives 1.44. Note that linetotal below is set to the amount without this tax.
            dblTax = intTaxable == 1 ? AppSettings.getInstance().getAmount() * dblAmount / 100
                  : 0;

            ContentValues updateValues = new ContentValues();

            updateValues.put("subtotal", dblAmount);
            updateValues.put("tax", dblTax);
            updateValues.put("linetotal", dblAmount);

            this.database.update("returnbasket", updateValues, "_id=?",
                  new String[] { String.valueOf(intId) });

            cursor.moveToNext();
         }

      }
      if (!cursor.isClosed()) {
         cursor.close();
      }
   }

   public void markSurveyDone(int id, int status) {
      ContentValues updateValues = new ContentValues();

      // Writes status as given, so the same call can also clear isDone.
      updateValues.put("isDone", status);
      this.database.update("surveys", updateValues, "survey_id=?",
            new String[] { String.valueOf(id) });
   }

   public Cursor getCollectionPaymentSummary(String dte) {
      String sql = " SELECT CH._id, C.refno AS custcode, C.name AS custname, CH.collectionno AS invoiceno, CP.iscash AS paytype, CP.amount "
            + "FROM collecthdr CH JOIN customer C ON C.customerid=CH.custid JOIN collpayment CP ON CH.collectionno = CP.collectionno  "
            + "WHERE strftime('%Y-%m-%d', collectiondate) = ?";

      Log.d("getReportCollectionPaymentSum", sql);
      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });
   }

   public void updateVanInventoryUom() {
      // Recomputes bal_qty_uom for every van_inventory row from its current bal_qty.
      String sql = "SELECT _id, bal_qty, productid FROM van_inventory";
      Cursor cursor = database.rawQuery(sql, null);
      String balqtyuom = "";

      if (cursor.moveToFirst()) {
         while (cursor.isAfterLast() == false) {
            int balqty = cursor.getInt((1));
            int productid = cursor.getInt((2));
            balqtyuom = formatBalQtyByUom(balqty, productid);
            ContentValues updateValues = new ContentValues();

            updateValues.put("bal_qty_uom", balqtyuom);
            database.update("van_inventory", updateValues, "_id = ?",
                  new String[] { cursor.getString(0) });
            cursor.moveToNext();
         }
      }
      if (!cursor.isClosed()) {
         cursor.close();
      }
   }

   public Cursor getCashCollectionSummary(String dte) {
      // Same as the non-cash summary, but only payment rows with iscash = 1 are counted. IFNULL
      // turns "no match" into a total of 0.
      String sql = " SELECT COUNT(CH._id) AS count, IFNULL(SUM(CP.amount),0) AS total  "
            + "FROM collecthdr CH JOIN collpayment CP ON CH.collectionno = CP.collectionno  "
            + "JOIN customer C ON C.customerid=CH.custid WHERE strftime('%Y-%m-%d', collectiondate) = ?"
            + " and CP.iscash = 1;";
      Log.d("getReportCollectionPaymentSumCount", sql);
      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });
   }

   public void updateWarehouseQtyUom() {
      // Rebuilds warehouse_qty_uom for each row from getWarehouseSummary of its product.
      String sql = "SELECT _id, product_id FROM warehouse";
      Cursor cursor = database.rawQuery(sql, null);
      String warehouse_qty_uom = "";

      if (cursor.moveToFirst()) {
         while (cursor.isAfterLast() == false) {
            int productid = cursor.getInt((1));
            warehouse_qty_uom = getWarehouseSummary(productid);
            ContentValues updateValues = new ContentValues();

            updateValues.put("warehouse_qty_uom", warehouse_qty_uom);
            database.update("warehouse", updateValues, "_id = ?",
                  new String[] { cursor.getString(0) });
            cursor.moveToNext();
         }
      }
      if (!cursor.isClosed()) {
         cursor.close();
      }
   }

   public Cursor getNonCashCollectionSummary(String dte) {
      String sql = " SELECT COUNT(CH._id) AS count, IFNULL(SUM(CP.amount),0) AS total  "
            + "FROM collecthdr CH JOIN collpayment CP ON CH.collectionno = CP.collectionno  "
            + "JOIN customer C ON C.customerid=CH.custid WHERE strftime('%Y-%m-%d', collectiondate) = ?"
            + " and CP.iscash = 0;";
      Log.d("getReportCollectionPaymentSumCount", sql);
      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });
   }

   public void markMessagesRead() {
      ContentValues updateValues = new ContentValues();

      updateValues.put("has_read", 1);

      Log.d("UpdateMsg", "updateHasSeenBit()");
      // With no where clause, this marks every message as read.
      this.database.update("messages", updateValues, null, null);
   }

   public Cursor getCollectionTotals(String dte) {
      // Totals the header amount rather than the payment amounts. The customer join leaves out
      // collections whose custid has no customer row.
      String sql = " SELECT COUNT(CH._id) AS count, IFNULL(SUM(CH.amount),0) AS total  "
            + "FROM collecthdr CH JOIN customer C ON C.customerid=CH.custid "
            + "WHERE strftime('%Y-%m-%d', collectiondate) = ?";

      Log.d("getReportCollectionPaymentSumCount", sql);
      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });

   }

   public void updateStocktakeTotals() {

      // use to update stocktake qty in uom by current uom
      String stocktakeQuery = "SELECT custid,visitid,puomid,productid,stocktakedte,userid from stocktake;";

      Cursor cursor = this.database.rawQuery(stocktakeQuery, null);

      if (cursor.moveToFirst()) {
         while (!cursor.isAfterLast()) {
            // get counter
            int s_custid = cursor.getInt(0),
                  s_visitid = cursor.getInt(1),
                  s_puomid = cursor.getInt(2),
                  s_productid = cursor.getInt(3),
                  s_userid = cursor.getInt(5);
            String s_stocktakedte = cursor.getString(4);

            ContentValues counter = getStockSummary(s_puomid, s_custid, s_visitid, s_stocktakedte, 4);
            // An empty result from getStockSummary leaves the stocktake row untouched.
            if (counter.size() != 0) {
               ContentValues updateValues = new ContentValues();

               updateValues.put("total_qty_uom", counter.getAsString("stock"));
               updateValues.put("old_total_qty_uom", counter.getAsString("old"));
               updateValues.put("total_qty", counter.getAsString("stockQtyUOM"));
               // The update is keyed without puomid. Every stocktake row of the product in this
               // visit receives the values computed for whichever matching row is processed last.
               this.database.update(
                     "stocktake",
                     updateValues,
                     "productid = ? AND userid = ? AND custid = ? AND visitid = ?",
                     new String[] { String.valueOf(s_productid), String.valueOf(s_userid),
                           String.valueOf(s_custid), String.valueOf(s_visitid) });
            }
            cursor.moveToNext();
         }
      }
      if (!cursor.isClosed()) {
         cursor.close();
      }
   }

   public Cursor getReturnInvoiceCount(String dte) {
      String sql = "SELECT COUNT(RET._id) AS count, IFNULL(SUM(RET.grandtotal),0) AS total  "
            + "FROM returninv RET JOIN customer C ON C.customerid=RET.custid "
            + "where strftime('%Y-%m-%d', returndte) = ?;";
      Log.d("getReportCollectionRetInvCount", sql);
      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });
   }

   public void updateVanInventoryReport() {

      AmountFormatter amountFormatter = new AmountFormatter(_context);
      // Grouping by productid and saleable gives one pass per pair, matching the key used by the
      // update at the end of the loop.
      Cursor cursor = database
            .rawQuery(
                  " SELECT productid, saleable, opening_balance_qty, closing_balance_qty,  replenishment_qty, warehouse_return_qty, sales_qty, customer_return_qty, adjustment_in_qty, adjustment_out_qty  FROM van_inventory_rpt GROUP BY productid, saleable",
                  null);
      String LDU_uom_query = "";

      if (cursor.moveToFirst()) {
         while (!cursor.isAfterLast()) {
            // get counter
            int p_productid = cursor.getInt(0), p_saleable = cursor.getInt(1);

            int p_closing_balance_qty = cursor.getInt(cursor
                  .getColumnIndex("closing_balance_qty")), p_opening_balance_qty = cursor
                  .getInt(cursor.getColumnIndex("opening_balance_qty")), p_replenishment_qty = cursor
                  .getInt(cursor.getColumnIndex("replenishment_qty")), p_warehouse_return_qty = cursor
                  .getInt(cursor.getColumnIndex("warehouse_return_qty")), p_sales_qty = cursor
                  .getInt(cursor.getColumnIndex("sales_qty")), p_customer_return_qty = cursor
                  .getInt(cursor.getColumnIndex("customer_return_qty")), p_adjustment_in_qty = cursor
                  .getInt(cursor.getColumnIndex("adjustment_in_qty")), p_adjustment_out_qty = cursor
                  .getInt(cursor.getColumnIndex("adjustment_out_qty"));

            // Sorting ldu in descending order is what makes the greedy split above produce whole
            // larger units before smaller ones.
            LDU_uom_query = "SELECT ldu FROM puom WHERE productid = " + p_productid
                  + " ORDER BY ldu DESC";

            // amount
            String amount_query = "SELECT ROUND((closing_balance_qty * listprice),2) as amount from product p join  puom pu on p.productid =  pu.productid join productprice pp on pu.puomid = pp.puomid AND pp.active = 1  join van_inventory_rpt "
                  + "van on van.productid = p.productid where pu.islduom = 1  and p.productid = "
                  + p_productid
                  + " and van.saleable = "
                  + p_saleable;
            Cursor amount_cursor = database.rawQuery(amount_query, null);
            String amount = "0.00";
            if (amount_cursor.moveToFirst()) {
               amount = amount_cursor.getString(amount_cursor.getColumnIndex("amount"));
            }
            if (!amount_cursor.isClosed()) {
               amount_cursor.close();
            }
            // end

            Cursor LDU_cursor = database.rawQuery(LDU_uom_query, null);

            String closing_balance_qty_uom = "", opening_balance_qty_uom = "", replenishment_qty_uom = "", warehouse_return_qty_uom = "", sales_qty_uom = "",
                  customer_return_qty_uom = "", adjustment_in_qty_uom = "", adjustment_out_qty_uom = "";

            if (LDU_cursor.moveToFirst()) {
               while (!LDU_cursor.isAfterLast()) {
                  int LDU = LDU_cursor.getInt(0);

                  // perform UOM calcuation for closing balance rqty
                  int closing_balance_qty_uom2 = (int) (p_closing_balance_qty / LDU);
                  // The p_ quantities are reduced in place, so after this loop they hold only the
                  // remainder, not the totals read from the row.
                  p_closing_balance_qty = p_closing_balance_qty
                        - (closing_balance_qty_uom2 * LDU);
                  closing_balance_qty_uom += closing_balance_qty_uom2 + "/";

                  // perform UOM calcuation for opening balance rqty
                  int opening_balance_qty_uom2 = (int) (p_opening_balance_qty / LDU);
                  p_opening_balance_qty = p_opening_balance_qty - (opening_balance_qty_uom2 * LDU);
                  opening_balance_qty_uom += opening_balance_qty_uom2 + "/";

                  // perform UOM calcuation for replenishment rqty
                  int replenishment_qty_uom2 = (int) (p_replenishment_qty / LDU);
                  p_replenishment_qty = p_replenishment_qty - (replenishment_qty_uom2 * LDU);
                  replenishment_qty_uom += replenishment_qty_uom2 + "/";

                  // perform UOM calcuation for warehouse_return_qty rqty
                  int warehouse_return_qty_uom2 = (int) (p_warehouse_return_qty / LDU);
                  p_warehouse_return_qty = p_warehouse_return_qty - (warehouse_return_qty_uom2 * LDU);
                  warehouse_return_qty_uom += warehouse_return_qty_uom2 + "/";

                  // perform UOM calcuation for sales rqty
                  int sales_qty_uom2 = (int) (p_sales_qty / LDU);
                  p_sales_qty = p_sales_qty - (sales_qty_uom2 * LDU);
                  sales_qty_uom += sales_qty_uom2 + "/";

                  // perform UOM calcuation for customer_return_qty rqty
                  int customer_return_qty_uom2 = (int) (p_customer_return_qty / LDU);
                  p_customer_return_qty = p_customer_return_qty - (customer_return_qty_uom2 * LDU);
                  customer_return_qty_uom += customer_return_qty_uom2 + "/";

                  // perform UOM calcuation for adjustment_in_qty rqty
                  int adjustment_in_qty_uom2 = (int) (p_adjustment_in_qty / LDU);
                  p_adjustment_in_qty = p_adjustment_in_qty - (adjustment_in_qty_uom2 * LDU);
                  adjustment_in_qty_uom += adjustment_in_qty_uom2 + "/";

                  // perform UOM calcuation for adjustment_out_qty rqty
                  int adjustment_out_qty_uom2 = (int) (p_adjustment_out_qty / LDU);
                  p_adjustment_out_qty = p_adjustment_out_qty - (adjustment_out_qty_uom2 * LDU);
                  adjustment_out_qty_uom += adjustment_out_qty_uom2 + "/";

                  LDU_cursor.moveToNext();
               }

               // A breakdown that isZeroQuantity accepts collapses to "0". This check runs before
               // the trailing slash is stripped, so it sees the raw "x/y/" string.
               closing_balance_qty_uom = amountFormatter.isZeroQuantity(closing_balance_qty_uom) ? "0"
                     : closing_balance_qty_uom;
               opening_balance_qty_uom = amountFormatter.isZeroQuantity(opening_balance_qty_uom) ? "0"
                     : opening_balance_qty_uom;
               replenishment_qty_uom = amountFormatter.isZeroQuantity(replenishment_qty_uom) ? "0"
                     : replenishment_qty_uom;
               warehouse_return_qty_uom = amountFormatter.isZeroQuantity(warehouse_return_qty_uom) ? "0"
                     : warehouse_return_qty_uom;
               sales_qty_uom = amountFormatter.isZeroQuantity(sales_qty_uom) ? "0" : sales_qty_uom;
               customer_return_qty_uom = amountFormatter.isZeroQuantity(customer_return_qty_uom) ? "0"
                     : customer_return_qty_uom;
               adjustment_in_qty_uom = amountFormatter.isZeroQuantity(adjustment_in_qty_uom) ? "0"
                     : adjustment_in_qty_uom;
               adjustment_out_qty_uom = amountFormatter.isZeroQuantity(adjustment_out_qty_uom) ? "0"
                     : adjustment_out_qty_uom;

               // Removes the final separator left by the loop, turning "1/0/3/" into "1/0/3". A
               // "0" from the check above has no slash and is kept as is.
               if (closing_balance_qty_uom.endsWith("/"))
                  closing_balance_qty_uom = closing_balance_qty_uom.substring(0,
                        closing_balance_qty_uom.length() - 1);

               if (opening_balance_qty_uom.endsWith("/"))
                  opening_balance_qty_uom = opening_balance_qty_uom.substring(0,
                        opening_balance_qty_uom.length() - 1);

               if (replenishment_qty_uom.endsWith("/"))
                  replenishment_qty_uom = replenishment_qty_uom.substring(0,
                        replenishment_qty_uom.length() - 1);

               if (warehouse_return_qty_uom.endsWith("/"))
                  warehouse_return_qty_uom = warehouse_return_qty_uom.substring(0,
                        warehouse_return_qty_uom.length() - 1);

               if (sales_qty_uom.endsWith("/"))
                  sales_qty_uom = sales_qty_uom.substring(0, sales_qty_uom.length() - 1);

               if (customer_return_qty_uom.endsWith("/"))
                  customer_return_qty_uom = customer_return_qty_uom.substring(0,
                        customer_return_qty_uom.length() - 1);

               if (adjustment_in_qty_uom.endsWith("/"))
                  adjustment_in_qty_uom = adjustment_in_qty_uom.substring(0,
                        adjustment_in_qty_uom.length() - 1);

               if (adjustment_out_qty_uom.endsWith("/"))
                  adjustment_out_qty_uom = adjustment_out_qty_uom.substring(0,
                        adjustment_out_qty_uom.length() - 1);

               // The row is only updated when the product has at least one puom row. Products
               // without one keep their previous report text and closing amount.
               ContentValues updateValues = new ContentValues();

               updateValues.put("closing_balance", closing_balance_qty_uom);
               updateValues.put("opening_balance", opening_balance_qty_uom);
               updateValues.put("replenishment", replenishment_qty_uom);
               updateValues.put("warehouse_return", warehouse_return_qty_uom);
               updateValues.put("sales", sales_qty_uom);
               updateValues.put("customer_return", customer_return_qty_uom);
               updateValues.put("adjustment_in", adjustment_in_qty_uom);
               updateValues.put("adjustment_out", adjustment_out_qty_uom);
               updateValues.put("closing_amount", amount);
               this.database.update(
                     "van_inventory_rpt",
                     updateValues,
                     "productid = ? AND saleable = ?",
                     new String[] { String.valueOf(p_productid), String.valueOf(p_saleable) });
            }
            cursor.moveToNext();
         }
      }
      if (!cursor.isClosed()) {
         cursor.close();
      }

   }

   public Cursor getReturnInvoiceReport(String dte) {
      // Supplies an empty paytype column, as the collection payment summary has one.
      String sql = "SELECT RET._id, C.refno AS custcode,  C.name AS custname, RET.returnno, '' AS paytype, RET.grandtotal AS amount,RET.returndte,C.customerid "
            + "FROM returninv RET JOIN customer C ON C.customerid=RET.custid where strftime('%Y-%m-%d', RET.returndte) = ?;";

      Log.d("getReportCollectionRetInvoice", sql);
      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });
   }

   public Cursor getDailyCollectionTotals(String dte) {
      String sql = "SELECT COUNT(_id) AS number, IFNULL(SUM(amount),0) AS total  FROM collecthdr "
            + " WHERE strftime('%Y-%m-%d', collectiondate)=?;";

      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });
   }

   public Cursor getMultiInvoiceCollections(String dte) {
      // This is the counterpart of getCollectionPaymentReport2. It groups by invoice and keeps
      // invoices that appear in more than one joined collection/payment row.
      String sql = "SELECT CHDR.collectionno  "
            + "FROM collecthdr CHDR "
            + "JOIN customer C ON C.customerid=CHDR.custid "
            + "JOIN collinvoice I ON I.collectionno = CHDR.collectionno "
            + "JOIN winvoice WI ON WI.invoiceno = I.invoiceno "
            + "JOIN collpayment CP ON CHDR.collectionno = CP.collectionno "
            + "WHERE strftime('%Y-%m-%d', collectiondate) = ? group by I.invoiceno HAVING COUNT(*) > 1 "
            + "ORDER BY I.invoiceno";
      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });
   }

   public Cursor getWinvoiceTotals(String dte) {
      // Only invoices with a visitid above 0 are counted.
      String sql = "SELECT COUNT(_id) AS number, IFNULL(SUM(grandtotal),0) AS total  FROM winvoice "
            + " WHERE strftime('%Y-%m-%d', invoicedte)=? "
            + " AND visitid > 0 ";

      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });
   }

   public Cursor getInvoiceTotals(String dte) {
      String sql = "SELECT COUNT(_id) AS number, IFNULL(SUM(grandtotal),0) AS total  FROM invoice "
            + " WHERE strftime('%Y-%m-%d', invoicedte)=?;";

      return this.database.rawQuery(sql, new String[] { String.valueOf(dte) });
   }

   public int getVanBasketQty(int productid, int puomid, int aFOC, int visitid, int custid) {
      // Totals the product in ldu-based units (qty*ldu). The first branch covers every other puom
      // of the product in this visit's basket. The second branch covers this puom's rows whose
      // isManualFoc differs from aFOC, or which are FOC.
      String query = "SELECT SUM(qty) AS qty, productid  FROM "
            + "(SELECT SUM(qty*ldu) AS qty, P.productid  FROM vanshopbasket VSB  "
            + "JOIN puom PU ON PU.puomid = VSB.puomid  JOIN product P ON P.productid = PU.productid  "
            + "WHERE visitid = " + visitid + " AND custid = " + custid + " AND P.productid = "
            + productid + " AND VSB.puomid <> " + puomid + " GROUP BY P.productid  UNION  "
            + "SELECT (qty*ldu) AS qty, PU.productid  FROM vanshopbasket VSB  "
            + "JOIN puom PU ON PU.puomid = VSB.puomid  WHERE visitid = " + visitid + " "
            + "AND custid = " + custid + " AND VSB.puomid = " + puomid + " "
            + "AND (VSB.isManualFoc <> " + aFOC + " OR VSB.FOC = 1)) GROUP BY productid";

      Cursor cursor = this.database.rawQuery(query, null);
      int qty = 0;
      if (cursor.moveToFirst()) {
         // Only the first grouped row is read. When the basket holds nothing for the product, the
         // result stays 0.
         qty = cursor.getInt(cursor.getColumnIndex("qty"));
      }
      if (!cursor.isClosed()) {
         cursor.close();
      }
      return qty;
   }

   public int addVanInventory(int replenishid, String apprepldte, String repldte, int vehicleid,
         int userid, int productid, int qty, String remarks) {

      int result = 0;

      try {
         AmountFormatter amountFormatter = new AmountFormatter(_context);

         // The new balance is the previous saleable balance plus the replenished qty, and it is
         // also formatted per UOM for bal_qty_uom.
         int old_bal_qty = getVanBalanceQty(vehicleid, productid, 1);

         int bal_qty = old_bal_qty + qty;

         ContentValues cv = new ContentValues();

         String balqtyuom = formatBalQtyByUom(bal_qty, productid);

         String query = "SELECT * FROM van_inventory WHERE replenishid = " + replenishid
               + " AND vehicleid = " + vehicleid + " AND userid = " + userid + " AND productid = "
               + productid + " LIMIT 1";

         Cursor cursor = this.database.rawQuery(query, null);
         long id = 0;
         // A row is inserted only if this replenishid, vehicle, user and product has none yet. A
         // repeated call inserts nothing, leaves replenish unchanged and returns 0.
         if (!cursor.moveToFirst()) {
            String createdte = amountFormatter.getCurrentDateTime();
            cv.put("vehinvid", 0);
            cv.put("movementid", 1);// 1=replenishment
            cv.put("vehicleid", vehicleid);
            cv.put("userid", userid);
            cv.put("productid", productid);
            cv.put("saleable", 1);
            cv.put("foc", 0);
            cv.put("qty_in", qty);
            cv.put("qty_out", 0);
            cv.put("old_bal", old_bal_qty);
            cv.put("bal_qty", bal_qty);
            cv.put("replenishid", replenishid);
            cv.put("wh_returnid", 0);
            cv.put("adjustmentid", 0);
            cv.put("returnid", 0);
            cv.put("invoiceid", 0);
            cv.put("cu_returnno", "");
            cv.put("invoiceno", "");
            cv.put("remarks", remarks);
            cv.put("rec_status", 1);
            cv.put("createdte", createdte);
            cv.put("bal_qty_uom", balqtyuom);
            id = this.database.insert("van_inventory", null, cv);
         }
         if (!cursor.isClosed()) {
            cursor.close();
         }

         if (id != 0) {

            // The replenish row whose number equals repldte is marked with docid 4 and gets
            // apprepldte as its appnumber, but only after a new inventory row was written.
            ContentValues appnumber = new ContentValues();
            appnumber.put("docid", 4);
            appnumber.put("appnumber", apprepldte);
            this.database.update("replenish", appnumber, "number = ?", new String[] { repldte });
            // result 1 = successfully update
            result = 1;
         }

      } catch (Exception e) {
         // Any failure is logged and the method returns 0.
         Log.d("DataHelperSFA:setVanInventory", e.getMessage());
      }

      return result;
   }

   public int getVisitCustomerCount(String tdte, int userid) {
      // Matches visitdte exactly against tdte, without strftime, so tdte must have the same format
      // as the stored value.
      String query = "SELECT COUNT(custid) as noofcust FROM route "
            + " WHERE visitstatus = 1 AND visitdte = ? AND userid="
            + String.valueOf(userid) + ";";

      Cursor cursor = this.database.rawQuery(query, new String[] { String.valueOf(tdte) });
      int count = 0;
      if (cursor.moveToFirst()) {
         count = cursor.getInt(cursor.getColumnIndex("noofcust"));
      }
      if (!cursor.isClosed()) {
         cursor.close();
      }
      return count;
   }

   public int getBasketQty(String tblname, int visitid, int custid, int puomid, int FOC) {

      String query = "";

      // Only rows that are not manual FOC are read, and only the first match is used. The query is
      // built only for the shopbasket and vanshopbasket tables.
      if (tblname.equals("shopbasket"))
         query = "SELECT IFNULL(qty,0) AS qty  FROM " + tblname + " WHERE visitid="
               + visitid + " AND custid= " + custid + " AND puomid = " + puomid
               + " AND FOC= " + FOC + " AND isManualfoc = 0";
      else if (tblname.equals("vanshopbasket"))
         query = "SELECT IFNULL(qty,0) AS qty  FROM " + tblname + " WHERE visitid = " + visitid
               + " AND custid = " + custid + " AND puomid = " + puomid + " AND FOC = " + FOC
               + " AND isManualfoc = 0;";

      Cursor cursor = this.database.rawQuery(query, null);
      int qty = 0;
      if (cursor.moveToFirst()) {
         qty = cursor.getInt(cursor.getColumnIndex("qty"));
      }
      if (!cursor.isClosed()) {
         cursor.close();
      }

      return qty;
   }

   public int getSoldQty(String dte1, String dte2, int puomid) {

      int k = 0;

      // BETWEEN includes both end dates and compares invoicedte as stored. FOC lines are excluded,
      // so only charged quantity is summed.
      String sql = "SELECT SUM(WID.qty) AS soldqty FROM winvoicedetails WID "
            + "JOIN winvoice WI ON WI.invoiceno = WID.invoiceno WHERE WI.invoicedte BETWEEN ? AND ?"
            + " AND WID.puomid = " + puomid + " AND WID.foc = 0";

      Cursor cursor = this.database.rawQuery(sql,
            new String[] { String.valueOf(dte1), String.valueOf(dte2) });

      k = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("soldqty")) : k;

      if (!cursor.isClosed()) {
         cursor.close();
      }

      return k;
   }

}
