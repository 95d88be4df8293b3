package com.dravedex.sfa1.Product;

/**
 * One page of the product image pager: the image file name under filesDir/products.
 */
public class ProductImage {
    public int productId;
    public String productName;
    public String fileName;

    public ProductImage(int productId, String productName, String fileName) {
        this.productId = productId;
        this.productName = productName;
        this.fileName = fileName;
    }
}
