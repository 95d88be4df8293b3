package com.dravedex.sfa1.print;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.Classes.BahtTextConverter;
import com.dravedex.sfa1.Common.AppSettingsChecker;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.UserSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds printer label text for one invoice from a text template. The context, repository and
 * formatter fields are dereferenced without checks, so they must be set before buildInvoiceBytes
 * is called.
 */
public class ReturnReceiptPrinter {
    private static final String TAG = ReturnReceiptPrinter.class.getSimpleName();

    Context context;
    DatabaseHelper repository;
    private AmountFormatter formatter;

    // Reads the PrintCPL invoice template, fills its placeholders with line items and
    // invoice data, and returns the text encoded in the template's encoding.
    public byte[] buildInvoiceBytes(String invoiceNo, String printType) {

        File extPath = null;
        extPath = context.getExternalFilesDir(null);
        // The template is read from <external files dir>/PrintCPL/PrintCPLInvoice.txt. The method
        // needs that directory to be available.
        String path = new java.io.File(extPath, "PrintCPL")
                .getAbsolutePath();
        File file = new File(path, "PrintCPLInvoice.txt");

        String headerString = "";
        String bodyString = "";
        String footerString = "";
        String encoding = "";
        String bodyType = "";
        String printText = "";

        int heightVal = 0;
        if (file.exists()) {

            BufferedReader br = null;
            try {
                String line;
                br = new BufferedReader(new FileReader(file));
                // Lines before the "<header>" marker go to the header. Lines between "<header>"
                // and "<body>" form the per-item template. Lines after "<body>" form the footer.
                // The marker lines are never copied; each carries a value after ':'.
                int headerstart = 1;
                int bodystart = 0;
                int footerstart = 0;
                while ((line = br.readLine()) != null) {
                    if (line.contains("<header>")) {// item detail template
                        headerstart = 0;
                        bodystart = 1;
                    }
                    if (line.contains("<body>")) {// totals and footer
                        bodystart = 0;
                        footerstart = 1;
                    }

                    // The second space-separated word of the ENCODING line names the charset for
                    // the final bytes. The line itself is still added to whichever section is
                    // active.
                    if (line.contains("ENCODING")) {
                        String[] linesEncoded = line.split(" ");
                        encoding = linesEncoded[1];
                    }
                    if (headerstart == 1) {
                        // A header line "Text;A,B" becomes "TextA" for the customer copy and
                        // "TextB" otherwise. The text after ';' is used as a regular expression,
                        // so it should hold no regex metacharacters.
                        if (line.contains(";")) {
                            String[] linedata = line.split(";");
                            String[] data = linedata[1].split(",");
                            String newdata = "";
                            if (printType.equals(context.getString(R.string.customer_copy))) {
                                newdata = data[0].trim();
                            } else {
                                newdata = data[1].trim();
                            }
                            line= line.replaceAll(";"+linedata[1],newdata);
                        }
                        headerString += line;
                        headerString += "\r\n";

                    }
                    if (bodystart == 1) {
                        if (!line.contains("<header>")) {
                            bodyString += line;
                            bodyString += "\r\n";
                        } else {
                            // The "<header>" marker supplies the starting y value after ':'. For
                            // example, "<header>:100" makes every later height count up from 100.
                            String[] detailHeight = line.split(":");
                            heightVal = formatter.parseIntSafe(detailHeight[1]);
                        }
                    }
                    if (footerstart == 1) {
                        if (!line.contains("<body>")) {
                            footerString += line;
                            footerString += "\r\n";
                        } else {
                            // The value after ':' on the "<body>" marker picks the layout. "F"
                            // (after trimming) selects the first branch below; any other value
                            // selects the second.
                            bodyType = line.split(":")[1];
                        }
                    }
                }
            } catch (IOException e) {
                // keep what was read so far
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                    // ignored
                }
            }
            // Drop the trailing line break
            if (headerString.lastIndexOf("\r\n") > 0) {
                // The "> 0" check means a section holding nothing but one line break keeps that
                // break.
                headerString = headerString.substring(0, headerString.lastIndexOf("\r\n"));
            }
            if (bodyString.lastIndexOf("\r\n") > 0) {
                bodyString = bodyString.substring(0, bodyString.lastIndexOf("\r\n"));
            }
            if (footerString.lastIndexOf("\r\n") > 0) {
                footerString = footerString.substring(0, footerString.lastIndexOf("\r\n"));
            }

            //Get Current Date Time
            Time now = new Time();
            now.setToNow();

            // This pattern matches the input pattern passed to reformatDateFromSettings, so the
            // conversion is parsing what it expects.
            String formatNow = now.format("%Y-%m-%d %H:%M:%S");
            formatNow = this.formatter.reformatDateFromSettings(formatNow,"yyyy-MM-dd HH:mm:ss","");

            //Generate item list
            Cursor details = repository.getInvoiceDetails(invoiceNo);
            String invoicebody = "";
            int i = 0;
            // When the invoice has no detail rows, invoicebody stays empty, but it is still joined
            // between header and footer.
            if (details.moveToFirst()) {
                while (!details.isAfterLast()) {


                    String productcode = details.getString(details.getColumnIndex(
                            "productname"));
                    String productuombarcode = details.getString(details.getColumnIndex(
                            "uombarcode"));
                    String ldu = details.getString(details.getColumnIndex("ldu"));


                    String custdiscount = details.getString(details.getColumnIndex(
                            "custdiscount"));
                    String qty = details.getString(details.getColumnIndex("qty"));
                    String uomname = details.getString(details.getColumnIndex("uomname"));
                    String uprice = details.getString(details.getColumnIndex("uprice"));
                    String discount = details.getString(details.getColumnIndex("discount"));
                    String linetotal = details.getString(details.getColumnIndex("linetotal"));
                    String tax = details.getString(details.getColumnIndex("tax"));
                    String discountpercentage = details.getString(details.getColumnIndex(
                            "discountpercentage"));

                    String focText = "";
                    if("1".equals(details.getString(details.getColumnIndex("foc")))) {
                        focText = context.getResources().getString(R.string.foc);
                    }

                    // Numbered product label; the item template is filled per line
                    String Productname = i+1+" "+productcode;
                    // Each item starts from an untouched copy of the item template, because
                    // bodyString itself is never modified.
                    String bodyDetail = bodyString;

                    //Check bodytype
                    if(bodyType.trim().equals("F")){

                        // Layout F wraps names longer than 70 characters into two rows: the first
                        // 70 characters, then the rest indented by two spaces. The length includes
                        // the "n " index prefix, so "12 " counts as 3 characters.
                        if(Productname.length() > 70){
                            String Productname1 = Productname.substring(0,70);
                            String Productname2 = Productname.substring(70,Productname.length());
                            bodyDetail = bodyDetail.replaceAll("\\bProductNameVal1\\b",Productname1);
                            // heightVal is the running y position shared by all items and the
                            // footer. Each printed row adds 30. Starting at 100, a short name
                            // gives h1=130 and h13=160, and the next item gets h1=190.
                            heightVal = heightVal + 30;
                            bodyDetail = bodyDetail.replaceAll("\\bh1\\b",String.valueOf(heightVal));
                            bodyDetail = bodyDetail.replaceAll("\\bProductNameVal2\\b","  "+Productname2);
                            heightVal = heightVal + 30;
                            bodyDetail = bodyDetail.replaceAll("\\bh1a\\b",String.valueOf(heightVal));

                        }

                        else {
                            bodyDetail = bodyDetail.replaceAll("\\bProductNameVal1\\b",Productname);
                            heightVal = heightVal + 30;
                            bodyDetail = bodyDetail.replaceAll("\\bh1\\b",String.valueOf(heightVal));
                        }

                        heightVal = heightVal + 30;
                        bodyDetail = bodyDetail.replaceAll("\\bh13\\b",String.valueOf(heightVal));
                        bodyDetail =  bodyDetail.replaceAll("\\bProdCodeVal\\b",productuombarcode);
                        bodyDetail = bodyDetail.replaceAll("\\bqtyUOMVal\\b", qty+" "+uomname);
                        bodyDetail = bodyDetail.replaceAll("\\bUnitPriceVal\\b",uprice);
                        bodyDetail = bodyDetail.replaceAll("\\bDiscountVal\\b", formatter.formatDecimalString(discount));
                        bodyDetail = bodyDetail.replaceAll("\\bDiscountPercVal\\b", discountpercentage+"%");
                        bodyDetail = bodyDetail.replaceAll("\\bAmountVal\\b", formatter.formatDecimalString(linetotal));

                        // Lines that still contain ProductNameVal2 or ProductNameVal3 were not
                        // filled for this name length, so they are dropped to avoid blank rows.
                        // Each such placeholder is expected to sit on its own template line.
                        String bodySplit[] = bodyDetail.split("\r\n");
                        for(String detail : bodySplit){
                            if (!detail.contains("ProductNameVal2")&&!detail.contains("ProductNameVal3")) {
                                invoicebody += detail + "\r\n";
                            }
                        }

                    }

                    else {
                        // The second layout wraps at 35 characters. Names over 70 characters take
                        // three rows (35, 35, rest), names of 36 to 70 take two, and names of up
                        // to 35 take one. Only the first row is not indented.
                        if (Productname.length() > 70) {
                            String Productname1 = Productname.substring(0, 35);
                            String Productname2 = Productname.substring(35, 70);
                            String Productname3 = Productname.substring(70, Productname.length());
                            bodyDetail = bodyDetail.replaceAll("\\bProdCodeVal\\b",productuombarcode);
                            bodyDetail = bodyDetail.replaceAll("\\bProductNameVal1\\b", Productname1);
                            heightVal = heightVal + 30;
                            bodyDetail = bodyDetail.replaceAll("\\bh1\\b", String.valueOf(heightVal));
                            bodyDetail = bodyDetail.replaceAll("\\bProductNameVal2\\b", "  " + Productname2);
                            heightVal = heightVal + 30;
                            bodyDetail = bodyDetail.replaceAll("\\bh1a\\b", String.valueOf(heightVal));
                            bodyDetail = bodyDetail.replaceAll("\\bProductNameVal3\\b", "  " + Productname3);
                            heightVal = heightVal + 30;
                            bodyDetail = bodyDetail.replaceAll("\\bh1b\\b", String.valueOf(heightVal));

                        } else {
                            if (Productname.length() <= 35) {
                                bodyDetail = bodyDetail.replaceAll("\\bProdCodeVal\\b",productuombarcode);
                                bodyDetail = bodyDetail.replaceAll("\\bProductNameVal1\\b",Productname);
                                heightVal = heightVal + 30;
                                bodyDetail = bodyDetail.replaceAll("\\bh1\\b", String.valueOf(heightVal));
                            } else {
                                String Productname1 = Productname.substring(0, 35);
                                String Productname2 = Productname.substring(35, Productname.length());
                                bodyDetail = bodyDetail.replaceAll("\\bProdCodeVal\\b",productuombarcode);
                                bodyDetail = bodyDetail.replaceAll("\\bProductNameVal1\\b", Productname1);
                                heightVal = heightVal + 30;
                                bodyDetail = bodyDetail.replaceAll("\\bh1\\b", String.valueOf(heightVal));
                                bodyDetail = bodyDetail.replaceAll("\\bProductNameVal2\\b", "  " + Productname2);
                                heightVal = heightVal + 30;
                                bodyDetail = bodyDetail.replaceAll("\\bh1a\\b", String.valueOf(heightVal));
                            }
                        }

                        heightVal = heightVal + 30;
                        bodyDetail = bodyDetail.replaceAll("\\bh2\\b", String.valueOf(heightVal));
                        // For qty 5, unit BOX, ldu 12, price 100.00 and discount percentage 5,
                        // this yields " <foc> 5/BOX(x12) x 100.00 - <discount>(5)". If the item is
                        // not free of charge, the foc text is empty and two spaces lead.
                        bodyDetail = bodyDetail.replaceAll("\\bQtyUOMDiscVal\\b", " " +focText+" "+ qty + "/" + uomname + "(x" + ldu + ") x " + uprice + " - " + formatter.formatDecimalString(discount) + "(" + discountpercentage + ")");
                        bodyDetail = bodyDetail.replaceAll("\\bAmountVal\\b", formatter.formatDecimalString(linetotal));
                        // Each item in this layout leaves an extra 10 gap. Starting at 100, a
                        // one-row name gives h1=130 and h2=160, the position ends at 170, and the
                        // next item's h1 is 200.
                        heightVal = heightVal + 10;

                        String bodySplit[] = bodyDetail.split("\r\n");
                        for (String detail : bodySplit) {
                            if (!detail.contains("ProductNameVal2") && !detail.contains("ProductNameVal3")) {
                                invoicebody += detail + "\r\n";
                            }
                        }
                    }

                    i++;
                    details.moveToNext();
                }
            }

            // The cursor is closed whether or not any rows were read.
            if (!details.isClosed()) {
                details.close();
            }

            // Drop the trailing line break
            if (invoicebody.lastIndexOf("\r\n") > 0) {
                invoicebody = invoicebody.substring(0, invoicebody.lastIndexOf("\r\n"));
            }

            //Get Invoice Header Detail
            Cursor collectionHdr = repository.getCollectionHeader(invoiceNo);

            // If there is no header row, every header and footer placeholder is left as literal
            // text. LabelHeight is still filled in later.
            if (collectionHdr.moveToFirst()) {

                String companyname = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "companyname"));
                String disttax = collectionHdr.getString(collectionHdr.getColumnIndex("disttax"));
                String distadd1 = collectionHdr.getString(collectionHdr.getColumnIndex("dadd1"));
                String distadd2 = collectionHdr.getString(collectionHdr.getColumnIndex("dadd2"));
                String distadd3 = collectionHdr.getString(collectionHdr.getColumnIndex("dadd3"));
                String distPhone = collectionHdr.getString(collectionHdr.getColumnIndex("dtel"));
                String distExtPhone = collectionHdr.getString(collectionHdr.getColumnIndex("dext"));

