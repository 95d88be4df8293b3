package com.dravedex.sfa1;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.HashSet;

public class DatabaseHelper {

    public SQLiteDatabase database;
    /**
     * Static and used to build AmountFormatter for the timestamp-based queries in
     * getCustomerPromotions and getActiveMessages.
     */
    private static Context context;

    // RETURN BASKET ITEMS
    public Cursor getReturnBasketItems(int visitid, int custid) {
        String query =  "select r._id,PU.puomid,r.qty,r.uprice,r.retprice,r.subtotal,r.tax,r.linetotal,r.expiredte, P.lname As productname,PU.uombarcode as productcode, U.lname AS productuom " +
                "from returnbasket  r  JOIN puom PU ON PU.puomid=r.puomid " +
                "JOIN uom U ON U.uomid = PU.uomid " +
                "JOIN product P on P.productid = PU.productid " +
                "where r.visitid ="+ String.valueOf(visitid) +" and r.custid =" + String.valueOf(custid) +" order by P.lname" ;

        return database.rawQuery(query, null);

    }

    // Credit Note
    public Cursor getCreditNotePayments(String collectionNo) {
        String query = "SELECT creditnoteno, amount " +
                "FROM collpayment " +
                " WHERE collectionno=? and iscreditnote = 1;";

        return database.rawQuery(query, new String[]{String.valueOf(collectionNo)});
    }

    public int getHttpsSetting() {
        // IFNULL makes a NULL sval read as 0, and a missing HTTPS row also leaves 0, so callers
        // only ever see the stored value or 0.
        Cursor cursor = database.rawQuery("SELECT IFNULL(sval,0) FROM appsettings WHERE skey='HTTPS'", null);

        boolean webService = cursor.moveToFirst();
        int isHttps = 0;
        if(webService) {
            isHttps = cursor.getInt(0);
        }

        if(!cursor.isClosed()) {
            cursor.close();
        }

        return isHttps;
    }

    // CHECK IF PRODUCT TAXABLE OR NOT
    public int getProductTaxable(int puomid) {
        String query = " SELECT P.taxable "+
                " FROM puom PU " +
                " JOIN product P ON P.productid=PU.productid " +
                " WHERE PU.puomid="+String.valueOf(puomid);

        Cursor cur = database.rawQuery(query, null);

        // Stays 0 when no puom row matches, so an unknown puomid reads as not taxable.
        int isTaxable = 0;

        if(cur.moveToFirst()) {
            isTaxable = cur.getInt(cur.getColumnIndex("taxable"));
        }

        if(!cur.isClosed()) {
            cur.close();
        }

        return isTaxable;
    }

    // RETURN BASKET LINEARRAY
    public Cursor getReturnBasketUomTotals(int visitid, int custid) {
        // GROUP BY gives one row per unit of measure. An empty basket returns no rows, not a zero
        // row.
        String query =  "SELECT SUM(RB.qty) AS qty, U.uomid, U.lname AS uomname " +
                " FROM returnbasket RB " +
                " JOIN puom PU ON PU.puomid = RB.puomid " +
                " JOIN uom U ON U.uomid = PU.uomid " +
                " WHERE RB.visitid="+String.valueOf(visitid)+" AND RB.custid="+String.valueOf(custid)+" " +
                "GROUP BY U.uomid;";

        return database.rawQuery(query, null);
    }

    // COLLECTION HEADER
    public Cursor getCollection(String collectionno) {
        String query = "SELECT C._id, C.collectiondate, C.collectionno, C.amount, " +
                " CS.name as custname, CS.address1, CS.address2, CS.address3, CS.taxno AS custtax, CS.poscode, CS.refno, " +
                " DS.lname AS distname, DS.address1 AS dadd1, DS.address2 AS dadd2, DS.address3 AS dadd3, DS.taxno as disttax, " +
                " DS.tel AS dtel, DS.ext AS dext, DS.mobile AS dmobile, DS.fax AS dfax, DS.email AS demail, " +
                " CTC.mobile, US.name AS username " +
                " FROM collecthdr C " +
                " JOIN customer CS On CS.customerid=C.custid " +
                " JOIN distributor DS ON DS.distributorid = CS.distributorid " +
                " JOIN contact CTC ON CTC.custid=CS.customerid AND primaryctc=1 " +
                " JOIN user US ON US.userid = C.userid " +
                " WHERE C.collectionno=?;";

        return database.rawQuery(query, new String[]{String.valueOf(collectionno)});
    }

