package com.dravedex.sfa1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;

// ============================================================
// DatabaseHelper - SQLite data access helper
// Programming concept: SQLite CRUD, Cursor result handling,
// content values, and SQL string building
// ============================================================
public class DatabaseHelper {
    /**
     * Must be an open database before any method here is called; every query goes through it.
     */
    public SQLiteDatabase database;
    /**
     * Static, so every instance shares the same Context for the AmountFormatter objects created
     * here.
     */
    private static Context context;

    // SUM LINE TOTAL - calculates total line amount for taxable/non-taxable group
    // Uses SQL SUM aggregate function - returns total value of sales basket
    // REFERENCE: SELECT, SUM aggregate
    public Double sumLineTotal(int visitid, int custid, int taxable, String basket) {
        Double returnVal = 0.0;

        // SUM over no rows yields NULL; IFNULL turns that into 0, so the aggregate always returns
        // one row. Example: line totals 10.004 and 2.10 give ROUND(12.104, 2) = 12.1.
        String selectQuery = "SELECT ROUND(IFNULL(SUM(SB.linetotal),0),2) AS amt " +
                " FROM " + basket + " SB " +
                " JOIN puom PU ON PU.puomid=SB.puomid " +
                " JOIN product P ON P.productid=PU.productid " +
                " WHERE SB.visitid=" + String.valueOf(visitid) +
                " AND SB.custid=" + String.valueOf(custid) +
                " AND P.taxable = " + taxable;
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            returnVal = cursor.getDouble(cursor.getColumnIndex("amt"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return returnVal;
    }

    // CONVERT STRING TO DOUBLE - safely handles format exceptions
    // Catches NumberFormatException to return 0 if string is invalid
    // REFERENCE: parseDouble with try/catch NumberFormatException
    public Double toDouble(String value) {
        Double temp = 0.0;
        // Null and unparsable input both return 0.0, so a caller cannot tell a real zero from bad
        // input.
        if (value == null) {
            return temp;
        } else {
            try {
                temp = Double.parseDouble(value);
            } catch (NumberFormatException nfe) {
            }
        }
        return temp;
    }

    // GET CREDIT NOTE AMOUNT - returns total credit note amount collected in visit
    // Joins creditnote table with collcnbasket for visit-specific credit notes
    public String getCreditNoteAmount(int visitid, int custid) {
        Double returnAmt = 0.0;
        // IFNULL makes a visit with no collected credit notes come back as 0 rather than NULL.
        String cnSQL = "SELECT ROUND(IFNULL(SUM(CN.grandtotal),0),2) AS cnamount FROM creditnote CN JOIN collcnbasket CNB ON CNB.creditnoteid = CN._id  WHERE CNB.visitid = " + String.valueOf(visitid) + " AND CNB.custid = " + String.valueOf(custid) + ";";
        Cursor cursor = database.rawQuery(cnSQL, null);
        if (cursor.moveToFirst()) {
            returnAmt = cursor.getDouble(cursor.getColumnIndex("cnamount"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        AmountFormatter amountFormatter = new AmountFormatter(context);
        // The amount is returned as formatted text, not as a number.
        return amountFormatter.formatDecimalString(String.valueOf(returnAmt));
    }

    // GET STOCK TAKE QUANTITY - retrieves stock count for a specific product
    // Reads lqty1/lqty2/lqty3 by the given level, filters by date range
    // REFERENCE: SELECT with date filter using BETWEEN
    public String getStocktakeQty(int level, int custid, int visitid, int puom, String stocktakedte) {
        String returnVal = "";

        // The level is spliced into the column name, so only 1, 2 and 3 name real columns
        // (lqty1..lqty3). Any other value makes the query fail inside rawQuery.
        String selectQuery = "SELECT lqty" + level + " AS qty" +
                " FROM stocktake " +
                " WHERE custid = " + custid +
                " AND puomid = " + puom +
                " AND visitid = " + visitid +
                " AND stocktakedte between ? and ?";

        // BETWEEN compares text here, so stocktakedte must be a date-only string in the same
        // format as the stored values. Appending 00:00:00 and 23:59:59 turns it into a range
        // covering the whole day.
        Cursor cursor = database.rawQuery(selectQuery,
                new String[]{stocktakedte + " 00:00:00", stocktakedte + " 23:59:59"});
        if (cursor.moveToFirst()) {
            // Stays "" when no row matches. A NULL in the column comes back as null rather than
            // "".
            returnVal = cursor.getString(cursor.getColumnIndex("qty"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return returnVal;
    }

    // QUERY COLUMN - returns all values of a single column for matching records
    // Dynamically builds SQL with table, where clause, and target column
    // REFERENCE: SELECT single column, ArrayList<String> building with cursor loop
    public ArrayList<String> queryColumn(String table, String whereclauseColumn, String whereclauseTarget, String reqColumn) {
        ArrayList<String> returnColumn = new ArrayList<>();

        // Table and column names are spliced in as text, and only the match value is bound as a
        // parameter. Only the first selected column is read.
        String selectQuery = "select " + reqColumn + " from " + table + " where " + whereclauseColumn + " = ?;";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{whereclauseTarget});

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                returnColumn.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        // Returns an empty list when no row matches.
        return returnColumn;
    }

    // UPDATE GEOFENCE RADIUS - sets geofencing circle radius for a visit
    // Rounds radius to 2 decimal places before storing
    // REFERENCE: UPDATE with float value and where clause on _id
    public void updateGeofenceRadius(float radius, int visitid) {
        AmountFormatter amountFormatter = new AmountFormatter(context);
        // Rounded to 2 decimal places before storing, so the stored radius matches what was shown.
        radius = amountFormatter.roundToScale(radius, 2);

        ContentValues values = new ContentValues();
        values.put("geofencingradius", radius);

        database.update("visits",
                values, "_id = ?",
                new String[]{String.valueOf(visitid)});
    }

    ///// PROMO
    // DELETE PROMOTION HEADER AND ALL RELATED RECORDS
    // Deletes the header and assignments, then condition products and incentive
    // products, and finally incentives and conditions
    // REFERENCE: DELETE with subquery IN clause, cascading deletes
    public void deletePromotion(int promotionid){
        database.execSQL("DELETE FROM promotionhdr where promotionid = " + promotionid);
        database.execSQL("DELETE FROM promoassign WHERE promotionid = " + promotionid);
        // Run these two child deletes before promocond and promoincv are cleared below. Their
        // subqueries join those parent tables to find the rows, so if the parents went first
        // nothing would match and the product rows would stay behind.
        database.execSQL("DELETE FROM promocondprod where " +
                "promocondid IN" +
                " (SELECT promoprod.promocondid" +
                " FROM promocondprod promoprod" +
                " INNER JOIN promocond promo" +
                "  ON promoprod.promocondid = promo.promocondid" +
                "  WHERE promo.promotionid = " + promotionid +
                ")");
        // Same ordering rule as above: promoincv must still hold this promotion's rows while this
        // subquery runs.
        database.execSQL("DELETE FROM promoincvprod where " +
                "promoincvid IN" +
                " (SELECT promoprod.promoincvid" +
                " FROM promoincvprod promoprod" +
                " INNER JOIN promoincv promo" +
                " ON promoprod.promoincvid = promo.promoincvid" +
                " WHERE promo.promotionid = " + promotionid +
                ")");
        // The parent incentive and condition rows are removed last, once no subquery needs them.
        database.execSQL("DELETE FROM promoincv WHERE promotionid = " + promotionid);
        database.execSQL("DELETE FROM promocond WHERE promotionid = " + promotionid);
    }
    ///// END PROMO

    // ADD CUSTOMER CREDIT - adds credit amount to customer's existing balance
    // Reads current credit, adds new amount, then updates table
    // REFERENCE: SELECT current value, UPDATE with addition calculation
    public void addCustomerCredit(int custID, double creditAmt) {
        // A NULL currcredit counts as 0. If no customer row exists, the sum is still computed but
        // the UPDATE below changes nothing.
        String selectSQL = "SELECT IFNULL(currcredit,0.00) as currcredit FROM customer WHERE customerid = " + custID;
        Cursor cursor = database.rawQuery(selectSQL, null);
        double currcredit = 0.00;
        if (cursor.moveToFirst()) {
            currcredit = cursor.getDouble(cursor.getColumnIndex("currcredit"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        // Example: stored 150.00 plus creditAmt 25.50 writes 175.5. The new value is read then
        // written in two separate statements.
        String updateSQL = "UPDATE customer SET currcredit = " + (currcredit + creditAmt) + " WHERE customerid = " + custID;
        database.execSQL(updateSQL);
    }

    //// MUST-SELL PRODUCT
    // SAVE A PRODUCT SETTINGS BY MUST SELL ID - insert or update based on existence
    // REFERENCE: INSERT OR UPDATE pattern using cursor count check
    public void saveMustSellProduct(int mustSell_product_id, int mustsell_id,
                                    int puomid, int qty) {
        String selectSQL = "SELECT 1 FROM mustsellproduct" +
                " WHERE mustsellproduct_id = " + mustSell_product_id;
        Cursor cursor = database.rawQuery(selectSQL, null);//check existing record if any
        ContentValues values = new ContentValues();

        values.put("mustsell_id", mustsell_id);
        values.put("puomid", puomid);
        values.put("qty", qty);

        // Only the row count is checked; the cursor is never moved, and it is closed after the
        // write.
        if (cursor.getCount() > 0) {
            database.update("mustsellproduct", values,
                    "mustsellproduct_id = ?",
                    new String[]{String.valueOf(mustSell_product_id)});
        } else {
            // The key column is only put on the insert path, so an update never rewrites the key.
            values.put("mustsellproduct_id", mustSell_product_id);
            database.insert("mustsellproduct", null, values);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }
    //// END MUST-SELL PRODUCT

    // SAVE SURVEY ASSIGNMENT - saves or updates survey assignment record
    // REFERENCE: INSERT OR UPDATE pattern for survey assignment
    public void saveSurveyAssignment(int assignment_id, int survey_id, int keyacc_id,
                                     int channel1_id, int channel2_id, int channel3_id,
                                     int area_id, int customer_id) {

        ContentValues values = new ContentValues();

        values.put("survey_id", survey_id);
        values.put("keyacc_id", keyacc_id);
        values.put("channel1_id", channel1_id);
        values.put("channel2_id", channel2_id);
        values.put("channel3_id", channel3_id);
        values.put("area_id", area_id);
        values.put("customer_id", customer_id);

        Cursor cursor = database.rawQuery(
                "SELECT 1 FROM survey_assignment WHERE survey_assignment_id  = ?",
                new String[]{String.valueOf(assignment_id)});

        if (cursor.getCount() > 0) {
            database.update("survey_assignment", values,
                    "survey_assignment_id = ?",
                    new String[]{String.valueOf(assignment_id)});
        } else {
            values.put("survey_assignment_id", assignment_id);
            database.insert("survey_assignment", null, values);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    // SAVE PROMOTION ASSIGNMENT - saves or updates promotion assignment by hierarchy levels
    // REFERENCE: INSERT OR UPDATE with 10 parameters for full assignment hierarchy
    public void savePromoAssign(int promoassignid, int promotionid, int keyacc,
                                int channel1, int channel2, int channel3,
                                int areaid, int custid, int geoid, int outlettypeid) {

        String selectSQL = "SELECT 1 FROM promoassign WHERE "
                + "promoassignid = " + promoassignid;

        Cursor cursor = database.rawQuery(selectSQL, null);

        ContentValues values = new ContentValues();

        values.put("promotionid", promotionid);
        values.put("keyacct", keyacc);
        values.put("channel1", channel1);
        values.put("channel2", channel2);
        values.put("channel3", channel3);
        values.put("areaid", areaid);
        values.put("custid", custid);
        values.put("geoid", geoid);
        values.put("outlettypeid", outlettypeid);

        if (cursor.getCount() > 0) {
            database.update("promoassign", values,
                    "promoassignid = ?",
                    new String[]{String.valueOf(promoassignid)});
        } else {
            values.put("promoassignid", promoassignid);
            database.insert("promoassign", null, values);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    // SAVE MESSAGE APPLY - saves or updates message application by hierarchy levels
    // 12 parameters including updatedte
    // REFERENCE: INSERT OR UPDATE pattern with String date parameter
    public void saveMessageApply(int messageapply_id, int message_id, int keyacc_id,
                                 int channel1_id, int channel2_id, int channel3_id,
                                 int area_id, int distributor_id, int customer_id,
                                 int geography_id, int outlettype_id, String updatedte) {
        String selectSQL = "SELECT 1 FROM messagesapply WHERE "
                + "messageapply_id = " + messageapply_id;

        Cursor cursor = database.rawQuery(selectSQL, null);

        ContentValues values = new ContentValues();

        values.put("message_id", message_id);
        values.put("keyacc_id", keyacc_id);
        values.put("channel1_id", channel1_id);
        values.put("channel2_id", channel2_id);
        values.put("channel3_id", channel3_id);
        values.put("area_id", area_id);
        values.put("distributor_id", distributor_id);
        values.put("customer_id", customer_id);
        values.put("geography_id", geography_id);
        values.put("outlettype_id", outlettype_id);
        values.put("updatedte", updatedte);

        if (cursor.getCount() > 0) {
            database.update("messagesapply", values,
                    "messageapply_id = ?",
                    new String[]{String.valueOf(messageapply_id)});
        } else {
            values.put("messageapply_id", messageapply_id);
            database.insert("messagesapply", null, values);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

    }

    // INSERT VAN INVENTORY - records van stock movement with balance calculations
    // Movements 1, 3 and 5 add stock; 2, 4 and 9 remove it
    // Calculates old_bal, qty_in, qty_out, bal_qty automatically
    public void insertVanInventory(int vehinvid, int movementid, int vehicleid,
                                   int userid, int productid, int saleable, int foc,
                                   int qty, int replenishid, int wh_returnid,
                                   String cu_returnno, String invoiceno, int adjustmentid,
                                   int rec_status, String remarks, String batchId) {
        try {

            // The balance is read before the new row is inserted, so old_bal is the stock just
            // before this movement. Example: oldBal 40, movement 2, qty 15 gives newBal 25 and
            // qtyOut 15.
            int oldBal = getVanBalanceQty(vehicleid, productid, saleable);
            int newBal = oldBal;
            int qtyIn = 0, qtyOut = 0;
            switch (movementid) {
                case 1:
                case 3:
                case 5:
                    newBal = newBal + qty;
                    qtyIn = qty;
                    break;
                case 2:
                case 4:
                case 9:
                    newBal = newBal - qty;
                    qtyOut = qty;
                    break;
                // Any movementid outside the six handled cases is logged and returns without
                // writing a row.
                default:
                    Log.d("DataHelperSFA:setVanInventory", "invalid movementid " + String.valueOf(movementid));
                    return;
            }

            AmountFormatter amountFormatter = new AmountFormatter(context);
            String current_time = amountFormatter.currentTimestamp();
            // Like bal_qty, bal_qty_uom reflects the balance after this movement.
            String uombalqty = getBalanceQtyUom(newBal, productid);
            ContentValues initialValues = new ContentValues();
            initialValues.put("vehinvid", vehinvid);
            initialValues.put("movementid", movementid);
            initialValues.put("vehicleid", vehicleid);
            initialValues.put("userid", userid);
            initialValues.put("productid", productid);
            initialValues.put("saleable", saleable);
            initialValues.put("foc", foc);
            initialValues.put("qty_in", qtyIn);
            initialValues.put("qty_out", qtyOut);
            initialValues.put("old_bal", oldBal);
            initialValues.put("bal_qty", newBal);
            initialValues.put("replenishid", replenishid);
            initialValues.put("wh_returnid", wh_returnid);
            initialValues.put("cu_returnno", cu_returnno);
            initialValues.put("invoiceno", invoiceno);
            initialValues.put("adjustmentid", adjustmentid);
            initialValues.put("remarks", remarks);
            initialValues.put("rec_status", rec_status);
            initialValues.put("createdte", current_time);
            initialValues.put("bal_qty_uom", uombalqty);

            // An empty batchId is stored as SQL NULL rather than as an empty string.
            if ("".equals(batchId)) {
                initialValues.putNull("batchid");
            } else {
                initialValues.put("batchid", batchId);
            }
            database.insert("van_inventory", null, initialValues);
        } catch (Exception ex) {
            Log.d("DataHelperSFA:setVanInventory", ex.getMessage());
        }
    }

    // SAVE STOCKTAKE - saves or updates stock count record
    // REFERENCE: INSERT OR UPDATE with date parameter
    public void saveStocktake(int _id, int custid, int visitid, int puom, int lqty1,
                              int lqty2, int lqty3, String stocktakedte, int userid) {
        String selectSQL = "SELECT 1 FROM stocktake WHERE "
                + "_id = " + _id;

        Cursor cursor = database.rawQuery(selectSQL, null);

        ContentValues values = new ContentValues();
        values.put("custid", custid);
        values.put("puomid", puom);
        values.put("lqty1", lqty1);
        values.put("lqty2", lqty2);
        values.put("lqty3", lqty3);
        values.put("stocktakedte", stocktakedte);
        values.put("userid", userid);
        values.put("visitid", visitid);
        // batchid is reset to 0 on every save, including updates of an existing row.
        values.put("batchid", 0);

        //Get productid on PUOM
        Cursor prodCur = database.rawQuery("SELECT productid" +
                " FROM puom" +
                " WHERE puomid = " + puom, null);
        int prodID = 0;
        if (prodCur.moveToFirst()) {
            prodID = prodCur.getInt(0);
        }
        if (!prodCur.isClosed()) {
            prodCur.close();
        }
        // prodID stays 0 when the puom is unknown, and that 0 is written as productid.
        values.put("productid", prodID);

        if (cursor.getCount() > 0) {
            database.update("stocktake", values,
                    "_id = ?",
                    new String[]{String.valueOf(_id)});
        } else {
            // Unlike the other save methods, the insert path does not put _id, so the given _id is
            // only used to find a row to update.
            database.insert("stocktake", null, values);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    // INSERT VAN ADJUSTMENT - inserts an adjustment movement unless one already exists
    // If adjustment is negative: movementid=9, qty goes to qty_out
    // If adjustment is positive: movementid=5, qty goes to qty_in
    // REFERENCE: INSERT with conditional logic, REFERENCE: database.insert with ContentValues
    public void insertVanAdjustment(int adjustmentid, int vehicleid, int userid,
                                    int saleable, int productid, int adjustmentqty, String remarks) {
        try {
            AmountFormatter amountFormatter = new AmountFormatter(context);
            int oldBal = getVanBalanceQty(vehicleid, productid, saleable);
            int movementid = 0;
            int qtyIn = 0, qtyOut = 0;
            // Example: balance 20 and adjustment -7 gives newBal 13, movement 9 and qtyOut 7.
            // Adjustment +4 gives 24, movement 5 and qtyIn 4.
            int newBal = oldBal + adjustmentqty;

            if (adjustmentqty < 0) {
                movementid = 9;
                qtyOut = Math.abs(adjustmentqty);
            } else if (adjustmentqty >= 0) {
                movementid = 5;
                qtyIn = Math.abs(adjustmentqty);
            }

            ContentValues initialValue = new ContentValues();
            // If a row already exists for this adjustment, vehicle, user, product and saleable
            // flag, nothing is inserted. Calling this again with the same ids therefore adds no
            // second movement.
            String sqlVanInventory = "SELECT * FROM van_inventory WHERE adjustmentid = " + adjustmentid + " AND vehicleid = " + vehicleid + " AND userid = " + userid + " AND productid = " + productid + " AND saleable = " + saleable + " LIMIT 1";
            Cursor cursor = database.rawQuery(sqlVanInventory, null);
            // The UOM balance text is built from newBal, the balance after the adjustment.
            String uombalqty = getBalanceQtyUom(newBal, productid);
            if (!cursor.moveToFirst()) {
                String current_time = amountFormatter.currentTimestamp();
                initialValue.put("vehinvid", 0);
                initialValue.put("movementid", movementid);
                initialValue.put("vehicleid", vehicleid);
                initialValue.put("userid", userid);
                initialValue.put("productid", productid);
                initialValue.put("saleable", saleable);
                initialValue.put("foc", 0);
                initialValue.put("qty_in", qtyIn);
                initialValue.put("qty_out", qtyOut);
                initialValue.put("old_bal", oldBal);
                initialValue.put("bal_qty", newBal);
                initialValue.put("replenishid", 0);
                initialValue.put("wh_returnid", 0);
                initialValue.put("adjustmentid", adjustmentid);
                initialValue.put("returnid", 0);
                initialValue.put("invoiceid", 0);
                initialValue.put("cu_returnno", "");
                initialValue.put("invoiceno", "");
                initialValue.put("remarks", remarks);
                initialValue.put("rec_status", 1);
                initialValue.put("createdte", current_time);
                initialValue.put("bal_qty_uom", uombalqty);
                database.insert("van_inventory", null, initialValue);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }

        } catch (Exception ex) {
            Log.d("DataHelperSFA:setVanInventory", ex.getMessage());
        }
    }

    // SAVE PUOM - saves or updates a product unit-of-measure record
    // Stores UOM details including packaging dimensions and weight
    // REFERENCE: INSERT OR UPDATE with long parameter list
    public void savePuom(int puomid, int productid, int islduom, int uomid, int lduomid, int ldu, String uombarcode,
                         String packlength, String packwidth, String packheight, String netweight, String grossweight, String weightunit,
                         String variant1, String vproductid1, String variant2, String vproductid2) {

        String selectSQL = "SELECT 1 FROM puom WHERE puomid = ?";
        Cursor cursor = database.rawQuery(selectSQL, new String[]{String.valueOf(puomid)}); // check existing record if any

        ContentValues values = new ContentValues();
        values.put("productid", productid);
        values.put("islduom", islduom);
        values.put("uomid", uomid);
        values.put("lduomid", lduomid);
        values.put("ldu", ldu);
        values.put("uombarcode", uombarcode);
        values.put("packlength", packlength);
        values.put("packwidth", packwidth);
        values.put("packheight", packheight);
        values.put("netweight", netweight);
        values.put("grossweight", grossweight);
        values.put("weightunit", weightunit);

        if (cursor.getCount() > 0) {
            database.update("puom",
                    values, "puomid = ?",
                    new String[]{String.valueOf(puomid)});
        } else {
            values.put("puomid", puomid);
            database.insert("puom", null, values);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    // SAVE RETURN BASKET - saves or updates return product in return basket
    // Then refreshes the UOM quantity text on the product's return rows
    // REFERENCE: INSERT or UPDATE based on existence
    public void saveReturnBasket(int visitid, int custid, int puom, int condition, int qty, String uprice, int taxable) {
        String selectSQL = "SELECT _id FROM returnbasket" +
                "  WHERE custid=" + String.valueOf(custid) +
                " AND visitid=" + String.valueOf(visitid) +
                " AND puomid=" + String.valueOf(puom) +
                " AND condition=" + String.valueOf(condition);

        // The productid is looked up from the puom once and written on both the insert and the
        // update path.
        int prodID = getProductIdByPuom(puom);

        int return_id;

        Cursor cursor = database.rawQuery(selectSQL, null);
        // A new row is only created for a non-zero qty. An existing row is still updated with
        // whatever qty is given, including 0, so the row stays in the basket.
        if (cursor.getCount() == 0) {
            if (qty != 0) {
                ContentValues values = new ContentValues();
                values.put("custid", custid);
                values.put("visitid", visitid);
                values.put("puomid", puom);
                values.put("condition", condition);
                values.put("uprice", uprice);
                values.put("taxable", taxable);
                values.put("qty", qty);
                values.put("productid", prodID);
                database.insert("returnbasket", null, values);
            }
        } else {
            return_id = 0;
            if (cursor.moveToFirst()) {
                return_id = cursor.getInt(cursor.getColumnIndex("_id"));
            }

            // On update only qty, taxable and productid change; the uprice stored at insert is
            // kept.
            ContentValues values = new ContentValues();
            values.put("qty", qty);
            values.put("taxable", taxable);
            values.put("productid", prodID);
            database.update("returnbasket",
                    values, "_id=?",
                    new String[]{String.valueOf(return_id)});
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        // Update qty_uom on all return rows of this product for the visit and condition
        ContentValues values = getReturnValues(puom);
        if (values.size() != 0) {

            ContentValues newvalues = new ContentValues();
            newvalues.put("qty_uom", values.getAsString("return"));

            // The update matches on productid, not puomid, so every return row of the product for
            // this visit and condition gets the same qty_uom text.
            database.update("returnbasket",
                    newvalues,
                    "productid = ? AND " +
                            "custid = ? AND " +
                            "visitid = ? AND " +
                            "condition = ?",
                    new String[]{
                            values.getAsString("productid"),
                            String.valueOf(custid),
                            String.valueOf(visitid),
                            String.valueOf(condition)

                    });
        }
    }

    // SAVE RETURN BASKET WITH PRICE - saves or updates return basket with price details
    // Handles both price and percentage types
    public void saveReturnBasketPrice(int visitid, int custid, int puom, int condition, int qty, String uprice, int taxable, String pricetype, String price) {
        String selectSQL = "SELECT _id FROM returnbasket" +
                "  WHERE custid=" + String.valueOf(custid) +
                " AND visitid=" + String.valueOf(visitid) +
                " AND puomid=" + String.valueOf(puom) +
                " AND condition=" + String.valueOf(condition);

        int return_id;

        Cursor cursor = database.rawQuery(selectSQL, null);
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("custid", custid);
            values.put("visitid", visitid);
            values.put("puomid", puom);
            values.put("condition", condition);
            values.put("uprice", uprice);
            values.put("taxable", taxable);
            values.put("qty", qty);

            // The insert path sets only the chosen field and leaves the other column unset.
            if (!pricetype.equals("%")) {
                values.put("retprice", String.valueOf(price));
            } else {
                values.put("retpercentage", String.valueOf(price));
            }

            database.insert("returnbasket", null, values);
        } else {
            return_id = 0;
            if (cursor.moveToFirst()) {
                return_id = cursor.getInt(cursor.getColumnIndex("_id"));
            }

            ContentValues values = new ContentValues();
            values.put("qty", qty);
            // Only one of retprice and retpercentage stays non-zero after an update: "%" writes
            // the percentage and zeroes the price, anything else does the reverse.
            if (!pricetype.equals("%")) {
                values.put("retpercentage", "0.00");
                values.put("retprice", String.valueOf(price));
            } else {
                values.put("retprice", "0.00");
                values.put("retpercentage", String.valueOf(price));
            }
            database.update("returnbasket",
                    values, "_id=?",
                    new String[]{String.valueOf(return_id)});
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    // SAVE VISIT NOTES - saves or updates visit notes for a customer visit
    // REFERENCE: INSERT OR UPDATE with routeid, userid, visitid parameters
    public void saveVisitNotes(int _id, int custid, int routeid, int visitid, int userid,
                               String followup, String callobjectives, String notes,
                               String nextvisit, String createdte, int natureofvisitid) {

        String selectSQL = "SELECT 1 FROM visitnotes WHERE "
                + "_id = " + _id;

        Cursor cursor = database.rawQuery(selectSQL, null);

        ContentValues values = new ContentValues();
        values.put("routeid", routeid);
        values.put("userid", userid);
        values.put("visitid", visitid);
        values.put("custid", custid);
        values.put("followup", followup);
        values.put("callobjectives", callobjectives);
        values.put("notes", notes);
        values.put("nextvisit", nextvisit);
        values.put("createdte", createdte);
        values.put("natureofvisitid", natureofvisitid);
        // batchid is reset to 0 on every save, so an edited note is written with batchid 0 again.
        values.put("batchid", 0);

        if (cursor.getCount() > 0) {

            database.update("visitnotes", values,
                    "_id = ?",
                    new String[]{String.valueOf(_id)});

        } else {
            values.put("_id", _id);
            database.insert("visitnotes", null, values);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    // SAVE PROMOTION CONDITION PRODUCT - saves product rows that qualify a promotion
    // REFERENCE: INSERT OR UPDATE with boolean exclude flag and quantity fields
    public void savePromoCondProd(int promocondprodid, int promocondid, int groupid,
                                  int variantid, int productid, boolean exclude,
                                  int must, int min_quantity) {
        String selectSQL = "SELECT 1 FROM promocondprod" +
                " WHERE promocondprodid = " + promocondprodid;

        Cursor cursor = database.rawQuery(selectSQL, null);

        ContentValues values = new ContentValues();
        values.put("promocondid", promocondid);
        values.put("groupid", groupid);
        values.put("variantid", variantid);
        values.put("productid", productid);
        // The boolean goes in through ContentValues and is stored by SQLite as 1 or 0.
        values.put("exclude", exclude);
        values.put("must", must);
        values.put("min_quantity", min_quantity);

        if (cursor.getCount() > 0) {
            database.update("promocondprod",
                    values, "promocondprodid = ?",
                    new String[]{String.valueOf(promocondprodid)});
        } else {
            values.put("promocondprodid", promocondprodid);
            database.insert("promocondprod", null, values);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }
}
