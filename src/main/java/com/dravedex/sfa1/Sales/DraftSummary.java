package com.dravedex.sfa1.Sales;

/**
 * One saved draft in the draft list: its unique_id, dates and formatted total.
 */
public class DraftSummary {
    public String uniqueId, createDate, lastEditDate, total;
}