    public Cursor getLastLoggedInUser() {
        String query =  "SELECT _id, userid, companyid, companyname, dbinstance, login, " +
                "name, identno, dob, jobtitle, lastlogindte, deviceid, vehicleid,ismanualfocallowed FROM user " +
                "ORDER BY lastlogindte DESC LIMIT 1;";

        return database.rawQuery(query, null);
    }

    // GET PROMOTION DETAILS
    public Cursor getPromotion(int promotionid) {
        String query = "SELECT title, description " +
                " FROM promotionhdr " +
                " WHERE promotionid=" + promotionid;

        return database.rawQuery(query, null);
    }

    // GET RETURN QTY TOTAL LINETOTAL
    public Cursor getReturnBasketTotals(int visitid, int custid) {
        // Each SUM is wrapped in IFNULL because SUM over no rows is NULL. An empty basket
        // therefore gives one row of zeros.
        String query = "SELECT ROUND(IFNULL(SUM(subtotal),0),2) AS subtotal, " +
                " ROUND(IFNULL(SUM(tax),0),2) AS tax, " +
                " ROUND(IFNULL(SUM(linetotal),0),2) as linetotal, " +
                " ROUND(ROUND(IFNULL(SUM(linetotal),0),2) + ROUND(IFNULL(SUM(tax),0),2),2) as grandtotal " +
                " FROM returnbasket " +
                " WHERE visitid="+String.valueOf(visitid)+" AND custid="+String.valueOf(custid)+";";
        return database.rawQuery(query, null);
    }

    public Cursor getCollectionInvoices(String collectionno) {
        String query = "SELECT CI._id, WI.invoiceno, WI.grandtotal AS amount FROM collinvoice CI " +
                " JOIN winvoice WI ON WI.invoiceno=CI.invoiceno " +
                " WHERE CI.collectionno=?;";

        return database.rawQuery(query, new String[]{String.valueOf(collectionno)});
    }

    public int getGeofencingRadius() {
        int radius = 0;

        // Reads the first row returned from user. Only that row's radius is used.
        Cursor cursor = database.rawQuery("SELECT maximumgeofencingradius FROM user;", null);

        if(cursor.moveToFirst()) {
            radius = cursor.getInt(cursor.getColumnIndex("maximumgeofencingradius"));
        }

        if(!cursor.isClosed()) {
            cursor.close();
        }

        // A missing user row or a radius below 1 falls back to the APP020 app setting. If that is
        // also absent, 0 is returned.
        if(radius < 1) {
            cursor = database.rawQuery("SELECT sval FROM appsettings " +
                    " WHERE skey ='APP020';", null);

            if (cursor.moveToFirst()) {
                radius = cursor.getInt(cursor.getColumnIndex("sval"));
            }

            if(!cursor.isClosed()) {
                cursor.close();
            }
        }
        return radius;
    }

