/*
 * One row of the payment list; loadPayments sets paymentType to 1 for cash, 2 for bank transfer
 * and 3 for cheque.
 */
package com.dravedex.sfa1.Collection;

public class CollectionPaymentItem {
	public Long id;
	public String type;
	public String amount;
	public String date;
	public String reference;
	public String bankName;
	public int paymentType;
}
