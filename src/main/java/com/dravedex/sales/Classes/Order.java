/*
 * One expandable-list group: the order's header fields plus the list of its LineItem children.
 */
package com.dravedex.sales.Classes;

import java.util.ArrayList;

/**
 * One group of an expandable report list with its lines.
 */
public class Order {
    private String orderNumber;
    private String customerName;
    private String date;
    private String status;
    /**
     * Starts as an empty list, so getItems gives a usable list until setItems is called.
     */
    private ArrayList<LineItem> items = new ArrayList<>();

    public String getOrderNumber() { return orderNumber; }
    public void setOrderNumber(String orderNumber) { this.orderNumber = orderNumber; }
    public String getCustomerName() { return customerName; }
    public void setCustomerName(String customerName) { this.customerName = customerName; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    /**
     * The list itself is handed out, so adding to it changes this order's lines.
     */
    public ArrayList<LineItem> getItems() { return items; }
    /**
     * The given list is kept by reference, not copied.
     */
    public void setItems(ArrayList<LineItem> items) { this.items = items; }
}
