/*
 * Data for one promotion condition; PromotionConditionAdapter labels type 1 "by sale amount" and
 * type 2 "by product".
 */
package com.dravedex.sfa1.Announcements;

import java.util.List;

public class PromotionCondition {
    public int id;
    public int type;
    public String uom;
    public int quantity;
    public int maxQuantity;
    public int amount;
    public int maxAmount;
    public List<PromotionConditionProduct> products;
}