    // GET PROMOTIONS BY CUSTOMER
    public Cursor getCustomerPromotions(int custid) {
        // LOOP assign promotion area/custo
        AmountFormatter formatter = new AmountFormatter(context);
        String currentTimestamp = formatter.currentTimestamp();
        // Collects promotion ids from every assignment row; the set keeps an id that several rows
        // match from being listed twice.
        HashSet<Integer> promoId = new HashSet<>();

        String query = "" +
                " SELECT keyacct, channel1, channel2, channel3, " +
                " areaid, custid, geoid, outlettypeid " +
                " FROM promoassign";

        Cursor cursor = database.rawQuery(query, null);
        if(cursor.moveToFirst() ) {
            while ( !cursor.isAfterLast() ) {
                int keyacctno = cursor.getInt(cursor.getColumnIndex("keyacct"));
                int channel1 = cursor.getInt(cursor.getColumnIndex("channel1"));
                int channel2 = cursor.getInt(cursor.getColumnIndex("channel2"));
                int channel3 = cursor.getInt(cursor.getColumnIndex("channel3"));
                int area = cursor.getInt(cursor.getColumnIndex("areaid"));
                int pcust = cursor.getInt(cursor.getColumnIndex("custid"));

                // each assignment row builds its own condition
                Boolean isInitCustPromo = true;
                String wherePromoAssign = "";
                if(keyacctno != 0) {
                    // CUSTOMER KEYACCT
                    if (isInitCustPromo) {
                        wherePromoAssign = " WHERE C.keyacct = PA.keyacct ";
                        isInitCustPromo = false;
                    } else {
                        wherePromoAssign += " AND C.keyacct = PA.keyacct ";
                    }
                }
                if (channel1 != 0) {
                    // CUSTOMER CHANNEL
                    if (isInitCustPromo) {
                        wherePromoAssign = " WHERE C.channel1 = PA.channel1 ";
                        isInitCustPromo = false;
                    } else {
                        wherePromoAssign += " AND C.channel1 = PA.channel1 ";
                    }
                }
                if (channel2 != 0) {
                    // CUSTOMER CHANNEL
                    if (isInitCustPromo) {
                        wherePromoAssign = " WHERE C.channel2 = PA.channel2 ";
                        isInitCustPromo = false;
                    } else {
                        wherePromoAssign += " AND C.channel2 = PA.channel2 ";
                    }
                }
                if (channel3 != 0) {
                    // CUSTOMER CHANNEL
                    if (isInitCustPromo) {
                        wherePromoAssign = " WHERE C.channel3 = PA.channel3 ";
                        isInitCustPromo = false;
                    } else {
                        wherePromoAssign += " AND C.channel3 = PA.channel3 ";
                    }
                }
                if (area != 0) {
                    // CUSTOMER AREA
                    if (isInitCustPromo) {
                        wherePromoAssign = " WHERE C.area = PA.areaid ";
                        isInitCustPromo = false;
                    } else {
                        wherePromoAssign += " AND C.area = PA.areaid ";
                    }
                }
                if (pcust != 0) {
                    // CUSTOMER SPECIFIC
                    if (isInitCustPromo) {
                        isInitCustPromo = false;
                        wherePromoAssign = " WHERE C.customerid = PA.custid ";
                    } else {
                        wherePromoAssign += " AND C.customerid = PA.custid ";
                    }
                }

                // When every assignment column is zero, wherePromoAssign is empty and the date and
                // active tests that follow attach to the JOIN's ON clause instead of a WHERE.
                query = "SELECT PA.promotionid" +
                    " FROM promoassign PA" +
                    " JOIN promotionhdr PH ON PA.promotionid = PH.promotionid" +
                    " JOIN customer C ON C.customerid = " + custid + wherePromoAssign +
                    " AND startdte <= '" + currentTimestamp + "'" +
                    " AND enddte >= '" + currentTimestamp + "'" +
                    " AND PH.active = 1";

                Cursor promoassign = database.rawQuery(query, null);

                if (promoassign.moveToFirst()) {
                    while (!promoassign.isAfterLast()) {
                        int _id = promoassign.getInt(promoassign.getColumnIndex("promotionid"));
                        promoId.add(_id);
                        promoassign.moveToNext();
                    }
                }
                if (!promoassign.isClosed()) {
                    promoassign.close();
                }
                cursor.moveToNext();
            }
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }

        boolean initForLoop = true;
        String queryWhere = "";

        // Joins the matched ids with OR into one WHERE clause. For ids 3 and 7 it gives " WHERE
        // promotionid = 3 OR promotionid = 7".
        for(int promotionId : promoId) {
            if(initForLoop) {
                initForLoop = false;
                queryWhere = " WHERE promotionid = " + promotionId;
            } else {
                queryWhere += " OR promotionid = " + promotionId;
            }
        }

        // Returns the matched promotions plus every active, current promotion that has no
        // assignment row at all. UNION drops duplicate rows, and the ORDER BY sorts the combined
        // result.
        if(!queryWhere.isEmpty()) {
            query = " SELECT _id, title, description, startdte, enddte, porder " +
                " FROM promotionhdr " + queryWhere +
                " UNION " +
                " SELECT _id, title, description, startdte, enddte, porder " +
                " FROM promotionhdr WHERE promotionid NOT IN (SELECT promotionid FROM promoassign) " +
                " AND startdte <= '" + currentTimestamp + "' AND enddte >= '" + currentTimestamp + "' AND active = 1" +
                " ORDER BY startdte DESC, porder ASC";
        } else {
            // When no assignment matched, every active promotion within its date window is
            // returned, whether it is assigned or not.
            query = " SELECT _id, title, description, startdte, enddte, porder " +
                " FROM promotionhdr WHERE startdte <= '" + currentTimestamp + "'" +
                " AND enddte >= '" + currentTimestamp + "' AND active = 1 ORDER BY startdte DESC, porder ASC";
        }

        return database.rawQuery(query, null);
    }

