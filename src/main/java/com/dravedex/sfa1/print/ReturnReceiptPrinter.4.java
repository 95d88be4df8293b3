package com.dravedex.sfa1.print;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;
import android.util.Log;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;
import java.io.UnsupportedEncodingException;

/**
 * Builds the printable collection report receipt text for one date.
 * Prints unpaid invoices, paid collections, multi-collections, totals,
 * cash, cheque, returned amount and signature footer.
 */
public class ReturnReceiptPrinter {
	private static final String TAG = ReturnReceiptPrinter.class.getSimpleName();

	Context context;
	private AmountFormatter formatter;
	DatabaseHelper repository;
	/**
	 * Builds the whole collection report for docDate as one printer job in UTF-8 bytes. context,
	 * formatter and repository are used without checks, so all three must be set before this is
	 * called. Returns null if UTF-8 encoding is reported unsupported; the error is only logged.
	 */
	public byte[] buildReport(String docDate) {
	    String amountStr, invoiceStr;
		String collectionNo = "";
        String printDate = "";
		
		double totalCash = 0;
		double totalCheque = 0;
		double totalCollectionAmount = 0;
        int custid = 0;

		Time now = new Time();
        now.setToNow();
                
        String d = now.format("%Y-%m-%d %H:%M:%S");
        printDate = formatter.reformatDateFromSettings(d, "yyyy-MM-dd HH:mm:ss", "");
        
	    StringBuilder b = new StringBuilder("");
	    // The first rule lands at 60 + 30 + 40 = 130, below the title, date and salesman lines
	    // that the header places at y 10, 50 and 80.
	    int y = 60;
	    boolean stop = false;
        
	    int newrow = 30;
	    
	    y += newrow + 40;
	    
	    b.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
	    
	    b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + context.getString(R.string.invoice) + "/" + context.getString(R.string.collection) + " \r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 230 " + String.valueOf(y) + " " + context.getString(R.string.doc_date) + "\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y) + " " + context.getString(R.string.amount) + "\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 470 " + String.valueOf(y) + " " + context.getString(R.string.payment) + "\r\n");
	    
	    // Column titles sit at 130 and rows start at 180 under the second rule.
	    y += newrow + 20;
	    b.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
	    
	    // cr is reused later for the return count and the return report, each time after this
	    // close.
	    Cursor cr = repository.getUnpaidInvoicesByDate(docDate);
        
	    if (cr.moveToFirst()) {
	        while(stop == false) {
		        if(cr.isAfterLast()) {
		        	stop = true;
		        	break;
		        }
		        
		        String cc = cr.getString(cr.getColumnIndex("custcode"));
				String cname = cr.getString(cr.getColumnIndex("custname"));
				String inno = cr.getString(cr.getColumnIndex("invoiceno"));
				
				amountStr = cr.getString(cr.getColumnIndex("amount"));
				String ind = cr.getString(cr.getColumnIndex("invoicedte"));
				// custid is not reset between sections, so every total below is rendered with the
				// currency setup of the last row read in any section, or 0 when all sections are
				// empty.
				custid = (int) cr.getInt(cr.getColumnIndex("customerid"));
				
                invoiceStr = formatter.formatDateTimeMinutes(ind);
			    
			    Double amountDbl = formatter.parseDouble(amountStr);
			    // Unpaid invoice amounts count toward the invoice total but never toward cash or
			    // cheque.
			    totalCollectionAmount += amountDbl;
			    
			    if(cc != "" && cc != null) {
			    	b.append("SETBOLD 1 \r\n");
			    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cc + "-" + cname + "\r\n");
			    } else {
			    	b.append("SETBOLD 1 \r\n");
			    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cname + "\r\n");
			    }
			    b.append("SETBOLD 0 \r\n");
	        
			    // Each unpaid invoice takes 30 + 30 + 30 + 40 = 130 units of height.
			    y += newrow;

			    b.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rep_inv) + inno + "\r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 210 " + String.valueOf(y) + " " + invoiceStr + "\r\n");
			    // buildCurrencyLines must return at least two entries: get(0) prints on this row
			    // and get(1) on the next. The amount is passed unformatted, so 1500 arrives as
			    // "1500.0", unlike the totals that go through formatDecimalString.
			    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(amountDbl), custid, context, 0).get(0) + "\r\n");
			    
			    y += newrow;
			    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(amountDbl), custid, context, 0).get(1) + "\r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 500 " + String.valueOf(y) + " \r\n");

			    y += newrow;
			    b.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rep_col) + "\r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 210 " + String.valueOf(y) + " \r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " \r\n");
			    // Unpaid invoices show the no-collection text in the payment column and no
			    // collection number.
			    b.append("ST PHETSARATH_OT.TTF 6 11 420 " + String.valueOf(y) + " " + context.getString(R.string.no_coll) + "\r\n");
			    
			    y += newrow + 10;

			    b.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
			    
			    cr.moveToNext();
	        }
	    }

	    // The cursor is closed even when moveToFirst found no rows and the loop was skipped.
	    if (!cr.isClosed()) {
	         cr.close();
	    }
	    
	    // Collection payments
	    Cursor clocur = repository.getCollectionPaymentReport2(docDate);
	    
	    if (clocur.moveToFirst()) {
	        stop = false;
	        
	        while(stop == false) {
		        if(clocur.isAfterLast()) {
		        	stop = true;
		        	break;
		        }
		        
		        String cc = clocur.getString(clocur.getColumnIndex("custcode"));
				String cname = clocur.getString(clocur.getColumnIndex("custname"));
				String invNo = clocur.getString(clocur.getColumnIndex("invoiceno"));
				// This section reads the invoice amount with getDouble; the other sections parse
				// the string with formatter.parseDouble.
				Double invamount = clocur.getDouble(clocur.getColumnIndex("amount"));
				String collamount = clocur.getString(clocur.getColumnIndex("collamount"));
				String collno = clocur.getString(clocur.getColumnIndex("collectionno"));
				String coldate = clocur.getString(clocur.getColumnIndex("collectiondate"));
				String invd = clocur.getString(clocur.getColumnIndex("invoicedte")); 
				int iscash = clocur.getInt(clocur.getColumnIndex("iscash"));
				custid = (int)clocur.getInt(clocur.getColumnIndex("customerid"));
				
				String invdfromDBStr = formatter.formatDateTimeMinutes(invd);
	            String coldfromDBStr = formatter.formatDateTimeMinutes(coldate);

	            double invamountDbl = invamount;
				double collamountDbl = formatter.parseDouble(collamount);
				
				totalCollectionAmount += invamountDbl;
				
				String paymentType = "";
				
				// Only 1 counts as cash; every other value of iscash is totalled and labelled as
				// cheque.
				if (iscash == 1) {
					paymentType = "Cash";
					
					totalCash += collamountDbl;
				} else {
					paymentType = "Cheque";
					
					totalCheque += collamountDbl;
				}
				
				// Customer names are cut to 15 characters in the collection sections, to 10 in
				// returns, and not at all for unpaid invoices.
				if (cname.length() > 15) {
					cname = cname.substring(0, 15);
				}
				
				if(cc != "" && cc != null) {
			    	b.append("SETBOLD 1 \r\n");
			    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cc + "-" + cname + "\r\n");
			    } else {
			    	b.append("SETBOLD 1 \r\n");
			    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cname + "\r\n");
			    }
						
    			b.append("SETBOLD 0 \r\n");
			    
			    String emptyspace = "";

			    // Each collection row takes 30 + 30 + 30 + 30 + 40 = 160 units of height.
			    y += newrow;

			    b.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rep_inv) + invNo + "\r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 210 " + String.valueOf(y) + " " + invdfromDBStr + "\r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(invamountDbl), custid, context, 0).get(0) + "\r\n");
			    
			    y += newrow;
			    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(invamountDbl), custid, context, 0).get(1) + "\r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 500 " + String.valueOf(y) + " " + emptyspace + "\r\n");
			    
			    y += newrow;
			    b.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rep_col) + collno + "\r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 210 " + String.valueOf(y) + " " + coldfromDBStr + "\r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(collamountDbl), custid, context, 0).get(0) + "\r\n");
			    b.append("ST PHETSARATH_OT.TTF 6 11 500 " + String.valueOf(y) + " " + paymentType + "\r\n");
		    
			    y += newrow;
			    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(collamountDbl), custid, context, 0).get(1) + "\r\n");
			    
			    y += newrow + 10;
			    
			    b.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
			    
			    clocur.moveToNext();
	        }
	    }
	    
	    if (!clocur.isClosed()) {
	    	clocur.close();
	    }
	    
	    // Invoices of each collection number, collected amount taken from the invoice amount
	    Cursor colls = repository.getCollectionNumbersByDate(docDate);
        
	    if (colls.moveToFirst()) {
	        stop = false;
	        
	        while(stop == false) {
		        if(colls.isAfterLast()) {
		        	stop = true;
		        	break;
		        }
		        collectionNo = colls.getString(colls.getColumnIndex("collectionno"));
		        
		        // A new inner cursor is opened for each collection number and closed before moving
		        // the outer cursor.
		        Cursor collinvs = repository.getCollectionInvoices(docDate, collectionNo);
		        
		        if (collinvs.moveToFirst()) {
			        boolean stopInner = false;
			        
			        while(stopInner == false) {
				        if(collinvs.isAfterLast()) {
				        	stopInner = true;
				        	break;
				        }
				        
				        String cc = collinvs.getString(collinvs.getColumnIndex("custcode"));
						String cname = collinvs.getString(collinvs.getColumnIndex("custname"));
						String invNo = collinvs.getString(collinvs.getColumnIndex("invoiceno"));
						String invamount = collinvs.getString(collinvs.getColumnIndex("amount"));
						// collamount reads the same "amount" column as invamount, so both printed
						// amounts and the cash or cheque total use the invoice amount.
						String collamount = collinvs.getString(collinvs.getColumnIndex("amount"));
						// Overwrites the outer collectionNo with the row's own value; the outer
						// value was only needed for the query above.
						collectionNo = collinvs.getString(collinvs.getColumnIndex("collectionno"));
						String collDate = collinvs.getString(collinvs.getColumnIndex("collectiondate"));
						String invd = collinvs.getString(collinvs.getColumnIndex("invoicedte"));
						int iscash = collinvs.getInt(collinvs.getColumnIndex("iscash"));
						custid = (int)collinvs.getInt(collinvs.getColumnIndex("customerid"));
						
						String invdfromDBStr = formatter.formatDateTimeMinutes(invd);
			            String coldfromDBStr = formatter.formatDateTimeMinutes(collDate);

			            double invamountDbl = formatter.parseDouble(invamount);
						double collamountDbl = formatter.parseDouble(collamount);
						
						totalCollectionAmount += invamountDbl;
						
						String paymentType = "";
						
						if (iscash == 1) {
							paymentType = "Cash";
							
							totalCash += collamountDbl;
						} else {
							paymentType = "Cheque";
							
							totalCheque += collamountDbl;
						}
						
						if (cname.length() > 15) {
							cname = cname.substring(0, 15);
						}
						
						if(cc != "" && cc != null) {
					    	b.append("SETBOLD 1 \r\n");
					    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cc + "-" + cname + "\r\n");
					    } else {
					    	b.append("SETBOLD 1 \r\n");
					    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cname + "\r\n");
					    }
								
		    			b.append("SETBOLD 0 \r\n");
					    
					    String emptyspace = "";

					    y += newrow;

					    b.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rep_inv) + invNo + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 210 " + String.valueOf(y) + " " + invdfromDBStr + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(invamountDbl), custid, context, 0).get(0) + "\r\n");
					    
					    y += newrow;
					    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(invamountDbl), custid, context, 0).get(1) + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 500 " + String.valueOf(y) + " " + emptyspace + "\r\n");

					    y += newrow;
					    b.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rep_col) + collectionNo + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 210 " + String.valueOf(y) + " " + coldfromDBStr + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(collamountDbl), custid, context, 0).get(0) + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 500 " + String.valueOf(y) + " " + paymentType + "\r\n");
				    
					    y += newrow;
					    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(collamountDbl), custid, context, 0).get(1) + "\r\n");
					    
					    y += newrow + 10;
					    
					    b.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
			        
			            collinvs.moveToNext();
			        }
		        }
		        
		        if (!collinvs.isClosed()) {
		        	collinvs.close();
		        }
				
				colls.moveToNext();
	        }
	    }
	    
	    if (!colls.isClosed()) {
	    	colls.close();
	    }
	    
	    // Collections whose invoice amount is counted once per collection number
	    Cursor multicollno = repository.getMultiInvoiceCollections(docDate);
        
	    if (multicollno.moveToFirst()) {
	        stop = false;
	        
	        while(stop == false) {
		        if(multicollno.isAfterLast()) {
		        	stop = true;
		        	break;
		        }
		        
		        collectionNo = multicollno.getString(multicollno.getColumnIndex("collectionno"));
		        
		        Cursor multicoll = repository.getCollectionPaymentReport(docDate, collectionNo);
		        
		        if (multicoll.moveToFirst()) {
			        boolean stopInner = false;
			        boolean firsttime = true;
			        
			        while(stopInner == false) {
				        if(multicoll.isAfterLast()) {
				        	stopInner = true;
				        	break;
				        }
				        
				        String cc = multicoll.getString(multicoll.getColumnIndex("custcode"));
						String cname = multicoll.getString(multicoll.getColumnIndex("custname"));
						String invNo = multicoll.getString(multicoll.getColumnIndex("invoiceno"));
						String invamount = multicoll.getString(multicoll.getColumnIndex("amount"));
						String collamount = multicoll.getString(multicoll.getColumnIndex("collamount"));
						collectionNo = multicoll.getString(multicoll.getColumnIndex("collectionno"));
						String collDate = multicoll.getString(multicoll.getColumnIndex("collectiondate"));
						String invd = multicoll.getString(multicoll.getColumnIndex("invoicedte"));
						int iscash = multicoll.getInt(multicoll.getColumnIndex("iscash"));
						custid = (int)multicoll.getInt(multicoll.getColumnIndex("customerid"));
						
						String invdfromDBStr = formatter.formatDateTimeMinutes(invd);
			            String coldfromDBStr = formatter.formatDateTimeMinutes(collDate);

			            double invamountDbl = formatter.parseDouble(invamount);
						double collamountDbl = formatter.parseDouble(collamount);
						
						// firsttime is reset for each collection number, so the invoice amount is
						// counted once per collection while cash and cheque add every row.
						// Example: one collection with three rows, invoice 1000 and 300 collected
						// per row adds 1000 to the invoice total and 900 to cash.
						if (firsttime == true) {
							totalCollectionAmount += invamountDbl;
							firsttime = false;
						}
						
						String paymentType = "";
						
						if (iscash == 1) {
							paymentType = "Cash";
							
							totalCash += collamountDbl;
						} else {
							paymentType = "Cheque";
							
							totalCheque += collamountDbl;
						}
						
						if (cname.length() > 15) {
							cname = cname.substring(0, 15);
						}
						
						if(cc != "" && cc != null) {
					    	b.append("SETBOLD 1 \r\n");
					    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cc + "-" + cname + "\r\n");
					    } else {
					    	b.append("SETBOLD 1 \r\n");
					    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cname + "\r\n");
					    }
								
		    			b.append("SETBOLD 0 \r\n");
					    
					    String emptyspace = "";

					    y += newrow;

					    b.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rep_inv) + invNo + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 210 " + String.valueOf(y) + " " + invdfromDBStr + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(invamountDbl), custid, context, 0).get(0) + "\r\n");
					    
					    y += newrow;
					    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(invamountDbl), custid, context, 0).get(1) + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 500 " + String.valueOf(y) + " " + emptyspace + "\r\n");

					    y += newrow;
					    b.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rep_col) + collectionNo + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 210 " + String.valueOf(y) + " " + coldfromDBStr + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(collamountDbl), custid, context, 0).get(0) + "\r\n");
					    b.append("ST PHETSARATH_OT.TTF 6 11 500 " + String.valueOf(y) + " " + paymentType + "\r\n");
				    
					    y += newrow;
					    b.append("ST PHETSARATH_OT.TTF 6 11 380 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.valueOf(collamountDbl), custid, context, 0).get(1) + "\r\n");
					    
					    y += newrow + 10;
					    
					    b.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
			        
					    multicoll.moveToNext();
			        }
		        }
		        
		        if (!multicoll.isClosed()) {
		            multicoll.close();
		       }
				
				multicollno.moveToNext();
	        }
	    }
	    
	    if (!multicollno.isClosed()) {
	    	multicollno.close();
	    }
	    
	    double tothal = totalCollectionAmount; 
	    b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + context.getString(R.string.invoice_total) + "\r\n");
	    // The total is passed through formatDecimalString before the currency lines are built; two
	    // lines are printed 30 units apart.
	    b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(formatter.formatDecimalString(String.valueOf(tothal)), custid, context, 0).get(0) + "\r\n");
	    y += 30;
        b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(formatter.formatDecimalString(String.valueOf(tothal)), custid, context, 0).get(1) + "\r\n");
	    
	    y += 30;
	    b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + context.getString(R.string.coll_total) + "\r\n");
	    y += 30;
	    b.append("ST PHETSARATH_OT.TTF 8 11 100 " + String.valueOf(y) + " " + context.getString(R.string.cash) + ":\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(formatter.formatDecimalString(String.valueOf(totalCash)), custid, context, 0).get(0) + "\r\n");
	    y += 30;
        b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(formatter.formatDecimalString(String.valueOf(totalCash)), custid, context, 0).get(1) + "\r\n");
	    
	    y += 30;
	    b.append("ST PHETSARATH_OT.TTF 8 11 100 " + String.valueOf(y) + " " + context.getString(R.string.cheque) + ":\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(formatter.formatDecimalString(String.valueOf(totalCheque)), custid, context, 0).get(0) + "\r\n");
	    y += 30;
        b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(formatter.formatDecimalString(String.valueOf(totalCheque)), custid, context, 0).get(1) + "\r\n");
	    // Stays 0 when the count query returns no row.
	    Double allReturn = 0.00;
	    
	    // Only the "total" column of the first row is read.
	    cr = repository.getReturnInvoiceCount(docDate);
	    
	    if (cr.moveToFirst()) {
	    	allReturn = cr.getDouble(cr.getColumnIndex("total"));
	    }
	    
	    if (!cr.isClosed()) {
	         cr.close();
	    }
	    
	    // Returns are taken from the separate count query, not from returnTotal below. Example:
	    // cash 500, cheque 200, returns 50 gives 650.
	    double total = totalCash + totalCheque - allReturn;
	    y += 30;
	    
	    // y is bumped by 5 for the rule, and the label and first amount are drawn at y-5, where
	    // they would have been without the bump.
	    y += 5;
	    b.append("L 80 " + String.valueOf(y) + " 500 " + String.valueOf(y) + " 2\r\n");

	    b.append("SETBOLD 1 \r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 100 " + String.valueOf(y-5) + " " + context.getString(R.string.total) + ":\r\n");
	    b.append("SETBOLD 0 \r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y-5) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(formatter.formatDecimalString(String.valueOf(total)), custid, context, 0).get(0) + "\r\n");
	    y += 30;
        b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y-5) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(formatter.formatDecimalString(String.valueOf(total)), custid, context, 0).get(1) + "\r\n");
	    
	    y += 30;
	    b.append("L 80 " + String.valueOf(y) + " 500 " + String.valueOf(y) + " 2\r\n");
        
        y += 15;
        // returnTotal is the sum of the listed return rows and is only printed under them; the
        // grand total above uses allReturn.
        double returnTotal = 0;
	    b.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
	    
	    b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + context.getString(R.string.ret_amount) + "\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 230 " + String.valueOf(y) + " " + context.getString(R.string.doc_date) + "\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 420 " + String.valueOf(y) + " " + context.getString(R.string.amount) + "\r\n");
	    
	    // Return rows start 50 units below the column titles.
	    y += 50;
	    b.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
	    
	    cr = repository.getReturnInvoiceReport(docDate);
        
	    if (cr.moveToFirst()) {
	        stop = false;
	        
	        while(stop == false) {
		        if(cr.isAfterLast()) {
		        	stop = true;
		        	break;
		        }
		        
		        String cc = cr.getString(cr.getColumnIndex("custcode"));
				String cname = cr.getString(cr.getColumnIndex("custname"));
				String retInv = cr.getString(cr.getColumnIndex("returnno"));
				String reamount = cr.getString(cr.getColumnIndex("amount"));
				String ind = cr.getString(cr.getColumnIndex("returndte"));
				custid = (int)cr.getInt(cr.getColumnIndex("customerid"));
                
				invoiceStr = formatter.formatDateTimeMinutes(ind);
			    
			    Double amountDbl = formatter.parseDouble(reamount);
			    returnTotal += amountDbl;
			    
			    if (cname.length() > 10) {
					cname = cname.substring(0, 10);
				}
			    
			    if(cc != "" && cc != null) {
			    	b.append("SETBOLD 1 \r\n");
			    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cc + "-" + cname + "\r\n");
			    } else {
			    	b.append("SETBOLD 1 \r\n");
			    	b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + cname + "\r\n");
			    }

			    b.append("SETBOLD 0 \r\n");
				    
				// Each return row takes 30 + 30 + 40 = 100 units of height.
				y += newrow;

				b.append("ST PHETSARATH_OT.TTF 6 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rep_ret) + ":" + retInv + "\r\n");
				b.append("ST PHETSARATH_OT.TTF 6 11 230 " + String.valueOf(y) + " " + invoiceStr + "\r\n");
			    // Two decimals are fixed here, so 12.5 prints as "12.50".
			    b.append("ST PHETSARATH_OT.TTF 6 11 410 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.format("%.2f", amountDbl), custid, context, 0).get(0) + "\r\n");
			    
			    y += newrow;
			    b.append("ST PHETSARATH_OT.TTF 6 11 410 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.format("%.2f", amountDbl), custid, context, 0).get(1) + "\r\n");
			    
		    	y += newrow + 10;
	
			    b.append("L 20 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
			    
			    cr.moveToNext();
	        }
	    }

	    if (!cr.isClosed()) {
	         cr.close();
	    }
	    
	    b.append("ST PHETSARATH_OT.TTF 8 11 100 " + String.valueOf(y) + " " + context.getString(R.string.ret_total) + "\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.format("%.2f", returnTotal), custid, context, 0).get(0) + "\r\n");
	    y += newrow;
	    b.append("ST PHETSARATH_OT.TTF 8 11 350 " + String.valueOf(y) + " " + MultiCurrencyHelper.INSTANCE.buildCurrencyLines(String.format("%.2f", returnTotal), custid, context, 0).get(1) + "\r\n");
	    
	    // Leaves blank space above the signature lines.
	    y += 140;
	    String name = UserSession.getInstance().getFirstName() + " " + UserSession.getInstance().getLastName();
	    int xname = name.length();
	    String firstname = "";
	    
	    // Only one split is made: a 22-character name prints 15 characters on the signature line
	    // and the other 7 below; a longer remainder prints unbroken.
	    if (xname > 15) {
	    	firstname = name.substring(0, 15);
	    	name = name.substring(15);
	    } else {
	    	firstname = name;
	    	name = "";
	    }
	    
	    b.append("L 20 " + String.valueOf(y) + " 250 " + String.valueOf(y) + " 2\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + firstname + "\r\n");
	    y += 30;
	    b.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(y) + " " + name + "\r\n");
	    
	    // The received signature sits in the right half on the same y as the salesman's first
	    // line, 30 above the current y.
	    b.append("L 270 " + String.valueOf(y-30) + " 550 " + String.valueOf(y-30) + " 2\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 270 " + String.valueOf(y - 30) + "  " + context.getString(R.string.received) + "\r\n");
	    y += 40;
	    
	    // now is not refreshed, so this shows the same instant as printDate in the header.
	    String print_date = now.format("%Y-%m-%d %H:%M:%S");
        print_date = formatter.reformatDateFromSettings(print_date, "yyyy-MM-dd HH:mm:ss", "");
	    
	    b.append("L 270 " + String.valueOf(y) + " 550 " + String.valueOf(y) + " 2\r\n");
	    b.append("ST PHETSARATH_OT.TTF 8 11 270 " + String.valueOf(y) + " " + context.getString(R.string.print_date) + ":" + print_date + "\r\n");
	    
	    y += 30;
	    y += 60;
	    
	    StringBuilder sb = new StringBuilder("");
	    // The job header needs the final label height, so the body is built first in b and wrapped
	    // here once y is final; any line added after this point must also advance y before this
	    // header is built.
	    sb.append("! 0 200 200 " + String.valueOf(y) + " 1\r\n");
	    // Body lines end at x 550, inside this page width.
	    sb.append("PW 575\r\n");
	    sb.append("TONE 0\r\n");
	    sb.append("SPEED 3\r\n");
	    sb.append("NO-PACE\r\n");
	    sb.append("BAR-SENSE\r\n");
	    // Must match the charset used for getBytes below; changing one without the other garbles
	    // non-ASCII text.
	    sb.append("ENCODING UTF-8\r\n");
	    sb.append("SETBOLD 1 \r\n");
	    sb.append("ST PHETSARATH_OT.TTF 9 11 20 10 " + context.getString(R.string.collection_report) + "\r\n");
	    sb.append("SETBOLD 0 \r\n");
	    sb.append("SETBOLD 1 \r\n");
	    sb.append("ST PHETSARATH_OT.TTF 9 11 20 50 " + context.getString(R.string.date) + ": " + printDate + "\r\n");
	    sb.append("SETBOLD 0 \r\n");
	    sb.append("SETBOLD 1 \r\n");
	    sb.append("ST PHETSARATH_OT.TTF 8 11 20 80 " + context.getString(R.string.salesman) + ": " + UserSession.getInstance().getFirstName() + " " + UserSession.getInstance().getLastName() + "\r\n");
	    sb.append("SETBOLD 0 \r\n");
	    // The body from b is appended only after the header lines, which carry the title, date and
	    // salesman.
	    sb.append(b.toString());
	    sb.append("PRINT\r\n");
	    byte[] buffer = null;
	    
	    try {
	    	buffer = sb.toString().getBytes("UTF-8");
	    } catch (UnsupportedEncodingException e) {
	    	Log.d(TAG, e.getMessage(), e);
	    }
	    
	    return buffer;
	}
}
