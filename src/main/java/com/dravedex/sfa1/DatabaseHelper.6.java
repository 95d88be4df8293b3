package com.dravedex.sfa1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Write helper over the open SQLiteDatabase held in database, which must be set before any method
 * runs. Most save methods are upserts: a SELECT on a key decides between an update and an insert,
 * and the key columns are added to the values only on the insert path.
 */
public class DatabaseHelper {
	
	private static Context context;
    public SQLiteDatabase database;
    
    public void saveVanInventory(
			int vehinvid,
			int movementid,
			int vehicleid,
			int userid,
			int productid,
			boolean saleable,
			boolean foc,
			int qty_in,
			int qty_out,
			int old_bal,
			int bal_qty,
			int replenishid,
			int wh_returnid,
			int returnid,
			String cu_returnno,
			int invoiceid,
			String invoiceno,
			int adjustmentid,
			String remarks,
			String rec_status,
			String createdte
			) {
	    // vehinvid is the upsert key for van_inventory, so each vehinvid has at most one row
	    // written through this method.
	    String selectVanInventory = "SELECT 1 FROM van_inventory WHERE vehinvid = '" + vehinvid + "'";
	    Cursor hasVanInventory= database.rawQuery(selectVanInventory, null);
	    ContentValues values = new ContentValues();
    	values.put("movementid", movementid);
	    values.put("vehicleid", vehicleid);
	    values.put("userid", userid);
	    values.put("productid", productid);
	    values.put("saleable",	saleable);
	    values.put("foc", foc);
	    values.put("qty_in", qty_in);
	    values.put("qty_out", qty_out);
	    values.put("old_bal", old_bal);
	    values.put("bal_qty", bal_qty);
	    values.put("replenishid", replenishid);
	    values.put("wh_returnid", wh_returnid);
	    values.put("cu_returnno", cu_returnno);
	    values.put("invoiceno", invoiceno);
	    values.put("returnid", returnid);
	    values.put("invoiceid", invoiceid);
	    values.put("adjustmentid", adjustmentid);
	    values.put("remarks", remarks);
	    values.put("rec_status", rec_status);
	    values.put("createdte", createdte);
	    // batchid is reset to 0 on every save, on the update path as well as the insert path.
	    values.put("batchid", 0);
	    
	    // The cursor is only counted here and is closed after the write.
	    if (hasVanInventory.getCount() > 0) { //existing van inventory
	    	database.update("van_inventory", values, "vehinvid = ?", new String[] { 
	    			    String.valueOf(vehinvid)
	    				}
	    	);
	    } else { //no van inventory found, insert new
	    	values.put("vehinvid", vehinvid);
	    	database.insert("van_inventory", null, values);
	    }   
	    if (!hasVanInventory.isClosed()) {
	    	hasVanInventory.close();
	    }  
    }
    
