/*
 * Holds one order line as strings for display; values are set one by one and read back through the
 * getters, with no parsing or checks.
 */
package com.dravedex.sales.Classes;

/**
 * One line of an Order in an expandable report list.
 */
public class LineItem {
    private String code;
    private String title;
    /**
     * Price, quantity and total stay as text, kept exactly as given, so any arithmetic belongs to
     * the callers.
     */
    private String price;
    private String unit;
    private String type;
    private String quantity;
    private String total;
    private String note;
    private String status;
    private String reference;

    public void setCode(String code) { this.code = code; }
    public void setTitle(String title) { this.title = title; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getQuantity() { return quantity; }
    public void setQuantity(String quantity) { this.quantity = quantity; }
    /**
     * The total is returned as stored; nothing here computes it from price and quantity.
     */
    public String getTotal() { return total; }
    public void setTotal(String total) { this.total = total; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getReference() { return reference; }
    public void setReference(String reference) { this.reference = reference; }
}
