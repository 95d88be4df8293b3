/*
 * Number and amount text for one row in the combined invoice and credit note list.
 */
package com.dravedex.sfa1.Collection;

public class InvoiceSummary {
	public String number;
	public String amount;
}