    /**
     * Upserts one return line per customer, visit, puom and condition. selectedDiscType must be
     * non-null because equals is called on it.
     */
    public void saveReturnBasket(
    			int visitid, 
    			int custid, 
    			int puomid, 
    			int return_condition,
    			String uprice,
    			int taxable,
    			double value, 
    			String selectedDiscType
    			) {

	    int returnbasketid = 0;	    
	    String selectReturnBasket = "SELECT _id FROM returnbasket " +
	    					 " WHERE custid=" + String.valueOf(custid) + 
	    					 " AND visitid=" + String.valueOf(visitid) + 
	    					 " AND puomid=" + String.valueOf(puomid) + 
	    					 " AND condition=" + String.valueOf(return_condition);
	    
	    Cursor hasReturnBasket= database.rawQuery(selectReturnBasket, null);
	    
	    // A new line is created only for a non-zero value, so a zero entry with no existing row
	    // writes nothing.
	    if (hasReturnBasket.getCount() == 0) {	//insert
	    	
			if (value != 0) {
				ContentValues values = new ContentValues();
				values.put("custid", custid);
				values.put("visitid", visitid);
				values.put("puomid", puomid);
			    values.put("condition", return_condition);
			    values.put("uprice", uprice);
			    values.put("taxable", taxable);
			    // Any type other than "%" stores the value as a price. "%" stores it as a
			    // percentage, and only one of the two columns is set.
			    if (!selectedDiscType.equals("%")) {
			    	values.put("retprice", String.valueOf(value));
			    }
			    else {
			    	values.put("retpercentage", String.valueOf(value));
			    }

			    database.insert("returnbasket", null, values);
			}
		}
	    else {
	    	// getCount() was above zero, so moveToFirst succeeds and only the first matching row
	    	// is updated.
	    	if (hasReturnBasket.moveToFirst()) {
				returnbasketid = hasReturnBasket.getInt(hasReturnBasket.getColumnIndex("_id"));
			}
	    	
	    	// An existing line is updated even when value is 0. Only the column for the current
	    	// discount type is written, so the other column keeps its earlier value.
	    	ContentValues values = new ContentValues();	
	    	if (!selectedDiscType.equals("%")) {
		    	values.put("retprice", String.valueOf(value));
		    }
		    else {
		    	values.put("retpercentage", String.valueOf(value));
		    }
	    	database.update("returnbasket", values, "_id=?", new String[] {								                                                                
	            String.valueOf(returnbasketid)
	        });
	    }	    
	    if (!hasReturnBasket.isClosed()) {
	    	hasReturnBasket.close();
	    }  
    }
    
    /*================== Stock Take ====================*/
    public void saveStocktake(
    			int custid, 
    			int visitid, 
    			int puomid, 
    			int lqty, 
    			String stocktakedte, 
    			int qty, 
    			int userid
    			) {

	    int stocktakeid = 0;
	    
	    String selectStocktake = "SELECT _id FROM stocktake " +
	    					 " WHERE custid = " + custid +
	    					 " AND puomid = " + puomid +
	    					 " AND visitid = " + visitid;
	    
	    Cursor hasStocktake= database.rawQuery(selectStocktake, null);
	    // The product id is looked up before the write so both paths store it with the row.
	    int productid = getProductIdByPuom(puomid);
	    // lqty picks the quantity column by number. For example, lqty 2 writes qty to "lqty2" and
	    // its summary to "lqty2_uom".
	    String lqtyColumn = "lqty" + String.valueOf(lqty);
	    
	    if (hasStocktake.getCount() == 0) {	//insert
			ContentValues values = new ContentValues();
			values.put("custid", custid);
			values.put("visitid", visitid);
			values.put("puomid", puomid);
			values.put("productid", productid);
			values.put("stocktakedte", stocktakedte);	
			values.put(lqtyColumn, qty);	
			values.put("userid", userid);
			database.insert("stocktake", null, values);
			
		}
	    else { //update
	    	if (hasStocktake.moveToFirst()) {
				stocktakeid = hasStocktake.getInt(hasStocktake.getColumnIndex("_id"));	
			}	
	    	// The update rewrites every column, including the key columns and userid, along with
	    	// the chosen lqty column.
	    	ContentValues values = new ContentValues();	
	    	values.put("custid", custid);
			values.put("visitid", visitid);
			values.put("puomid", puomid);
			values.put("productid", productid);
			values.put("stocktakedte", stocktakedte);			
	    	values.put(lqtyColumn, qty);
	    	values.put("userid", userid);
	    	database.update("stocktake", values, "_id=?", new String[] {								                                                                
	        	String.valueOf(stocktakeid)
	        });
	    }   
	    if (!hasStocktake.isClosed()) {
	    	hasStocktake.close();
	    	
	    }  
	    
	    // The summary is read after the row is written so it includes this count.
	    ContentValues summaryLqty1 = getStockSummary(puomid,custid,visitid,stocktakedte,lqty);	    
	    if (summaryLqty1.size()!=0) {
	    	ContentValues values = new ContentValues();			
			values.put(lqtyColumn + "_uom", summaryLqty1.getAsString("stock"));
			// This update matches every row of the product in the visit, across all puoms and
			// customers, and not just the row saved above.
			database.update("stocktake", values, "productid = ? AND visitid = ?", new String[] { 
					String.valueOf(productid), 
					String.valueOf(visitid)
				});
	    }
	    
	    // The totals request passes 4 in the lqty slot. Its result fills the total_ and old_total_
	    // columns.
	    ContentValues summaryTotalQty = getStockSummary(puomid,custid,visitid,stocktakedte,4);	    
	    if (summaryTotalQty.size()!=0) {
	    	 ContentValues values = new ContentValues();			
				values.put("total_qty_uom", summaryTotalQty.getAsString("stock"));
				values.put("old_total_qty_uom", summaryTotalQty.getAsString("old"));
				values.put("total_qty", summaryTotalQty.getAsString("stockQtyUOM"));
				// The productid comes from the summary rather than the local lookup. The filter
				// also requires the same user and the same stocktakedte string.
				database.update("stocktake", values, "productid = ? AND userid = ? AND custid = ? AND visitid = ? AND stocktakedte = ?", new String[] { 
			    		summaryTotalQty.getAsString("productid"), 
			    		String.valueOf(userid), 
			    		String.valueOf(custid), 
			    		String.valueOf(visitid), 
			    		stocktakedte});
	    }
	    	    
    }
    /*================  End Stock Take ==================*/
    