    // GET RETURN INVOICE TOTAL
    public Cursor getReturnInvoiceTotals(int visitid, int custid) {
        // Same shape as getReturnBasketTotals, except that grandtotal here is the rounded line
        // total alone, with no tax added.
        String query = "SELECT ROUND(IFNULL(SUM(subtotal),0),2) AS subtotal, " +
                " ROUND(IFNULL(SUM(tax),0),2) AS tax, " +
                " ROUND(IFNULL(SUM(linetotal),0),2) as linetotal, " +
                " ROUND(IFNULL(SUM(linetotal),0),2) as grandtotal " +
                " FROM returnbasket " +
                " WHERE visitid="+String.valueOf(visitid)+" AND custid="+String.valueOf(custid)+";";
        return database.rawQuery(query, null);
    }

    // COLLECTION PAYMENTS
    public Cursor getCollectionPayments(String collectionno) {
        String query = "SELECT CP.iscash,CP.iscreditnote, B.lname AS bankname, CP.chequeno, CP.chequedate, CP.amount " +
                " FROM collpayment CP " +
                " LEFT JOIN bank B ON B.bankid=CP.bank_id " +
                " WHERE CP.collectionno=?;";

        return database.rawQuery(query, new String[]{String.valueOf(collectionno)});
    }

    public Cursor getActiveMessages() {
        AmountFormatter formatter = new AmountFormatter(context);
        String currentTimestamp = formatter.currentTimestamp();
        // Only the end date is checked, so messages whose startdte is still in the future are
        // included. Newest updates come first.
        String cursor = "SELECT _id, title, content, startdte, enddte, updatedte FROM messages" +
                " WHERE enddte >= '" + currentTimestamp +"'" +
                " ORDER BY updatedte DESC";
        return database.rawQuery(cursor, null);
    }


    public Cursor getSurveyQuestions(int surveyId) {

        String query ="SELECT Q.question_id,Q.title,Q.question_type_id,Q.IsRequired from surveys S LEFT JOIN survey_question SQ ON S.survey_id = SQ.survey_id" +
                " JOIN question Q ON Q.question_id = SQ.question_id where S.survey_id = " + "'" + surveyId + "'";

        return database.rawQuery(query, null);
    }

    public Cursor getReturnInvoiceDetails(int winvoiceid, int doc_status) {
        // Matches return lines through the return header to the invoice whose _id is winvoiceid,
        // limited to one doc_status.
        String query = "SELECT RID._id, RID.puomid,RID.expiredte, RID.qty, RID.uprice, RID.foc, RID.subtotal, RID.discount, RID.custdiscount, RID.tax, RID.linetotal, " +
                " P.lname AS productname, PU.uombarcode AS productcode, U.lname AS productuom " +
                " FROM returninvdetails RID " +
                " JOIN returninv RI ON RI.invoiceno=RID.invoiceno " +
                " JOIN puom PU ON PU.puomid=RID.puomid " +
                " JOIN uom U ON U.uomid=PU.uomid " +
                " JOIN product P ON P.productid=PU.productid " +
                " JOIN winvoice W ON W.invoiceno=RI.invoiceno " +
                " WHERE RI.doc_status="+String.valueOf(doc_status)+" AND W._id=" + String.valueOf(winvoiceid) +
                " ORDER BY P.lname;";

        return database.rawQuery(query, null);
    }


