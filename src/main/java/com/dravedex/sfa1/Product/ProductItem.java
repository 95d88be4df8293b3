package com.dravedex.sfa1.Product;

/**
 * One row of the product list. puomId holds the product's P._id. The quantity texts are shown by
 * ProductAdapter when set: stock take (stockQuantity), in hand in the van or warehouse
 * (inHandQuantity), and the basket's order and FOC quantities (orderQuantity, focQuantity).
 */
public class ProductItem {
    public int puomId, productId;
    public String name, refNo, group, variant, imageFileName;
    public String stockQuantity, inHandQuantity, orderQuantity, focQuantity;

    public ProductItem(int puomId, int productId, String name, String refNo, String group, String variant,
                       String imageFileName) {
        this.puomId = puomId;
        this.productId = productId;
        this.name = name;
        this.refNo = refNo;
        this.group = group;
        this.variant = variant;
        this.imageFileName = imageFileName;
    }

    /** Stock take of one location: the counted quantity shows under the "stock take" title. */
    public ProductItem(int puomId, int productId, String name, String refNo, String group, String variant,
                       String imageFileName, String orderQuantity) {
        this(puomId, productId, name, refNo, group, variant, imageFileName);
        this.orderQuantity = orderQuantity;
    }

    /** Stock take totals: the counted quantity and the previous one. */
    public ProductItem(int puomId, int productId, String name, String refNo, String group, String variant,
                       String imageFileName, String orderQuantity, String focQuantity) {
        this(puomId, productId, name, refNo, group, variant, imageFileName, orderQuantity);
        this.focQuantity = focQuantity;
    }

    public ProductItem(int puomId, int productId, String name, String refNo, String group, String variant,
                       String imageFileName, String stockQuantity, String inHandQuantity,
                       String orderQuantity, String focQuantity) {
        this(puomId, productId, name, refNo, group, variant, imageFileName, orderQuantity, focQuantity);
        this.stockQuantity = stockQuantity;
        this.inHandQuantity = inHandQuantity;
    }
}