    public void saveShopBasket(
    						int visitid,
    						int customerid,
    						int pricelistid,
    						int qty,
    						String lp,
    						int is_focqty,
    						String sub_total,
    						String discount,
    						String tax,
    						String linetotal,
    						int isManualFoc
    						) {

    	int shopBasketId = 0;

    	// foc and isManualFoc are part of the key, so one puom can hold a paid line, a FOC line
    	// and a manual FOC line side by side.
    	String selectShopbasket = "SELECT _id FROM shopbasket " +
    					 " WHERE visitid=" + String.valueOf(visitid) +
    					 " AND custid=" + String.valueOf(customerid) +
    					 " AND puomid=" + String.valueOf(pricelistid) +
    					 " AND foc=" + String.valueOf(is_focqty) + 
    					 " AND isManualFoc = " + isManualFoc;

    	// The timestamp is taken on every call but stored only on insert, so mobilecreatedte keeps
    	// the time the line was first added.
    	String selectedDate = new DateTimeHelper(context).currentTimestamp();
    	int productId = getProductIdByPuom(pricelistid);

    	Cursor hasShopbasket = database.rawQuery(selectShopbasket, null);
    	if (hasShopbasket.getCount() == 0) {	//no records, insert
    		// A zero or negative qty with no existing line writes nothing.
    		if (qty > 0) {
    			 ContentValues values = new ContentValues();
    			values.put("visitid", visitid);
    			values.put("custid", customerid);
    			values.put("puomid", pricelistid);
    			values.put("qty", qty);
    			values.put("uprice", lp);
    			values.put("foc", is_focqty);
    			values.put("subtotal", sub_total);
    			values.put("discount", discount);
    			// cdiscount is reset to "0.00" on every insert and update.
    			values.put("cdiscount", "0.00");
    			values.put("tax", tax);
    			// taxable is set only on insert, so an update leaves the stored value as it was.
    			values.put("taxable", 0);
    			values.put("linetotal", linetotal);
    			values.put("isManualFoc", isManualFoc);
    			values.put("productid", productId);
    			values.put("mobilecreatedte", selectedDate);

    			database.insert("shopbasket", null, values);
    		}
		}
    	else {	//records found, update or delete
    		if (hasShopbasket.moveToFirst()) {
				shopBasketId = hasShopbasket.getInt(hasShopbasket.getColumnIndex("_id"));
			}
    		// For an existing line, qty <= 0 deletes it instead of storing a zero quantity.
    		if (qty <= 0) { //delete
    			database.delete("shopbasket", "_id=?", new String[] { 								                                                                
	    		    String.valueOf(shopBasketId)
	    		});
    			
    		} else { //update
    			 ContentValues values = new ContentValues();
    			values.put("qty", qty);
    			values.put("uprice", lp);
    			values.put("foc", is_focqty);
    			values.put("isManualFoc", isManualFoc);
    			values.put("subtotal", sub_total);
				values.put("discount", discount);
				values.put("cdiscount", "0.00");
				values.put("tax", tax);
    			values.put("linetotal", linetotal);
    			values.put("productid", productId);
    			database.update("shopbasket", values, "_id=?", new String[] { 								                                                                
    		        String.valueOf(shopBasketId)
		        });
    		}
    	}
    	if (!hasShopbasket.isClosed()) {
    		hasShopbasket.close();
    	}

    	// The order and FOC summary is rebuilt after the insert, update or delete, so it reflects
    	// this change.
    	ContentValues summaryPresales = buildOrderValues(pricelistid,"presales");
	    if (summaryPresales.size()!=0) {
	    	ContentValues values = new ContentValues();

			values.put("order_qty_uom", summaryPresales.getAsString("order"));
			values.put("foc_qty_uom", summaryPresales.getAsString("foc"));

	    	// Every line of the product for this customer and visit gets the same summary strings,
	    	// whatever its puom or foc flag.
	    	database.update("shopbasket", values, "productid = ? AND custid = ? AND visitid = ?", new String[] {
	    			summaryPresales.getAsString("productid"),
	    			String.valueOf(customerid),
	    			String.valueOf(visitid)
	        });
	    }
    	
    }
    
    
    /**
     * Always inserts and never checks for an existing row, so repeated calls add repeated
     * payments. This table also holds the rows from insertBankCollection.
     */
    public void insertCashChequeCollection(
    										int visitid,
    										int customerid,
    										int iscash,
    										int bankid,
    										String chequeno,
    										String chequedate,
    										String amount,
    										String remarks
    										) {
    	
    	ContentValues values = new ContentValues();
    	values.put("visitid", visitid);
    	values.put("custid", customerid);
    	values.put("iscash", iscash);
    	values.put("bank_id", bankid);
    	values.put("chequeno", chequeno);
    	values.put("chequedate", chequedate);
    	values.put("amount", amount);
    	values.put("remarks", remarks);
    	
    	database.insert("collpaybasket", null, values);
    }
    
