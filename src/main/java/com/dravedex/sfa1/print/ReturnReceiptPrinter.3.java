package com.dravedex.sfa1.print;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;
import android.util.Log;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.AppSession;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import java.io.UnsupportedEncodingException;

/**
 * Builds printer command streams for a collection receipt and an inventory summary. context,
 * repository and formatter are used without null checks, so all three must be set before either
 * build method is called.
 */
public class ReturnReceiptPrinter {

	private static final String TAG = ReturnReceiptPrinter.class.getSimpleName();
	Context context;
	DatabaseHelper repository;
	private AmountFormatter formatter;

	public byte[] buildReceipt(String collectionno, String userName) {

		// 555 places the first body row below the fixed header rows, whose last line (customer tax
		// number) sits at 465.
		int yPosition = 555;
		int xPosition = 450;

		Time time = new Time();
		time.setToNow();

		// This strftime pattern and safeDateTimePattern describe the same layout, so the string
		// matches the pattern handed to the reformatter.
		String currentDateString = time.format("%Y-%m-%d %H:%M:%S");
		String safeDateTimePattern = "yyyy-MM-dd HH:mm:ss";

		currentDateString = this.formatter.reformatDateFromSettings(
				currentDateString, safeDateTimePattern, "");

		// Invoice Fillup
		String invoiceStringToPrint = "";
		String amount = "";
		String invoiceNo = "";
		String creditnoteNo = "";
		Cursor invoiceCursor = this.repository.getCollectionInvoices(collectionno);

		StringBuilder invoiceStringBuilder = new StringBuilder("");

		if (invoiceCursor.moveToFirst()) {

			// The column headings and rules are drawn only when at least one invoice exists. An
			// empty invoice list leaves this section blank.
			invoiceStringBuilder.append("L 20 " + String.valueOf(yPosition)
					+ " 550 " + String.valueOf(yPosition) + " 2\r\n");
			invoiceStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
					+ String.valueOf(yPosition) + " "
					+ context.getString(R.string.doc_no) + "\r\n");
			invoiceStringBuilder.append("ST ANGSANA.FNT 11 11 " + xPosition
					+ " " + String.valueOf(yPosition) + " "
					+ context.getString(R.string.amount) + "\r\n");

			yPosition += 30;

			invoiceStringBuilder.append("L 20 " + String.valueOf(yPosition)
					+ " 550 " + String.valueOf(yPosition) + " 2\r\n");

			yPosition += 10;
			while (!invoiceCursor.isAfterLast()) {
				invoiceNo = invoiceCursor.getString(invoiceCursor
						.getColumnIndex("invoiceno"));
				amount = invoiceCursor.getString(invoiceCursor
						.getColumnIndex("amount"));

				invoiceStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
						+ String.valueOf(yPosition) + " " + invoiceNo + "\r\n");
				invoiceStringBuilder.append("T 0 2 " + (xPosition + 10) + " "
						+ String.valueOf(yPosition) + " " + amount + "\r\n");

				yPosition += 30;
				invoiceCursor.moveToNext();
			}
		}
		if (!invoiceCursor.isClosed()) {
			invoiceCursor.close();
		}

		// CREDIT NOTE Fillup

		Cursor creditCursor = this.repository.getCollectionCreditNotes(collectionno);

		StringBuilder creditNoteStringBuilder = new StringBuilder("");

		// Credit notes reuse the invoice columns and continue from the current yPosition with no
		// headings of their own. With no invoices, they start at 555 with no column headings.
		if (creditCursor.moveToFirst()) {
			while (!creditCursor.isAfterLast()) {
				creditnoteNo = creditCursor.getString(creditCursor
						.getColumnIndex("creditnoteno"));
				amount = creditCursor.getString(creditCursor
						.getColumnIndex("amount"));

				creditNoteStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
						+ String.valueOf(yPosition) + " " + creditnoteNo
						+ "\r\n");
				creditNoteStringBuilder.append("T 0 2 " + (xPosition + 10) + " "
						+ String.valueOf(yPosition) + " " + amount + "\r\n");

				yPosition += 30;
				creditCursor.moveToNext();
			}
		}
		if (!creditCursor.isClosed()) {
			creditCursor.close();
		}
		// Leaves a 40-dot gap between the document lines and the payment block.
		yPosition += 40;

		// PAYMENT Fillup
		Cursor paymentCursor = this.repository.getCollectionPayments(collectionno);

		StringBuilder paymentStringBuilder = new StringBuilder("");

		if (paymentCursor.moveToFirst()) {
			paymentStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
					+ String.valueOf(yPosition) + " "
					+ context.getString(R.string.payment_via) + "\r\n");
			while (!paymentCursor.isAfterLast()) {

				int isCash = paymentCursor.getInt(paymentCursor
						.getColumnIndex("iscash"));
				String chequeno = paymentCursor.getString(paymentCursor
						.getColumnIndex("chequeno"));
				String chequedate = paymentCursor.getString(paymentCursor
						.getColumnIndex("chequedate"));
				amount = paymentCursor.getString(paymentCursor
						.getColumnIndex("amount"));
				String bankname = paymentCursor.getString(paymentCursor
						.getColumnIndex("bankname"));
				int isCreditNote = paymentCursor.getInt(paymentCursor
						.getColumnIndex("iscreditnote"));

				// Concatenating a null String prints "null", so missing cheque fields become empty
				// text instead.
				chequeno = (chequeno == null) ? "" : chequeno;
				chequedate = (chequedate == null) ? "" : chequedate;
				bankname = (bankname == null) ? "" : bankname;

				if (isCash == 1) {

					// yPosition advances before each line, so the first payment line sits 30 below
					// the "payment via" title.
					yPosition += 30;
					paymentStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
							+ String.valueOf(yPosition) + " [x] "
							+ context.getString(R.string.cash) + " - " + amount
							+ "\r\n");
				} else {
					// A non-cash payment with iscreditnote other than 0 prints nothing and does
					// not move yPosition. Only cheque payments get the five-line block.
					if (isCreditNote == 0) {
						yPosition += 30;
						paymentStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
								+ String.valueOf(yPosition) + " [x] "
								+ context.getString(R.string.cheque) + "\r\n");
						yPosition += 30;
						paymentStringBuilder.append("ST ANGSANA.FNT 11 11 70 "
								+ String.valueOf(yPosition) + " "
								+ context.getString(R.string.bank) + ": "
								+ bankname + "\r\n");
						yPosition += 30;
						paymentStringBuilder.append("ST ANGSANA.FNT 11 11 70 "
								+ String.valueOf(yPosition) + " "
								+ context.getString(R.string.cheque_no) + ": "
								+ chequeno + "\r\n");
						yPosition += 30;
						paymentStringBuilder.append("ST ANGSANA.FNT 11 11 70 "
								+ String.valueOf(yPosition) + " "
								+ context.getString(R.string.cheque_date)
								+ ": " + chequedate + "\r\n");
						yPosition += 30;
						paymentStringBuilder.append("ST ANGSANA.FNT 11 11 70 "
								+ String.valueOf(yPosition) + " "
								+ context.getString(R.string.payment) + ": "
								+ amount + "\r\n");
					}
				}

				paymentCursor.moveToNext();
			}
		}
		if (!paymentCursor.isClosed()) {
			paymentCursor.close();
		}

		// HEADER

		Cursor headerCursor = this.repository.getCollectionHeader(collectionno);

		// The header is assembled last because its page-height line needs the final yPosition from
		// the body sections. If no header row exists, invoiceStringToPrint stays "" and an empty
		// byte array is returned, with nothing printed.
		if (headerCursor.moveToFirst()) {

			String collectiondate = headerCursor.getString(headerCursor
					.getColumnIndex("collectiondate"));
			// collectiondate is parsed with the same yyyy-MM-dd HH:mm:ss pattern, so the stored
			// value is expected in that layout.
			collectiondate = this.formatter.reformatDateFromSettings(
					collectiondate, safeDateTimePattern, "");

			amount = headerCursor.getString(headerCursor
					.getColumnIndex("amount"));

			String distname = headerCursor.getString(headerCursor
					.getColumnIndex("distname"));
			String distax = headerCursor.getString(headerCursor
					.getColumnIndex("disttax"));
			String dadd1 = headerCursor.getString(headerCursor
					.getColumnIndex("dadd1"));
			String dadd2 = headerCursor.getString(headerCursor
					.getColumnIndex("dadd2"));
			String dadd3 = headerCursor.getString(headerCursor
					.getColumnIndex("dadd3"));

			String custname = headerCursor.getString(headerCursor
					.getColumnIndex("custname"));
			String custtax = headerCursor.getString(headerCursor
					.getColumnIndex("custtax"));
			String address1 = headerCursor.getString(headerCursor
					.getColumnIndex("address1"));
			String address2 = headerCursor.getString(headerCursor
					.getColumnIndex("address2"));
			String address3 = headerCursor.getString(headerCursor
					.getColumnIndex("address3"));

			String username1 = headerCursor.getString(headerCursor
					.getColumnIndex("username"));
			String poscode = headerCursor.getString(headerCursor
					.getColumnIndex("poscode"));
			String copyName = headerCursor.getString(headerCursor
					.getColumnIndex("refno"));
			String mobile = headerCursor.getString(headerCursor
					.getColumnIndex("mobile"));

			// Header spacing
			String header = "! 0 200 200 " + String.valueOf(yPosition + 400) + " 1\r\n";
			String space = "PW 575\r\nTONE 0\r\nSPEED 3\r\nON-FEED IGNORE\r\nNO-PACE\r\nBAR-SENSE\r\nENCODING ASCII\r\nCOUNTRY CP874\r\n";

			String disName = "ST ANGSANA.FNT 11 11 20 10 " + distname + "\r\n";
			String disadd1 = "ST ANGSANA.FNT 11 11 20 45 " + dadd1 + ", "
					+ dadd2 + "\r\n";
			String disadd2 = "ST ANGSANA.FNT 11 11 20 75 " + dadd3 + ", "
					+ "\r\n";
			String adress3 = "ST ANGSANA.FNT 11 11 20 105 " + "" + "\r\n";

			String disTaxNo = "ST ANGSANA.FNT 11 11 20 135 "
					+ context.getString(R.string.tax_no) + ": " + distax
					+ "\r\n";
			String recieptHeader = "ST ANGSANA.FNT 13 13 20 165 "
					+ context.getString(R.string.receipt1) + " (" + userName
					+ ")" + "\r\n";
			String recieptTitle = "ST ANGSANA.FNT 13 13 20 195 "
					+ context.getString(R.string.receipt2) + "\r\n";

			String collectionNo = "ST ANGSANA.FNT 11 11 20 255 "
					+ context.getString(R.string.collection) + ": "
					+ collectionno + "\r\n";
			String docDate = "ST ANGSANA.FNT 11 11 20 285 "
					+ context.getString(R.string.date_time) + ": "
					+ collectiondate + "\r\n";

			String Customer = "ST ANGSANA.FNT 11 11 20 345 (" + copyName + ") "
					+ custname + "\r\n";
			String adress1 = "ST ANGSANA.FNT 11 11 20 375 " + address1 + ", "
					+ address2 + "\r\n";
			String address12 = "ST ANGSANA.FNT 11 11 20 405 " + address3 + ", "
					+ poscode + "\r\n";
			String custTel = "ST ANGSANA.FNT 11 11 20 435 " + mobile + "\r\n";
			String custTaxNo = "ST ANGSANA.FNT 11 11 20 465 "
					+ context.getString(R.string.tax_no) + ": " + custtax
					+ "\r\n";

			// Variable Slots
			String invoiceBody = invoiceStringBuilder.toString();
			String creditNoteBody = creditNoteStringBuilder.toString();
			String paymentBody = paymentStringBuilder.toString();

			// FOOTER
			yPosition += 100;
			// The page height was taken as yPosition + 400 before these footer steps, which add
			// 100 + 10 + 60 = 170 more. Example: one invoice and one cash payment end the body at
			// 695, giving height 1095; the signature lines fall at 795, the names at 805 and the
			// date at 865.
			String footer = "L 20 " + String.valueOf(yPosition) + " 250 "
					+ String.valueOf(yPosition) + " 2\r\n";
			String footer2 = "L 300 " + String.valueOf(yPosition) + " 550 "
					+ String.valueOf(yPosition) + " 2\r\n";

			yPosition += 10;
			String username = "ST ANGSANA.FNT 11 11 20 "
					+ String.valueOf(yPosition) + " " + username1 + "\r\n";
			String customer = "ST ANGSANA.FNT 11 11 300 "
					+ String.valueOf(yPosition) + " "
					+ context.getString(R.string.customers) + "\r\n";

			yPosition += 60;
			String datetime = "ST ANGSANA.FNT 11 11 20 "
					+ String.valueOf(yPosition) + " "
					+ context.getString(R.string.date_time) + ": "
					+ currentDateString + "\r\n";
			String align = "RIGHT\r\n";
			String print = "PRINT\r\n";

			// The order is page setup, fixed header rows, invoices, credit notes, payments,
			// footer, then PRINT. PRINT stays last to close the command sequence.
			invoiceStringToPrint = header + space + disName + disadd1 + disadd2
					+ adress3 + disTaxNo + recieptHeader + recieptTitle
					+ collectionNo + docDate + Customer + adress1 + address12
					+ custTel + custTaxNo + invoiceBody + creditNoteBody
					+ paymentBody + footer + footer2 + username + customer
					+ align + datetime + print;

		}
		if (!headerCursor.isClosed()) {
			headerCursor.close();
		}

		byte[] messageByte = null;
		try {
			// MS874 is Java's name for Windows code page 874, matching the COUNTRY CP874 setting
			// sent to the printer. The method returns null only when this encoding is unavailable.
			messageByte = invoiceStringToPrint.getBytes("MS874");
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, e.getMessage(), e);
		}

		return messageByte;
	}

	/**
	 * Builds an inventory summary for one salesman. condition only picks the title label and does
	 * not filter rows. sorted picks ascending or descending product name order. date is printed as
	 * given, and dateString is passed only to the total query.
	 */
	public byte[] buildInventorySummary(boolean condition, boolean sorted,
			String date, String dateString, String salesmanid) {

		Time time = new Time();
		time.setToNow();

		String currentDateString = time.format("%Y-%m-%d %H:%M:%S");

		StringBuilder inventorySummaryStringBuilder = new StringBuilder("");
		Cursor productCursor = null, companyCursor = null, uomCursor = null;
		String productid = "";
		String companyname = "";
		String dadd1 = "";
		String dadd2 = "";
		String dadd3 = "";

		int yPosition = 290;
		int xPosition = 70;

		String productname;
		String prev_bal_qty;
		String rep_qty;
		String wh_out_qty;
		String sale_qty;
		String ret_qty;
		String s_in_qty;
		String s_out_qty;
		String bal_qty;
		String closing_amt;
		String productType;
		String refno;

		// This clause is appended as-is to the summary query, so it must remain valid SQL at the
		// end of that statement.
		String additionalQuery = (sorted) ? " ORDER BY P.lname ASC"
				: " ORDER BY P.lname DESC";

		// Set condition
		String conditionString = "";
		if (condition) {
			conditionString = context.getString(R.string.condition_good);
		} else {
			conditionString = context.getString(R.string.condition_bad);
		}
		productCursor = this.repository.getInventorySummary(salesmanid, additionalQuery);

		boolean dateLine = false;
		if (productCursor.moveToFirst()) {

			while (!productCursor.isAfterLast()) {

				// Find out UOM string
				productid = String.valueOf(productCursor.getInt(1));

				// productid comes from getInt, so only a number is placed in this SQL. Units are
				// listed largest ldu first.
				String locuomQuery = " SELECT U.lname, PU.ldu " + " FROM product P"
						+ " JOIN puom PU ON PU.productid = P.productid "
						+ " JOIN uom U ON U.uomid = PU.uomid "
						+ " WHERE P.productid = " + productid
						+ " ORDER BY PU.ldu DESC";

				String prodUomString = "";
				uomCursor = this.repository.openDatabase(context).rawQuery(locuomQuery,
						null);

				if (uomCursor.moveToFirst()) {
					while (!uomCursor.isAfterLast()) {

						String uomtitle = uomCursor.getString(0);
						int uomqty = uomCursor.getInt(1);

						// Example: rows BOX with ldu 12 and PC with ldu 1 give "BOX (x12) / PC/",
						// which trims to "BOX (x12) / PC".
						if (uomqty > 1) {
							prodUomString = prodUomString + uomtitle + " (x"
									+ uomqty + ") / ";
						} else {
							prodUomString = prodUomString + uomtitle + "/";
						}

						uomCursor.moveToNext();
					}

					// The trim applies only when the last unit appended had an ldu of 1 or less.
					// Otherwise the string ends in "/ " and is left unchanged.
					if (prodUomString.endsWith("/")) {
						prodUomString = prodUomString.substring(0,
								prodUomString.length() - 1);
					}
				}
				if (!uomCursor.isClosed()) {
					uomCursor.close();
				}

				// Product information
				productType = productCursor.getString(productCursor
						.getColumnIndex("producttype"));
				refno = productCursor.getString(productCursor
						.getColumnIndex("refno"));
				productname = productCursor.getString(productCursor
						.getColumnIndex("productname"));
				prev_bal_qty = productCursor.getString(productCursor
						.getColumnIndex("prev_bal_qty"));
				rep_qty = productCursor.getString(productCursor
						.getColumnIndex("rep_qty"));
				wh_out_qty = productCursor.getString(productCursor
						.getColumnIndex("wh_out_qty"));
				sale_qty = productCursor.getString(productCursor
						.getColumnIndex("sale_qty"));
				ret_qty = productCursor.getString(productCursor
						.getColumnIndex("ret_qty"));
				s_in_qty = productCursor.getString(productCursor
						.getColumnIndex("s_in_qty"));
				s_out_qty = productCursor.getString(productCursor
						.getColumnIndex("s_out_qty"));
				bal_qty = productCursor.getString(productCursor
						.getColumnIndex("bal_qty"));
				closing_amt = productCursor.getString(productCursor
						.getColumnIndex("closing_amt"));

				// Column header, printed once before the first product
				if (!dateLine) {
					inventorySummaryStringBuilder.append("L 20 " + String.valueOf(yPosition)
							+ " 550 " + String.valueOf(yPosition) + " 2\r\n");
					// Column headings sit at x = 70*i + 20 for i = 0..7, which is 20, 90, 160,
					// 230, 300, 370, 440, 510. With no products, neither the headings nor any rows
					// are printed.
					inventorySummaryStringBuilder.append("ST ANGSANA.FNT 8 11 20 "
							+ String.valueOf(yPosition) + "  OPN" + "\r\n");
					inventorySummaryStringBuilder
							.append("ST ANGSANA.FNT 8 11 " + (xPosition + 20) + " "
									+ String.valueOf(yPosition) + "  RP" + "\r\n");
					inventorySummaryStringBuilder
							.append("ST ANGSANA.FNT 8 11 " + (xPosition * 2 + 20) + " "
									+ String.valueOf(yPosition) + "  WH" + "\r\n");
					inventorySummaryStringBuilder
							.append("ST ANGSANA.FNT 8 11 " + (xPosition * 3 + 20) + " "
									+ String.valueOf(yPosition) + "  SI" + "\r\n");
					inventorySummaryStringBuilder
							.append("ST ANGSANA.FNT 8 11 " + (xPosition * 4 + 20) + " "
									+ String.valueOf(yPosition) + "  SO" + "\r\n");
					inventorySummaryStringBuilder
							.append("ST ANGSANA.FNT 8 11 " + (xPosition * 5 + 20) + " "
									+ String.valueOf(yPosition) + "  RN" + "\r\n");
					inventorySummaryStringBuilder
							.append("ST ANGSANA.FNT 8 11 " + (xPosition * 6 + 20) + " "
									+ String.valueOf(yPosition) + "  CS" + "\r\n");
					inventorySummaryStringBuilder
							.append("ST ANGSANA.FNT 8 11 " + (xPosition * 7 + 20) + " "
									+ String.valueOf(yPosition) + "  CLS" + "\r\n");

					yPosition += 40;

					inventorySummaryStringBuilder.append("L 20 " + String.valueOf(yPosition)
							+ " 550 " + String.valueOf(yPosition) + " 2\r\n");

					dateLine = true;
				}

				// Add product string line
				if (productname.length() > 70) {

					// Names over 70 characters take three lines: characters 0–35, 35–70, then the
					// rest, so the middle line holds only 35 characters even though the limit is
					// 70.
					String productnamehpart = productname.substring(0, 35);
					String productnamehpart2 = productname.substring(35, 70);
					String productnamehpart3 = productname.substring(70);

					inventorySummaryStringBuilder.append("ST ANGSANA.FNT 13 11 20 "
							+ String.valueOf(yPosition) + " " + productnamehpart
							+ "\r\n");
					yPosition += 30;
					inventorySummaryStringBuilder.append("ST ANGSANA.FNT 13 11 20 "
							+ String.valueOf(yPosition) + " "
							+ productnamehpart2 + "\r\n");
					yPosition += 30;
					// Product type "2" gets the free marker appended to the last name line only.
					if ("2".equals(productType)) {
						inventorySummaryStringBuilder
								.append("ST ANGSANA.FNT 13 11 20 "
										+ String.valueOf(yPosition)
										+ " "
										+ productnamehpart3
										+ "("
										+ context.getString(R.string.free)
										+ ")"
										+ "\r\n");
					} else {
						inventorySummaryStringBuilder.append("ST ANGSANA.FNT 13 11 20 "
								+ String.valueOf(yPosition) + " "
								+ productnamehpart3 + "\r\n");
					}

					yPosition += 30;
					inventorySummaryStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
							+ String.valueOf(yPosition) + " " + refno
							+ "      Amount : " + closing_amt + "\r\n");
					inventorySummaryStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
							+ String.valueOf(yPosition) + " " + prodUomString
							+ "\r\n");
				} else {
					// Names of 56 to 70 characters split once at 55. Shorter names print on one
					// line.
					if (productname.length() > 55) {

						String productnamehpart = productname.substring(0, 55);
						String productnamehpart2 = productname.substring(55);

						inventorySummaryStringBuilder
								.append("ST ANGSANA.FNT 13 11 20 "
										+ String.valueOf(yPosition) + " "
										+ productnamehpart + "\r\n");
						yPosition += 30;
						if ("2".equals(productType)) {
							inventorySummaryStringBuilder
									.append("ST ANGSANA.FNT 13 11 20 "
											+ String.valueOf(yPosition)
											+ " "
											+ productnamehpart2
											+ "("
											+ context.getString(R.string.free)
											+ ")"
											+ "\r\n");
						} else {
							inventorySummaryStringBuilder.append("ST ANGSANA.FNT 13 11 20 "
									+ String.valueOf(yPosition) + " "
									+ productnamehpart2 + "\r\n");
						}
						yPosition += 30;
						inventorySummaryStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
								+ String.valueOf(yPosition) + " " + refno + "  "
								+ context.getString(R.string.amount) + " : "
								+ closing_amt + "\r\n");
						inventorySummaryStringBuilder.append("ST ANGSANA.FNT 11 11 300 "
								+ String.valueOf(yPosition) + " " + prodUomString
								+ "\r\n");
					} else {
						if ("2".equals(productType)) {
							inventorySummaryStringBuilder
									.append("ST ANGSANA.FNT 13 11 20 "
											+ String.valueOf(yPosition)
											+ " "
											+ productname
											+ "("
											+ context.getString(R.string.free)
											+ ")"
											+ "\r\n");
						} else {
							inventorySummaryStringBuilder.append("ST ANGSANA.FNT 13 11 20 "
									+ String.valueOf(yPosition) + " " + productname
									+ "\r\n");
						}
						yPosition += 30;
						inventorySummaryStringBuilder.append("ST ANGSANA.FNT 11 11 20 "
								+ String.valueOf(yPosition) + " " + refno
								+ "      Amount : " + closing_amt + "\r\n");
						// In the single-line case the unit string sits at x = 350 (70 * 5). The
						// two-line case uses 300.
						inventorySummaryStringBuilder.append("ST ANGSANA.FNT 11 11 "
								+ (xPosition * 5) + " "
								+ String.valueOf(yPosition) + " " + prodUomString
								+ "\r\n");
					}
				}
				yPosition += 40;
				// Quantity order matches the headings: OPN prev_bal_qty, RP rep_qty, WH
				// wh_out_qty, SI s_in_qty, SO s_out_qty, RN ret_qty, CS sale_qty, CLS bal_qty.
				// Reordering one list without the other mislabels the columns.
				inventorySummaryStringBuilder.append("ST ANGSANA.FNT 10 11 20 "
						+ String.valueOf(yPosition) + " " + prev_bal_qty + "\r\n");
				inventorySummaryStringBuilder.append("ST ANGSANA.FNT 10 11 "
						+ (xPosition + 20) + " " + String.valueOf(yPosition)
						+ " " + rep_qty + "\r\n");
				inventorySummaryStringBuilder.append("ST ANGSANA.FNT 10 11 "
						+ (xPosition * 2 + 20) + " " + String.valueOf(yPosition)
						+ " " + wh_out_qty + "\r\n");
				inventorySummaryStringBuilder.append("ST ANGSANA.FNT 10 11 "
						+ (xPosition * 3 + 20) + " " + String.valueOf(yPosition)
						+ " " + s_in_qty + "\r\n");
				inventorySummaryStringBuilder.append("ST ANGSANA.FNT 10 11 "
						+ (xPosition * 4 + 20) + " " + String.valueOf(yPosition)
						+ " " + s_out_qty + "\r\n");
				inventorySummaryStringBuilder.append("ST ANGSANA.FNT 10 11 "
						+ (xPosition * 5 + 20) + " " + String.valueOf(yPosition)
						+ " " + ret_qty + "\r\n");
				inventorySummaryStringBuilder.append("ST ANGSANA.FNT 10 11 "
						+ (xPosition * 6 + 20) + " " + String.valueOf(yPosition)
						+ " " + sale_qty + "\r\n");
				inventorySummaryStringBuilder.append("ST ANGSANA.FNT 10 11 "
						+ (xPosition * 7 + 20) + " " + String.valueOf(yPosition)
						+ " " + bal_qty + "\r\n");

				productCursor.moveToNext();
				// A one-line product uses 30 + 40 + 50 = 120 dots, so two short products starting
				// at 330 end at 570.
				yPosition += 50;
			}
		}
		if (!productCursor.isClosed()) {
			productCursor.close();
		}

		// If no company row exists, the name and address lines print empty strings.
		companyCursor = this.repository.getCompany(AppSession.getInstance().getCompanyId());
		if (companyCursor.moveToFirst()) {

			companyname = companyCursor.getString(companyCursor
					.getColumnIndex("companyname"));

			dadd1 = companyCursor.getString(companyCursor
					.getColumnIndex("dadd1"));
			dadd2 = companyCursor.getString(companyCursor
					.getColumnIndex("dadd2"));
			dadd3 = companyCursor.getString(companyCursor
					.getColumnIndex("dadd3"));

		}
		if (!companyCursor.isClosed()) {
			companyCursor.close();
		}

		// The body was built first in a separate builder because the page-height line, which must
		// come first, needs the final yPosition.
		StringBuilder invoiceStringBuilder = new StringBuilder("");

		// Set finally

		yPosition += 60;// End line spacing

		// Example: two short products leave yPosition at 570, so the page height is 630.
		invoiceStringBuilder.append("! 0 200 200 " + String.valueOf(yPosition)
				+ " 1\r\n");
		invoiceStringBuilder.append("PW 575" + "\r\n");
		invoiceStringBuilder.append("TONE 0" + "\r\n");
		invoiceStringBuilder.append("SPEED 3" + "\r\n");
		invoiceStringBuilder.append("NO-PACE" + "\r\n");
		invoiceStringBuilder.append("BAR-SENSE" + "\r\n");
		invoiceStringBuilder.append("ENCODING ASCII" + "\r\n");
		invoiceStringBuilder.append("COUNTRY CP874" + "\r\n");
		invoiceStringBuilder.append("LEFT" + "\r\n");

		invoiceStringBuilder.append("ST ANGSANA.FNT 13 11 20 10 " + companyname
				+ "\r\n");
		invoiceStringBuilder.append("ST ANGSANA.FNT 13 11 20 45 " + dadd1 + ","
				+ dadd2 + "\r\n");
		invoiceStringBuilder.append("ST ANGSANA.FNT 13 11 20 75 " + dadd3
				+ "\r\n");

		invoiceStringBuilder.append("ST ANGSANA.FNT 13 11 20 105 "
				+ context.getString(R.string.inventory_summary) + " - "
				+ conditionString + "\r\n");
		invoiceStringBuilder.append("ST ANGSANA.FNT 13 11 20 140 "
				+ context.getString(R.string.date) + ": " + date + "\r\n");
		// The print date is printed in its raw yyyy-MM-dd HH:mm:ss form. Unlike the receipt, it is
		// not reformatted.
		invoiceStringBuilder.append("ST ANGSANA.FNT 13 11 20 180 "
				+ context.getString(R.string.print_date) + ": "
				+ currentDateString + "\r\n");
		invoiceStringBuilder.append("ST ANGSANA.FNT 13 11 20 210 "
				+ context.getString(R.string.salesman) + ": "
				+ AppSession.getInstance().getSalesmanName() + "\r\n");
		invoiceStringBuilder
				.append("ST ANGSANA.FNT 13 11 100 240 "
						+ context.getString(R.string.total_summary)
						+ String.valueOf(this.repository.getInventoryTotal(dateString)
								+ " "
								+ context
										.getString(R.string.symbol_currency))
						+ "\r\n");
		invoiceStringBuilder.append("VT FG 3 180 260 "
				+ "Large Size Extra Fancy Ketchup" + "\r\n");
		invoiceStringBuilder.append(inventorySummaryStringBuilder.toString());
		invoiceStringBuilder.append("PRINT" + "\r\n");

		byte[] messageByte = null;
		try {
			messageByte = invoiceStringBuilder.toString().getBytes("MS874");
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, e.getMessage(), e);
		}

		return messageByte;
	}
}
