package com.dravedex.sfa1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;
import android.util.Log;

import com.dravedex.sales.Classes.ReturnNumberGenerator;
import java.util.HashSet;
import java.util.Set;

// This section of the database helper holds queries for replenishment, surveys,
// van shop baskets, collections, stock rotations and credit checks. Members used
// here but declared in other sections:
//   ContentValues getReplenishValues(int i)
//   Cursor getReplenishBasketLines()
//   String getReplenishTotalWeight()
//   int getPuomTaxable(int i)
//   int getProductIdByPuom(int i)
//   double toDouble(String s)
//   void clearTable(String s)
public class DatabaseHelper {
    private static Context context;
    public SQLiteDatabase database;

    /**
     * The inner join on productprice drops lines that have no active price in price group 0. The
     * amount is rounded to 2 places, for example listprice 2.50 * quantity 4 = 10.00.
     */
    public Cursor getReplenishDetails(String number) {
        String sql = " SELECT RD._id, RD.number, RD.puomid, RD.approved_quantity, " +
                " RD.quantity, RD.remarks, PU.uombarcode, PU.uomid, " +
                " PRD.lname AS productname, U.lname AS uomname, R.docid," +
                "ROUND(IFNULL(PRP.listprice * RD.quantity,0),2) AS amount " +
                " FROM replenishdetails RD " +
                " JOIN puom PU ON PU.puomid=RD.puomid " +
                " JOIN product PRD ON PRD.productid=PU.productid " +
                " JOIN productprice PRP ON PRP.puomid=RD.puomid AND PRP.active = 1 " +
                " JOIN uom U ON U.uomid=PU.uomid " +
                " JOIN replenish R ON R.number = RD.number " +
                " WHERE RD.number = ?  and PRP.pricegroupid = 0 ORDER BY PRD.lname;";

        return database.rawQuery(sql, new String[]{String.valueOf(number)});
    }