    // COLLECTION INFO
    public Cursor getCollectionInfo(String collectionno) {
        String query = "SELECT C._id, C.collectiondate, C.collectionno, C.amount, " +
                " CS.name as custname, CS.address1, CS.address2, CS.address3, CS.taxno AS custtax, CS.poscode, CS.refno, " +
                " DS.lname AS distname, DS.address1 AS dadd1, DS.address2 AS dadd2, DS.address3 AS dadd3, DS.taxno as disttax, " +
                " DS.tel AS dtel, DS.ext AS dext, DS.mobile AS dmobile, DS.fax AS dfax, DS.email AS demail, " +
                " CTC.mobile, US.name AS username " +
                " FROM collecthdr C " +
                " JOIN customer CS On CS.customerid=C.custid " +
                " JOIN distributor DS ON DS.distributorid = CS.distributorid " +
                " JOIN contact CTC ON CTC.custid=CS.customerid AND primaryctc=1 " +
                " JOIN user US ON US.userid = C.userid " +
                " WHERE C.collectionno=?";

        return database.rawQuery(query, new String[]{String.valueOf(collectionno)});
    }

    public Cursor getPostcodes() {
        String query =" SELECT DISTINCT poscode FROM customer " +
                " ORDER BY poscode;";

        return database.rawQuery(query, null);
    }

    // GET REASONS BY TYPE
    public Cursor getReasons(int reasonTypeId) {
        String query = "SELECT reasonid, lname " +
                " FROM reasons " +
                " WHERE reasontypeid=" + String.valueOf(reasonTypeId);
        return database.rawQuery(query, null);
    }

    // USED TO GET RETURN INVOICE LINEARRAY
    public Cursor getReturnInvoiceUomTotals(int winvoiceid, int doc_status) {
        // Totals return quantity per unit of measure for one invoice and doc_status. There is one
        // row per uomid and none when nothing matches.
        String query = "SELECT SUM(RID.qty) AS qty, U.uomid, U.lname AS uomname " +
                " FROM returninvdetails RID " +
                " JOIN returninv RI ON RI.invoiceno=RID.invoiceno " +
                " JOIN winvoice WI ON WI.invoiceno=RI.invoiceno " +
                " JOIN puom PU ON PU.puomid = RID.puomid " +
                " JOIN uom U ON U.uomid = PU.uomid " +
                " WHERE RI.doc_status=" + String.valueOf(doc_status)+" AND WI._id=" + String.valueOf(winvoiceid) +
                " GROUP BY U.uomid;";

        return database.rawQuery(query, null);
    }

    // INVOICE INFO
    public Cursor getInvoiceInfo(String invoiceno) {
        String query = "SELECT INV.invoiceno, INV.invoicedte, INV.custid, INV.userid, INV.subtotal AS subtotal, INV.deliverydte, INV.cdiscrate, " +
                " INV.discount, IFNULL(INV.custdiscount,0.00) AS custdiscount, INV.tax, INV.taxable, INV.nontaxable,INV.totalbeforetax, INV.rounding, INV.grandtotal, INV.remarks, "  +
                " DS.lname as companyname, US.name AS username, CS.name as custname, CS.code as custcode, " +
                " CS.address1, CS.address2, CS.address3, CTC.tel, CS.taxno AS custtax, DS.taxno as disttax, "  +
                " DS.address1 AS dadd1, DS.address2 AS dadd2, DS.address3 AS dadd3, US.contact1, US.contact2, " +
                " DS.tel AS dtel, DS.ext AS dext, DS.mobile AS dmobile, DS.fax AS dfax, DS.email AS demail, " +
                " CS.poscode AS custpostcode, INV.creditterm," +
                "IFNULL(INV.discountpercentage, 0.00) as discountpercentage,  " +
                " IFNULL(INV.second_currency_rate, 0.00) as second_currency_rate," +
                " IFNULL(INV.second_currency_rounding, 0.00) as second_currency_rounding, " +
                " IFNULL(INV.third_currency_rate, 0.00) as third_currency_rate," +
                " IFNULL(INV.third_currency_rounding, 0.00) as third_currency_rounding " +
                " FROM invoice INV " +
                " JOIN user US ON US.userid = INV.userid " +
                " JOIN customer CS ON CS.customerid=INV.custid " +
                " JOIN distributor DS ON DS.distributorid = CS.distributorid " +
                " JOIN contact CTC ON CTC.custid=CS.customerid AND CTC.primaryctc=1 "  +
                " WHERE INV.invoiceno=?";

        return database.rawQuery(query, new String[]{String.valueOf(invoiceno)});
    }

