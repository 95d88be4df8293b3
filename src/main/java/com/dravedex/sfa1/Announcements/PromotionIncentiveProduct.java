/*
 * One product listed under a type 1 promotion incentive: its name and category.
 */
package com.dravedex.sfa1.Announcements;

public class PromotionIncentiveProduct {
    public String name;
    public String category;
}
