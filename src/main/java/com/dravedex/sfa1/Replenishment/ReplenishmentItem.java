/*
 * Mutable record for one replenishment row shown by ReplenishmentAdapter.
 */
package com.dravedex.sfa1.Replenishment;

public class ReplenishmentItem
{
  public int id;
  public String number;
  public String reference;
  public String remarks;
  public String date;
  public String status;
}
