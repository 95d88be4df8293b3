package com.dravedex.sfa1.Sales;

/**
 * One valid promotion on the checkout screen (a promo_valid row with its title); applied is 1 or 0.
 */
public class DraftLineItem {

    public int promotionId;
    public int step;
    public int multiplier;
    public int applied;
    public boolean hasIncentive;

    public String title;

}
