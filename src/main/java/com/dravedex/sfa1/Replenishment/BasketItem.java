/*
 * Mutable record for one basket line: ids, name, quantity, price and total.
 */
package com.dravedex.sfa1.Replenishment;

public class BasketItem
{
  public int id;
  public String name;
  public int productId;
  public int quantity;
  public double price;
  public double total;
}
