/*
 * One product covered by a promotion condition; its adapter shows a check mark only when included
 * is 0.
 */
package com.dravedex.sfa1.Announcements;

public class PromotionConditionProduct {
    public String name;
    public String category;
    public String referenceNumber;
    public int included;
}
