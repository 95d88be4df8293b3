package com.dravedex.sfa1.print;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;
import android.util.Log;
import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import java.io.UnsupportedEncodingException;

/**
 * Builds a collection receipt as printer command text. context, repository and formatter are
 * dereferenced without checks, so they must be set before buildPrintData is called.
 */
public class ReturnReceiptPrinter {
	Context context;
	DatabaseHelper repository;
	SQLiteDatabase database;
	private AmountFormatter formatter;
	private static final String TAG = "ReturnReceiptPrinter";
	
	/**
	 * type is printed in parentheses after the first receipt title. The result is the command text
	 * encoded as UTF-8 bytes.
	 */
	public byte[] buildPrintData(String collectionno, String type){
		StringBuilder label = new StringBuilder("");
		String printText = "";
		Cursor collectionHdr = null;
		byte[] printDataBytes = null;
		
		// default start of the payment section when there are no invoices
		int yPosition = 555;
		
		//Current Datetime
		Time now = new Time();
        now.setToNow();
        String currentdate = now.format("%Y-%m-%d %H:%M:%S");
        // now.format yields text in the same "yyyy-MM-dd HH:mm:ss" shape that formatDate is told
        // to parse, so the two patterns must change together.
        currentdate = formatter.formatDate(currentdate, "yyyy-MM-dd HH:mm:ss", "");
        
		//Collect invoices
        Cursor invoices = repository.getCollectionInvoices(collectionno);
        StringBuilder invoiceData = new StringBuilder("");
        // Body lines use absolute positions from 555. The header is built later with its own
        // headerY and its last line sits at 465, so extra header lines will run into the invoice
        // table.
        if(invoices.moveToFirst()){
			yPosition = 555;
			invoiceData.append("L 20 " + String.valueOf(yPosition) + " 550 " + String.valueOf(yPosition) + " 2" + "\r\n");
			invoiceData.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(yPosition) + " " + context.getString(R.string.doc_no) + "\r\n");
			invoiceData.append("ST PHETSARATH_OT.TTF 9 11 450 " + String.valueOf(yPosition) + " " + context.getString(R.string.amount) + "\r\n");
			
			yPosition += 30;
			invoiceData.append("L 20 " + String.valueOf(yPosition) + " 550 " + String.valueOf(yPosition) + " 2" + "\r\n");
			
			yPosition += 10;
			// Spacing example: the heading row is at 555, the rule at 585 and the first invoice at
			// 595, then 30 per row. Two invoices leave yPosition at 655 for the credit notes.
			while (invoices.isAfterLast() == false) {
				String invoiceNo = invoices.getString(invoices.getColumnIndex("invoiceno"));
				String invoiceAmt = invoices.getString(invoices.getColumnIndex("amount"));
				
				invoiceData.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(yPosition) + " " + invoiceNo + "\r\n");
				invoiceData.append("ST PHETSARATH_OT.TTF 9 11 460 " + String.valueOf(yPosition) + " " + invoiceAmt + "\r\n");
				yPosition += 30;
				invoices.moveToNext();
			}
		}
        // Each cursor is closed as soon as it has been read, before the next query runs.
        if (invoices.isClosed() == false){
			invoices.close();
		}
		
		//Credit Notes
		Cursor creditNotes = repository.getCollectionCreditNotes(collectionno);
        StringBuilder creditNotesData = new StringBuilder("");
        // Credit notes have no heading of their own and continue the invoice columns at the
        // current yPosition. With no invoices they start at 555 with no table rules.
        if(creditNotes.moveToFirst()){
			while (creditNotes.isAfterLast() == false) {
				String creditNoteNo = creditNotes.getString(creditNotes.getColumnIndex("creditnoteno"));
				String creditNoteAmt = creditNotes.getString(creditNotes.getColumnIndex("amount"));
				
				creditNotesData.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(yPosition) + " " + creditNoteNo + "\r\n");
				creditNotesData.append("ST PHETSARATH_OT.TTF 9 11 460 " + String.valueOf(yPosition) + " " + creditNoteAmt + "\r\n");
				yPosition += 30;
				creditNotes.moveToNext();
			}
		}
        if (creditNotes.isClosed() == false){
			creditNotes.close();
		}
		
		//Collect Payments
		yPosition += 40;
		Cursor payments = repository.getCollectionPayments(collectionno);
        StringBuilder paymentData = new StringBuilder("");
        // The "payment via" label takes the current line, and each payment moves down 30 before
        // printing, so the label never shares a line with a payment.
        if(payments.moveToFirst()){
			paymentData.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(yPosition) + " " + context.getString(R.string.payment_via) + "\r\n");
			while (payments.isAfterLast() == false) {
				
				int iscash = payments.getInt(payments.getColumnIndex("iscash"));
				String chequeno = payments.getString(payments.getColumnIndex("chequeno"));
				String chequedate = payments.getString(payments.getColumnIndex("chequedate"));
				String amount = payments.getString(payments.getColumnIndex("amount"));
				String bankname = payments.getString(payments.getColumnIndex("bankname"));
				int iscreditnote = payments.getInt(payments.getColumnIndex("iscreditnote"));
				
				// Null cheque fields become "" so string concatenation does not print the word
				// "null" on the cheque lines.
				chequeno = (chequeno == null) ? "" : chequeno;
				chequedate = (chequedate == null) ? "" : chequedate;
				bankname = (bankname == null) ? "" : bankname;
				
				// Cash is tested first, so a row with iscash 1 prints as cash whatever
				// iscreditnote holds. Rows that are neither cash nor iscreditnote 0 add no lines
				// and no height.
				if (iscash == 1) {
					yPosition += 30;
					paymentData.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(yPosition) + " [x] " + context.getString(R.string.cash) + " - " + formatCollectionAmounts(formatter.toDouble(amount).doubleValue(), collectionno) + "\r\n");
				} else if (iscreditnote == 0) {
					yPosition += 30;
					paymentData.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(yPosition) + " [x] " + context.getString(R.string.cheque) + "\r\n");
					yPosition += 30;
					paymentData.append("ST PHETSARATH_OT.TTF 9 11 70 " + String.valueOf(yPosition) + " " + context.getString(R.string.bank) + ": " + bankname + "\r\n");
					yPosition += 30;
					paymentData.append("ST PHETSARATH_OT.TTF 9 11 70 " + String.valueOf(yPosition) + " " + context.getString(R.string.cheque_no) + ": " + chequeno + "\r\n");
					yPosition += 30;
					paymentData.append("ST PHETSARATH_OT.TTF 9 11 70 " + String.valueOf(yPosition) + " " + context.getString(R.string.cheque_date) + ": " + chequedate + "\r\n");
					yPosition += 30;
					paymentData.append("ST PHETSARATH_OT.TTF 9 11 70 " + String.valueOf(yPosition) + " " + context.getString(R.string.payment) + ": " + formatCollectionAmounts(formatter.toDouble(amount).doubleValue(), collectionno) + "\r\n");
				}
				
				payments.moveToNext();
			}
		}
        if (payments.isClosed() == false){
			payments.close();
		}

		collectionHdr = repository.getCollectionHeader(collectionno);

		// Without a header row, the invoice, credit note and payment text built above is dropped
		// and an empty byte array is returned.
		if(collectionHdr.moveToFirst()){
			
			String collectiondate = collectionHdr.getString(collectionHdr.getColumnIndex("collectiondate"));
			collectiondate = formatter.formatDate(collectiondate, "yyyy-MM-dd HH:mm:ss", "");
			
			String totalamount = collectionHdr.getString(collectionHdr.getColumnIndex("amount"));
			
			String distname = collectionHdr.getString(collectionHdr.getColumnIndex("distname"));
			String disttax = collectionHdr.getString(collectionHdr.getColumnIndex("disttax"));
			
			String distaddress1 = collectionHdr.getString(collectionHdr.getColumnIndex("dadd1"));
			String distaddress2 = collectionHdr.getString(collectionHdr.getColumnIndex("dadd2"));
			String distaddress3 = collectionHdr.getString(collectionHdr.getColumnIndex("dadd3"));
			
			String customername = collectionHdr.getString(collectionHdr.getColumnIndex("custname"));
			String customertaxno = collectionHdr.getString(collectionHdr.getColumnIndex("custtax"));
			
			String address1 = collectionHdr.getString(collectionHdr.getColumnIndex("address1"));
			String address2 = collectionHdr.getString(collectionHdr.getColumnIndex("address2"));
			String address3 = collectionHdr.getString(collectionHdr.getColumnIndex("address3"));
			
			String username = collectionHdr.getString(collectionHdr.getColumnIndex("username"));
			
			String poscode = collectionHdr.getString(collectionHdr.getColumnIndex("poscode"));
			String refno = collectionHdr.getString(collectionHdr.getColumnIndex("refno"));
			String phone = collectionHdr.getString(collectionHdr.getColumnIndex("mobile"));
			
			StringBuilder label1 = new StringBuilder("");
		
			String commands = "";
				
			//printer commands	
			label1.append("! 0 200 200 " + String.valueOf(400+yPosition) + " 1" + "\r\n");
			label1.append("PW 575"+"\r\n");
			label1.append("TONE 0"+"\r\n");
			label1.append("SPEED 3"+"\r\n");
			label1.append("ON-FEED IGNORE"+"\r\n");
			label1.append("NO-PACE"+"\r\n");
			label1.append("BAR-SENSE"+"\r\n");
			// This must agree with the getBytes("UTF-8") call at the end, which encodes the whole
			// command text.
			label1.append("ENCODING UTF-8"+"\r\n");
			
			int headerY = 10;
			//Distributor Name
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + distname + "\r\n");
			
			//Distributor Address
			headerY += 35;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + distaddress1 + ", " + distaddress2 + "\r\n");
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + distaddress3 + ", " + commands + "\r\n");
			commands = "";
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + commands + "\r\n");
			
			commands = "";
			//Distributor Tax No
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + context.getString(R.string.tax_no) + ": " + disttax + "\r\n");
			
			//Receipt1 Receipt2
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 10 13 20 " + String.valueOf(headerY) + " " + context.getString(R.string.receipt1) + " (" + type + ")" + "\r\n");
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 10 13 20 " + String.valueOf(headerY) + " " + context.getString(R.string.receipt2) + "\r\n");
			
			//Receipt Info
			headerY += 60;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + context.getString(R.string.collection) + ": " + collectionno + "\r\n");
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + context.getString(R.string.date_time) + ": " + collectiondate + "\r\n");
			
			//Customer Info
			headerY += 60;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " (" + refno + ") " + customername + "\r\n");
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + address1 + ", " + address2 + "\r\n");
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + address3 + ", " + poscode + "\r\n");
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + phone + "\r\n");
			headerY += 30;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(headerY) + " " + context.getString(R.string.tax_no) + ": " + customertaxno + "\r\n");
			
			//Invoices
			label1.append(invoiceData.toString());
			
			//Credit Notes
			label1.append(creditNotesData.toString());
			
			//Payments
			label1.append(paymentData.toString());
			
			//Sign
			yPosition += 100;
			label1.append("L 20 " + String.valueOf(yPosition) + " 250 " + String.valueOf(yPosition) + " 2" + "\r\n");
			label1.append("L 300 " + String.valueOf(yPosition) + " 550 " + String.valueOf(yPosition) + " 2" + "\r\n");
			yPosition += 10;	
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(yPosition) + " " + username + "\r\n");
			label1.append("ST PHETSARATH_OT.TTF 9 11 300 " + String.valueOf(yPosition) + " " + context.getString(R.string.customers) + "\r\n");
		
			//Print Date
			label1.append("RIGHT"+"\r\n");
			yPosition += 60;
			label1.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(yPosition) + " " + context.getString(R.string.date_time) + ": " + currentdate + "\r\n");
				
			//Print Count
			int printcount = com.dravedex.sfa1.amount.MultiCurrencyHelper.getPrintCount("collecthdr", "collectionno", collectionno, context);
			
			// The reprint line appears only for counts above 1. A first print gets no extra line.
			if(printcount > 1){
				yPosition += 30;
				commands = "ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(yPosition) + " " + context.getString(R.string.reprint) + ": " + String.valueOf(printcount) + "\r\n";
				label1.append("RIGHT"+"\r\n");
				label1.append(commands);
				commands = "";
			}

			//Print
			commands = "PRINT"+"\r\n";
			label1.append(commands);
			commands = "";
				
			label.append(label1.toString());
			label1.setLength(0);

			printText = label.toString();
			label.setLength(0);
		}
		if (collectionHdr.isClosed() == false){
			collectionHdr.close();
		}
		
		try {
			// Every Java platform must support UTF-8, so this catch is not expected to run; if it
			// did, null would be returned.
			printDataBytes = printText.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, e.getMessage(), e);
		}
		
		return printDataBytes;
	}
}
