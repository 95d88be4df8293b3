package com.dravedex.sfa1.print;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;
import android.util.Log;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.AppSession;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;
import java.io.UnsupportedEncodingException;

// Builds printer command jobs as byte arrays.
public class ReturnReceiptPrinter {

    private static final String TAG = ReturnReceiptPrinter.class.getSimpleName();

    /**
     * This field and the context must be set before either build method runs, since both
     * dereference them without checks.
     */
    DatabaseHelper repository;
    Context context;

    private AmountFormatter formatter;

    /**
     * Inventory summary print format
     *
     * @param isgood true for goods in good condition
     * @param isOpen true to sort products by name ascending, false for descending
     * @param date date shown on the report
     * @param endDate date used for the closing amount total
     * @param vcode passed to the inventory report query
     * @return byte array
     */
    public byte[] buildInventorySummary2(boolean isgood, boolean isOpen, String date, String endDate, String vcode) {

        Time dt = new Time();
        dt.setToNow();
        String printDate = dt.format("%Y-%m-%d %H:%M:%S");

        StringBuilder summary = new StringBuilder("");
        String conditionType = "";
        if (isgood)
            conditionType = context.getString(R.string.condition_good);
        else
            conditionType = context.getString(R.string.condition_bad);

        boolean isHeader = true;

        String orderBy = "";
        // This only flips the product-name sort direction used by the report query.
        if (isOpen)
            orderBy = " ORDER BY P.lname ASC";
        else
            orderBy = " ORDER BY P.lname DESC";

        Cursor cursor = repository.getVanInventoryReport(vcode, orderBy);
        // Rows start at 290 because the fixed header block below takes y 10 to 260. A short-name
        // row uses 150 dots, a name of 101 to 200 characters 180, and a longer name 210. The
        // column header adds 40 once.
        int yAxis = 290;

        if(cursor.moveToFirst())
        {
            while (!cursor.isAfterLast()) {

                // The product id is read by position (column 1), while every other field is read
                // by name.
                int productId = cursor.getInt(1);

                String query = " SELECT U.lname, PU.ldu " +
                        " FROM product P" +
                        " JOIN puom PU ON PU.productid = P.productid " +
                        " JOIN uom U ON U.uomid = PU.uomid " +
                        " WHERE P.productid = " + productId +
                        " ORDER BY PU.ldu DESC";

                // A database handle and a unit query are opened for every inventory row.
                SQLiteDatabase db = repository.openDatabase(context);
                Cursor cursorUOMs = db.rawQuery(query, null);

                String uomString = "";

                if(cursorUOMs.moveToFirst()) {

                    while (!cursorUOMs.isAfterLast()) {
                        String uom = cursorUOMs.getString(0);
                        int conversion = cursorUOMs.getInt(1);

                        if (conversion > 1)
                            uomString += (uom + " (x" + conversion + ") / ");
                        else
                            uomString += (uom + "/");

                        cursorUOMs.moveToNext();
                    }

                    // Only a trailing "/" is removed. Example: "CASE (x24) / PACK (x6) / PCS/"
                    // becomes "CASE (x24) / PACK (x6) / PCS". If the last unit has a conversion
                    // above 1, the string ends in "/ " and is left as is.
                    if (uomString.endsWith("/"))
                        uomString = uomString.substring(0, uomString.length() - 1);
                }

                if (!cursorUOMs.isClosed())
                    cursorUOMs.close();

                // getColumnIndex gives -1 for a missing column, and getString then throws. The
                // report query must return all of these names.
                String productType = cursor.getString(cursor.getColumnIndex("producttype"));
                String reference = cursor.getString(cursor.getColumnIndex("refno"));
                String productname = cursor.getString(cursor.getColumnIndex("productname"));
                String prevbal = cursor.getString(cursor.getColumnIndex("prev_bal_qty"));
                String replenish = cursor.getString(cursor.getColumnIndex("rep_qty"));
                String whout = cursor.getString(cursor.getColumnIndex("wh_out_qty"));
                String sale = cursor.getString(cursor.getColumnIndex("sale_qty"));
                String ret = cursor.getString(cursor.getColumnIndex("ret_qty"));
                String salein = cursor.getString(cursor.getColumnIndex("s_in_qty"));
                String saleout = cursor.getString(cursor.getColumnIndex("s_out_qty"));
                String balqty = cursor.getString(cursor.getColumnIndex("bal_qty"));
                String totalsalesamount = cursor.getString(cursor.getColumnIndex("closing_amt"));

                // The column header is emitted only before the first row. With an empty cursor
                // neither the header nor any separator line is printed.
                if (isHeader) {
                    isHeader = false;

                    summary.append("L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n");

                    summary.append("ST PHETSARATH_OT.TTF 5 11 20 " + String.valueOf(yAxis) + "  OPN\r\n");
                    summary.append("ST PHETSARATH_OT.TTF 5 11 90 " + String.valueOf(yAxis) + "  RP\r\n");
                    summary.append("ST PHETSARATH_OT.TTF 5 11 160 " + String.valueOf(yAxis) + "  WH\r\n");
                    summary.append("ST PHETSARATH_OT.TTF 5 11 230 " + String.valueOf(yAxis) + "  SI\r\n");
                    summary.append("ST PHETSARATH_OT.TTF 5 11 300 " + String.valueOf(yAxis) + "  SO\r\n");
                    summary.append("ST PHETSARATH_OT.TTF 5 11 370 " + String.valueOf(yAxis) + "  RN\r\n");
                    summary.append("ST PHETSARATH_OT.TTF 5 11 440 " + String.valueOf(yAxis) + "  CS\r\n");
                    summary.append("ST PHETSARATH_OT.TTF 5 11 510 " + String.valueOf(yAxis) + "  CLS\r\n");

                    yAxis = yAxis + 40;

                    summary.append("L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n");
                }

                // Names are cut into fixed 100-character chunks. The third chunk takes the rest,
                // however long. The "free" suffix goes on the last name line when producttype is
                // "2". The name must be non-null.
                if (productname.length() > 200) {
                    String productname1 = productname.substring(0, 100);
                    String productname2 = productname.substring(100, 200);
                    String productname3 = productname.substring(200);
                    summary.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(yAxis) + " " + productname1 + "\r\n");
                    yAxis = yAxis + 30;
                    summary.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(yAxis) + " " + productname2 + "\r\n");
                    yAxis = yAxis + 30;
                    if("2".equals(productType))
                        summary.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(yAxis) + " " + productname3 + "(" + context.getString(R.string.free) + ")\r\n");
                    else
                        summary.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(yAxis) + " " + productname3 + "\r\n");
                    yAxis = yAxis + 30;
                    // Only entries 0 and 1 of the currency lines are used, so the list must hold
                    // at least two. The second entry is printed on the next line, padded with
                    // spaces to sit under this amount.
                    summary.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(yAxis) + " " + reference + "      "+ "Amount : "+ MultiCurrencyHelper.INSTANCE.buildCurrencyLines(totalsalesamount,0,context, AppSession.getInstance().getDistributorId()).get(0) + "\r\n");
                    // The unit list is printed at the same y as the reference and amount line.
                    summary.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(yAxis) + " " + uomString + "\r\n");
                    yAxis = yAxis + 30;
                    summary.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(yAxis) + "                                 " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(totalsalesamount,0,context, AppSession.getInstance().getDistributorId()).get(1) + "\r\n");
                    yAxis = yAxis + 40;
                }
                else if (productname.length() > 100) {
                    String productname1 = productname.substring(0, 100);
                    String productname2 = productname.substring(100);

                    summary.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(yAxis) + " " + productname1 + "\r\n");
                    yAxis = yAxis + 30;
                    if("2".equals(productType))
                        summary.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(yAxis) + " " + productname2 + "(" + context.getString(R.string.free) + ")\r\n");
                    else
                        summary.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(yAxis) + " " + productname2 + "\r\n");
                    yAxis = yAxis + 30;
                    summary.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(yAxis) + " " + reference + "      "+ "Amount : "+MultiCurrencyHelper.INSTANCE.buildCurrencyLines(totalsalesamount,0,context, AppSession.getInstance().getDistributorId()).get(0) + "\r\n");
                    summary.append("ST PHETSARATH_OT.TTF 6 11 300 " + String.valueOf(yAxis) + " " + uomString + "\r\n");
                    yAxis = yAxis + 30;
                    summary.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(yAxis) + "                                 " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(totalsalesamount,0,context, AppSession.getInstance().getDistributorId()).get(1) + "\r\n");
                    yAxis = yAxis + 40;
                }
                else {
                    if("2".equals(productType))
                        summary.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(yAxis) + " " + productname + "("+ context.getString(R.string.free) + ")\r\n");
                    else
                        summary.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(yAxis) + " " + productname + "\r\n");
                    yAxis = yAxis + 30;
                    summary.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(yAxis) + " " + reference + "      "+ "Amount : "+MultiCurrencyHelper.INSTANCE.buildCurrencyLines(totalsalesamount,0,context, AppSession.getInstance().getDistributorId()).get(0) + "\r\n");
                    summary.append("ST PHETSARATH_OT.TTF 6 11 350 " + String.valueOf(yAxis) + " " + uomString + "\r\n");
                    yAxis = yAxis + 30;
                    summary.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(yAxis) + "                                 " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(totalsalesamount,0,context, AppSession.getInstance().getDistributorId()).get(1) + "\r\n");
                    yAxis = yAxis + 40;
                }

                // Each x position here must match the label at the same x in the column header
                // (OPN 20 … CLS 510). Reordering either side misaligns the report.
                summary.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(yAxis) + " " + prevbal + "\r\n");
                summary.append("ST PHETSARATH_OT.TTF 6 11 90 " + String.valueOf(yAxis) + " " + replenish + "\r\n");
                summary.append("ST PHETSARATH_OT.TTF 6 11 160 " + String.valueOf(yAxis) + " " + whout + "\r\n");
                summary.append("ST PHETSARATH_OT.TTF 6 11 230 " + String.valueOf(yAxis) + " " + salein + "\r\n");
                summary.append("ST PHETSARATH_OT.TTF 6 11 300 " + String.valueOf(yAxis) + " " + saleout + "\r\n");
                summary.append("ST PHETSARATH_OT.TTF 6 11 370 " + String.valueOf(yAxis) + " " + ret + "\r\n");
                summary.append("ST PHETSARATH_OT.TTF 6 11 440 " + String.valueOf(yAxis) + " " + sale + "\r\n");
                summary.append("ST PHETSARATH_OT.TTF 6 11 510 " + String.valueOf(yAxis) + " " + balqty + "\r\n");

                cursor.moveToNext();
                // This leaves a 50-dot gap after the quantity line before the next product.
                yAxis = yAxis + 50;
            }
        }

        if(!cursor.isClosed())
            cursor.close();

        String distributorName = "";
        String distributorAddress1 = "";
        String distributorAddress2 = "";
        String distributorAddress3 = "";

        // If no distributor row is found, the name and address stay empty. The address line then
        // prints just ",".
        Cursor distributorCursor = repository.getDistributorInfo(AppSession.getInstance().getDistributorId());
        if(distributorCursor.moveToFirst()) {

            distributorName = distributorCursor.getString(distributorCursor.getColumnIndex("companyname"));
            distributorAddress1 = distributorCursor.getString(distributorCursor.getColumnIndex("dadd1"));
            distributorAddress2 = distributorCursor.getString(distributorCursor.getColumnIndex("dadd2"));
            distributorAddress3 = distributorCursor.getString(distributorCursor.getColumnIndex("dadd3"));
        }

        if(!distributorCursor.isClosed())
            distributorCursor.close();

        StringBuilder sb = new StringBuilder("");
        // This is a 60-dot bottom margin below the last row.
        yAxis = yAxis + 60;
        // The print-area height in this first command is only known once every row is laid out.
        // That is why the rows go into a separate builder first and this header is prepended
        // afterwards. Example: an empty report leaves yAxis at 290, so the height is 350.
        sb.append("! 0 200 200 " + String.valueOf(yAxis) + " 1\r\n") //setup print area
          .append("PW 575\r\n")
          .append("TONE 0\r\n")
          .append("SPEED 3\r\n")
          .append("NO-PACE\r\n")
          .append("BAR-SENSE\r\n")
          .append("ENCODING UTF-8\r\n")
          .append("LEFT\r\n")
          .append("ST PHETSARATH_OT.TTF 7 11 20 10 " + distributorName + "\r\n")
          .append("ST PHETSARATH_OT.TTF 7 11 20 45 " + distributorAddress1 + "," + distributorAddress2 + "\r\n")
          .append("ST PHETSARATH_OT.TTF 7 11 20 75 " + distributorAddress3 + "\r\n")
          .append("ST PHETSARATH_OT.TTF 7 11 20 105 " + context.getString(R.string.inventory_summary) + " - " + conditionType + "\r\n")
          .append("ST PHETSARATH_OT.TTF 7 11 20 140 " + context.getString(R.string.date) + ": " + date + "\r\n")
          .append("ST PHETSARATH_OT.TTF 7 11 20 180 " + context.getString(R.string.print_date) + ": " + printDate + "\r\n")
          .append("ST PHETSARATH_OT.TTF 7 11 20 210 " + context.getString(R.string.salesman) + ": " + AppSession.getInstance().getSalesmanName() + "\r\n")
          .append("ST PHETSARATH_OT.TTF 6 11 20 240 " + context.getString(R.string.total_summary) + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(repository.getStockClosingAmount(endDate)), 0,context, AppSession.getInstance().getDistributorId()).get(0) + "  " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(repository.getStockClosingAmount(endDate)), 0,context, AppSession.getInstance().getDistributorId()).get(1) + "\r\n")
          .append("VT FG 3 180 260 Large Size Extra Fancy Ketchup\r\n")
          .append(summary.toString())
          .append("PRINT\r\n");

        byte[] byteArray = null;

        try {
            // UTF-8 must match the "ENCODING UTF-8" command in the job header. On failure, null is
            // returned.
            byteArray = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage(), e);
        }

        return byteArray;
    }
    
    public byte[] buildReplenishRequest(String replenishnum) {

        AmountFormatter formatter = new AmountFormatter(context);

        Time dt = new Time();
        dt.setToNow();
        String printdate = dt.format("%Y-%m-%d %H:%M:%S");
        // The current time is reformatted into the date format from the app settings.
        String printdatetime = formatter.reformatDateFromSettings(printdate, "yyyy-MM-dd HH:mm:ss", "");

        Cursor items = repository.getReplenishDetails(replenishnum);
        StringBuilder replenishitems = new StringBuilder("");
        // Items start at 195, just below the remarks line at 135.
        int y = 195;
        if(items.moveToFirst())
        {
            // The separator and its 30-dot gap are added only when the request has items.
            // Otherwise y stays 195.
            replenishitems.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
            y = y + 30;
            while (!items.isAfterLast()) {
                String uombarcode = items.getString(items.getColumnIndex("uombarcode"));
                String productname = items.getString(items.getColumnIndex("productname"));
                String uomname = items.getString(items.getColumnIndex("uomname"));
                String quantity = items.getString(items.getColumnIndex("quantity"));

                replenishitems.append("ST ANGSANA.FNT 13 11 20 "  + String.valueOf(y) + " " + productname + "\r\n");
                y = y + 30;
                replenishitems.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + "(" +uombarcode + ") " + "\r\n");
                // The quantity uses a built-in font at x 280, on the same line as the barcode and
                // the unit name.
                replenishitems.append("T 0 2 280 " + String.valueOf(y) + " " + quantity  + "\r\n");
                replenishitems.append("ST ANGSANA.FNT 13 11 340 " + String.valueOf(y) + " " + uomname + " \r\n");
                y = y + 30;
                items.moveToNext();
            }
        }

        if (!items.isClosed())
            items.close();

        Cursor cursor = repository.getReplenishByNumber(replenishnum);

        String result = "";
        String salesmandate = "";
        String remarks = "";
        if(cursor.moveToFirst())
        {
            // Only the date part of the stored request date is reformatted for printing.
            salesmandate = formatter.reformatDateFromSettings(cursor.getString(cursor.getColumnIndex("replenishdte")), "yyyy-MM-dd", "");
            remarks = cursor.getString(cursor.getColumnIndex("remarks"));

            StringBuilder sb = new StringBuilder("");
            // The area height is the last item y plus 400. The footer sits at y + 60. Example:
            // with two items, y = 195 + 30 + 2×60 = 345, so the height is 745 and the footer is at
            // 405.
            sb.append("! 0 200 200 " + String.valueOf(y + 400) + " 1\r\n") //setup print area
              .append("PW 575\r\n")
              .append("TONE 0\r\n")
              .append("SPEED 3\r\n")
              .append("NO-PACE\r\n")
              .append("BAR-SENSE\r\n")
              .append("ENCODING ASCII\r\n")
              .append("COUNTRY CP874\r\n");
            sb.append("ST ANGSANA.FNT 13 11 20 10 " + context.getString(R.string.replenishrequest) + "\r\n")
              .append("ST ANGSANA.FNT 13 11 20 45 " + context.getString(R.string.replenish_number) + ": " + replenishnum + "\r\n")
              .append("ST ANGSANA.FNT 13 11 20 75 " + context.getString(R.string.replenish_date) + ": " + salesmandate + "\r\n")
              .append("ST ANGSANA.FNT 13 11 20 105 " + context.getString(R.string.remarks) + ": " + "\r\n")
              .append("ST ANGSANA.FNT 13 11 20 135 " + remarks + "\r\n")
              .append(replenishitems.toString())
            .append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y + 60) + " " + context.getString(R.string.date_time) + ": " + printdatetime + "\r\n")
            .append("PRINT\r\n");

            result = sb.toString();
        }

        if (!cursor.isClosed())
            cursor.close();

        byte[] byteArray = null;

        try {
            // MS874 bytes must match the "COUNTRY CP874" command in the header. If the request
            // number is not found, result is empty and an empty array is returned, not null.
            byteArray = result.getBytes("MS874");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage(), e);
        }

        return byteArray;
    }
}
