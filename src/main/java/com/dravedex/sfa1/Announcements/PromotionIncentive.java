/*
 * Data for one incentive step: type 1 uses uom, quantity and products, type 2 uses discountAmount
 * and type 3 uses discountPercentage.
 */
package com.dravedex.sfa1.Announcements;

import java.util.List;

public class PromotionIncentive {
    public int step;
    public int type;
    public String uom;
    public int quantity;
    public double discountAmount;
    public double discountPercentage;
    public List<PromotionIncentiveProduct> products;
}