    public void saveVisit(
    			int visitid,
    			int routeid,
    			int customerid,
    			int userid,
    			String startdte,
    			String enddte,
    			String reason,
    			String gpslat,
    			String gpslng
    			) {
    	// Whether the visit exists is decided by the exact startdte and enddte strings, not by
    	// visitid.
    	String selectCheckVisit = "SELECT 1 FROM visits WHERE startdte = ? and enddte = ?";
    	Cursor cursorCheckVisit = database.rawQuery(selectCheckVisit, new String[] {
    			String.valueOf(startdte),
    			String.valueOf(enddte)
    	});
    	ContentValues values = new ContentValues(); 
    	values.put("routeid", routeid);
    	values.put("custid", customerid);
    	values.put("userid", userid);
    	values.put("reason", reason);
    	values.put("startdte", startdte);
    	values.put("enddte", enddte);
    	values.put("gpslat", gpslat);
    	values.put("gpslng", gpslng);
    	values.put("batchid", 0);

    	if (cursorCheckVisit.getCount() > 0) { //update
    		database.update("visits", values, "_id = ?", new String[] { 								                                                                
	            String.valueOf(visitid)
	        });
    	} 
    	else {
    		// _id is taken from the caller's visitid and is not generated by SQLite.
    		values.put("_id", visitid);
			database.insert("visits", null, values);
    	}

    	if (!cursorCheckVisit.isClosed()){
    		cursorCheckVisit.close();
    	}
    }
    
