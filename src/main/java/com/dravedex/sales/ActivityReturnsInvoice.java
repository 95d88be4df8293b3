/*
 * Shows the totals of the current return basket, gives it a new return number and prints the saved
 * return as a receipt. onCreate fills the screen: it reads the condition extra, shows the current
 * time and a generated return number, loads the reasons spinner and calls loadTotals. loadTotals
 * reads basket totals through DatabaseHelper, keyed by the warehouse and distance limit held in
 * SalesOrderState. Printing runs printReceipt, then writeReceiptFile, then buildReceiptText, which
 * reads the detail and header rows for the return number shown on screen and writes printer
 * command text to a private file. Confirm, print and exit choices go through dialogs whose
 * listeners receive this activity.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sales.Classes.ReturnNumberGenerator;
import com.dravedex.sfa1.Common.AppSettingsChecker;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivityReturnsInvoice extends android.support.v7.app.AppCompatActivity {
	
	/**
	 * Created in onCreate; every query in this class goes through it, so none of them can run
	 * before onCreate.
	 */
	DatabaseHelper dataAccess;
	private AmountFormatter formatter;
	
	/**
	 * Return condition parsed from the "cond" extra; it stays 0 when the intent carries no extras.
	 */
	int condition;
	
	/**
	 * Chooses how exit and back leave this screen: when true, both return to ActivityVisitMain
	 * instead of asking or just finishing.
	 */
	boolean fromVisit = false;
	
	/**
	 * Builds the receipt in two passes. Item rows are written first into a separate buffer so that
	 * the final vertical position h is known, because the page-length command at the top of the
	 * receipt depends on it. The header, the item rows and the totals are then joined. Returns an
	 * empty string when the return has no header row.
	 */
	private String buildReceiptText(String retno, String copyLabel) {
		Time now = new Time();
		now.setToNow();
		
		String currDte = now.format("%Y-%m-%d");
		
		currDte = formatter.reformatDateFromSettings(currDte, "yyyy-MM-dd", "");
		
        // Vertical step between printed rows; each h value is placed in the command right after
        // "20", as the row's vertical position.
        int line_height = 30;
        
        // Item rows start from 735, the same height as the divider line drawn under the header
        // block.
        int top = 735;
        int h = top;
        
        Cursor cur = dataAccess.getReturnDetails(retno);
        StringBuilder line = new StringBuilder("");
        
        if (cur.moveToFirst()) {
        	
        	while (cur.isAfterLast() == false) {
        		String prodName = cur.getString(cur.getColumnIndex("productname"));
        		String prodCode = cur.getString(cur.getColumnIndex("uombarcode"));
        		String qty = cur.getString(cur.getColumnIndex("qty"));
        		String uomName = cur.getString(cur.getColumnIndex("uomname"));
        		String amount = cur.getString(cur.getColumnIndex("amount"));
        		amount = formatter.formatDecimalString(amount);
        		int retcond = cur.getInt(cur.getColumnIndex("condition"));
        		String condText = "";
        		
        		// Condition code 1 prints the good label and 2 the bad label; any other code
        		// leaves the condition text empty.
        		if (retcond == 1) {
        			condText = getString(R.string.condition_good);
        		}
        		
        		if (retcond == 2) {
        			condText = getString(R.string.condition_bad);
        		}
        		
        		// Each item takes two rows plus a 10-unit gap, so h grows by 30 + 30 + 10 = 70 per
        		// item. With two items h goes 735, 805, 875.
        		h = h+line_height;
        		
        		line.append("LEFT\r\n");
        		line.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(h) + " (" + prodCode + ") " + prodName + "\r\n");
             	
        		h = h+line_height;
             	
             	line.append("ST ANGSANA.FNT 13 11 20 "+String.valueOf(h)+" "+condText+" - "+qty+"/"+uomName+"\r\n");
             	line.append("RIGHT\r\n");
             	
             	// The amount is right-aligned on the same row as the condition and quantity,
             	// because it uses the same h.
             	line.append("T 0 2 20 "+String.valueOf(h)+ " "+amount+"\r\n");
             	line.append("LEFT\r\n");
             	
             	h = h + 10;
        		
        		cur.moveToNext();
        	}
        }
        
        if (cur.isClosed() == false) {
        	cur.close();
        }
        
        cur = null;
        
        StringBuilder txt = new StringBuilder(""); 
        
        // Header values are read only after the item cursor is closed; the same cursor variable is
        // reused for the header query.
        cur = dataAccess.getReturnHeader(retno);
        if (cur.moveToFirst()) {
        	
        	String compName = cur.getString(cur.getColumnIndex("companyname"));
        	String distTaxText = cur.getString(cur.getColumnIndex("disttax"));
        	
        	String dadd1 = cur.getString(cur.getColumnIndex("dadd1"));
        	String dadd2 = cur.getString(cur.getColumnIndex("dadd2"));
        	String dadd3 = cur.getString(cur.getColumnIndex("dadd3"));
        	String dtel = cur.getString(cur.getColumnIndex("dtel"));
        	String dext = cur.getString(cur.getColumnIndex("dext"));
        	
        	String returnDate = cur.getString(cur.getColumnIndex("returndte"));
        	returnDate = formatter.reformatDateFromSettings(returnDate, "yyyy-MM-dd", "HH:mm:ss");
        	
        	String invoiceDate = cur.getString(cur.getColumnIndex("invoicedte"));
        	invoiceDate = formatter.reformatDateFromSettings(invoiceDate, "yyyy-MM-dd", "HH:mm:ss");
        	
        	String returnedBy = cur.getString(cur.getColumnIndex("username"));
        	
        	String custName = cur.getString(cur.getColumnIndex("custname"));
        	
        	String custTaxText = cur.getString(cur.getColumnIndex("custtax"));
        	
        	String custCode = cur.getString(cur.getColumnIndex("custcode"));
        	String custAddr1 = cur.getString(cur.getColumnIndex("address1"));
        	String custAddr2 = cur.getString(cur.getColumnIndex("address2"));
        	String custAddr3 = cur.getString(cur.getColumnIndex("address3"));
        	
        	String custTel = cur.getString(cur.getColumnIndex("tel"));
        	
        	String remarks = cur.getString(cur.getColumnIndex("remarks"));
        	String retReason = cur.getString(cur.getColumnIndex("retreason"));
        	
        	
        	String subTotal = cur.getString(cur.getColumnIndex("subtotal"));
        	subTotal = formatter.formatDecimalString(subTotal);
        	
        	
        	String discount = cur.getString(cur.getColumnIndex("discount"));
        	discount = formatter.formatDecimalString(discount);
        	
        	String custDisc = cur.getString(cur.getColumnIndex("custdiscount"));
        	custDisc = formatter.formatDecimalString(custDisc);
        	
        	String custDiscRate = cur.getString(cur.getColumnIndex("cdiscrate"));
        	custDiscRate = formatter.formatDecimalString(custDiscRate);
        	
        	String tax = cur.getString(cur.getColumnIndex("tax"));
        	tax = formatter.formatDecimalString(tax);
        	
        	String taxable = cur.getString(cur.getColumnIndex("taxable"));
        	taxable = formatter.formatDecimalString(taxable);
        	
        	String nontaxable = cur.getString(cur.getColumnIndex("nontaxable"));
        	nontaxable = formatter.formatDecimalString(nontaxable);
        	
        	String rounding = cur.getString(cur.getColumnIndex("rounding"));
        	
        	String grandTotal = cur.getString(cur.getColumnIndex("grandtotal"));
        	grandTotal = formatter.formatDecimalString(grandTotal);
        	
        	String custPostcode = cur.getString(cur.getColumnIndex("custpostcode"));
        	String creditTerm = cur.getString(cur.getColumnIndex("creditterm"));
        	
        	String returnNo = cur.getString(cur.getColumnIndex("returnno"));
        	String invoiceNo = cur.getString(cur.getColumnIndex("invoiceno"));
        	
        	String contact1 = cur.getString(cur.getColumnIndex("contact1"));
        	String contact2 = cur.getString(cur.getColumnIndex("contact2"));
        	
        	UserSession appSession = AppSession.getInstance();
        	appSession.getUserCode();
        	
        	List <String> reps = new ArrayList <String>();
        	
        	List <String> gifreps = new ArrayList <String>();
        	
        	String repText = TextUtils.join("/", reps)+"  "+TextUtils.join("/", gifreps);
            
            String custName1 = "";
            String custName2 = "";
            
            String remarks1 = "";
            String remarks2 = "";
            
            String reason1 = "";
            String reason2 = "";
            
            String salesTel = "";
            
            // Long texts are split after 35 characters into two printed rows. A 50-character name
            // prints 35 characters, then 15 on the next row. The second row takes the whole
            // remainder, however long.
            if (custName.length() > 35) {
            	custName1 = custName.substring(0, 35);
            	custName2 = custName.substring(35);
            }
            else {
            	custName1 = custName;
            }
            
            if (remarks.length() > 35) {
            	remarks1 = remarks.substring(0, 35);
            	remarks2 = remarks.substring(35);
            }
            else {
            	remarks1 = remarks;
            }
            
            if (retReason.length() > 35) {
            	reason1 = retReason.substring(0, 35);
            	reason2 = retReason.substring(35);
            }
            else {
            	reason1 = retReason;
            }
            
            // salesTel is set from contact1 only when contact1 has more than 8 characters.
            // contact2 is appended after a "/" only if salesTel was already set and contact2 also
            // has more than 8 characters.
            if (contact1 != "" && contact1.length() > 8) {
            	salesTel = contact1;
            }
            
            if (contact2 != "" && salesTel.length() > 0 && contact2.length() > 8) {
            	salesTel += "/"+contact2;
            }
     	
        	// The page length is the h reached after the item rows plus 350. With two items that
        	// is 875 + 350 = 1225, and the last totals row ends at 1165, inside the page.
        	txt.append("! 0 200 200 "+String.valueOf(h+350)+" 1"+"\r\n");
             
        	txt.append("PW 575"+"\r\n");
        	   
        	txt.append("TONE 0"+"\r\n");
        	txt.append("SPEED 3"+"\r\n");
        	txt.append("NO-PACE"+"\r\n");
        	txt.append("BAR-SENSE"+"\r\n");
        	txt.append("ENCODING ASCII"+"\r\n");
        	txt.append("COUNTRY CP874"+"\r\n");
        	
        	// header
             
        	txt.append("LEFT"+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20"+" 10 "+compName+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20"+" 45 "+dadd1+","+dadd2+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20 75"+" "+dadd3+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20 105"+" "+getString(R.string.disttel)+": "+dtel+"/"+dext+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20 135"+" "+getString(R.string.tax_no)+": "+distTaxText+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20 165"+" "+getString(R.string.salestel)+": "+salesTel+"\r\n");
        	
        	txt.append("RIGHT"+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20"+" 195 "+copyLabel+"\r\n");
        	txt.append("LEFT"+"\r\n");
        	
        	// title
        	
        	txt.append("ST ANGSANA.FNT 15 13 20"+" 255 "+getString(R.string.return_receipt_title)+"\r\n");
        	
        	txt.append("ST ANGSANA.FNT 13 11 20"+" 285 "+getString(R.string.return_number)+": "+returnNo+"\r\n");
        	
        	
        	
        	// The invoice-number row is written only when the header holds a real value; null,
        	// empty and the literal "NULL" leave the 315 row blank.
        	if (invoiceNo != null && !invoiceNo.equals("") && !invoiceNo.equals("NULL")) {
        		txt.append("ST ANGSANA.FNT 13 11 20"+" 315 "+getString(R.string.invoice_number)+": "+invoiceNo+"\r\n");
        	}
        	
        	txt.append("ST ANGSANA.FNT 13 11 20"+" 345 "+getString(R.string.invoice_date)+": "+invoiceDate+"\r\n");
        	
        	txt.append("ST ANGSANA.FNT 13 11 20"+" 375 "+getString(R.string.return_date)+": "+returnDate+"\r\n");
        	
        	txt.append("ST ANGSANA.FNT 13 11 20"+" 405 ("+custCode+") "+custName1+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20"+" 435 "+custName2+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20 465 "+custAddr1+","+custAddr2+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20 495 "+custAddr3+","+custPostcode+"\r\n");
        	
        	txt.append("ST ANGSANA.FNT 13 11 20 525 "+custTel+"\r\n");
        	
        	txt.append("ST ANGSANA.FNT 13 11 20 555 "+getString(R.string.credit)+": "+creditTerm+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20 585 "+getString(R.string.tax_no)+": "+custTaxText+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20 615 "+getString(R.string.remarks)+": "+remarks1+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20 645 "+remarks2+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20 675 "+getString(R.string.return_reason)+": "+reason1+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20 705 "+reason2+"\r\n");
        	
        	// Fixed divider under the header block at 735, where the item rows begin.
        	txt.append("L 20 735 555 735 2"+"\r\n");
        	
        	// add the item lines built earlier
        	txt.append(line.toString());
        	
        	// Totals follow the item block. With two items the divider sits at 905 and the gross
        	// total at 925. Each later row adds 30, so the nett total lands at 1135 and the date
        	// row at 1165.
        	h = h+line_height;
        	
        	txt.append("L 20 "+String.valueOf(h)+" 555 "+String.valueOf(h)+" 2"+"\r\n");
        	
        	// totals
        	h = h+20;
        	
        	txt.append("LEFT"+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20 "+String.valueOf(h)+" "+getString(R.string.gross_total)+":"+"\r\n");
        	txt.append("RIGHT"+"\r\n");
        	txt.append("T 0 2 20 "+String.valueOf(h)+" "+subTotal+"\r\n");
        	
        	h = h+line_height;
        	
        	txt.append("LEFT"+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20 "+String.valueOf(h)+" "+getString(R.string.promotion_discount)+":"+"\r\n");
        	txt.append("RIGHT"+"\r\n");
        	txt.append("T 0 2 20 "+String.valueOf(h)+" "+discount+"\r\n");
        	
        	h = h+line_height;
        	
        	txt.append("LEFT"+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20 "+String.valueOf(h)+" "+getString(R.string.discount)+"("+custDiscRate+"%):"+"\r\n");
        	txt.append("RIGHT"+"\r\n");
        	txt.append("T 0 2 20 "+String.valueOf(h)+" "+custDisc+"\r\n");
        	
        	h = h+line_height;
        	
        	txt.append("LEFT"+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20 "+String.valueOf(h)+" "+getString(R.string.taxable)+":"+"\r\n");
        	txt.append("RIGHT"+"\r\n");
        	txt.append("T 0 2 475 "+String.valueOf(h)+" "+taxable+"\r\n");
        	
        	h = h+line_height;
        	
        	txt.append("LEFT"+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20 "+String.valueOf(h)+" "+getString(R.string.non_taxable_amount)+":"+"\r\n");
        	txt.append("RIGHT"+"\r\n");
        	txt.append("T 0 2 475 "+String.valueOf(h)+" "+nontaxable+"\r\n");
        	
        	h = h+line_height;
        	
        	
        	txt.append("LEFT"+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20 "+String.valueOf(h)+" "+getString(R.string.tax)+":"+"\r\n");
        	txt.append("RIGHT"+"\r\n");
        	txt.append("T 0 2 20 "+String.valueOf(h)+" "+tax+"\r\n");
        	
        	h = h+line_height;
        	
        	txt.append("LEFT"+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20 "+String.valueOf(h)+" "+getString(R.string.rounding_adjustment)+":"+"\r\n");
        	txt.append("RIGHT"+"\r\n");
        	txt.append("T 0 2 20 "+String.valueOf(h)+" "+rounding+"\r\n");
        	
        	h = h+line_height;
        	
        	txt.append("LEFT"+"\r\n");
        	txt.append("ST ANGSANA.FNT 13 11 20 "+String.valueOf(h)+" "+getString(R.string.nett_total)+":"+"\r\n");
        	txt.append("RIGHT"+"\r\n");
        	txt.append("T 0 2 20 "+String.valueOf(h)+" "+grandTotal+"\r\n");
        	
        	// The rule is drawn at the nett total's own h, on the same row as that figure.
        	txt.append("L 20 "+String.valueOf(h)+" 555 "+String.valueOf(h)+" 2"+"\r\n");
        	
        	h = h+line_height;
        	
        	txt.append("ST ANGSANA.FNT 13 11 20 "+String.valueOf(h)+" "+getString(R.string.date_time)+": "+currDte+"\r\n");
        	
        	// print command
        	txt.append("PRINT"+"\r\n");
        }
        
        // The header cursor is closed whether or not a row was found; with no row, txt stays empty
        // and the file gets no commands.
        if (cur.isClosed() == false) {
            cur.close();
         }
         
         cur = null;
        
        return txt.toString();
	}
	
	/**
	 * Writes one receipt to an app-private file. MODE_PRIVATE replaces any earlier content, so
	 * each print overwrites the previous receipt.
	 */
	private void writeReceiptFile(String filename, String retno, String copyLabel) throws IOException {
        FileOutputStream fout  = this.openFileOutput(filename, MODE_PRIVATE);
        try {

        String print_buf = buildReceiptText(retno, copyLabel);
        
        // The text is encoded with the "MS874" charset before writing. If that charset is
        // unavailable, getBytes throws UnsupportedEncodingException, an IOException that
        // printReceipt reports.
        byte[] bytes = print_buf.getBytes("MS874"); 
        
        fout.write(bytes);
        fout.flush();
        } finally {
        // Closing in finally frees the stream even when building or writing the receipt throws.
        fout.close();
        }
	}

	
	/**
	 * Lists each unit of measure in the basket next to its quantity. Two parallel lists are filled
	 * row by row and joined, so units BOX and PCS with quantities 2 and 5 give "BOX/PCS 2/5". An
	 * empty basket gives a single space.
	 */
	private String buildUomSummary() {
		Cursor cur = dataAccess.getReturnBasketUomTotals(
		    SalesOrderState.getInstance().getWarehouseId(),
		    SalesOrderState.getInstance().getDistanceLimit()
		);

		List<String> uomNames = new ArrayList<String>();
		List<String> quantities = new ArrayList<String>();

		if (cur.moveToFirst()) {
			while (!cur.isAfterLast()) {
				uomNames.add(cur.getString(cur.getColumnIndex("uomname")));
				quantities.add(cur.getString(cur.getColumnIndex("qty")));
				cur.moveToNext();
			}
		}

		if (cur.isClosed() == false) {
			cur.close();
		}

		cur = null;

		return TextUtils.join("/", uomNames) + " " + TextUtils.join("/", quantities);
	}

	/**
	 * Fills the totals views for the current basket, then the quantity-per-unit summary.
	 */
	private void loadTotals() {
		Cursor cur = null;

		// When the App021 setting is on, the totals come from the no-tax query; both queries
		// return the same columns read below.
		if (AppSettingsChecker.isApp021Enabled(this)) {
			cur = dataAccess.getReturnBasketTotalsNoTax(
			    SalesOrderState.getInstance().getWarehouseId(),
			    SalesOrderState.getInstance().getDistanceLimit()
			);
		} else {
			cur = dataAccess.getReturnBasketTotals(
			    SalesOrderState.getInstance().getWarehouseId(),
			    SalesOrderState.getInstance().getDistanceLimit()
			);
		}

		if (cur.moveToFirst()) {
			// The gross total view shows linetotal, while the sub total view shows the grandtotal
			// column.
			String taxTotal = formatter.formatDecimalString(cur.getString(cur.getColumnIndex("tax")));
			double linetotal = cur.getDouble(cur.getColumnIndex("linetotal"));
			String lineTotal = String.valueOf(linetotal);

			double tmpsubtotal = cur.getDouble(cur.getColumnIndex("grandtotal"));
			String subTotal = String.valueOf(tmpsubtotal);

			lineTotal = formatter.formatDecimalString(lineTotal);
			subTotal = formatter.formatDecimalString(subTotal);

			// The last argument to getReturnSubtotal selects the amount: 1 gives the taxable
			// amount and 0 the non-taxable one.
			String taxableTotal = formatter.formatDecimalString(
			    dataAccess.getReturnSubtotal(
			        SalesOrderState.getInstance().getWarehouseId(),
			        SalesOrderState.getInstance().getDistanceLimit(), 1)
			    );

			String nontaxableTotal = formatter.formatDecimalString(
			    dataAccess.getReturnSubtotal(
			        SalesOrderState.getInstance().getWarehouseId(),
			        SalesOrderState.getInstance().getDistanceLimit(), 0)
			    );

			TextView tvgt = (TextView)findViewById(R.id.txtGrossTotal);
			tvgt.setText(lineTotal);

			TextView tvt = (TextView)findViewById(R.id.txtTaxableAmt);
			tvt.setText(taxableTotal);

			TextView tvnt = (TextView)findViewById(R.id.txtNonTaxableAmt);
			tvnt.setText(nontaxableTotal);

			TextView t = (TextView)findViewById(R.id.txtTaxTotal);
			t.setText(taxTotal);

			t = (TextView)findViewById(R.id.txtSubTotal);
			t.setText(subTotal);

		} else {
			// With no totals row, only gross, tax and sub total are reset to "0.00"; the taxable
			// and non-taxable views keep whatever they held.
			TextView t = (TextView)findViewById(R.id.txtGrossTotal);
			t.setText("0.00");

			t = (TextView)findViewById(R.id.txtTaxTotal);
			t.setText("0.00");

			t = (TextView)findViewById(R.id.txtSubTotal);
			t.setText("0.00");
		}

		if (cur.isClosed() == false) {
			cur.close();
		}

		cur = null;

		// The unit summary runs after the totals cursor is closed, whether or not a totals row was
		// found.
		TextView t = (TextView)findViewById(R.id.txtQtyUOM);
		t.setText(buildUomSummary());
	}

	
	/**
	 * Prints whichever copy the label names. The return number comes from the on-screen text view
	 * that onCreate filled from the generator.
	 */
	public void printReceipt(String copyLabel) {
		String retno = ((TextView)findViewById(R.id.txtReturnNo)).getText().toString();
		String filename = "returns.prn";
		
		try {
			writeReceiptFile(filename, retno, copyLabel);
		} catch (IOException e) {
			// Any IOException is shown as a short toast; String.valueOf turns a null message into
			// the text "null".
			Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
		}
	}
	
    /* start confirmation dialog */
    public void btnConfirm_click(View v) {
    	// The dialog cannot be dismissed by touching outside it. Only "yes" runs
    	// ReturnsConfirmClickListener, and "no" just closes the dialog.
    	new AlertDialog.Builder(ActivityReturnsInvoice.this)
        .setTitle(R.string.confirm_return)
        .setMessage(R.string.confirm_return_warning)
        .setCancelable(false)
        .setPositiveButton(R.string.yes,
        new ReturnsConfirmClickListener(this))
        .setNegativeButton(R.string.no, null)
        .show();
	}
	
	public void btnExit_click(View v) {

		// Coming from a visit, the app goes back to the existing visit screen. CLEAR_TOP with
		// SINGLE_TOP removes the activities above it instead of starting a new one. Otherwise the
		// user must confirm before exiting.
		if (fromVisit == true) {
			Intent intent = new Intent(this, ActivityVisitMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
		else {
	        ExitConfirmListener editConfirm = new ExitConfirmListener(ActivityReturnsInvoice.this, this);
	        DialogFactory dlgFactory = new DialogFactory(this);
	        AlertDialog msgBox = dlgFactory.createDialog(
					getResources().getString(R.string.title_confirmexit), 
	    	    	getResources().getString(R.string.msg_confirmexit), 
	    	    	getResources().getString(R.string.msg_confirm), 
	    	    	getResources().getString(R.string.cancel), 
	    	    	"", false, editConfirm	, null, null);
	        msgBox.show();
		}
	}
	

	public void btnPrint_click(View v) {		
    	// The positive button prints the company copy and the negative button the customer copy,
    	// each through its own listener; the neutral button only closes the dialog.
    	new AlertDialog.Builder(this)
		  .setTitle(R.string.print)
		  .setMessage(R.string.print)
		  .setCancelable(false)
		  .setPositiveButton(R.string.company_copy, new ReturnsInvoiceCompanyCopyListener(this))
		  .setNegativeButton(R.string.customer_copy, new ReturnsInvoiceCustomerCopyListener(this))
		  .setNeutralButton(R.string.exit, null)
		  .show();
	}
	
	@Override
	public void onBackPressed() {
		// Coming from a visit, back also reopens the visit screen on top of the cleared stack
		// before this activity finishes.
		if (fromVisit == true) {
			Intent intent = new Intent(this, ActivityVisitMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		
		finish();
		super.onBackPressed();
	}
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_returnsinvoice);
	    
	    Toolbar tb = (Toolbar) findViewById(R.id.return_toolbar);
		setSupportActionBar(tb);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.returns);
	        
	    dataAccess = new DatabaseHelper(this);
	    formatter = new AmountFormatter(this);
	    
	    Button btnPrint = (Button)findViewById(R.id.btnPrint);
	    Button btnConfirm = (Button)findViewById(R.id.btnConfirm);
		
	    // Print starts hidden and confirm visible; nothing in this class shows the print button
	    // again.
	    btnPrint.setVisibility(View.GONE);
	    btnConfirm.setVisibility(View.VISIBLE);
	    
		try {
		    Bundle extras = getIntent().getExtras();
		    
		    if (extras != null) {
		    	String cond = extras.getString("cond");
		    	// parseIntSafe is used because the condition arrives as a string extra.
		    	condition = formatter.parseIntSafe(cond);
		    }
		    
			Time now = new Time();
			now.setToNow();
			
			String currDte = now.format("%Y-%m-%d %H:%M:%S");
			
			TextView tv = (TextView)findViewById(R.id.txtReturnDate);
			tv.setText(currDte);
			
			// The return number is built from the type code in SalesOrderState and the session
			// user code, and generate adds the branch name.
			ReturnNumberGenerator genno = new ReturnNumberGenerator(
				this,
			    SalesOrderState.getInstance().getTypeCode20(),
			    AppSession.getInstance().getUserCode()
			);
			
	        String retno = genno.generate(SalesOrderState.getInstance().getBranchName());
	        
	        TextView txt = (TextView)findViewById(R.id.txtReturnNo);
	        txt.setText(retno);

	        populateReasonSpinner();
			
			loadTotals();
		
		} catch (Exception ex) {
			// Any failure during setup is only logged, so the screen may stay partly filled: no
			// return number, reasons or totals.
			Log.d("ActivityReturnsInvoice", String.valueOf(ex.getMessage()));
		}
	}

	@Override
	public void onResume() {
		super.onResume();		
		
		// Leaves the screen when there is no logged-in user (id 0) or no distance limit, because
		// the queries here depend on that state.
		if (AppSession.getInstance().getUserId() == 0) {
			finish();
		}
		
		if (SalesOrderState.getInstance().getDistanceLimit() == 0) {
			finish();
		}
	}
	
    public void populateReasonSpinner() {
    	

    	Spinner spinner = (Spinner)findViewById(R.id.spinnerRetReason);
        
        // Reason list type 1; the spinner shows each row's lname in query order, and an empty
        // result gives an empty spinner.
        Cursor cur = dataAccess.getReasons(1);
        
        List<String> reasons = new ArrayList<String>();

        if (cur.moveToFirst()) {
        	while (cur.isAfterLast() == false) {
        		String lname = cur.getString(cur.getColumnIndex("lname"));
        		reasons.add(lname);
        		
        		cur.moveToNext();
        	}
        }
        
        if (cur.isClosed() == false)
    	{
    		cur.close();
    	}
		
		cur = null;
		
		// The list is copied into an array of exactly its size for the ArrayAdapter.
		String[] spinnerArray = new String[reasons.size()];
		spinnerArray = reasons.toArray(spinnerArray);

	    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
	    		this,
	    		android.R.layout.simple_spinner_dropdown_item, 
	    		spinnerArray); 
	    
	    spinner.setAdapter(spinnerArrayAdapter);    
    }
}
