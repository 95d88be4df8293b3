/*
 * Holds a product's id, its name and a selected flag that the product row check boxes update. The
 * name starts as an empty string rather than null, and the flag starts false.
 */
package com.dravedex.sfa1.CallNotes;

public final class CallNoteProduct
{
    private int productId;
    private boolean selected;
    private String productName = "";

    public final int getProductId()
    {
        return this.productId;
    }

    public final void setProductId(int productid)
    {
        this.productId = productid;
    }

    public final void setProductName(String name)
    {
        this.productName = name;
    }

    public final void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public final boolean isSelected()
    {
        return this.selected;
    }

    public final String getProductName()
    {
        return this.productName;
    }
}
