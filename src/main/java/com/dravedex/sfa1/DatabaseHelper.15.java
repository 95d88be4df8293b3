package com.dravedex.sfa1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.HashSet;
import java.util.Set;

/**
 * Read and write access to the app's SQLite tables. Methods that return a Cursor leave it open, so
 * the caller must close it. Scalar getters close their own cursor and return a default ("", "0", 0
 * or 0.0) when no row matches.
 */
public class DatabaseHelper {
    private static Context context;
    public SQLiteDatabase database;

    public String getCustomerName(int customerId) {
        String name = "";
        String sql = "SELECT name FROM customer C WHERE customerid=".concat(String.valueOf(customerId));
        Cursor cursor = this.database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex("name"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return name;
    }

    public void deleteVisitNote(int customerId, String noteId) {
        this.database.delete("visitnotes", "custid=? AND _id=?", new String[]{String.valueOf(customerId), noteId});
    }

    public void setBtPrinter(String printer) {
        ContentValues values = new ContentValues();
        values.put("sval", printer);
        // update never inserts. If no BTPrinter row exists, nothing is saved.
        this.database.update("appsettings", values, "skey=?", new String[]{"BTPrinter"});
    }

    public int getCustomerIdByRowId(int rowId) {
        int customerId = 0;
        // Maps a row _id to the customer's customerid. Returns 0 when no row matches.
        String sql = "SELECT customerid FROM customer WHERE _id=".concat(String.valueOf(rowId));
        Cursor cursor = this.database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            customerId = cursor.getInt(cursor.getColumnIndex("customerid"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return customerId;
    }

    public Cursor getAssetStates() {
        String sql = "SELECT _id, assetstateid, lname FROM assetstate;";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getVanInventoryUoms(int productId, int saleable) {
        // Returns one row per UOM of the product, largest unit (highest ldu) first. Each row
        // carries the balance of the newest van_inventory row (highest _id) for the given saleable
        // flag. Because the WHERE tests IV.productid, a product with no such inventory row returns
        // no rows at all.
        String sql = "SELECT IV._id, U.sname AS uomname, IV.bal_qty, PU.ldu  FROM puom PU  LEFT JOIN van_inventory IV ON IV.productid=PU.productid  AND IV._id = (SELECT MAX(_id) FROM van_inventory IV2  WHERE IV2.productid=PU.productid AND IV2.saleable = " + saleable + ")  JOIN uom U ON U.uomid = PU.uomid  WHERE IV.productid = ".concat(String.valueOf(productId)) + " ORDER BY PU.ldu DESC";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getReturnSummaryByDate(String date) {
        // date must be YYYY-MM-DD to equal the strftime output. COUNT(custid) counts return
        // documents, so one customer with two returns counts as 2. IFNULL yields 0 on a day with
        // no returns.
        String sql = "SELECT COUNT(custid) as ttlcustomer, ROUND(IFNULL(SUM(grandtotal),0),2) as returned  FROM returninv WHERE strftime('%Y-%m-%d', returndte)=?;";
        return this.database.rawQuery(sql, new String[]{String.valueOf(date)});
    }

    public void deleteCollectionBasketItem(String rowId) {
        this.database.delete("collpaybasket", "_id=?", new String[]{rowId});
    }

    public double getCreditRemaining(int customerId) {
        double remaining = 0.0;
        // A missing limit or balance counts as 0. For example, limit 1000 and balance 250 give
        // 750, while no limit and balance 250 gives -250. Returns 0.0 when the customer does not
        // exist.
        String sql = "SELECT (IFNULL(creditlmt,0.00) - IFNULL(currcredit,0.00)) as remains FROM customer WHERE customerid = ".concat(String.valueOf(customerId));
        Cursor cursor = this.database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            remaining = cursor.getDouble(cursor.getColumnIndex("remains"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return remaining;
    }

    public Cursor getVanShopBasket(int puomId, int visitId) {
        String sql = "SELECT _id, puomid, foc, isManualfoc, qty, uprice, subtotal, discount, tax, linetotal  FROM vanshopbasket  WHERE puomid=".concat(String.valueOf(puomId)) + " AND visitid=" + String.valueOf(visitId) + ";";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getReturnsByDate(String date) {
        String sql = "SELECT W._id, W.returnno, W.returndte, W.custid,  W.invoiceno, W.grandtotal as retamount, W.retreason, W.remarks,  C.name as custname, C.code as custcode  FROM returninv W  JOIN customer C ON C.customerid=W.custid  WHERE strftime('%Y-%m-%d', W.returndte)=?;";
        return this.database.rawQuery(sql, new String[]{String.valueOf(date)});
    }

    public String getBtPrinter() {
        String printer = "";
        Cursor cursor = this.database.rawQuery("SELECT sval FROM appsettings WHERE skey='BTPrinter'", null);
        if (cursor.moveToFirst()) {
            printer = cursor.getString(cursor.getColumnIndex("sval"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return printer;
    }

    public void setHttpSetting(String httpsetting) {
        ContentValues values = new ContentValues();
        values.put("sval", httpsetting);
        // As with the printer, the HTTP row must already exist.
        this.database.update("appsettings", values, "skey=?", new String[]{"HTTP"});
    }

    public int getPromoBalanceQty(int productId, int puomId) {
        // Stays 0 when the product has no promochecktemp row.
        int balQty = 0;
        String sql = "SELECT bal_qty FROM promochecktemp WHERE productid = ".concat(String.valueOf(productId));
        Cursor cursor = this.database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            balQty = cursor.getInt(cursor.getColumnIndex("bal_qty"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        // Converts the balance from base units into this UOM. For example, bal_qty 25 with ldu 12
        // gives 2, because integer division drops the remainder.
        String ldusql = "SELECT ldu FROM puom WHERE puomid = ".concat(String.valueOf(puomId));
        Cursor lducursor = this.database.rawQuery(ldusql, null);
        if (lducursor.moveToFirst()) {
            int ldu = lducursor.getInt(0);
            // An ldu of 0 counts as 1 so the int division cannot throw. If the puom row is
            // missing, the balance is returned unconverted.
            if (ldu == 0) {
                ldu = 1;
            }
            balQty /= ldu;
        }
        if (!lducursor.isClosed()) {
            lducursor.close();
        }
        return balQty;
    }

    public Cursor getBanks() {
        String sql = "SELECT _id, bankid, lname FROM bank ORDER BY lname;";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getVisitDates(int userId) {
        // Dates come from visits and from route rows whose visitstatus is neither 0 nor 1. Each is
        // reduced to YYYY-MM-DD, returned once and newest first.
        String sql = "SELECT DISTINCT A.seldate FROM (SELECT DISTINCT strftime('%Y-%m-%d', startdte) AS seldate FROM visits WHERE userid=" + String.valueOf(userId) + " UNION SELECT DISTINCT strftime('%Y-%m-%d', visitdte) AS seldate FROM route WHERE userid=" + String.valueOf(userId) + " AND visitstatus <> 0 AND visitstatus <> 1) A ORDER BY A.seldate DESC;";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getVanSalesSummaryByDate(String date) {
        // Same rules as the return summary. visitid > 0 limits the count to invoices made during a
        // visit.
        String sql = "SELECT COUNT(custid) as ttlcustomer, ROUND(IFNULL(SUM(grandtotal),0),2) as vansales  FROM winvoice WHERE strftime('%Y-%m-%d', invoicedte)=?  AND visitid > 0 ";
        return this.database.rawQuery(sql, new String[]{String.valueOf(date)});
    }

    public void setHttpsSetting(String httpssetting) {
        ContentValues values = new ContentValues();
        values.put("sval", httpssetting);
        // The HTTPS row must already exist for this to have any effect.
        this.database.update("appsettings", values, "skey=?", new String[]{"HTTPS"});
    }

    public Cursor getDistributorInfo(int userId) {
        String sql = "SELECT D.lname AS companyname, D.address1 AS dadd1, D.address2 AS dadd2,  D.address3 AS dadd3, D.taxno AS disttax, U.name AS username  FROM distributor D  JOIN user U ON U.distributorid = D.distributorid  WHERE U.userid=".concat(String.valueOf(userId)) + ";";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getReplenishQty(int productId, int puomId) {
        // Quantities are listed largest unit first. Only productId filters the rows.
        String sql = " SELECT  R.qty, U.sname  FROM replenishbasket R  JOIN puom PU ON R.puomid = PU.puomid  JOIN product P ON P.productid = PU.productid  JOIN uom U ON U.uomid = PU.uomid  WHERE P.productid = ".concat(String.valueOf(productId)) + " ORDER BY PU.ldu DESC";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getVanInvoicesByDate(String date) {
        // status is a fixed -1 on every row.
        String sql = "SELECT W._id, W.invoiceno, W.invoicedte, W.custid,  W.subtotal, W.discount, W.tax, W.rounding,  W.grandtotal, W.remarks, W.collectionno, -1 AS status,  C.name as custname, C.code as custcode  FROM winvoice W  JOIN customer C ON C.customerid=W.custid  WHERE strftime('%Y-%m-%d', invoicedte)=?  AND W.visitid > 0 ";
        return this.database.rawQuery(sql, new String[]{String.valueOf(date)});
    }

    public String getBaseCurrencySymbol() {
        String basecurrencysymbol = "";
        String sql = "SELECT sval FROM appsettings WHERE skey = 'BASE_CURRENCY_SYMBOL'";
        Cursor cursor = this.database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            basecurrencysymbol = cursor.getString(0);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return basecurrencysymbol;
    }

    public void setWebServiceUrl(String url) {
        ContentValues values = new ContentValues();
        values.put("sval", url);
        // The WebService row must already exist for this to have any effect.
        this.database.update("appsettings", values, "skey=?", new String[]{"WebService"});
    }

    public Cursor getMessagesForCustomer(int customerId) {
        Set<Integer> setMessageId = new HashSet<>();
        // Each messagesapply row targets customers with up to six criteria. A criterion of 0 means
        // that field is not filtered on. geography_id and outlettype_id are read here but never
        // used in the filter.
        Cursor ma_cursor = this.database.rawQuery(" SELECT keyacc_id, channel1_id, channel2_id, channel3_id,  area_id, customer_id, geography_id, outlettype_id FROM messagesapply", null);
        if (ma_cursor.moveToFirst()) {
            while (!ma_cursor.isAfterLast()) {
                // Each messagesapply row builds its own filter from the criteria it sets
                Boolean isFirst = true;
                int maKeyAcct = ma_cursor.getInt(ma_cursor.getColumnIndex("keyacc_id"));
                int maChannel1 = ma_cursor.getInt(ma_cursor.getColumnIndex("channel1_id"));
                int maChannel2 = ma_cursor.getInt(ma_cursor.getColumnIndex("channel2_id"));
                int maChannel3 = ma_cursor.getInt(ma_cursor.getColumnIndex("channel3_id"));
                int maArea = ma_cursor.getInt(ma_cursor.getColumnIndex("area_id"));
                int maCustomer = ma_cursor.getInt(ma_cursor.getColumnIndex("customer_id"));
                // Only the first set criterion adds WHERE and later ones add AND. A row with every
                // criterion at 0 leaves this empty.
                String messquery = "";
                if (maKeyAcct != 0) {
                    if (isFirst.booleanValue()) {
                        isFirst = false;
                        messquery = " WHERE C.keyacct = MA.keyacc_id ";
                    } else {
                        messquery = messquery + " AND C.keyacct = MA.keyacc_id ";
                    }
                }
                if (maChannel1 != 0) {
                    if (isFirst.booleanValue()) {
                        isFirst = false;
                        messquery = " WHERE C.channel1 = MA.channel1_id ";
                    } else {
                        messquery = messquery + " AND C.channel1 = MA.channel1_id ";
                    }
                }
                if (maChannel2 != 0) {
                    if (isFirst.booleanValue()) {
                        isFirst = false;
                        messquery = " WHERE C.channel2 = MA.channel2_id";
                    } else {
                        messquery = messquery + " AND C.channel2 = MA.channel2_id ";
                    }
                }
                if (maChannel3 != 0) {
                    if (isFirst.booleanValue()) {
                        isFirst = false;
                        messquery = " WHERE C.channel3 = MA.channel3_id ";
                    } else {
                        messquery = messquery + " AND C.channel3 = MA.channel3_id ";
                    }
                }
                if (maArea != 0) {
                    if (isFirst.booleanValue()) {
                        isFirst = false;
                        messquery = " WHERE C.area = MA.area_id ";
                    } else {
                        messquery = messquery + " AND C.area = MA.area_id ";
                    }
                }
                if (maCustomer != 0) {
                    if (isFirst.booleanValue()) {
                        isFirst = false;
                        messquery = " WHERE C.customerid = MA.customer_id ";
                    } else {
                        messquery = messquery + " AND C.customerid = MA.customer_id ";
                    }
                }
                // The filter built from one row is run against every messagesapply row, not just
                // that one. Any rule whose columns match this customer's on those fields adds its
                // message_id. With an empty filter, every message_id in messagesapply is
                // collected.
                String query = "SELECT message_id FROM messagesapply MA JOIN customer C ON C.customerid = " + customerId + messquery;
                Cursor messages_cursor = this.database.rawQuery(query, null);
                if (messages_cursor.moveToFirst()) {
                    while (!messages_cursor.isAfterLast()) {
                        // The set removes duplicates when several rules point at the same message.
                        setMessageId.add(messages_cursor.getInt(messages_cursor.getColumnIndex("message_id")));
                        messages_cursor.moveToNext();
                    }
                }
                if (!messages_cursor.isClosed()) {
                    messages_cursor.close();
                }
                ma_cursor.moveToNext();
            }
        }
        if (!ma_cursor.isClosed()) {
            ma_cursor.close();
        }
        // The collected ids become one OR chain, e.g. ids {4, 9} give " WHERE message_id = 4 OR
        // message_id = 9".
        Boolean isFirst2 = true;
        String query2 = "";
        for (Integer messageId : setMessageId) {
            if (isFirst2.booleanValue()) {
                isFirst2 = false;
                query2 = " WHERE message_id = " + messageId;
            } else {
                query2 = query2 + " OR message_id = " + messageId;
            }
        }
        AmountFormatter fts = new AmountFormatter(context);
        String dte_query = fts.currentTimestamp();
        // enddte is compared to the timestamp as text, so both must use the same sortable format.
        // With no matching ids, this returns every message that has not ended. Otherwise it
        // returns the targeted messages plus the unended ones that have no messagesapply rule.
        // UNION drops rows that appear in both parts.
        String query3 = query2.isEmpty() ? "SELECT M._id as _id, M.title as title, M.content as content, M.startdte as startdte, M.enddte as enddte, M.updatedte as updatedte FROM messages M WHERE enddte >= '" + dte_query + "' ORDER BY M.updatedte DESC" : " SELECT M._id as _id, M.title as title, M.content as content, M.startdte as startdte, M.enddte as enddte, M.updatedte as updatedte FROM messages M  JOIN customer C ON C.customerid = " + customerId + query2 + " UNION  SELECT M._id as _id, M.title as title, M.content as content, M.startdte as startdte, M.enddte as enddte, M.updatedte as updatedte FROM messages M WHERE M.message_id NOT IN (SELECT message_id FROM messagesapply)  AND enddte >= '" + dte_query + "'  ORDER BY M.updatedte DESC";
        return this.database.rawQuery(query3, null);
    }

    public Cursor getCollectionPayments(int customerId, int userId) {
        // Joining collinvoice repeats a payment once per invoice in its collection. UNION
        // collapses those identical rows. Non-cash payments take their bank name from bank, so one
        // whose bank_id has no bank row is left out. Cash payments have no bank and get an empty
        // name. Payments with iscash other than 0 or 1 appear in neither part. The ORDER BY sorts
        // the combined result.
        String sql = "SELECT CHDR._id as _id, CHDR.collectiondate as collectiondate, CHDR.collectionno as collectionno, CPAY.iscash as iscash,  CPAY.bank_id as bank_id, CPAY.chequeno as chequeno, CPAY.chequedate as chequedate, CPAY.amount as amount, CPAY.remarks as remarks,  CPAY.account_no As banktfracc, CPAY.effective_date As effdt,CPAY.isbank as isbank,  B.lname AS bankname  FROM collecthdr CHDR  JOIN collinvoice CINV ON CINV.collectionno=CHDR.collectionno  JOIN collpayment CPAY ON CPAY.collectionno=CHDR.collectionno  JOIN bank B ON B.bankid=CPAY.bank_id  WHERE CHDR.custid=".concat(String.valueOf(customerId)) + " AND CHDR.userid=" + String.valueOf(userId) + " AND CPAY.iscash = 0 UNION SELECT CHDR._id, CHDR.collectiondate, CHDR.collectionno, CPAY.iscash,  CPAY.bank_id, CPAY.chequeno, CPAY.chequedate, CPAY.amount, CPAY.remarks,  CPAY.account_no As banktfracc, CPAY.effective_date As effdt,CPAY.isbank,  '' AS bankname  FROM collecthdr CHDR  JOIN collinvoice CINV ON CINV.collectionno=CHDR.collectionno  JOIN collpayment CPAY ON CPAY.collectionno=CHDR.collectionno  WHERE CHDR.custid=" + String.valueOf(customerId) + " AND CHDR.userid=" + String.valueOf(userId) + " AND CPAY.iscash = 1 ORDER BY CHDR.collectionno;";
        return this.database.rawQuery(sql, null);
    }

    public String getCompanyId() {
        String companyId = "";
        // Uses the most recently inserted user row. getDeviceId reads deviceid from the same row.
        Cursor cursor = this.database.rawQuery("SELECT companyid FROM user ORDER BY _id DESC LIMIT 1", null);
        if (cursor.moveToFirst()) {
            companyId = cursor.getString(0);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return companyId;
    }

    public String getDocumentStatusDescription(String documentStatusId) {
        String description = "";
        String sql = "SELECT description FROM documentstatus WHERE documentstatusid=?";
        Cursor cursor = this.database.rawQuery(sql, new String[]{String.valueOf(documentStatusId)});
        if (cursor.moveToFirst()) {
            description = cursor.getString(cursor.getColumnIndex("description"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return description;
    }

    public int getUnreadMessageCount() {
        int messcount = 0;
        try {
            // COUNT always yields one row. Any failure is logged and 0 is returned.
            Cursor cursor = this.database.rawQuery("SELECT count(*) as counter FROM messages where has_read == 0;", null);
            if (cursor.moveToNext()) {
                messcount = cursor.getInt(cursor.getColumnIndex("counter"));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.d("exxx", e.getMessage());
        }
        return messcount;
    }

    public Cursor getMustSellProducts(int messageId) {
        // messageId is matched against mustsell_id.
        String query = "SELECT MSP.qty AS quantity, P.lname AS productname, U.lname AS uomname, MSP.puomid FROM  mustsellproduct MSP JOIN puom PUOM ON PUOM.puomid = MSP.puomid JOIN product P ON P.productid = PUOM.productid JOIN uom U ON U.uomid = PUOM.uomid WHERE MSP.mustsell_id = " + messageId + " ORDER BY P.lname ASC";
        return this.database.rawQuery(query, null);
    }

    public Cursor getVanInvoicesForCustomer(int customerId, int userId) {
        // visitid > 0 keeps only invoices made during a visit. Sorted newest date first, then by
        // invoice number.
        String sql = "SELECT _id, invoicedte, invoiceno,   subtotal, discount, tax, rounding, grandtotal,  remarks  FROM winvoice  WHERE custid=".concat(String.valueOf(customerId)) + " AND userid=" + String.valueOf(userId) + " AND visitid > 0  ORDER BY invoicedte DESC, invoiceno ASC;";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getExpenseTypesByNo(String expenseno) {
        String query = "SELECT ET._id, ET.expense_type_id, ET.lname FROM expense_type ET JOIN expenses E ON ET.expense_type_id = E.expense_type_id where E.expenseno = ? ORDER BY ET.lname;";
        return this.database.rawQuery(query, new String[]{String.valueOf(expenseno)});
    }

    public Cursor getAltAddresses() {
        String dstlimit = SalesOrderState.getInstance().getDistanceLimit();
        String query = "SELECT _id,altaddid,address1,address2, address3 FROM altaddress  where custid = '" + dstlimit + "';";
        return this.database.rawQuery(query, null);
    }

    public Cursor getProductInfo(int productId) {
        // The argument is matched against the row _id, not the productid column.
        String sql = "SELECT P.lname As productname, P.taxable, P.productid  FROM product P WHERE P._id=".concat(String.valueOf(productId));
        return this.database.rawQuery(sql, null);
    }

    public Cursor getInvoiceHistory(int customerId, int userId) {
        String sql = "SELECT _id, invoicedte, invoiceno, deliverydte,  subtotal, discount, tax, rounding, grandtotal,  remarks  FROM invoice  WHERE custid=".concat(String.valueOf(customerId)) + " AND userid=" + String.valueOf(userId) + " ORDER BY invoicedte DESC, invoiceno ASC;";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getExpenseByNo(String expenseno) {
        String query = "SELECT E._id,E.expenseno,E.title,ET.lname, E.value,E.remarks FROM expenses E JOIN expense_type ET ON ET.expense_type_id = E.expense_type_id where E.expenseno = ? and userid = ?;";
        // Only expenses belonging to the current session user are returned.
        return this.database.rawQuery(query, new String[]{String.valueOf(expenseno), String.valueOf(UserSession.getInstance().getUserId())});
    }

    public int getDeviceId() {
        int deviceId = 0;
        Cursor cursor = this.database.rawQuery("SELECT deviceid FROM user ORDER BY _id DESC LIMIT 1", null);
        if (cursor.moveToFirst()) {
            deviceId = cursor.getInt(0);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return deviceId;
    }

    public Cursor getProductDetails(int productId) {
        // Every lookup is an inner join, so a product missing any one of them returns no row. Most
        // columns share the name lname, so read them by position.
        String sql = "SELECT P.lname, PB.lname, PS.lname, PG.lname, PV.lname, PBR.lname, PPS.lname, PPT.lname, P.taxable FROM product P  JOIN pbase PB ON PB.productbaseid = P.productbaseid  JOIN psegment PS ON PS.productsegmentid = P.productsegmentid  JOIN pgroup PG ON PG.productgroupid = P.productgroupid  JOIN pvariant PV ON PV.productvariantid = P.productvariantid  JOIN pbrand PBR ON PBR.productbrandid = P.productbrandid  JOIN ppacksize PPS ON PPS.packsizeid = P.packsizeid  JOIN ppacktype PPT ON PPT.packtypeid = P.packtypeid   WHERE P.productid = "+productId;
        return this.database.rawQuery(sql, null);
    }

    public Cursor getReturnHistory(int customerId, int userId) {
        String sql = "SELECT _id, returndte, returnno, invoiceno, grandtotal, retreason, remarks  FROM returninv  WHERE custid=".concat(String.valueOf(customerId)) + " AND userid=" + String.valueOf(userId) + " ORDER BY returndte DESC, returnno ASC;";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getExpenseGps(String expenseno) {
        String query = "SELECT _id,gps_lat,gps_long  FROM expenses where expenseno = ?";
        return this.database.rawQuery(query, new String[]{String.valueOf(expenseno)});
    }

    public int getProductIdByPuom(int puomId) {
        int productId = 0;
        String sql = "SELECT productid FROM puom WHERE puomid=".concat(String.valueOf(puomId));
        Cursor cursor = this.database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            productId = cursor.getInt(cursor.getColumnIndex("productid"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return productId;
    }

    public Cursor getExpenseTypeList() {
        String sql = "SELECT ET._id, ET.expense_type_id, ET.lname FROM expense_type ET ORDER BY ET.lname;";
        return this.database.rawQuery(sql, null);
    }

    public Cursor getStocktakeDates(int customerId, int userId) {
        String sql = "SELECT DISTINCT strftime('%Y-%m-%d', stocktakedte) AS stocktakedte FROM stocktake  WHERE custid=".concat(String.valueOf(customerId)) + " AND userid=" + String.valueOf(userId) + " ORDER BY stocktakedte DESC;";
        return this.database.rawQuery(sql, null);
    }

    public String getInvoiceNoById(String invoiceId) {
        // Defaults to "0" rather than "" when no invoice has this _id.
        String invoiceNo = "0";
        String sql = "SELECT _id, invoiceno FROM invoice WHERE _id=?";
        Cursor cursor = this.database.rawQuery(sql, new String[]{String.valueOf(invoiceId)});
        if (cursor.moveToFirst()) {
            invoiceNo = cursor.getString(cursor.getColumnIndex("invoiceno"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return invoiceNo;
    }

    public int getHttpSetting() {
        int httpsetting = 0;
        // A NULL value reads as 0, as does a missing row. getInt turns non-numeric text into 0.
        Cursor cursor = this.database.rawQuery("SELECT IFNULL(sval,0) FROM appsettings WHERE skey='HTTP'", null);
        if (cursor.moveToFirst()) {
            httpsetting = cursor.getInt(0);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return httpsetting;
    }

    public Cursor getPromoPuomsForProduct(int uomId) {
        // Lists every product in promochecktemp that has a puom in the given UOM.
        String sql = "SELECT PU._id, PU.puomid, P.productid, PU.uombarcode AS barcode, PCT.bal_qty AS vaninvbalqty,  P.lname AS productname, U.lname AS uomname, U.uomid  FROM promochecktemp PCT  JOIN product P ON PCT.productid = P.productid  JOIN puom PU ON PU.productid = P.productid AND PU.uomid = " + uomId + " JOIN uom U ON U.uomid=PU.uomid ORDER BY P.lname";
        return this.database.rawQuery(sql, null);
    }
}