    public Cursor getProductGroups() {
        // Lists only groups that have at least one product.
        String query = "SELECT _id, lname FROM pgroup WHERE productgroupid IN (SELECT productgroupid FROM product) ORDER BY lname";

        return database.rawQuery(query, null);
    }

    // REPLENISH ITEM QTY INFO
    public Cursor getReplenishQuantities(int puomid) {
        String query = "SELECT PU.puomid, PU.uomid, U.sname as uomname, IFNULL(SB.qty,0) AS qty " +
                " FROM puom PU " +
                " JOIN uom U ON U.uomid=PU.uomid " +
                " LEFT JOIN replenishbasket SB ON SB.puomid=PU.puomid " +
                " WHERE SB.puomid=" + String.valueOf(puomid) +
                " ORDER BY PU.islduom ASC, U.sname ASC;";

        return database.rawQuery(query, null);
    }

    // RETURN INVOICE TOTALS
    public Cursor getReturnInvoiceSummary(int winvoiceid, int doc_status) {
        // Nullable header amounts come back as 0, and the grand total is exposed under the name
        // linetotal.
        String query = "SELECT IFNULL(RI.subtotal,0) AS subtotal, " +
                " IFNULL(RI.discount,0) AS discount, " +
                " IFNULL(RI.custdiscount,0) AS cdiscount, " +
                " IFNULL(RI.tax,0) AS tax, " +
                " IFNULL(RI.taxable,0) AS taxable, " +
                " IFNULL(RI.nontaxable,0) AS nontaxable, " +
                " IFNULL(RI.grandtotal,0) as linetotal " +
                " FROM returninv RI " +
                " JOIN winvoice WI ON WI.invoiceno=RI.invoiceno " +
                " WHERE RI.doc_status="+String.valueOf(doc_status)+" AND WI._id=" + String.valueOf(winvoiceid);
        return database.rawQuery(query, null);
    }

    // INVOICE ITEM DETAILS
    public Cursor getInvoiceItems(String invoiceno) {
        // puomid is exposed as _id, the column name Android's CursorAdapter requires. DISTINCT
        // drops fully identical rows, and rows come back in invoicedetails insertion order.
        String query = "SELECT distinct IVD.puomid as _id, IVD.qty, IVD.foc, IVD.uprice, IVD.subtotal, " +
                " IVD.discount, IFNULL(IVD.custdiscount, 0.0) as custdiscount, IVD.tax, " +
                " IVD.subtotal - IVD.discount AS linetotal, PU.ldu, " +
                " PU.uombarcode, PU.uomid, PRD.lname AS productname, U.lname AS uomname," +
                "IVD.mobilecreatedte," +
                "IFNULL(IVD.discountpercentage, 0.00) as discountpercentage, " +
                " IFNULL(IVD.second_currency_rounding,0.00) as second_currency_rounding," +
                " IFNULL(IVD.third_currency_rounding,0.00) as third_currency_rounding" +
                " FROM invoicedetails IVD " +
                " JOIN puom PU ON PU.puomid=IVD.puomid " +
                " JOIN product PRD ON PRD.productid=PU.productid " +
                " JOIN uom U ON U.uomid=PU.uomid " +
                " WHERE invoiceno=? order by IVD._id;";

        return database.rawQuery(query, new String[]{String.valueOf(invoiceno)});
    }

    /**
     * Single shared helper so that every caller opens the same sfa2.db connection.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        private static OpenHelper instance = null;

        private OpenHelper(Context context) {
            // SQLiteOpenHelper compares this version with the one stored in the file and runs
            // onUpgrade when this number is higher, so schema changes need it raised.
            super(context,"sfa2.db", null, 231);
        }

        public static OpenHelper getInstance(Context context) {
            if (instance == null) {
                // Keeps the application context, not the caller's, so the long-lived singleton
                // does not hold on to an Activity.
                instance = new OpenHelper(context.getApplicationContext());
            }
            return instance;
        }
    }
}