    public void saveMissedCall(
    		int customerid,
    		int misscallid,
    		int userid,
    		int routeid,
    		String missdte,
    		String reason,
    		String remarks,
    		String gpslat,
    		String gpslng,
    		String photoname
    		) {
    	
    	// misscallid is both the lookup key and, on insert, the row _id.
    	String selectMissedCall = "SELECT 1 FROM misscall WHERE _id = " + misscallid;
    	Cursor hasMissedCall= database.rawQuery(selectMissedCall, null);
    	
    	ContentValues values = new ContentValues(); 
    	values.put("missdte", missdte);
    	values.put("custid", customerid);
    	values.put("userid", userid);
    	values.put("routeid", routeid);
    	values.put("reason", reason);
    	values.put("remarks", remarks);
    	values.put("photoname", photoname);
    	values.put("gpslat", gpslat);
    	values.put("gpslng", gpslng);
    	values.put("batchid", 0);
    	
    	if (hasMissedCall.getCount() > 0) { //hasMissedCall
    		database.update("misscall", values, "_id = ?", new String[] { 								                                                                
	            String.valueOf(misscallid)
	        });
    	} 
    	else {
    		values.put("_id", misscallid);
    		database.insert("misscall", null, values);	
    	}
    	if (!hasMissedCall.isClosed()) {
    		hasMissedCall.close();
    	}    	
    }
    
    /*=========== Insert Bank Collection ================*/
    public void insertBankCollection(
    		int visitid,
    		int customerid,
    		int isbank,
    		int bank_id,
    		String account_name,
    		String account_no,
    		String account_type,
    		String amount,
    		String effective_date,
    		String email,
    		String reference,
    		int company_bank,
    		String company_account_no
    		) {
    	
    	ContentValues values = new ContentValues();
    	values.put("visitid", visitid);
    	values.put("custid", customerid);
    	values.put("isbank", isbank);
    	values.put("bank_id", bank_id);
    	values.put("account_name", account_name);
    	values.put("account_no", account_no);
    	values.put("account_type", account_type);
    	values.put("amount", amount);
    	values.put("effective_date", effective_date);
    	values.put("email", email);
    	values.put("reference", reference);
    	values.put("company_bank", company_bank);
    	values.put("company_account_no", company_account_no);
    	
    	database.insert("collpaybasket", null, values);
    }
    
    /*=========== Save Promo Condition ================*/
    public void savePromoCondition(
    			int promocondid, 
    			int promotionid, 
    			int condtypeid, 
    			String amount, 
    			int quantity, 
    			int uomid, 
    			String maxamount, 
    			int maxquantity, 
    			int step
    			) {
    	
    	// promocondid is the upsert key, and it is written only on insert.
    	String selectPromoCond = "SELECT 1 FROM promocond WHERE promocondid = " + promocondid;
    	
    	Cursor hasPromoCond = database.rawQuery(selectPromoCond, null);
    	
    	ContentValues values = new ContentValues();
    	values.put("promotionid", promotionid);
    	values.put("condtypeid", condtypeid);
    	values.put("amount", amount);
    	values.put("maxamount", maxamount);
    	values.put("quantity", quantity);
    	values.put("maxquantity", maxquantity);
    	values.put("uomid", uomid);
    	values.put("step", step);
    	
    	if (hasPromoCond.getCount() > 0) { //existing promo condition
    		database.update("promocond", values, "promocondid = ?", new String[] { 								                                                                
	            String.valueOf(promocondid)
	        });
    	}
    	else { //no promo condition found
    		values.put("promocondid", promocondid);
    		database.insert("promocond", null, values);
    	}
    	
    	if (!hasPromoCond.isClosed()) {
    		hasPromoCond.close();
    	}
    }
    
