package com.dravedex.sfa1.Expenses;

/**
 * One row of the expense list: the expense's id and its display labels.
 */
public class ExpenseListItem {
    public int id;
    public String referenceNo;
    public String expenseType;
    public String amount;
    public String title;

    public ExpenseListItem(int id, String referenceNo, String expenseType, String amount, String title) {
        this.id = id;
        this.referenceNo = referenceNo;
        this.expenseType = expenseType;
        this.amount = amount;
        this.title = title;
    }
}
