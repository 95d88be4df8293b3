/*
 * Row model for CreditNoteAdapter; checked keeps the checkbox state across view recycling.
 */
package com.dravedex.sfa1.Collection;

public class CreditNoteItem {
	public Long id;
	public String number;
	public String date;
	public String amount;
	public boolean checked;
}