    public void saveCustomerAsset(
    			int customerid,
    			int visitid,
    			int assetid,
    			String barcode,
    			int assetstateid,
    			String remarks,
    			String reason,
    			String createdte,
    			int userid,
    			String filename,
    			String filepath,
    			String gpslat,
    			String gpslng,
    			String assetnumber
    			) {
	    // The key is filename, customer and visit together, so the same file name under another
	    // visit becomes a new row.
	    String selectCustomerAsset = "SELECT 1 FROM custasset WHERE filename = ? " +
  				"AND customerid = " + 
  				customerid + " AND visitid = " + visitid;
	    Cursor hasCustomerAsset = database.rawQuery(selectCustomerAsset, new String[] {
	    		String.valueOf(filename)
	    });
	    ContentValues values = new ContentValues();
	    values.put("assetid", assetid);
	    values.put("assetstateid", assetstateid);
	    values.put("remarks", remarks);
	    values.put("reason", reason);
	    values.put("createdte", createdte);
	    values.put("userid",	userid);
	    values.put("gpslat", gpslat);
	    values.put("gpslng", gpslng);
    	values.put("batchid", 0);
	    

	    // An update changes only the assessment fields. Barcode, file path, asset number and
	    // imguploaded keep their first values.
	    if (hasCustomerAsset.getCount() > 0) { //existing customer asset
	    	database.update("custasset", values, "filename = ? AND customerid = ? AND visitid = ?", new String[] { 
	    				String.valueOf(filename), 
	    				String.valueOf(customerid), 
	    				String.valueOf(visitid)
	    				}
	    	);
	    } else { //no asset found, insert new
	    	values.put("filepath", filepath);
		    values.put("customerid", customerid);
		    values.put("visitid", visitid);
		    values.put("barcode",	barcode);
		    values.put("filename", filename);
		    values.put("assetnumber", assetnumber);
	    	// imguploaded is set to 1 only when the row is first created.
	    	values.put("imguploaded", 1);
		    database.insert("custasset", null, values);
	    }
	    
	    if (!hasCustomerAsset.isClosed()) {
	    	hasCustomerAsset.close();
	    }
    }
    public void saveRouteCustomer(
			int routecustomerid,
			int routeid,
			int customerid,
			String callobjective,
			String nextvisitdte
			) {
	    // routecustomerid is the upsert key. The route, customer, objective and next visit date
	    // are overwritten on update.
	    String selectRouteCustomer = "SELECT 1 FROM routecustomer WHERE routecustomerid = " + 
    			routecustomerid;
	    Cursor hasRouteCustomer = database.rawQuery(selectRouteCustomer, null);
	    ContentValues values = new ContentValues();
	    values.put("routeid", routeid);
	    values.put("nextvisitdte", nextvisitdte);
	    values.put("custid", customerid);
	    values.put("callobjective", callobjective);

	    if (hasRouteCustomer.getCount() > 0) { //existing route customer
	    	database.update("routecustomer", values, "routecustomerid = ?", new String[] { 
	    				String.valueOf(routecustomerid)
	    				}
	    	);
	    } else { //no route customer found, insert new
	    	values.put("routecustomerid", routecustomerid);
	    	database.insert("routecustomer", null, values);
	    }
	    if (!hasRouteCustomer.isClosed()){
	    	hasRouteCustomer.close();
	    }
    }
    public void saveProductPrice(
			int productpriceid,
			int pricegroupid,
			int puomid,
			String effectivedte,
			String expiredte,
			int duration,
			String listprice,
			String extra1,
			String extra2,
			String extra3,
			String extra4,
			Boolean active
			) {
    	String selectProductPrice = "SELECT 1 FROM productprice WHERE productpriceid = ?";
		Cursor hasProductPrice = database.rawQuery(selectProductPrice, 
				new String[] { 
					String.valueOf(productpriceid)
				}
		);
		ContentValues values = new ContentValues();
		values.put("pricegroupid", pricegroupid);
		values.put("puomid", puomid);
		values.put("effectivedte", effectivedte);
		values.put("expiredte", expiredte);
		values.put("duration", duration);
		values.put("listprice", listprice);
		// The Boolean is stored as an integer 1 or 0 by SQLite. A null Boolean stores NULL.
		values.put("active", active);
		if (hasProductPrice.getCount()>0){//update
			database.update("productprice", values, "productpriceid = ?", new String[] { 
					String.valueOf(productpriceid)
				}
			);
		}
		else{//insert
			values.put("productpriceid", productpriceid);
			database.insert("productprice", null, values);
		}		
		if (!hasProductPrice.isClosed()){
			hasProductPrice.close();
		}
	}
    