                String invoiceDate = collectionHdr.getString(collectionHdr.getColumnIndex("invoicedte"));
                invoiceDate=this.formatter.reformatDateFromSettings(invoiceDate,"yyyy-MM-dd HH:mm:ss","");


                String username = collectionHdr.getString(collectionHdr.getColumnIndex("username"));
                String custname = collectionHdr.getString(collectionHdr.getColumnIndex("custname"));
                String altname = collectionHdr.getString(collectionHdr.getColumnIndex("altname"));
                String custtax = collectionHdr.getString(collectionHdr.getColumnIndex("custtax"));
                String custcode = collectionHdr.getString(collectionHdr.getColumnIndex("custcode"));
                String add1 = collectionHdr.getString(collectionHdr.getColumnIndex("address1"));
                String add2 = collectionHdr.getString(collectionHdr.getColumnIndex("address2"));
                String add3 = collectionHdr.getString(collectionHdr.getColumnIndex("address3"));
                String phoneNo = collectionHdr.getString(collectionHdr.getColumnIndex("tel"));
                String remarks = collectionHdr.getString(collectionHdr.getColumnIndex("remarks"));
                String subtotal = collectionHdr.getString(collectionHdr.getColumnIndex("subtotal"));
                String discounttotal = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "discount"));
                String custDiscval = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "custdiscount"));
                String custDiscRate = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "cdiscrate"));

                String vat = collectionHdr.getString(collectionHdr.getColumnIndex("tax"));
                String taxableAmount = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "taxable"));
                String nonTaxableAmount = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "nontaxable"));
                String totalBeforeTax = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "totalbeforetax"));
                String grandtotal = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "grandtotal"));
                String zipcode = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "custpostcode"));
                String creditTerm = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "creditterm"));
                // The sales code comes from the current session, not from the invoice row.
                String salesCode = UserSession.getInstance().getSalesCode();
                String mobNumber1 = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "contact1"));
                String mobNumber2 = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "contact2"));
                String custTaxStatus = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "Taxstatus"));
                String parentCustomer = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "parentcompanyname"));
                String promoDisc = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "discountpercentage"));
                String collectionNo = collectionHdr.getString(collectionHdr.getColumnIndex(
                        "collectionno"));

                //show UOM Qty Summary in invoice
                Cursor uomQtySummary = repository.getInvoiceUomSummary(invoiceNo);

                List<String> uomList = new ArrayList<String>();
                List<String> qtyList = new ArrayList<String>();

                if(uomQtySummary.moveToFirst()){
                    while (!uomQtySummary.isAfterLast()) {
                        String uomNameVal = uomQtySummary.getString(uomQtySummary.getColumnIndex("uomname"));
                        String qtyVal = uomQtySummary.getString(uomQtySummary.getColumnIndex("qty"));
                        uomList.add(uomNameVal);
                        qtyList.add(qtyVal);
                        uomQtySummary.moveToNext();
                    }
                }

                if (!uomQtySummary.isClosed()) {
                    uomQtySummary.close();
                }

                // The two lists are built in the same order, so the nth unit pairs with the nth
                // quantity. For example, BOX 3 and PCS 12 give "BOX/PCS  3/12".
                String joinedUomName = TextUtils.join("/", uomList);
                String joinedQtyVal = TextUtils.join("/", qtyList);
                String uomQtySummaryResult = joinedUomName+"  "+joinedQtyVal;

                String productName1 = "";
                String productName2 = "";
                String remark1 = "";
                String remark2 = "";
                String footcustomerName1 = "";
                String footcustomerName2 = "";

                // A first contact of 8 characters or fewer is blanked. The second contact is
                // appended after "/" only when the first was kept and the second is longer than 8
                // characters. For example, "0812345678" and "021234567" give
                // "0812345678/021234567".
                if (mobNumber1 == "" || mobNumber1.length() <= 8) {
                    mobNumber1 = "";
                }
                if (!(mobNumber2 == "") && mobNumber1.length() > 0 && mobNumber2.length() > 8) {
                    mobNumber1 = mobNumber1 + "/" + mobNumber2;
                }


                // In the header, the customer name wraps at 28 characters. The remainder goes to
                // CustNameVal2, which stays empty for short names.
                if (custname.length() > 28) {
                    productName1 = custname.substring(0, 28);
                    productName2 = custname.substring(28, custname.length());
                } else {
                    productName1 = custname;
                }


                // Remarks wrap at 35 characters into RemarkVal1 and RemarkVal2.
                if (remarks.length() > 35) {
                    remark1 = remarks.substring(0, 35);
                    remark2 = remarks.substring(35, remarks.length());
                } else {
                    remark1 = remarks;
                }

                //All Header Details
                headerString = headerString.replaceAll("\\bCompNameVal\\b", companyname);
                headerString = headerString.replaceAll("\\bCompAdd1Val\\b", distadd1);
                headerString = headerString.replaceAll("\\bCompAdd2Val\\b", distadd2);
                headerString = headerString.replaceAll("\\bCompAdd3Val\\b", distadd3);
                headerString = headerString.replaceAll("\\bCompPhoneNoVal\\b", distPhone + " " + distExtPhone);
                headerString = headerString.replaceAll("\\bDistTaxNoVal\\b", disttax);
                headerString = headerString.replaceAll("\\bSalesContactVal\\b", mobNumber1);
                headerString = headerString.replaceAll("\\bPrintTypeVal\\b", printType);
                headerString = headerString.replaceAll("\\bCurrentDateVal\\b", formatNow);
                headerString = headerString.replaceAll("\\bInvoiceDateVal\\b", invoiceDate);
                headerString = headerString.replaceAll("\\bCustCodeVal\\b", custcode);
                headerString = headerString.replaceAll("\\bSaleCodeVal\\b", salesCode);
                headerString = headerString.replaceAll("\\bInvoiceNoVal\\b", invoiceNo);
                // The \b word boundaries stop CustNameVal from matching inside CustNameVal1. For
                // the same reason, h1 does not match inside h1a or h13. This lets the replacements
                // run in any order.
                headerString = headerString.replaceAll("\\bCustNameVal\\b", productName1);
                headerString = headerString.replaceAll("\\bCustNameVal1\\b", productName1);
                headerString = headerString.replaceAll("\\bCustNameVal2\\b", productName2);
                headerString = headerString.replaceAll("\\bCustAdd1Val\\b", add1);
                headerString = headerString.replaceAll("\\bCustAdd2Val\\b", add2);
                headerString = headerString.replaceAll("\\bCustAdd3Val\\b", add3);
                headerString = headerString.replaceAll("\\bCustPostCodeVal\\b",zipcode);
                headerString = headerString.replaceAll("\\bCustTelNoVal\\b", phoneNo);
                headerString = headerString.replaceAll("\\bCreditTermVal\\b", creditTerm);
                headerString = headerString.replaceAll("\\bCustTaxNoVal\\b", custtax);
                headerString = headerString.replaceAll("\\bRemarkVal1\\b", remark1);
                headerString = headerString.replaceAll("\\bRemarkVal2\\b", remark2);

                String typevalue = "";

                // A collection number that is empty or only whitespace selects the "without
                // collection" type text.
                if(collectionNo.trim().length() == 0)
                {
                    typevalue = context.getResources().getString(R.string.invoice_type_without_collection);
                }
                else
                {
                    typevalue = context.getResources().getString(R.string.invoice_type_with_collection);
                }

                headerString = headerString.replaceAll("\\bInvoiceTypeVal\\b", typevalue);

                //Fill in totals and footer

                if(bodyType.trim().equals("F")){
                    // The F footer starts 50 below the last item row. Each footer row after that
                    // adds 30.
                    heightVal = heightVal + 50;
                    footerString = footerString.replaceAll("\\bh2\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bSubTotalVal\\b",subtotal);
                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh3\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bPromoDiscVal\\b",discounttotal);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh4\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bCustDiscRate\\b",custDiscRate);
                    footerString = footerString.replaceAll("\\bh4\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bCustDiscValper\\b",custDiscval);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh5\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bTotalIncDiscountVal\\b","");//total include discount

                    // When this setting is off, the h6 and TotalBeforeTax placeholders remain
                    // literal in the footer. The later rows do not shift up to fill the gap.
                    if (AppSettingsChecker.isApp021Enabled(context)) {
                        heightVal = heightVal + 30;
                        footerString = footerString.replaceAll("\\bh6\\b", String.valueOf(heightVal));
                        footerString = footerString.replaceAll("\\bTotalBeforeTax\\b", totalBeforeTax);
                    }

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh7\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bVatVal\\b",vat);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh8\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bGrandTotalVal\\b",grandtotal);

                    //Text(Baht) Converter
                    heightVal = heightVal + 30;
                    // The grand total string is parsed to a number and then converted to words for
                    // TextBahtVal.
                    double getAmountGrandTotal = formatter.parseDouble(grandtotal);
                    BigDecimal bigDecimal = new BigDecimal(getAmountGrandTotal);
                    String bahtTextConverter = BahtTextConverter.toBahtText(bigDecimal);

                    footerString = footerString.replaceAll("\\bh9\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bTextBahtVal\\b",String.valueOf(bahtTextConverter));

                    heightVal = heightVal + 50;
                    footerString = footerString.replaceAll("\\bh10\\b",String.valueOf(heightVal));

                    heightVal = heightVal + 30;
                    String salesMan = UserSession.getInstance().getSalesCode()+" "+UserSession.getInstance().getSalesmanName();
                    // The salesman label is the sales code, a space and the name. Beyond 15
                    // characters it wraps into two indented rows at h11 and h11a.
                    if (salesMan.length() > 15) {
                        String SalesMan1 = salesMan.substring(0, 15);
                        String SalesMan2 = salesMan.substring(15, salesMan.length());
                        footerString = footerString.replaceAll("\\bh11\\b", String.valueOf(heightVal));
                        footerString = footerString.replaceAll("\\bSalesManVal1\\b", "  " + SalesMan1);
                        heightVal = heightVal + 30;
                        footerString = footerString.replaceAll("\\bh11a\\b", String.valueOf(heightVal));
                        footerString = footerString.replaceAll("\\bSalesManVal2\\b", "  " + SalesMan2);

                    } else {
                        footerString = footerString.replaceAll("\\bh11\\b", String.valueOf(heightVal));
                        footerString = footerString.replaceAll("\\bSalesManVal1\\b", "  " + salesMan);
                    }

                    // The footer customer name wraps at 30 characters and uses the same h11 and
                    // h11a placeholders as the salesman block. Any of these already replaced above
                    // are not found again here.
                    if (custname.length() > 30) {
                        footcustomerName1 = custname.substring(0, 30);
                        footcustomerName2 = custname.substring(30, custname.length());
                        footerString = footerString.replaceAll("\\bh11\\b", String.valueOf(heightVal));
                        footerString = footerString.replaceAll("\\bFootCustNameVal1\\b", "  " + footcustomerName1);
                        heightVal = heightVal + 30;
                        footerString = footerString.replaceAll("\\bh11a\\b", String.valueOf(heightVal));
                        footerString = footerString.replaceAll("\\bFootCustNameVal2\\b", "  " + footcustomerName2);
                    } else {
                        footerString = footerString.replaceAll("\\bh11\\b", String.valueOf(heightVal));
                        footerString = footerString.replaceAll("\\bFootCustNameVal1\\b", "  " + custname);
                    }

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh11b\\b", String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bFootCustAltNameVal\\b", "  " + altname);

                    //Print Date Time
                    heightVal = heightVal + 30;

                    // This uses the same "now" as CurrentDateVal, so both dates print the same
                    // moment.
                    String formatPrintDate = now.format("%Y-%m-%d %H:%M:%S");
                    formatPrintDate = this.formatter.reformatDateFromSettings(formatPrintDate,"yyyy-MM-dd HH:mm:ss","");

                    footerString = footerString.replaceAll("\\bh12\\b", String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bPrintDateVal\\b", "  " + formatPrintDate);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh14\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bPromoDiscPercVal\\b",promoDisc);
                }

                else{
                    // The second footer layout uses fixed offsets from the last item row. For
                    // example, ending the items at 170 gives h3=200, h4=220 and h5=250.
                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh3\\b",String.valueOf(heightVal));
                    heightVal = heightVal + 20;
                    footerString = footerString.replaceAll("\\bh4\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bSubTotalVal\\b",subtotal);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh5\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bPromoDiscVal\\b",discounttotal);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh6\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bCustDiscRate\\b",custDiscRate);
                    footerString = footerString.replaceAll("\\bCustDiscValper\\b", custDiscval);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh7\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bTaxableVal\\b", taxableAmount);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh8\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bNonTaxableVal\\b", nonTaxableAmount);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh9\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bVatVal\\b",vat);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh10\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bGrandTotalVal\\b",grandtotal);

                    // This layout leaves a 180 gap before h11.
                    heightVal = heightVal + 180;
                    footerString = footerString.replaceAll("\\bh11\\b",String.valueOf(heightVal));

                    heightVal = heightVal + 10;
                    footerString = footerString.replaceAll("\\bh12\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bSaleCodeVal\\b",salesCode);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh13\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bUserNameVal\\b",username);

                    heightVal = heightVal + 60;
                    footerString = footerString.replaceAll("\\bh14\\b",String.valueOf(heightVal));

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh15\\b",String.valueOf(heightVal));

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh16\\b",String.valueOf(heightVal));

                    heightVal = heightVal + 40;
                    footerString = footerString.replaceAll("\\bh17\\b",String.valueOf(heightVal));

                    heightVal = heightVal + 10;
                    footerString = footerString.replaceAll("\\bh18\\b", String.valueOf(heightVal));

                    heightVal = heightVal + 40;
                    footerString = footerString.replaceAll("\\bh19\\b", String.valueOf(heightVal));

                    heightVal = heightVal + 10;
                    footerString = footerString.replaceAll("\\bh20\\b", String.valueOf(heightVal));

                    heightVal = heightVal + 40;
                    footerString = footerString.replaceAll("\\bh21\\b",String.valueOf(heightVal));

                    heightVal = heightVal + 20;
                    footerString = footerString.replaceAll("\\bh22\\b",String.valueOf(heightVal));

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh23\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bUOMQtyVal\\b",uomQtySummaryResult);

                    heightVal = heightVal + 30;
                    footerString = footerString.replaceAll("\\bh24\\b",String.valueOf(heightVal));
                    footerString = footerString.replaceAll("\\bCurrentDateVal\\b",formatNow);
                }
            }
            if (!collectionHdr.isClosed()) {
                collectionHdr.close();
            }

            // LabelHeight can only be filled once the body and footer have advanced heightVal to
            // the bottom, so this step must stay last. A final position of 1400 writes 1500, which
            // includes a 100 margin.
            heightVal = heightVal + 100;
            headerString = headerString.replaceAll("\\bLabelHeight\\b",String.valueOf(heightVal));

            // The header, items and footer are joined with CRLF, and the result ends with one
            // trailing CRLF.
            printText = headerString+"\r\n"+invoicebody+"\r\n"+footerString+"\r\n";
        } else {

            // When the template is missing, the user sees a toast and printText stays empty.
            Toast.makeText(context,
                    context.getResources().getString(
                            R.string.error_invoice_cplprint),
                    Toast.LENGTH_SHORT).show();
        }

        // This returns null when the named encoding is not supported, so callers must handle a
        // null result.
        byte[] printBytes = null;
        try {
            printBytes = printText.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage(), e);
        }
        return printBytes;
    }
}