    /**
     * Builds a label from largest to smallest unit. For example, CTN with ldu 24 and PCS with ldu
     * 1 give "CTN (x24) / PCS/", which is trimmed to "CTN (x24) / PCS". Returns "" when the
     * product has no units.
     */
    public String getProductUomLabels(int productid) {

        String sql = " SELECT U.lname, PU.ldu " +
                " FROM product P JOIN puom PU ON PU.productid = P.productid " +
                " JOIN uom U ON U.uomid = PU.uomid " +
                " WHERE P.productid = " + productid +
                " ORDER BY PU.ldu DESC";
        Cursor c = database.rawQuery(sql, null);

        String labels = "";
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                int ldu = c.getInt(1);
                if (ldu > 1) {
                    labels += c.getString(0) + " (x" + ldu + ") / ";
                } else {
                    labels += c.getString(0) + "/";;
                }
                c.moveToNext();
            }
            // Only a bare trailing slash is trimmed. That happens when the last unit has an ldu of
            // 1 or less.
            if (labels.endsWith("/")) {
                labels = labels.substring(0, labels.length() - 1);
            }
        }
        if (!c.isClosed()) {
            c.close();
        }
        return labels;
    }

    /**
     * Reads the newest row by _id from the survey table. Returns 0 when the table is empty.
     */
    public int getLatestSurveyId() {
        String sql = "SELECT survey_id FROM survey ORDER BY _id DESC LIMIT 1";
        Cursor cursor = database.rawQuery(sql, null);

        int surveyId = 0;
        if (cursor.moveToFirst()) {
            surveyId = cursor.getInt(cursor.getColumnIndex("survey_id"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return surveyId;
    }

    public Cursor getSurveyDetails(int surveyid) {

        String sql = "SELECT survey_id,startdate,enddate,title,description FROM surveys where survey_id = '" + surveyid + "'";

        return database.rawQuery(sql, null);
    }

    /**
     * Tax is recalculated for each non-free line before the totals are summed, so the updates must
     * finish before the second query runs. For example, subtotal 100, discount 10 and a tax rate
     * of 6 give (100 - 10) * 6 / 100 = 5.4. Non-taxable lines are stored with a tax of 0.
     */
    public Cursor getVanShopBasketTotals(int visitid, int custid) {
        double taxRate = getTaxRate();
        String query = "SELECT _id, puomid, qty, uprice, foc, subtotal, discount " +
                " FROM vanshopbasket " +
                " WHERE foc=0 AND isManualfoc = 0 AND visitid = " + String.valueOf(visitid) + " AND custid=" + String.valueOf(custid);

        Log.d("getVanShopBasketSubtotal", query);
        Cursor cursor = database.rawQuery(query, null);

        AmountFormatter amountFormatter = new AmountFormatter(context);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int vanshopbasketid = cursor.getInt(cursor.getColumnIndex("_id"));
                int puomid = cursor.getInt(cursor.getColumnIndex("puomid"));
                String subtotal = cursor.getString(cursor.getColumnIndex("subtotal"));
                String discount = cursor.getString(cursor.getColumnIndex("discount"));
                int taxable = getPuomTaxable(puomid);
                double taxAmt = toDouble(subtotal) - toDouble(discount);
                taxAmt = taxable == 1 ? ((taxAmt * taxRate) / 100) : 0.00;
                String tax = amountFormatter.formatDecimalString(String.valueOf(taxAmt));
                ContentValues cv = new ContentValues();
                cv.put("tax", tax);
                cv.put("taxable", taxable);
                database.update("vanshopbasket", cv, "_id = ?", new String[]{String.valueOf(vanshopbasketid)});
                cursor.moveToNext();
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        // The totals cover every line of the visit and customer, including free lines, whose
        // stored tax is not recalculated above. The caller owns the returned cursor.
        String sql = "SELECT ROUND(IFNULL(SUM(SB.linetotal),0),2) AS linetotal, " +
                " ROUND(IFNULL(SUM(SB.subtotal),0),2) AS subtotal, " +
                " ROUND(IFNULL(SUM(SB.discount),0),2) AS discount, " +
                " ROUND(IFNULL(SUM(SB.tax),0),2) AS tax " +
                " FROM vanshopbasket SB " +
                " WHERE SB.visitid = " + visitid + " AND SB.custid=" + custid;

        return database.rawQuery(sql, null);
    }

    /**
     * Returns "0" when no replenish row has this _id.
     */
    public String getReplenishNumber(String docid) {
        String sql = "SELECT _id, number FROM replenish WHERE _id = ?";
        Cursor results = database.rawQuery(sql, new String[]{String.valueOf(docid)});
        String number = "0";
        if (results.moveToFirst()) {
            number = results.getString(results.getColumnIndex("number"));
        }
        if(!results.isClosed()) {
            results.close();
        }
        return number;
    }

    public Cursor getStockRotations() {
        return database.rawQuery("SELECT _id, stockrotationid, stockrotationstatus FROM stock_rotation;",
                null);
    }

    /**
     * Returns the surveys matched through survey_assignment, plus every survey that has no
     * assignment at all. UNION also removes duplicate rows.
     */
    public Cursor getAssignedSurveys(int custid) {
        Set<Integer> surveys = new HashSet<>();
        boolean wasEmpty = true;
        String newWhereClause = "";
        Cursor cursor = database.rawQuery(" SELECT keyacc_id, channel1_id, channel2_id, channel3_id, " +
                " area_id, customer_id FROM survey_assignment", null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // Each assignment row builds its own join condition
                wasEmpty = true;
                newWhereClause = "";
                int keyacc_id = cursor.getInt(cursor.getColumnIndex("keyacc_id"));
                int channel1_id = cursor.getInt(cursor.getColumnIndex("channel1_id"));
                int channel2_id = cursor.getInt(cursor.getColumnIndex("channel2_id"));
                int channel3_id = cursor.getInt(cursor.getColumnIndex("channel3_id"));
                int area_id = cursor.getInt(cursor.getColumnIndex("area_id"));
                int customer_id = cursor.getInt(cursor.getColumnIndex("customer_id"));
                // Each nonzero id on the current assignment row adds one column comparison, joined
                // with AND. The query still scans every assignment row S, so the current row only
                // decides which columns are compared.
                if (keyacc_id != 0) {
                    if (wasEmpty) {
                        newWhereClause = " WHERE C.keyacct = S.keyacc_id ";
                        wasEmpty = false;
                    } else {
                        newWhereClause += " AND C.keyacct = S.keyacc_id ";
                    }
                }
                if (channel1_id != 0) {
                    if (wasEmpty) {
                        newWhereClause = " WHERE C.channel1 = S.channel1_id ";
                        wasEmpty = false;
                    } else {
                        newWhereClause += " AND C.channel1 = S.channel1_id ";
                    }
                }
                if (channel2_id != 0) {
                    if (wasEmpty) {
                        newWhereClause = " WHERE C.channel2 = S.channel2_id";
                        wasEmpty = false;
                    } else {
                        newWhereClause += " AND C.channel2 = S.channel2_id ";
                    }
                }
                if (channel3_id != 0) {
                    if (wasEmpty) {
                        newWhereClause = " WHERE C.channel3 = S.channel3_id ";
                        wasEmpty = false;
                    } else {
                        newWhereClause += " AND C.channel3 = S.channel3_id ";
                    }
                }
                if (area_id != 0) {
                    if (wasEmpty) {
                        newWhereClause = " WHERE C.area = S.area_id ";
                        wasEmpty = false;
                    } else {
                        newWhereClause += " AND C.area = S.area_id ";
                    }
                }
                if (customer_id != 0) {
                    if (wasEmpty) {
                        newWhereClause = " WHERE C.customerid = S.customer_id ";
                        wasEmpty = false;
                    } else {
                        newWhereClause += " AND C.customerid = S.customer_id ";
                    }
                }
                // If all ids on a row are 0, there is no WHERE clause. Every survey_id in
                // survey_assignment is then added, provided the customer exists.
                String sql = "SELECT survey_id FROM survey_assignment S JOIN customer C ON C.customerid = " + custid + newWhereClause;
                Cursor surveysCursor = database.rawQuery(sql, null);
                if (surveysCursor.moveToFirst()) {
                    while (!surveysCursor.isAfterLast()) {
                        surveys.add(surveysCursor.getInt(surveysCursor.getColumnIndex("survey_id")));
                        surveysCursor.moveToNext();
                    }
                }
                if (!surveysCursor.isClosed()) {
                    surveysCursor.close();
                }
                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        wasEmpty = true;
        String whereclause = "";
        // The matched ids become an OR list. For example, ids 3 and 7 give " WHERE survey_id = 3
        // OR survey_id = 7".
        for (int id : surveys) {
            if (wasEmpty) {
                whereclause = " WHERE survey_id = " + id;
                wasEmpty = false;
            } else {
                whereclause += " OR survey_id = " + id;
            }
        }
        new AmountFormatter(context).currentTimestamp();
        if (!whereclause.isEmpty()) {
            String sql = " SELECT _id,survey_id, startdate, enddate, title, description " +
                    " FROM surveys " + whereclause +
                    " UNION " +
                    " SELECT _id,survey_id, startdate, enddate, title, description " +
                    " FROM surveys WHERE survey_id NOT IN (SELECT survey_id FROM survey_assignment) " +
                    " ORDER BY startdate DESC, title ASC";
            return database.rawQuery(sql, null);
        } else {
            String sql = " SELECT _id,survey_id, startdate, enddate, title, description " +
                    " FROM surveys ORDER BY startdate DESC, title ASC";
            return database.rawQuery(sql, null);
        }
    }

    /**
     * An aggregate without GROUP BY always returns one row. When the basket is empty, linetotal is
     * 0 and the customer columns are NULL. linetotal is rounded to 3 places, unlike the 2 used
     * elsewhere.
     */
    public Cursor getVanShopBasketSummary(int visitid, int custid) {
        String sql = "SELECT ROUND(IFNULL(SUM(SB.linetotal),0),3) as linetotal, " +
                " C.distributorid, C.name, C.discount AS customer_discount, " +
                " (SB.qty * SUM(IFNULL(PU.grossweight,0))) AS total_weight " +
                " FROM vanshopbasket SB " +
                " JOIN customer C ON C.customerid=SB.custid " +
                " JOIN puom PU ON PU.puomid = SB.puomid " +
                " WHERE SB.visitid="+String.valueOf(visitid)+" AND SB.custid="+String.valueOf(custid);

        Cursor c = database.rawQuery(sql, null);
        return c;
    }

    /**
     * Each line is rounded before summing. GROUP BY yields no row when nothing matches, so "" is
     * returned then.
     */
    public String getReplenishAmount(String number) {
        String sql = "SELECT SUM(ROUND(IFNULL(PRP.listprice * RD.quantity,0),2)) AS amount " +
                " FROM replenishdetails RD " +
                " JOIN productprice PRP ON PRP.puomid=RD.puomid AND PRP.active = 1 " +
                " WHERE RD.number = ?  and PRP.pricegroupid = 0 GROUP BY RD.number";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(number)});
        String amount = "";
        if (c.moveToFirst()) {
            amount = c.getString(0);
        }
        if (!c.isClosed()) {
            c.close();
        }
        return amount;
    }

    public String getSwitchUserPassword() {
        String sql = "SELECT sval FROM switchuserpassword WHERE skey = 'APP01'";
        String pwd = "";
        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            pwd = c.getString(0);
        }
        if (!c.isClosed()) {
            c.close();
        }

        return pwd;
    }

    /**
     * Returns 0 when the user is missing or vehicleid is NULL.
     */
    public int getUserVehicleId(int userid) {
        String query = "SELECT vehicleid FROM user WHERE userid = '" + userid +"'";
        Cursor results = database.rawQuery(query, null);
        int vehid = 0;
        if (results.moveToFirst()) {
            vehid = results.getInt(results.getColumnIndex("vehicleid"));
        }

        if (!results.isClosed()) {
            results.close();
        }
        return vehid;
    }

    /**
     * Counts every line of the visit and customer, free lines included.
     */
    public int getVanShopBasketRowCount(int visitid, int custid) {
        String query = "SELECT COUNT(*) AS rows FROM vanshopbasket SB " +
                " WHERE SB.visitid=" + String.valueOf(visitid) + " AND SB.custid=" + String.valueOf(custid);
        Cursor c = database.rawQuery(query, null);
        int rows = 0;
        if (c.moveToFirst()) {
            rows = c.getInt(c.getColumnIndex("rows"));
        }
        if (!c.isClosed()) {
            c.close();
        }
        return rows;
    }

    /**
     * COUNT(*) counts joined invoice × payment rows. So "> 1" keeps collections with more than one
     * such row, among invoices whose grand total differs from the collection amount.
     */
    public Cursor getCollectionNumbersByDate(String selectedDate) {
        String sql = "SELECT CHDR.collectionno " +
                " FROM collecthdr CHDR " +
                " JOIN customer C ON C.customerid=CHDR.custid " +
                " JOIN collinvoice I ON I.collectionno = CHDR.collectionno " +
                " JOIN winvoice WI ON WI.invoiceno = I.invoiceno " +
                " JOIN collpayment CP ON CHDR.collectionno = CP.collectionno " +
                " WHERE strftime('%Y-%m-%d', collectiondate) = ? "+
                " and WI.grandtotal  <> CHDR.amount " +
                " GROUP BY CHDR.collectionno HAVING COUNT(*) > 1";
        Cursor results = database.rawQuery(sql, new String[]{String.valueOf(selectedDate)});
        return results;
    }

    /**
     * The value is a percentage and is divided by 100 where it is used. Returns 0 when the setting
     * is missing.
     */
    public double getTaxRate() {
        String sql = "SELECT sval FROM appsettings WHERE skey='tax'";
        double taxrate = 0;
        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            taxrate = c.getDouble(c.getColumnIndex("sval"));
        }
        if (!c.isClosed()) {
            c.close();
        }
        return taxrate;
    }

    /**
     * The lower bound comes from datetime('now', '-90 days') in UTC, while the upper bound is
     * local time. createdte is compared as text, so it must use the 'YYYY-MM-DD HH:MM:SS' form.
     */
    public Cursor getRecentVisitNotes(int custid) {
        String sql = "SELECT V._id, createdte, custid, followup, callobjectives, notes, nextvisit,IFNULL(NV.description,'') as natureofvisit " +
                " FROM visitnotes V LEFT JOIN nature_of_visit NV ON V.natureofvisitid = NV.nature_of_visitid "
                + "WHERE custid="+String.valueOf(custid)+
                " and createdte BETWEEN datetime('now', '-90 days') AND datetime('now', 'localtime') "+
                " ORDER BY createdte DESC;";

        return database.rawQuery(sql, null);
    }

    /**
     * An invoice counts as unpaid while collectionno is NULL or empty. paytype is an empty column
     * kept so the row shape matches other reports.
     */
    public Cursor getUnpaidInvoicesByDate(String selectedDate) {
        String query = "SELECT I._id, C.refno AS custcode, " +
                " C.name AS custname, I.invoiceno, '' AS paytype, " +
                " I.grandtotal AS amount,I.invoicedte,C.customerid " +
                " FROM winvoice I JOIN customer C ON C.customerid=I.custid " +
                " where strftime('%Y-%m-%d', invoicedte) = ? "+
                " AND (collectionno IS NULL or collectionno = '');";
        Log.d("getReportCollectionNoPayment", query);
        return database.rawQuery(query, new String[]{String.valueOf(selectedDate)});
    }


    public void insertSurveyQuestion(int surveyid, int questionid) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("question_id", questionid);
        contentValues.put("survey_id", surveyid);
        database.insert("survey_question", null, contentValues);
    }

    /**
     * Always returns one row, with a count of 0 and a total of 0 when no invoice matches.
     */
    public Cursor getUnpaidInvoiceSummaryByDate(String selectedDate) {
        String query = "SELECT COUNT(I._id) AS count, IFNULL(SUM(I.grandtotal),0) AS total " +
                " FROM winvoice I JOIN customer C ON C.customerid=I.custid " +
                " where strftime('%Y-%m-%d', invoicedte) = ? "+
                " AND (collectionno IS NULL or collectionno = '');";
        Log.d("getReportCollectionNoPaymentCount", query);
        return database.rawQuery(query, new String[]{String.valueOf(selectedDate)});
    }

    public String getWebServiceUrl() {
        String sql = "SELECT sval FROM appsettings WHERE skey='WebService'";
        String url = "";
        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            url = c.getString(c.getColumnIndex("sval"));
        }
        if (!c.isClosed()) {
            c.close();
        }
        return url;
    }

    /**
     * Keeps at most one basket line per puomid. A quantity of 0 deletes that line, or skips the
     * insert when none exists. Only the first matching row is updated or deleted.
     */
    public void updateReplenishBasketQuantity(int puomid, int quantity) {
        String sql = "SELECT _id FROM replenishbasket  WHERE puomid=" + String.valueOf(puomid);
        int prodId = getProductIdByPuom(puomid);

        Cursor c = database.rawQuery(sql, null);
        int rows = c.getCount();
        if (rows == 0) {
            if (quantity != 0) {
                ContentValues cv = new ContentValues();
                cv.put("puomid", puomid);
                cv.put("qty", quantity);
                cv.put("productid", prodId);
                database.insert("replenishbasket", null, cv);
            }
        } else {
            int basketId = 0;
            if (c.moveToFirst()) {
                basketId = c.getInt(c.getColumnIndex("_id"));
            }
            if (quantity == 0) {
                database.delete("replenishbasket", "_id=?", new String[]{String.valueOf(basketId)});
            } else {
                ContentValues cv = new ContentValues();
                cv.put("qty", quantity);
                cv.put("productid", prodId);
                database.update("replenishbasket", cv, "_id=?", new String[]{String.valueOf(basketId)});
            }
        }
        if (!c.isClosed()) {
            c.close();
        }

        // After the change, qty_uom is refreshed on every basket line of the same product, not
        // just this puomid. Nothing happens when getReplenishValues returns no values.
        ContentValues values = getReplenishValues(puomid);
        if (values.size() != 0) {
            ContentValues cv1 = new ContentValues();
            cv1.put("qty_uom", values.getAsString("replenish"));
            database.update("replenishbasket", cv1, "productid = ?", new String[]{values.getAsString("productid")});
        }
    }

    /**
     * A NULL limit counts as 0, so only a limit above 0 returns true. A missing customer also
     * gives false.
     */
    public boolean hasCreditLimit(int custid) {
        boolean hascl = false;
        String sql = "SELECT IFNULL(creditlmt,0.00) as creditlimit FROM customer WHERE customerid = " + custid;
        Cursor cursor = database.rawQuery(sql,null);
        if (cursor.moveToFirst()) {
            hascl = cursor.getDouble(cursor.getColumnIndex("creditlimit")) > 0.00 ? true : false;
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return hascl;
    }

    /**
     * Rows are grouped per invoice, so the amount is the sum of grandtotal over that invoice's
     * joined rows.
     */
    public Cursor getCollectionPaymentReport(String selectedDate) {
        String query = "SELECT DISTINCT CHDR._id, C.refno AS custcode, " +
                " C.name AS custname, CHDR.collectionno, " +
                " I.invoiceno, ROUND(IFNULL(SUM(WI.grandtotal),0),2) AS amount " +
                " FROM collecthdr CHDR " +
                " JOIN customer C ON C.customerid=CHDR.custid " +
                " JOIN collinvoice I ON I.collectionno = CHDR.collectionno " +
                " JOIN winvoice WI ON WI.invoiceno = I.invoiceno" +
                " WHERE strftime('%Y-%m-%d', collectiondate) = ? "+
                " GROUP BY I.invoiceno " +
                " ORDER BY I.invoiceno;";
        Log.d("getReportCollectionPayment", query);
        return database.rawQuery(query, new String[]{String.valueOf(selectedDate)});
    }

    /**
     * Only one draft return (doc_status 0) is kept at a time. Draft details are found through
     * their header's invoiceno, so they must be deleted before the headers.
     */
    public void copyInvoiceToReturn(int invoiceId, int invoiceCondition) {
        String query = "SELECT invoiceno FROM returninv WHERE doc_status=0;";
        Cursor c = database.rawQuery(query, null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                String invoiceno = c.getString(c.getColumnIndex("invoiceno"));
                database.delete("returninvdetails", "invoiceno=?", new String[]{invoiceno});
                c.moveToNext();
            }
        }
        if (!c.isClosed()) {
            c.close();
        }

        database.delete("returninv", "doc_status=?", new String[]{"0"});
        // Copies the invoice header with the given condition and doc_status 0. Its detail lines
        // follow, matched through the header's invoiceno.
        query = "INSERT INTO returninv (condition, custid, invoiceno, invoicedte, "
                + " cdiscrate, taxrate, subtotal, discount, ";
        query += "custdiscount, ";
        query += "tax, taxable, nontaxable, rounding, grandtotal, collectionno, doc_status) ";
        query += "SELECT " + String.valueOf(invoiceCondition) + " as condition, ";
        query += " custid, invoiceno, invoicedte, ";
        query += " cdiscrate, taxrate, subtotal, discount, ";
        query += "custdiscount, ";

        query += "tax, taxable, nontaxable, rounding, grandtotal, collectionno, 0 as doc_status ";
        query += " FROM winvoice WHERE _id=" + String.valueOf(invoiceId);
        database.execSQL(query);

        query = "INSERT INTO returninvdetails (invoiceno, puomid, qty, foc, isManualFoc, uprice, subtotal, discount, custdiscount, tax, linetotal)  ";
        query += "SELECT WD.invoiceno, WD.puomid, WD.qty, WD.foc, WD.isManualFoc, WD.uprice, WD.subtotal, WD.discount, WD.custdiscount, WD.tax, WD.linetotal ";
        query += " FROM winvoicedetails WD ";
        query += " JOIN winvoice W ON W.invoiceno=WD.invoiceno ";
        query += " WHERE W._id=" + String.valueOf(invoiceId);

        database.execSQL(query);

    }

    /**
     * Also true when promo_valid is empty.
     */
    public boolean hasNoUnappliedPromos() {
        String s = "SELECT COUNT(*) AS rows FROM promo_valid where applied = 0 ";
        Cursor c = database.rawQuery(s, null);
        int rows = 0;

        if (c.moveToFirst()) {
            rows = c.getInt(c.getColumnIndex("rows"));
        }
        if (!c.isClosed()) {
            c.close();
        }
        return rows == 0;

    }

    /**
     * Returns false when the customer is missing. Otherwise the stored text goes through
     * AmountFormatter.parseBoolean.
     */
    public boolean isLocationUpdateAllowed(int customerid) {
        AmountFormatter formatter = new AmountFormatter(context);
        boolean isAllowed = false;
        String sql = "SELECT isuserallowupdatelocation " +
                " FROM customer where customerid = " + customerid + ";";
        Cursor c = database.rawQuery(sql, null);

        if (c.moveToFirst()) {
            String value = c.getString(c.getColumnIndex("isuserallowupdatelocation"));
            isAllowed = formatter.parseBoolean(value);
        }
        if (!c.isClosed()) {
            c.close();
        }
        return isAllowed;
    }

    /**
     * SUM has no IFNULL here, so total is NULL when no collection falls on that date.
     */
    public Cursor getCollectionPaymentTotal(String selectedDate) {
        String sql = " SELECT SUM(WI.grandtotal) AS total " +
                " FROM collecthdr CHDR " +
                " JOIN customer C on C.customerid = CHDR.custid " +
                " JOIN collinvoice I ON I.collectionno = CHDR.collectionno " +
                " JOIN winvoice WI ON WI.invoiceno = I.invoiceno " +
                " WHERE strftime('%Y-%m-%d', collectiondate) = ? ";
        Log.d("getReportCollectionPaymentCount", sql);
        return database.rawQuery(sql, new String[]{String.valueOf(selectedDate)});
    }

    /**
     * Writes one replenish header and one detail row per basket line, all sharing the generated
     * number. The basket is then cleared. Returns "" when the basket is empty or when any step
     * throws. Rows inserted before an exception stay in place.
     */
    public String submitReplenish() {
        try {
            Cursor c = getReplenishBasketLines();
            String docid = "";
            if (c.moveToFirst()) {
                /** NEW ORDER FOR STOCK REPLENISHMENT */
                //Prepare the dates
                Time today = new Time();
                today.setToNow();
                String datetime = today.format("%Y-%m-%d %H:%M:%S");

                //Get the order number
                ReturnNumberGenerator numberGen = new ReturnNumberGenerator(context, Integer.valueOf(AppSettings.getInstance().getTypeCode5()), UserSession.getInstance().getDocumentPrefix());
                docid = numberGen.nextNumber(AppSettings.getInstance().getUserId());
                numberGen.close();
                String totalweight = getReplenishTotalWeight();

                ContentValues values = new ContentValues();
                values.put("replenishdte", datetime);
                values.put("userid", UserSession.getInstance().getUserId());
                values.put("vehid", getUserVehicleId(UserSession.getInstance().getUserId()));
                values.put("number", docid);
                values.put("totalweight", totalweight);
                // Every replenish header gets a docid of 1.
                values.put("docid", 1);
                database.insert("replenish", null, values);

                while (!c.isAfterLast()) {
                    int puomid = c.getInt(c.getColumnIndex("puomid"));
                    int quantity = c.getInt(c.getColumnIndex("qty"));

                    ContentValues values1 = new ContentValues();
                    values1.put("number", docid);
                    values1.put("puomid", puomid);
                    values1.put("quantity", quantity);
                    database.insert("replenishdetails", null, values1);

                    c.moveToNext();
                }

            }
            if (!c.isClosed()) {
                c.close();
            }
            clearTable("replenishbasket");
            return docid;

        } catch (Exception e) {
            return "";
        }
    }
    /**
     * The userid argument is matched against _id. The time is stored in local time in 'YYYY-MM-DD
     * HH:MM:SS' form.
     */
    public void updateLastLogin(int userid) {
        Time today = new Time();
        today.setToNow();
        String datetime = today.format("%Y-%m-%d %H:%M:%S");
        ContentValues values = new ContentValues();
        values.put("lastlogindte", datetime);
        database.update("user", values, "_id=?", new String[]{String.valueOf(userid)});
    }
}