    public void saveProductGroup(
			int productgroupid,
			int productsegmentid,
			int productbaseid,
			String sname,
			String lname,
			String extra1,
			String extra2,
			String extra3,
			String extra4
			) {
    	// The values are built before the lookup because both paths share them; only the insert
    	// path adds the key.
    	ContentValues values = new ContentValues();
		values.put("productsegmentid", productsegmentid);
		values.put("productbaseid", productbaseid);
		values.put("sname", sname);
		values.put("lname", lname);
		String selectProductGroup = "SELECT 1 FROM pgroup WHERE productgroupid = ?";

		Cursor hasProductGroup = database.rawQuery(
			selectProductGroup, 
			new String[] { String.valueOf(productgroupid) }
		);
		if (hasProductGroup.getCount() > 0) { //update
			database.update("pgroup", values, "productgroupid = ?", new String[] { 
					String.valueOf(productgroupid)
				}
			);	
		} 
		else { //insert
			values.put("productgroupid", productgroupid);
			database.insert("pgroup", null, values);
		}
		if (!hasProductGroup.isClosed()){
			hasProductGroup.close();
		}
    }
    
    public void saveExpense (
    			int expenseid,
    			int userid,
    			int expensetypeid,
    			String title,
    			String expenseno,
    			String gpslat,
    			String gpslong,
    			String value,
    			String qty,
    			String remarks,
    			String createdt,
    			String createby,
    			String updatedte,
    			String updateby
    			) {
    	// expense_id is written on both paths. The row is matched by expenseno, not by expense_id.
    	ContentValues values = new ContentValues();
    	values.put("expense_id", expenseid);
	    values.put("userid", userid);
	    values.put("expense_type_id", expensetypeid);
	    values.put("title", title);
	    values.put("gps_lat", gpslat);
	    values.put("gps_long", gpslong);
	    values.put("value", value);
	    values.put("qty", qty);
	    values.put("remarks", remarks);
	    values.put("createdt", createdt);
	    values.put("createby", createby);
	    values.put("updatedte", updatedte);
	    values.put("updateby", updateby);
	    values.put("batchid", 0);

	    String selectExpenses = "SELECT 1 FROM expenses " +
	    		"WHERE expenseno = ?";
	    Cursor hasExpenses = database.rawQuery(selectExpenses, 
	    		new String[] { 
	    			String.valueOf(expenseno)
	    		}
	    );
	    
	    // expenseno is the only key, so two expenses with the same number under different users
	    // share one row.
	    if (hasExpenses.getCount() > 0) { //update
	    	database.update("expenses", values, "expenseno = ?", new String[] { 
	    			String.valueOf(expenseno)
	    			}
	    	);
	    } 
	    else { //insert
	    	values.put("expenseno", expenseno);
	    	database.insert("expenses", null, values);
	    }
	    
	    if (!hasExpenses.isClosed()) {
	    	hasExpenses.close();
	    }
    }
    
    /**
     * Always inserts. The Long is stored in the creditnoteid column, so calling this twice for the
     * same note gives two basket rows.
     */
    public void insertCreditNoteCollection(
    							int visitid,
    							int custid,
    							Long creditnoteno
    							) {
    	ContentValues values = new ContentValues();
    	values.put("visitid", visitid);
    	values.put("custid", custid);
    	values.put("creditnoteid", creditnoteno);
    	
    	database.insert("collcnbasket", null, values);
    	
    }
    
    /**
     * Always inserts one row per call, with batchid 0. Nothing here removes earlier rows for the
     * same invoice.
     */
    public void insertPromoInvoiceCondition(
    							int promotionid, 
    							int conditionid, 
    							String invoiceno, 
    							int puomid, 
    							int qty, 
    							int userid, 
    							String amount
    							) {
    	
    	ContentValues values = new ContentValues();
    	values.put("invoiceno", invoiceno);
    	values.put("puomid", puomid);
    	values.put("qty", qty);
    	values.put("userid", userid);
    	values.put("amount", amount);
    	values.put("promotionid", promotionid);
    	values.put("batchid", 0);
    	values.put("conditionid", conditionid);
    	database.insert("promoinvcond", null, values);
    	
    }
    
