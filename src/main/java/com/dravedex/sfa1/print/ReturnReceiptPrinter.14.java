package com.dravedex.sfa1.print;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;
import com.dravedex.sales.Classes.BahtTextConverter;
import com.dravedex.sfa1.Common.AppSettingsChecker;
import com.dravedex.sfa1.amount.InvoiceTotals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印数据（字节流）生成。
 */
public class ReturnReceiptPrinter {
    private static final String TAG;

    Context context;
    DatabaseHelper repository;
    private AmountFormatter formatter;
    SQLiteDatabase database;

    // 按 PrintCPL/PrintCPLInvoice.txt 模板生成发票打印字节
    public byte[] getPrintBytes(String invoiceNo, String PrintType) {
        File PrintDir = context.getExternalFilesDir(null);
        final String PrintCPLDir = new File(PrintDir, "PrintCPL").getAbsolutePath();
        final File PrintCPLDirFile = new File(PrintCPLDir, "PrintCPLInvoice.txt");
        String strReturn = "";
        String Encoding = "";
        if (PrintCPLDirFile.exists()) {
            String Header = "";
            String Body = "";
            String Footer = "";
            String LayoutMode = "";
            String LabelHeightA = "";
            int LabelHeight = 0;
            // The template is split by marker lines. Text before the <header> line is the printer
            // header, text between <header> and <body> is the per-item template held in Body, and
            // text after <body> goes to Footer. Marker lines are never copied; they only carry a
            // value after ":".
            boolean start = true;
            boolean doHeader = false;
            boolean doBody = false;

            // A read error ends parsing but keeps whatever sections were read up to that point.
            try {
                BufferedReader br = new BufferedReader(new FileReader(PrintCPLDirFile));
                String line;
                while ((line = br.readLine()) != null) {
                    // The flags change before the section checks below. That order keeps each
                    // marker line out of both the section before it and the one after it.
                    if (line.contains("<header>")) {
                        doHeader = true;
                        start = false;
                    }

                    if (line.contains("<body>")) {
                        doBody = true;
                        doHeader = false;
                    }

                    // Takes the word after the first space, e.g. "ENCODING UTF-8" gives "UTF-8".
                    // Any line containing ENCODING counts, and that line is still copied into its
                    // section.
                    if (line.contains("ENCODING")) {
                        Encoding = line.split(" ")[1];
                    }

                    if (start == true) {
                        // Only before <header>, a ";a,b" suffix chooses a height per copy: the
                        // first value for the customer copy and the second for any other print
                        // type. Example: "HEIGHT ;1200, 1000" becomes "HEIGHT 1200" or "HEIGHT
                        // 1000". The pair is matched as a regular expression in replaceAll.
                        if (line.contains(";")) {
                            LabelHeightA = line.split(";")[1];
                            String LabelHeight2 = "";
                            if (PrintType.equals(context.getString(R.string.customer_copy)))
                                LabelHeight2 = LabelHeightA.split(",")[0];
                            else
                                LabelHeight2 = LabelHeightA.split(",")[1];
                            String LabelHeight3 = LabelHeight2.trim();
                            line = line.replaceAll(";" + LabelHeightA, LabelHeight3);
                        }

                        Header += line;
                        Header += "\r\n";
                    }

                    // append to the line template
                    if (doHeader == true) {
                        if (!line.contains("<header>")) {
                            Body += line;
                            Body += "\r\n";
                        }
                        else {
                            // The value after ":" on the <header> marker is the starting height,
                            // e.g. "<header>:400" starts every later row position from 400.
                            LabelHeightA = line.split(":")[1];
                            LabelHeight = formatter.parseIntSafe(LabelHeightA);
                        }
                    }

                    // append to the footer template
                    if (doBody == true) {
                        if (!line.contains("<body>")) {
                            Footer = Footer + line;
                            Footer = Footer + "\r\n";
                        }
                        else {
                            // The value after ":" on the <body> marker picks the layout. Only "F"
                            // after trimming selects the first one; anything else selects the
                            // second.
                            LayoutMode = line.split(":")[1];
                        }
                    }
                }
                br.close();
            } catch (IOException e) {
            }

            // The trailing line break of each section is dropped so that the final join puts
            // exactly one "\r\n" between parts. The > 0 test leaves a section alone when its only
            // break is at index 0.
            if (Header.lastIndexOf("\r\n") > 0)
                Header = Header.substring(0, Header.lastIndexOf("\r\n"));
            if (Body.lastIndexOf("\r\n") > 0)
                Body = Body.substring(0, Body.lastIndexOf("\r\n"));
            if (Footer.lastIndexOf("\r\n") > 0)
                Footer = Footer.substring(0, Footer.lastIndexOf("\r\n"));

            Time now = new Time();
            now.setToNow();
            // The current time is first put in a fixed pattern so that reformatDateFromSettings
            // can convert it to the configured display format.
            String atTimetemp = now.format("%Y-%m-%d %H:%M:%S"); //yyyy-MM-dd HH:mm:ss
            String atTime = formatter.reformatDateFromSettings(atTimetemp, "yyyy-MM-dd HH:mm:ss", "");

            InvoiceTotals totals = loadInvoicePrintData("winvoice", "winvoicedetails", invoiceNo, "invoiceno");

            Cursor cursorinvoicedetails = repository.getInvoiceDetails(invoiceNo);

            String strTemp = "";
            int i = 0;
            int idx = 0;
            // With no detail rows strTemp stays empty, and the output still joins header and
            // footer around an empty line.
            if (cursorinvoicedetails.moveToFirst()) {
                while(!cursorinvoicedetails.isAfterLast()) {
                    String productname = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("productname"));
                    String uombarcode = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("uombarcode"));
                    String ldu = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("ldu"));
                    String custdiscount = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("custdiscount"));
                    String qty = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("qty"));
                    String uomname = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("uomname"));
                    String uprice = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("uprice"));
                    String discount = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("discount"));
                    String linetotal = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("linetotal"));
                    String tax = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("tax"));
                    String discountpercentage = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("discountpercentage"));
                    double dCustDiscount = formatter.parseDouble(custdiscount);
                    double dDiscount = formatter.parseDouble(discount);
                    double dTax = formatter.parseDouble(tax);
                    double dLineTotal = formatter.parseDouble(linetotal);

                    String foc = "";

                    String FooC = cursorinvoicedetails.getString(cursorinvoicedetails.getColumnIndex("foc"));
                    // Only the exact string "1" in the foc column marks a line. The label it gives
                    // is printed only by the non-F layout.
                    if ("1".equals(FooC))
                        foc = context.getResources().getString(R.string.foc);

                    i = i + 1;

                    // Items are numbered from 1 in cursor order, with the barcode in parentheses,
                    // e.g. "3 (barcode)".
                    String productCode = i + " (" + uombarcode + ")";
                    String strMemo = Body;
                    if (LayoutMode.trim().equals("F")) {
                        // F-layout names wrap at 40 characters into at most three lines, and the
                        // third line takes the whole rest, so it can be longer than 40. Example: a
                        // 95-character name prints characters 0–39, 40–79 and 80–94 and advances
                        // the height by 90. Continuation lines get a two-space indent.
                        if (productname.length() > 80) {
                            String p1 = productname.substring(0, 40);
                            String p2 = productname.substring(40, 80);
                            String p3 = productname.substring(80);
                            // Placeholders are matched with \b on both sides, so "h1" does not hit
                            // "h1a", "h1b" or "h14", and "CustNameVal" does not hit
                            // "CustNameVal1". A placeholder renamed so that it becomes a whole
                            // word inside another would be filled twice.
                            strMemo = strMemo.replaceAll("\\bProdCodeVal\\b", productCode);
                            strMemo = strMemo.replaceAll("\\bProductNameVal1\\b", p1);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1\\b", LabelHeight + "");
                            strMemo = strMemo.replaceAll("\\bProductNameVal2\\b", "  " + p2);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1a\\b", LabelHeight + "");
                            strMemo = strMemo.replaceAll("\\bProductNameVal3\\b", "  " + p3);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1b\\b", LabelHeight + "");
                        } else if (productname.length() <= 40) {
                            strMemo = strMemo.replaceAll("\\bProdCodeVal\\b", productCode);
                            strMemo = strMemo.replaceAll("\\bProductNameVal1\\b", productname);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1\\b", LabelHeight + "");
                        } else {
                            String p11 = productname.substring(0, 40);
                            String p22 = productname.substring(40);
                            strMemo = strMemo.replaceAll("\\bProdCodeVal\\b", productCode);
                            strMemo = strMemo.replaceAll("\\bProductNameVal1\\b", p11);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1\\b", LabelHeight + "");
                            strMemo = strMemo.replaceAll("\\bProductNameVal2\\b", "  " + p22);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1a\\b", LabelHeight + "");
                        }
                        LabelHeight = LabelHeight + 30;
                        strMemo = strMemo.replaceAll("\\bh14\\b", LabelHeight + "");
                        LabelHeight = LabelHeight + 30;
                        strMemo = strMemo.replaceAll("\\bh15\\b", LabelHeight + "");
                        strMemo = strMemo.replaceAll("\\bqtyUOMVal\\b", qty + " " + uomname);
                        strMemo = strMemo.replaceAll("\\bUnitPriceVal\\b", uprice);
                        // The discount is printed with two decimals. This layout adds a "%" to the
                        // percentage, while the other shows it bare in parentheses.
                        strMemo = strMemo.replaceAll("\\bDiscountVal\\b", String.format("%.2f", dDiscount));
                        strMemo = strMemo.replaceAll("\\bDiscountPercVal\\b", discountpercentage + "%");
                        // lineAmounts is read by row position. It must hold one entry per detail
                        // row, in the order getInvoiceDetails returns them, or get fails on a
                        // later row.
                        strMemo = strMemo.replaceAll("\\bAmountVal\\b", totals.lineAmounts.get(idx));

                        // **Remove lines that match specific patterns**
                        String[] lines = strMemo.split("\r\n");
                        // The extra 10 is a gap counted once per item. A single-line F-mode item
                        // adds 100 in all (h1, h14, h15 and the gap).
                        LabelHeight = LabelHeight + 10;
                        strMemo = "";
                        for (String line : lines) {
                            // Lines that still hold ProductNameVal2 or ProductNameVal3 belong to a
                            // name too short to fill them, so they are dropped. The height was
                            // only advanced for lines actually filled, so rows and heights stay in
                            // step. Every kept line gets "\r\n", so each item ends with one.
                            if (!line.contains("ProductNameVal2") && !line.contains("ProductNameVal3")) {
                                strMemo = strMemo + line + "\r\n";
                            }
                        }
                    } else {
                        // The other layout wraps names at 35 characters instead; more than 70
                        // characters gives three lines.
                        if (productname.length() > 70) {
                            String p1 = productname.substring(0, 35);
                            String p2 = productname.substring(35, 70);
                            String p3 = productname.substring(70);
                            strMemo = strMemo.replaceAll("\\bProdCodeVal\\b", productCode);
                            strMemo = strMemo.replaceAll("\\bProductNameVal1\\b", p1);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1\\b", LabelHeight + "");
                            strMemo = strMemo.replaceAll("\\bProductNameVal2\\b", "  " + p2);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1a\\b", LabelHeight + "");
                            strMemo = strMemo.replaceAll("\\bProductNameVal3\\b", "  " + p3);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1b\\b", LabelHeight + "");
                        } else if (productname.length() <= 35) {
                            strMemo = strMemo.replaceAll("\\bProdCodeVal\\b", productCode);
                            strMemo = strMemo.replaceAll("\\bProductNameVal1\\b", productname);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1\\b", LabelHeight + "");
                        } else {
                            String p11 = productname.substring(0, 35);
                            String p22 = productname.substring(35);
                            strMemo = strMemo.replaceAll("\\bProdCodeVal\\b", productCode);
                            strMemo = strMemo.replaceAll("\\bProductNameVal1\\b", p11);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1\\b", LabelHeight + "");
                            strMemo = strMemo.replaceAll("\\bProductNameVal2\\b", "  " + p22);
                            LabelHeight = LabelHeight + 30;
                            strMemo = strMemo.replaceAll("\\bh1a\\b", LabelHeight + "");
                        }

                        LabelHeight = LabelHeight + 30;
                        strMemo = strMemo.replaceAll("\\bh2\\b", LabelHeight + "");
                        // Example: qty "2", uom "BOX", ldu "12", price "50.00", discount 5,
                        // percentage "10" and no foc give "  2/BOX(x12) x 50.00 - 5.00(10)". The
                        // two leading spaces stay even when foc is empty.
                        strMemo = strMemo.replaceAll("\\bQtyUOMDiscVal\\b", " "  + foc + " " + qty + "/" + uomname + "(x" + ldu + ") x " + uprice + " - " + String.format("%.2f", dDiscount) + "(" + discountpercentage + ")");
                        // Same positional lookup into lineAmounts as in the F layout; idx only
                        // advances once per row.
                        strMemo = strMemo.replaceAll("\\bAmountVal\\b",  totals.lineAmounts.get(idx));

                        // **Remove lines that match specific patterns**
                        String[] lines = strMemo.split("\r\n");
                        // A single-line item in this layout adds 70 in all (h1, h2 and the gap).
                        LabelHeight = LabelHeight + 10;
                        strMemo = "";
                        for (String line : lines) {
                            if (!line.contains("ProductNameVal2") && !line.contains("ProductNameVal3")) {
                                strMemo = strMemo + line + "\r\n";
                            }
                        }
                    }


                    strTemp = strTemp + strMemo;
                    idx += 1;
                    cursorinvoicedetails.moveToNext();
                }
            }
            if (!cursorinvoicedetails.isClosed())
                cursorinvoicedetails.close();

            if (strTemp.lastIndexOf("\r\n") > 0)
                strTemp = strTemp.substring(0, strTemp.lastIndexOf("\r\n"));

            // header part
            String SalesContact = "";
            // Read data from SQLite database for labels
            Cursor cursor = repository.getInvoiceHeader(invoiceNo);
            // Without a header row no header or footer placeholder is filled, but the LabelHeight
            // placeholder still is.
            if (cursor.moveToFirst()) {
                String companyname = cursor.getString(cursor.getColumnIndex("companyname"));
                String DistTaxNo = cursor.getString(cursor.getColumnIndex("disttax"));
                String CompAdd1Val = cursor.getString(cursor.getColumnIndex("dadd1"));
                String CompAdd2Val = cursor.getString(cursor.getColumnIndex("dadd2"));
                String CompAdd3Val = cursor.getString(cursor.getColumnIndex("dadd3"));
                String strdtel = cursor.getString(cursor.getColumnIndex("dtel"));
                String strdext = cursor.getString(cursor.getColumnIndex("dext"));
                String invoicedte = cursor.getString(cursor.getColumnIndex("invoicedte"));
                String invoicedte2 = formatter.reformatDateFromSettings(invoicedte, "yyyy-MM-dd HH:mm:ss", "");
                String username = cursor.getString(cursor.getColumnIndex("username"));
                String custname = cursor.getString(cursor.getColumnIndex("custname"));
                String altname = cursor.getString(cursor.getColumnIndex("altname"));
                String custtax = cursor.getString(cursor.getColumnIndex("custtax"));
                String custcode = cursor.getString(cursor.getColumnIndex("custcode"));
                String address1 = cursor.getString(cursor.getColumnIndex("address1"));
                String address2 = cursor.getString(cursor.getColumnIndex("address2"));
                String address3 = cursor.getString(cursor.getColumnIndex("address3"));
                String tel = cursor.getString(cursor.getColumnIndex("tel"));
                String remarks = cursor.getString(cursor.getColumnIndex("remarks"));
                String subTotal = cursor.getString(cursor.getColumnIndex("subtotal"));
                String promodiscount = cursor.getString(cursor.getColumnIndex("discount"));
                String custdiscount = cursor.getString(cursor.getColumnIndex("custdiscount"));
                String cdiscrate = cursor.getString(cursor.getColumnIndex("cdiscrate"));
                String strtax = cursor.getString(cursor.getColumnIndex("tax"));
                String strtaxable = cursor.getString(cursor.getColumnIndex("taxable"));
                String strnontaxable = cursor.getString(cursor.getColumnIndex("nontaxable"));
                String TotalbeforeTax = cursor.getString(cursor.getColumnIndex("totalbeforetax"));
                String grandTotal = cursor.getString(cursor.getColumnIndex("grandtotal"));
                String custpostcode = cursor.getString(cursor.getColumnIndex("custpostcode"));
                String creditterm = cursor.getString(cursor.getColumnIndex("creditterm"));
                String SaleCodeVal = UserSession.getInstance().getSalesCode();
                String ContactA1 = cursor.getString(cursor.getColumnIndex("contact1"));
                String ContactA2 = cursor.getString(cursor.getColumnIndex("contact2"));
                String strTaxstatus = cursor.getString(cursor.getColumnIndex("Taxstatus"));
                String strParentCompanyName = cursor.getString(cursor.getColumnIndex("parentcompanyname"));
                String paymentamountbytermsdiscountpercentage = cursor.getString(cursor.getColumnIndex("discountpercentage"));

                Cursor cursoruomsummary = repository.getInvoiceUomSummary(invoiceNo);

                List<String> myStrings = new ArrayList<String>();
                List<String> myStrings2 = new ArrayList<String>();

                if (cursoruomsummary.moveToFirst()) {
                    while(!cursoruomsummary.isAfterLast()) {
                        String uomname = cursoruomsummary.getString(cursoruomsummary.getColumnIndex("uomname"));
                        String qty = cursoruomsummary.getString(cursoruomsummary.getColumnIndex("qty"));

                        myStrings.add(uomname);
                        myStrings2.add(qty);

                        cursoruomsummary.moveToNext();
                    }
                }
                if (!cursoruomsummary.isClosed())
                    cursoruomsummary.close();

                // UOM names and quantities are joined in matching order, e.g. "BOX/PCS  3/12". The
                // result is used only by the non-F footer.
                String joinedUOM = TextUtils.join("/", myStrings);
                String joinedQty = TextUtils.join("/", myStrings2);

                String uomemotemp2 = joinedUOM + "  " + joinedQty;

                // contact1 is printed only when it is longer than 8 characters. contact2 is
                // appended after "/" only when contact1 was kept and contact2 is also longer than
                // 8.
                if (ContactA1 == "")
                    SalesContact = "";
                else if (ContactA1.length() <= 8)
                    SalesContact = "";
                else
                    SalesContact = ContactA1;

                if (ContactA2 != "")
                    if (SalesContact.length() > 0)
                        if (ContactA2.length() > 8)
                            SalesContact += "/" + ContactA2;

                String custnameA = "";
                String custnameB = "";

                // The header customer name splits at 28 characters into two parts, the second
                // holding the whole remainder. CustNameVal and CustNameVal1 both receive the first
                // part.
                if (custname.length() > 28) {
                    custnameA = custname.substring(0,28);
                    custnameB = custname.substring(28);
                }
                else {
                    custnameA = custname;
                    custnameB = "";
                }

                String remarksA = "";
                String remarksB = "";

                // Remarks split the same way at 35 characters.
                if (remarks.length() > 35) {
                    remarksA = remarks.substring(0,35);
                    remarksB = remarks.substring(35);
                }
                else {
                    remarksA = remarks;
                    remarksB = "";
                }

                Header = Header.replaceAll("\\bCompNameVal\\b", companyname);
                Header = Header.replaceAll("\\bCompAdd1Val\\b", CompAdd1Val);
                Header = Header.replaceAll("\\bCompAdd2Val\\b", CompAdd2Val);
                Header = Header.replaceAll("\\bCompAdd3Val\\b", CompAdd3Val);
                Header = Header.replaceAll("\\bCompPhoneNoVal\\b", strdtel + " " + strdext);
                Header = Header.replaceAll("\\bDistTaxNoVal\\b", DistTaxNo);
                Header = Header.replaceAll("\\bSalesContactVal\\b", SalesContact);
                Header = Header.replaceAll("\\bPrintTypeVal\\b", PrintType);
                Header = Header.replaceAll("\\bCurrentDateVal\\b", atTime);
                Header = Header.replaceAll("\\bInvoiceDateVal\\b", invoicedte2);
                Header = Header.replaceAll("\\bCustCodeVal\\b", custcode);
                Header = Header.replaceAll("\\bSaleCodeVal\\b", SaleCodeVal);
                Header = Header.replaceAll("\\bInvoiceNoVal\\b", invoiceNo);
                Header = Header.replaceAll("\\bCustNameVal\\b", custnameA);
                Header = Header.replaceAll("\\bCustNameVal1\\b", custnameA);
                Header = Header.replaceAll("\\bCustNameVal2\\b", custnameB);
                Header = Header.replaceAll("\\bCustAdd1Val\\b", address1);
                Header = Header.replaceAll("\\bCustAdd2Val\\b", address2);
                Header = Header.replaceAll("\\bCustAdd3Val\\b", address3);
                Header = Header.replaceAll("\\bCustPostCodeVal\\b", custpostcode);
                Header = Header.replaceAll("\\bCustTelNoVal\\b", tel);
                Header = Header.replaceAll("\\bCreditTermVal\\b", creditterm);
                Header = Header.replaceAll("\\bCustTaxNoVal\\b", custtax);
                Header = Header.replaceAll("\\bRemarkVal1\\b", remarksA);
                Header = Header.replaceAll("\\bRemarkVal2\\b", remarksB);


                // footer part
                if (LayoutMode.trim().equals("F")) {
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh20\\b", LabelHeight + "");
                    String ExchageRateVal = "";
                    double dExchangeRate = formatter.parseDouble(totals.exchangeRateValue);
                    // The third currency rate follows the second, separated by " , ", only when it
                    // parses above zero.
                    if (dExchangeRate > 0.00) {
                        ExchageRateVal = totals.exchangeRate + " , " + totals.exchangeRateValue;
                    }
                    else {
                        ExchageRateVal = totals.exchangeRate;
                    }
                    Footer = Footer.replaceAll("\\bExchangeRateVal\\b", ExchageRateVal);

                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh2\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bSubTotalVal\\b", totals.grossTotal);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh3\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bPromoDiscVal\\b", promodiscount);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh4\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bCustDiscRate\\b", cdiscrate);
                    Footer = Footer.replaceAll("\\bh4\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bCustDiscValper\\b", totals.customerDiscount);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh5\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bTotalIncDiscountVal\\b", "");
                    // The TotalBeforeTax row and its 30-unit step exist only while this setting is
                    // on. Otherwise h6 and TotalBeforeTax stay as written in the template and
                    // later rows sit 30 higher.
                    if (AppSettingsChecker.isApp021Enabled(context)) {
                        LabelHeight = LabelHeight + 30;
                        Footer = Footer.replaceAll("\\bh6\\b", LabelHeight + "");
                        Footer = Footer.replaceAll("\\bTotalBeforeTax\\b", TotalbeforeTax);
                    }
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh7\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bVatVal\\b", totals.tax);
                    LabelHeight = LabelHeight+ 30;
                    Footer = Footer.replaceAll("\\bh8\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bGrandTotalVal\\b", totals.grandTotal);
                    LabelHeight = LabelHeight + 30;
                    // The amount in words comes from the header's grandtotal column, while
                    // GrandTotalVal prints totals.grandTotal.
                    double dexinvoiceamount = formatter.parseDouble(grandTotal);
                    String BahtText =  BahtTextConverter.toBahtText(new BigDecimal(dexinvoiceamount));
                    Footer = Footer.replaceAll("\\bh9\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bTextBahtVal\\b", String.valueOf(BahtText));

                    // This step is 50 instead of the usual 30 for the h10 row.
                    LabelHeight = LabelHeight + 50;
                    Footer = Footer.replaceAll("\\bh10\\b", LabelHeight + "");

                    LabelHeight = LabelHeight + 30;
                    String SalesMan = UserSession.getInstance().getSalesCode() + " " + UserSession.getInstance().getSalesmanName();
                    // The salesman text is the sales code, a space and the name. Over 15
                    // characters it continues on the h11a row, and both rows are indented by two
                    // spaces.
                    if (SalesMan.length() > 15) {
                        String SalesMan1 = SalesMan.substring(0, 15);
                        String SalesMan2 = SalesMan.substring(15);
                        Footer = Footer.replaceAll("\\bh11\\b", LabelHeight + "");
                        Footer = Footer.replaceAll("\\bSalesManVal1\\b", "  " + SalesMan1);
                        LabelHeight = LabelHeight + 30;
                        Footer = Footer.replaceAll("\\bh11a\\b", LabelHeight + "");
                        Footer = Footer.replaceAll("\\bSalesManVal2\\b", "  " + SalesMan2);
                    } else {
                        Footer = Footer.replaceAll("\\bh11\\b", LabelHeight + "");
                        Footer = Footer.replaceAll("\\bSalesManVal1\\b", "  " + SalesMan);
                    }

                    // h11 has always been filled by the salesman block above, so the customer name
                    // shares that row. h11a is filled here only when the salesman text fitted on
                    // one line. A long salesman and a long customer name each advance the height
                    // by 30.
                    if (custname.length() > 30) {
                        String CustNameVal1 = custname.substring(0, 30);
                        String CustNameVal2 = custname.substring(30);
                        Footer = Footer.replaceAll("\\bh11\\b", LabelHeight + "");
                        Footer = Footer.replaceAll("\\bFootCustNameVal1\\b", "  " + CustNameVal1);
                        LabelHeight = LabelHeight + 30;
                        Footer = Footer.replaceAll("\\bh11a\\b", LabelHeight + "");
                        Footer = Footer.replaceAll("\\bFootCustNameVal2\\b", "  " + CustNameVal2);
                    } else {
                        Footer = Footer.replaceAll("\\bh11\\b", LabelHeight + "");
                        Footer = Footer.replaceAll("\\bFootCustNameVal1\\b", "  " + custname);
                    }

                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh11b\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bFootCustAltNameVal\\b", "  " + altname);

                    LabelHeight = LabelHeight + 30;
                    // Reuses the same now as the header, so PrintDateVal matches CurrentDateVal.
                    String atTime4 = now.format("%Y-%m-%d %H:%M:%S"); //yyyy-MM-dd HH:mm:ss
                    String atTime5 = formatter.reformatDateFromSettings(atTime4, "yyyy-MM-dd HH:mm:ss", "");
                    Footer = Footer.replaceAll("\\bh12\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bPrintDateVal\\b", "  " + atTime5);
                    final int PrintTimes = com.dravedex.sfa1.amount.MultiCurrencyHelper.getPrintCount("winvoice", "invoiceno", invoiceNo, context);
                    // The RePrintVal row and its step appear only when the count exceeds 1.
                    // Otherwise h13 and RePrintVal stay as written in the template.
                    if (PrintTimes > 1) {
                        LabelHeight = LabelHeight + 30;
                        Footer = Footer.replaceAll("\\bh13\\b", LabelHeight + "");
                        Footer = Footer.replaceAll("\\bRePrintVal\\b", String.valueOf(PrintTimes));
                    }
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh14\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bPromoDiscPercVal\\b", paymentamountbytermsdiscountpercentage);
                }
                else
                {
                    // Each hN gets the running height at its point, so these steps must follow the
                    // template's row order. Inserting a row here shifts every later hN and the
                    // final label height.
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh3\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 20 ;
                    Footer = Footer.replaceAll("\\bh4\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bSubTotalVal\\b", totals.grossTotal);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh5\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bPromoDiscVal\\b", promodiscount);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh6\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bCustDiscRate\\b", cdiscrate);
                    Footer = Footer.replaceAll("\\bCustDiscValper\\b", totals.customerDiscount);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh7\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bTaxableVal\\b", totals.taxable);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh8\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bNonTaxableVal\\b", totals.nonTaxable);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh9\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bVatVal\\b", totals.tax);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh10\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bGrandTotalVal\\b", totals.grandTotal);
                    LabelHeight = LabelHeight + 180;
                    Footer = Footer.replaceAll("\\bh11\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 10;
                    Footer = Footer.replaceAll("\\bh12\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bSaleCodeVal\\b", SaleCodeVal);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh13\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bUserNameVal\\b", username);
                    LabelHeight = LabelHeight + 60;
                    Footer = Footer.replaceAll("\\bh14\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh15\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh16\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 40;
                    Footer = Footer.replaceAll("\\bh17\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 10;
                    Footer = Footer.replaceAll("\\bh18\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 40;
                    Footer = Footer.replaceAll("\\bh19\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 10;
                    Footer = Footer.replaceAll("\\bh20\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 40;
                    Footer = Footer.replaceAll("\\bh21\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 20;
                    Footer = Footer.replaceAll("\\bh22\\b", LabelHeight + "");
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh23\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bUOMQtyVal\\b", uomemotemp2);
                    LabelHeight = LabelHeight + 30;
                    Footer = Footer.replaceAll("\\bh24\\b", LabelHeight + "");
                    Footer = Footer.replaceAll("\\bCurrentDateVal\\b", atTime);
                }
            }
            if (!cursor.isClosed())
                cursor.close();

            // Label Heigth properties
            LabelHeight = LabelHeight + 100;
            // Header is filled last because its LabelHeight placeholder needs the final running
            // height. That height is the start value from the <header> marker, plus every row step
            // taken by items and footer, plus a 100-unit bottom margin. Example: a start of 400
            // and two single-line F-mode items (100 each) reach 600 before the footer steps and
            // margin are added.
            strReturn = Header.replaceAll("\\bLabelHeight\\b", LabelHeight + "") + "\r\n" + strTemp + "\r\n" + Footer + "\r\n";
        }
        else {
            Toast.makeText(context, context.getResources().getString(R.string.error_invoice_cplprint), Toast.LENGTH_SHORT).show();
        }
        // The result is null when the encoding name is not supported; the error is only logged.
        // When the template file is missing, a toast is the only signal.
        byte[] byteData= null;
        try {
            byteData = strReturn.getBytes(Encoding);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage(), e);
        }
        return byteData;
    }

}