    /**
     * Always inserts one row per call, with batchid 0. Both amount and percentage are stored as
     * given.
     */
    public void insertPromoInvoiceIncentive(
    						int promotionid, 
    						int incentiveid, 
    						String invoiceno, 
    						int puomid, 
    						int qty, 
    						int userid, 
    						String amount, 
    						String percentage
    						) {
    	
    	ContentValues values = new ContentValues();
    	values.put("invoiceno", invoiceno);
    	values.put("puomid", puomid);
    	values.put("qty", qty);
    	values.put("userid", userid);
    	values.put("amount", amount);
    	values.put("promotionid", promotionid);
    	values.put("percentage", percentage);
    	values.put("batchid", 0);
    	values.put("incentiveid" , incentiveid);
    	
    	database.insert("promoinvincv", null, values);
    }
    
    /**
     * Upserts one payment per collection number, payment kind, visit and customer.
     */
    public void saveCollectionPayment(
			int collpaymentid,
			int collectionid,
			String collectionno,
			int visitid,
			int custid,
			boolean iscash,
			boolean isbank,
			int bank_id,
			String chequeno,
			String chequedate,
			String amount,
			String remarks,
			String area,
			String account_name,
			String account_type,
			String account_no,
			String effective_date,
			String email,
			String reference,
			String company_account_no,
			int company_bank,
			String creditnoteno
			) {
    	
    	// The flags are written as 1 or 0 here so they match the 1 or 0 that SQLite stores for the
    	// booleans put on insert.
    	String selectCollection = "SELECT 1 FROM collpayment " +
    			"WHERE collectionno = ? AND iscash = " + 
    			(iscash?1:0)  + " AND isbank = " + (isbank?1:0) + " AND visitid = " + visitid + " AND custid = " + custid;
    	
    	Cursor hasCollection = database.rawQuery(selectCollection, new String[] {
    			String.valueOf(collectionno)
    	});
    	ContentValues values = new ContentValues();
    	// collpaymentid is written on update too, so an existing row takes the id from the latest
    	// call.
    	values.put("collpaymentid", collpaymentid);
    	values.put("bank_id", bank_id);
    	values.put("chequeno", chequeno);
    	values.put("chequedate", chequedate);
    	values.put("creditnoteno", creditnoteno);
    	values.put("amount", amount);
    	values.put("remarks", remarks);
    	values.put("account_name", account_name);
    	values.put("account_no", account_no);
    	values.put("account_type", account_type);
    	values.put("effective_date", effective_date);
    	values.put("email", email);
    	values.put("reference", reference);
    	values.put("company_bank", company_bank);
    	values.put("company_account_no", company_account_no);
    	values.put("batchid", 0);
    	// creditnoteno must be non-null. An empty string gives iscreditnote 0, and any non-empty
    	// string, such as "CN1", gives 1.
    	values.put("iscreditnote", (creditnoteno.length() > 0)?1:0);
    	
    	if (hasCollection.getCount() > 0) { //existing payment
    		// The update must use the same five-part key as the SELECT above, or the existence
    		// check and the update could match different rows.
    		database.update("collpayment", values, "collectionno = ? AND iscash = ? AND isbank = ? AND visitid = ? AND custid = ?", new String[] { 
    			    String.valueOf(collectionno),
    			    String.valueOf(iscash?1:0),
    			    String.valueOf(isbank?1:0),
    			    String.valueOf(visitid),
    			    String.valueOf(custid)
    			}
    		);
    	} 
    	else { //no record, insert new
    		values.put("collectionno", collectionno);
    		values.put("visitid", visitid);
    		values.put("custid", custid);
    		values.put("iscash", iscash);
    		values.put("isbank", isbank);
	    	database.insert("collpayment", null, values);
    	}
    	
    	if (!hasCollection.isClosed()){
    		hasCollection.close();
    	}
    }
}
