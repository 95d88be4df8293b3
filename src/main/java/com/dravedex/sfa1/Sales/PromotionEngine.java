/*
 * Evaluates sales promotions against one basket table in a local SQLite database and writes their
 * incentives back into it. applyPromotions clears the promo_valid, promo_valid_products,
 * promo_incentive_basket and promo_condition_basket working tables, collects open and
 * customer-assigned promotions, and tests each one's conditions. For each promotion that passes,
 * it records the promotion, its eligible products and a snapshot of the matching basket lines.
 * evaluatePromotion reads those rows and applies the promotion's incentives by type: 1 free goods,
 * 2 a fixed amount, 3 a percentage. It logs each incentive in promo_incentive_basket so
 * removeAppliedIncentives can reverse them, and the multiplier field carries state between the
 * condition checks of one promotion.
 */
package com.dravedex.sfa1.Sales;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sales.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One instance works on the basket table named at construction; the value "shopbasket" selects the
 * pre-sales free-goods flow, and any other name selects the van sales flow.
 */
public class PromotionEngine
{
	private Context context;
	private String tableName;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private static String LOG_TAG = "na";
	/**
	 * How many times the current promotion's threshold is met, with 0 meaning not yet set. Each
	 * condition check lowers it to the smallest positive multiple it finds, and applyPromotions
	 * stores it and resets it to 0 after each promotion.
	 */
	private int multiplier = 0;
	/**
	 * Candidate promotions as JSON objects holding promotionid and steppromotion; the load methods
	 * append to it and applyPromotions clears it first.
	 */
	private ArrayList<JSONObject> promotions = new ArrayList<JSONObject>();

	/**
	 * Opens the database once; every method uses this handle and nothing here closes it.
	 */
	public PromotionEngine(Context context, String tableName)
	{
		this.context = context;
		this.tableName = tableName;

		dbHelper = new DatabaseHelper(context);
		database = dbHelper.openDatabase(context);
	}

	/**
	 * Scales a fixed amount by the number of promotion units a line holds, counted in lowest units
	 * (LDU) and capped by the promotion's max quantity.
	 */
	private double computeProportionalDiscount(Double amount,
			int totalQuantity, int uomID, int productID, int promoID,
			int ldu) {

		double proportionalQuantity = 0;

		int linearDistributionUnit = getPromoLdu(promoID, productID);

		int currentLdu = totalQuantity * ldu;

		int modifiedLdu = (getMaxQuantity(promoID) * getPromoLdu(promoID,
				productID));

		// The cap is used only when it is positive and exceeded. Example: 3 cases with ldu 12 give
		// 36 LDU; a promotion unit ldu of 6 and max quantity 4 give a cap of 24, so the result is
		// 24 / 6 = 4 units. The division is between ints and truncates before widening to double,
		// so 10 LDU over a unit of 6 count as 1.
		proportionalQuantity = ((currentLdu > modifiedLdu && modifiedLdu > 0) ? modifiedLdu
				: currentLdu) / linearDistributionUnit;

		return (amount * proportionalQuantity);
	}

	/**
	 * Finds the LDU of the promotion's unit for a product in two lookups: the uomid of the
	 * promotion's first promocond row, then the ldu of that unit in puom for the product. With no
	 * condition the unit stays 0, and with no matching puom row the result stays 1, so a missing
	 * row yields 1 rather than 0.
	 */
	private int getPromoLdu(int promoID, int productID) {
		int promoualID = 0;
		int ldu = 1;
		Cursor cursor = null;
		String query = "SELECT uomid FROM promocond WHERE promotionid = "
				+ promoID;
		cursor = database.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			promoualID = cursor.getInt(0);
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}

		query = "SELECT ldu FROM puom WHERE productid = " + productID
				+ " AND uomid = " + promoualID;

		cursor = database.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			ldu = cursor.getInt(0);
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}

		return ldu;
	}

	/**
	 * Tests a whole-basket amount condition, where every row's subtotal counts whatever the
	 * product or FOC flag. It fails when the sum is below minAmount. Otherwise it derives how many
	 * times minAmount fits, capped at maxAmount when maxAmount is at least minAmount and has been
	 * reached.
	 */
	private Boolean checkSubtotalCondition(int promoCondID, double minAmount,
			double maxAmount)
	{
		Boolean valid = true;
		double amount = 0;

		String query = "SELECT SUM(IFNULL(subtotal,0)) AS amount FROM "
				+ tableName;

		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst())
			amount = cursor.getDouble(0);
		else
			valid = false;

		if (!cursor.isClosed())
			cursor.close();

		if (amount < minAmount)
		{
			valid = false;
		} else
		{
			int currentMultiplier = 0;

			// Example: min 100, max 200 and a basket of 250 give 200 / 100 = 2. With max 0 the cap
			// is ignored and 250 / 100 truncates to 2. A basket of 150 with max 200 gives 1.
			if ((maxAmount >= minAmount) && (amount >= maxAmount))
				currentMultiplier = (int) (maxAmount / minAmount);
			else
				currentMultiplier = (int) (amount / minAmount);

			// Only a positive multiple counts, and it replaces the shared multiplier only when
			// smaller or when none is set, so a promotion's multiplier is the lowest over its
			// conditions.
			if (currentMultiplier > 0)
			{
				if (currentMultiplier < multiplier || multiplier == 0)
				{
					multiplier = currentMultiplier;
				}
			}
		}

		return valid;
	}

	/**
	 * Tests an amount condition tied to products. It sums, rounded to two decimals, the subtotals
	 * of non-FOC lines whose product, group or variant appears in the condition's non-excluded
	 * entries, then also requires the quantity condition. A line matching several entries is
	 * joined once per match, and its subtotal is added each time.
	 */
	private Boolean checkAmountAndApply(int promoCondID, double minAmount,
			double maxAmount, int minQuantity, int maxQuantity, int promoUomID)
	{
		Boolean valid = true;
		double amount = 0;

		String query = "SELECT ROUND(SUM(IFNULL(SB.subtotal,0)),2) "
				+ "FROM "
				+ tableName
				+ " SB "
				+ "JOIN puom PU ON PU.puomid = SB.puomid "
				+ "JOIN product P ON P.productid = PU.productid "
				+ "JOIN promocondprod PCP ON (P.productid = PCP.productid OR P.productgroupid = PCP.groupid OR P.productvariantid = PCP.variantid) "
				+ "WHERE PCP.promocondid = " + promoCondID
				+ " AND PCP.exclude = 0 AND "
				+ "SB.isManualfoc = 0 AND SB.foc = 0 " + "GROUP BY PCP.promocondid";

		Cursor cursor = database.rawQuery(query, null);
		// GROUP BY makes the query return no row when nothing matches, which fails the condition
		// even when minAmount is 0.
		if (cursor.moveToFirst())
			amount = cursor.getDouble(0);
		else
			valid = false;

		if (!cursor.isClosed())
			cursor.close();

		if (amount < minAmount)
		{
			valid = false;
		} else
		{
			// Same multiple rule as checkSubtotalCondition: amount / minAmount, or maxAmount /
			// minAmount when maxAmount applies and is reached.
			int currentMultiplier = 0;

			if ((maxAmount >= minAmount) && (amount >= maxAmount))
				currentMultiplier = (int) (maxAmount / minAmount);
			else
				currentMultiplier = (int) (amount / minAmount);

			if (currentMultiplier > 0)
			{
				if (currentMultiplier < multiplier || multiplier == 0)
					multiplier = currentMultiplier;
			}
		}

		// The quantity check runs only after the amount passes, and it may lower the multiplier
		// further.
		if (valid)
			valid = checkQuantityCondition(promoCondID, minQuantity,
					maxQuantity, promoUomID);

		return valid;
	}

	/**
	 * Applies a percentage incentive to each eligible non-FOC line. GROUP BY gives one line per
	 * puomid, restricted to products listed in promo_valid_products for this promotion and not
	 * excluded by any of its conditions. The discount adds to any discount already on the line;
	 * the row's subtotal, line total, tax and percentage are rewritten, and an incentive row is
	 * logged per updated line. It stops at the first line whose discount would reach its subtotal,
	 * leaving lines already updated for the caller to roll back.
	 */
	private Boolean applyPercentageDiscount(int promoID, int incvID,
			double percentage, int valid_uprice, int multiplier, int overwrite)
	{
		Boolean valid = true;
		int shopBasketID = 0;
		double unitPrice = 0;
		int quantity = 0;
		int taxable = 0;

		Cursor cursor = null;
		String query = "";
		double discountAmount = 0;

		AmountFormatter amountFormatter = new AmountFormatter(context);

		query = "SELECT SB._id, IFNULL(SB.uprice,0) AS unit_price, "
				+ "SB.qty, IFNULL(SB.taxable,0), IFNULL(SB.discount,0), PU.uomid, PU.puomid, P.productid, PU.ldu "
				+ "FROM "
				+ tableName
				+ " SB "
				+ "JOIN puom PU ON PU.puomid = SB.puomid "
				+ "JOIN product P ON P.productid = PU.productid "
				+ "JOIN promo_valid_products PVP ON PVP.productid = P.productid OR PVP.groupid = P.productgroupid OR PVP.variantid = P.productvariantid "
				+ "WHERE SB.foc = 0 AND SB.isManualfoc = 0 AND PVP.promotionid = "
				+ promoID
				+ " "
				+ " AND P.productgroupid NOT IN (SELECT groupid FROM promocondprod PCP "
				+ " JOIN promocond PC ON PC.promocondid = PCP.promocondid WHERE PCP.exclude = 1 AND promotionid = "
				+ promoID
				+ " ) "
				+ " AND P.productvariantid NOT IN (SELECT variantid FROM promocondprod PCP "
				+ " JOIN promocond PC ON PC.promocondid = PCP.promocondid WHERE PCP.exclude = 1 AND promotionid = "
				+ promoID
				+ " ) "
				+ " AND P.productid NOT IN (SELECT productid FROM promocondprod PCP "
				+ " JOIN promocond PC ON PC.promocondid = PCP.promocondid WHERE PCP.exclude = 1 AND promotionid = "
				+ promoID + " ) " + " GROUP BY SB.puomid";

		cursor = database.rawQuery(query, null);

		if (cursor.moveToFirst())
		{
			while (!cursor.isAfterLast())
			{
				shopBasketID = cursor.getInt(0);
				unitPrice = cursor.getDouble(1);

				quantity = cursor.getInt(2);
				taxable = cursor.getInt(3);
				double existingDiscount = cursor.getDouble(4);
				int promoBasketUomID = cursor.getInt(5);
				int promoPuomID = cursor.getInt(6);
				int shopBasketProductID = cursor.getInt(7);
				int conversionFactor = cursor.getInt(8);

				// Price per lowest unit and line size in lowest units. Example: a case priced 12
				// with ldu 12 gives 1 per unit, and 5 cases give 60 units.
				double perLduAmount = (unitPrice / conversionFactor);
				int totalLdu = conversionFactor * quantity;
				int maximumLdu = (getMaxQuantity(promoID) * getPromoLdu(promoID, shopBasketProductID));

				double maxAmount = getMaxAmount(promoID);

				// A positive MIN(maxamount) on the promotion makes the discount a percentage of
				// that amount on every eligible line, not of the line's own value.
				if (maxAmount > 0)
				{
					discountAmount = maxAmount * (percentage / 100);
				} else
				{
					// Otherwise the percentage applies to the line's units, capped at max quantity
					// times the promotion unit's LDU when that cap is positive. Example: 10% of 1
					// per unit over 60 units gives 6.00.
					double discountPercentage = (percentage / 100);

					int ldu = totalLdu;

					if (totalLdu > maximumLdu && maximumLdu > 0)
						ldu = maximumLdu;

					discountAmount = (perLduAmount * discountPercentage) * ldu;

					discountAmount = amountFormatter.formatTwoDecimals(discountAmount);
				}

				existingDiscount = existingDiscount + discountAmount;

				double subtotal = (unitPrice * quantity);

				// Both sides are rounded to two decimals before comparing, and a line total of
				// zero or less fails the whole incentive.
				if ((amountFormatter.formatTwoDecimals(subtotal) - amountFormatter.formatTwoDecimals(existingDiscount)) <= 0)
				{
					valid = false;
					Toast.makeText(context, R.string.error_discount_negative, Toast.LENGTH_SHORT).show();
					cursor.close();
					return valid;
				}
				double taxRate = dbHelper.getTaxRate();

				double newSubtotal = (unitPrice * quantity);
				double newLineTotal = (amountFormatter.formatTwoDecimals(newSubtotal)
						- amountFormatter.formatTwoDecimals(existingDiscount));
				double newTaxAmount = 0;

				// The stored percentage is the line's total discount over its gross value; for
				// example, 6 off 60 gives 10.
				double discountPercent = (amountFormatter
						.formatTwoDecimals(existingDiscount) * 100)
						/ amountFormatter.formatTwoDecimals(newSubtotal);

				// Tax uses the rate from dbHelper applied to the discounted line total, and stays
				// 0 for non-taxable lines.
				if (taxable == 1)
					newTaxAmount = (taxRate * newLineTotal) / 100;

				String formattedSubtotal = amountFormatter.formatDecimalString(
						String.valueOf(newSubtotal));

				String formattedDiscount = amountFormatter.formatDecimalString(
						String.valueOf(existingDiscount));

				String formattedLineTotal = amountFormatter.formatDecimalString(
						String.valueOf(newLineTotal));

				String formattedTax = amountFormatter.formatDecimalString(
						String.valueOf(newTaxAmount));

				String formattedPercentage = amountFormatter.formatDecimalString(
						String.valueOf(discountPercent));

				ContentValues updateValues = new ContentValues();
				updateValues.put("subtotal", formattedSubtotal);
				updateValues.put("tax", formattedTax);
				updateValues.put("linetotal", formattedLineTotal);
				updateValues.put("discount", formattedDiscount);
				updateValues.put("promotionid", promoID);
				updateValues.put("discountpercentage", formattedPercentage);

				int rowsUpdated = database.update(tableName, updateValues,
						"_id = ?", new String[] { String.valueOf(shopBasketID) });

				if (rowsUpdated > 0)
				{
					// Logged as type 2, so removeAppliedIncentives reverses this discount through
					// its amount_discount branch. The recorded amount is this incentive's share,
					// not the line's accumulated discount.
					insertIncentive(promoID, incvID, 2, discountAmount,
							promoBasketUomID, promoPuomID,
							shopBasketProductID, shopBasketID);
				}

				cursor.moveToNext();
			}
		}

		if (!cursor.isClosed())
		{
			cursor.close();
		}

		return valid;
	}

	/**
	 * Applies a fixed-amount incentive to each eligible non-FOC line, chosen by the same query as
	 * applyPercentageDiscount. It rewrites each line's money columns and logs an incentive row per
	 * updated line. A negative discount or a line total of zero or less stops the loop with a
	 * toast and false, with earlier lines already changed.
	 */
	private Boolean applyFixedDiscount(int promoID, int incvID,
			double amountApply, int valid_uprice, int multiplier,
			int overwrite, double totalAmount)
	{
		Boolean valid = true;
		long shopBasketID = 0;
		double unitPrice = 0;
		int quantity = 0;
		int taxable = 0;
		double discountAmount = 0;

		Cursor cursor = null;
		String query = "";

		AmountFormatter amountFormatter = new AmountFormatter(context);

		query = "SELECT SB._id, IFNULL(SB.uprice,0) AS unit_price, "
				+ "SB.qty, IFNULL(SB.taxable,0), IFNULL(SB.discount,0), PU.uomid, PU.puomid, P.productid, PU.ldu "
				+ "FROM "
				+ tableName
				+ " SB "
				+ "JOIN puom PU ON PU.puomid = SB.puomid "
				+ "JOIN product P ON P.productid = PU.productid "
				+ "JOIN promo_valid_products PVP ON PVP.productid = P.productid OR PVP.groupid = P.productgroupid OR PVP.variantid = P.productvariantid "
				+ "WHERE SB.foc = 0 AND SB.isManualfoc = 0 AND PVP.promotionid = "
				+ promoID
				+ " "
				+ " AND P.productgroupid NOT IN (SELECT groupid FROM promocondprod PCP "
				+ " JOIN promocond PC ON PC.promocondid = PCP.promocondid WHERE PCP.exclude = 1 AND promotionid = "
				+ promoID
				+ " ) "
				+ " AND P.productvariantid NOT IN (SELECT variantid FROM promocondprod PCP "
				+ " JOIN promocond PC ON PC.promocondid = PCP.promocondid WHERE PCP.exclude = 1 AND promotionid = "
				+ promoID
				+ " ) "
				+ " AND P.productid NOT IN (SELECT productid FROM promocondprod PCP "
				+ " JOIN promocond PC ON PC.promocondid = PCP.promocondid WHERE PCP.exclude = 1 AND promotionid = "
				+ promoID + " ) " + "GROUP BY SB.puomid";

		cursor = database.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {

				shopBasketID = cursor.getLong(0);
				unitPrice = cursor.getDouble(1);

				quantity = cursor.getInt(2);
				taxable = cursor.getInt(3);
				double existingDiscount = cursor.getDouble(4);
				int promoBasketUomID = cursor.getInt(5);
				int promoPuomID = cursor.getInt(6);
				int productID = cursor.getInt(7);
				int ldu = cursor.getInt(8);

				// With on_unit_price set, the amount applies per promotion unit held by the line.
				// Otherwise the amount is split across lines by each line's share of totalAmount
				// and scaled by the multiplier. Example: amount 10, a line value of 30 out of a
				// total of 120, and multiplier 2 give 0.25 x 2 x 10 = 5.
				if (valid_uprice == 1) {
					discountAmount = computeProportionalDiscount(amountApply,
							quantity, promoPuomID, productID, promoID, ldu);
				} else {
					double proportion = (((quantity * unitPrice) / totalAmount) * multiplier);
					discountAmount = (proportion * amountApply);
				}

				existingDiscount = existingDiscount + discountAmount;

				// This check comes before any row is written, so a negative discount leaves this
				// line untouched.
				if (discountAmount < 0)
				{
					Toast.makeText(context, context.getString(R.string.error_discount_negative),
							Toast.LENGTH_SHORT).show();
					valid = false;
					cursor.close();
					return valid;
				}

				double subtotal = (unitPrice * quantity);
				double lineTotal = amountFormatter.formatTwoDecimals(subtotal)
						- amountFormatter.formatTwoDecimals(existingDiscount);
				double taxAmount = 0;

				// Percentage of the line's gross value now covered by all of its discounts.
				double discountPercent = (amountFormatter
						.formatTwoDecimals(existingDiscount) * 100)
						/ amountFormatter.formatTwoDecimals(subtotal);

				if (lineTotal <= 0) {
					valid = false;
					Toast.makeText(context,
							R.string.error_discount_linetotal_negative,
							Toast.LENGTH_SHORT).show();
					cursor.close();
					return valid;
				} else {

					double taxRate = dbHelper.getTaxRate();

					if (taxable == 1)
						taxAmount = (taxRate * lineTotal) / 100;

					String formattedSubtotal = amountFormatter
							.formatDecimalString(String.valueOf(subtotal));

					String formattedDiscount = amountFormatter
							.formatDecimalString(String
									.valueOf(existingDiscount));

					String formattedLineTotal = amountFormatter
							.formatDecimalString(String.valueOf(lineTotal));

					String formattedTax = amountFormatter.formatDecimalString(
							String.valueOf(taxAmount));

					String formattedPercentage = amountFormatter
							.formatDecimalString(String.valueOf(discountPercent));

					ContentValues updateValues = new ContentValues();
					updateValues.put("subtotal", formattedSubtotal);
					updateValues.put("tax", formattedTax);
					updateValues.put("linetotal", formattedLineTotal);
					updateValues.put("discount", formattedDiscount);
					updateValues.put("promotionid", promoID);
					updateValues.put("discountpercentage", formattedPercentage);

					int rowsUpdated = database.update(tableName, updateValues,
							"_id = ?",
							new String[] { String.valueOf(shopBasketID) });

					if (rowsUpdated > 0)
					{
						// The recorded amount goes through formatDecimalString and back to a
						// double, so it is stored in the same decimal form as the discount written
						// to the line.
						insertIncentive(promoID, incvID, 2, amountFormatter
								.parseDouble(
										amountFormatter
												.formatDecimalString(
														String.valueOf(
																discountAmount)))
								.doubleValue(), promoBasketUomID,
								promoPuomID, productID, shopBasketID);
					}

					// Advancing sits in the else branch, but the other branch returns, so each row
					// is visited once.
					cursor.moveToNext();
				}
			}
		}

		if (!cursor.isClosed())
		{
			cursor.close();
		}

		return valid;
	}

	/**
	 * Tests a quantity condition in the promotion's unit. Basket quantities are summed in lowest
	 * units per product over non-FOC lines that match the condition's entries and are not
	 * excluded. Each product's total is then converted to the promotion unit and the results are
	 * added up. Passing the minimum also lowers the shared multiplier, after which every must
	 * product has to meet its own min_quantity.
	 */
	private Boolean checkQuantityCondition(int promoCondID, int minQuantity,
			int maxQuantity, int promoUomID)
	{
		Boolean valid = true;
		Cursor cursor = null;
		String query = "";
		int record_qty = 0;

		query = "SELECT SUM(SB.qty * PU.ldu), P.productid "
				+ "FROM "
				+ tableName
				+ " SB "
				+ " JOIN puom PU ON PU.puomid = SB.puomid "
				+ " JOIN product P ON P.productid = PU.productid "
				+ " JOIN promocondprod PCP ON P.productid = PCP.productid "
				+ " OR P.productgroupid = PCP.groupid OR P.productvariantid = PCP.variantid "
				+ " WHERE PCP.promocondid = "
				+ promoCondID
				+ " AND P.productgroupid NOT IN (SELECT groupid FROM promocondprod WHERE exclude = 1 AND promocondid = "
				+ promoCondID
				+ " ) "
				+ " AND P.productvariantid NOT IN (SELECT variantid FROM promocondprod WHERE exclude = 1 AND promocondid = "
				+ promoCondID
				+ " ) "
				+ " AND P.productid NOT IN (SELECT productid FROM promocondprod WHERE exclude = 1 AND promocondid = "
				+ promoCondID
				+ " ) "
				+ " AND PCP.exclude = 0 AND SB.isManualfoc = 0 AND SB.foc = 0 "
				+ " GROUP BY PCP.promocondid, P.productid";

		cursor = database.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				int qty = cursor.getInt(0);
				int productID = cursor.getInt(1);

				String query2 = "SELECT IFNULL(ldu,1) AS ldu "
						+ "FROM puom WHERE productid = " + productID
						+ " AND uomid = " + promoUomID;

				Cursor cursor2 = database.rawQuery(query2, null);

				// Integer division into promotion units: 30 lowest units with a unit ldu of 12
				// count as 2. A product without a puom row for that unit contributes 0.
				if (cursor2.moveToFirst())
					qty = qty / cursor2.getInt(0);
				else
					qty = 0;

				if (!cursor2.isClosed())
					cursor2.close();

				record_qty = record_qty + qty;

				cursor.moveToNext();
			}
		} else {
			record_qty = 0;
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}

		// A total below the minimum fails at once, before the multiplier or the must products are
		// looked at.
		if (record_qty < minQuantity) {
			return false;
		} else {

			// Guarding minQuantity > 0 avoids a division by zero for conditions with no minimum.
			// Example: 7 units against a min of 2 give 3; with a max of 4 reached, the multiple
			// becomes 4 / 2 = 2. The multiplier is set here, before the must-product check, so it
			// stands even when that check then fails.
			if (record_qty != 0 && minQuantity > 0) {
				int currentMultiplier = (record_qty / minQuantity);

				if (maxQuantity > 0 && maxQuantity >= minQuantity
						&& record_qty >= maxQuantity)
					currentMultiplier = (maxQuantity / minQuantity);

				if (currentMultiplier > 0) {
					if (currentMultiplier < multiplier || multiplier == 0) {
						multiplier = currentMultiplier;
					}
				}
			}
		}

		query = "SELECT IFNULL(productid,0) AS productid, exclude, IFNULL(min_quantity,0) AS min_quantity "
				+ "FROM promocondprod WHERE promocondid = "
				+ promoCondID
				+ " AND must = 1";

		cursor = database.rawQuery(query, null);

		// Must products are checked only when some qualifying quantity exists; with none, the
		// result is whatever the minimum test gave.
		if (cursor.moveToFirst() && record_qty > 0) {
			while (!cursor.isAfterLast()) {
				int pid = cursor.getInt(0);
				int exclude = cursor.getInt(1);
				int qty = cursor.getInt(2);

				// Excluded must rows are skipped, and a must product with no non-FOC basket line
				// fails the condition.
				if (exclude == 0) {

					String query2 = "SELECT IFNULL(SUM(SB.qty * PU.ldu),0) AS qty FROM "
							+ tableName
							+ " SB JOIN puom PU ON PU.puomid = SB.puomid"
							+ " JOIN product P ON P.productid = PU.productid"
							+ " WHERE P.productid = "
							+ pid
							+ " AND SB.foc = 0"
							+ " AND SB.isManualfoc = 0 GROUP BY P.productid ";

					Cursor cursor2 = database.rawQuery(query2, null);
					if (cursor2.moveToFirst()) {
						int totalQty = cursor2.getInt(0);

						String query3 = "SELECT IFNULL(ldu,1) AS ldu "
								+ "FROM puom WHERE productid = " + pid
								+ " AND uomid = " + promoUomID;

						Cursor cursor3 = database.rawQuery(query3, null);

						// Here a product without a puom row for the promotion unit keeps its
						// lowest-unit total, unlike the first pass, where such a product counts 0.
						if (cursor3.moveToFirst())
							totalQty = totalQty / cursor3.getInt(0);

						if (!cursor3.isClosed())
							cursor3.close();

						// The first shortfall ends the scan; cursor2 is closed here because the
						// break skips the close below.
						if (totalQty < qty) {
							valid = false;
							cursor2.close();
							break;
						}

					} else
						valid = false;

					if (!cursor2.isClosed())
						cursor2.close();
				}

				cursor.moveToNext();
			}
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}

		return valid;
	}

	/**
	 * Request code passed to startActivityForResult by both free-goods launchers, so the host
	 * activity can recognise their results.
	 */
	public static int PROMO_REQUEST_CODE = 10000;

	/**
	 * Prepares a free-goods incentive, where the quantity to give is the incentive's quantity
	 * times the promotion multiplier; for example, 2 per multiple with a multiplier of 3 gives 6.
	 * The incentive's product, group and variant IDs are gathered, skipping zeros, and handed to
	 * the pre-sales or van flow. It returns true in every case, including when no incentive
	 * products exist or the van flow reports a shortage.
	 */
	private Boolean processIncentiveItems(int promoID, int promoIncentiveID,
			int quantity, int promoUomID, int multiplier)
	{
		int totalQuantity = quantity * multiplier;

		String query = "SELECT PIP.productid, PIP.groupid, PIP.variantid "
				+ "FROM promoincvprod PIP "
				+ "JOIN promoincv PI ON PI.promoincvid = PIP.promoincvid "
				+ "WHERE PI.promotionid = " + promoID
				+ " AND PIP.promoincvid = " + promoIncentiveID;

		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			ArrayList<Integer> ALGroupID = new ArrayList<Integer>();
			ArrayList<Integer> ALVariantID = new ArrayList<Integer>();
			ArrayList<Integer> ALProductID = new ArrayList<Integer>();

			while (!cursor.isAfterLast())
			{
				int groupID = cursor.getInt(cursor.getColumnIndex("groupid"));
				int variantID = cursor.getInt(cursor.getColumnIndex("variantid"));
				int productID = cursor.getInt(cursor.getColumnIndex("productid"));

				if (groupID != 0)
					ALGroupID.add(groupID);

				if (variantID != 0)
					ALVariantID.add(variantID);

				if (productID != 0)
					ALProductID.add(productID);

				cursor.moveToNext();
			}

			// The shop basket table uses the pre-sales FOC flow, any other basket the van sales flow
			if (tableName.equals("shopbasket"))
			{
				startFocActivity(promoID, promoIncentiveID, totalQuantity,
						promoUomID, ALGroupID, ALVariantID, ALProductID);
			} else
			{
				startVanFocActivity(promoID, promoIncentiveID, totalQuantity,
						promoUomID, ALGroupID, ALVariantID, ALProductID);
			}
		}

		if (!cursor.isClosed())
		{
			cursor.close();
		}

		return true;
	}

	/**
	 * Pre-sales free goods. When a choice exists (any group, any variant or more than one
	 * product), it opens ActivityPreSalesFOCPromo2 with the IDs so the user can pick. With exactly
	 * one product and no groups or variants, it adds the free line itself, and a quantity of 0 or
	 * no IDs does nothing. context must be an Activity here, or the cast throws
	 * ClassCastException.
	 */
	private void startFocActivity(int promoID, int promoIncentiveID,
			int quantity, int promoUomID, ArrayList<Integer> ALGroupID,
			ArrayList<Integer> ALVariantID, ArrayList<Integer> ALProductID)
	{
		AmountFormatter amountFormatter = new AmountFormatter(context);

		if (quantity > 0
				&& (ALGroupID.size() > 0 || ALVariantID.size() > 0 || ALProductID
						.size() > 1))
		{
			Intent intent = new Intent(context, ActivityPreSalesFOCPromo2.class);
			Bundle bundle = new Bundle();
			bundle.putInt("promoincvid", promoIncentiveID);
			bundle.putInt("promoid", promoID);
			bundle.putInt("quantity", quantity);
			bundle.putInt("uomid", promoUomID);
			bundle.putIntegerArrayList("ALGroupID", ALGroupID);
			bundle.putIntegerArrayList("ALVariantID", ALVariantID);
			bundle.putIntegerArrayList("ALProductID", ALProductID);

			intent.putExtras(bundle);
			((Activity) context).startActivityForResult(intent,
					PromotionEngine.PROMO_REQUEST_CODE);
		} else if (quantity > 0 && ALProductID.size() == 1) {

			// Direct path: finds the product's puom for the promotion unit and prices it at
			// today's list price. It then inserts the basket line with zeroed money fields and
			// this promotion's ID, and logs a type 1 incentive keyed to the new line so
			// removeAppliedIncentives can take it back.
			int productID = ALProductID.get(0);

			int puomID = dbHelper.getPuomId(productID, promoUomID);

			Time time = new Time();
			time.setToNow();

			String pricingDate = time.format("%Y-%m-%d");
			double unitPrice = dbHelper.getListPrice(puomID,
					SalesOrderState.getInstance().getMaxItems(),
					pricingDate);

			long shopBasketID = dbHelper.insertShopBasketLine(
					SalesOrderState.getInstance().getWarehouseId(),
					SalesOrderState.getInstance().getDistanceLimit(), puomID,
					quantity, String.valueOf(unitPrice), 1, amountFormatter
							.formatDecimalString("0.00"), amountFormatter
							.formatDecimalString("0.00"), amountFormatter
							.formatDecimalString("0.00"), amountFormatter
							.formatDecimalString("0.00"), promoID);

			updateIncentive(promoID, promoIncentiveID, 1, quantity,
					promoUomID, puomID, productID, shopBasketID);
		}
	}

	/**
	 * Adds promotions that are active, in date range and have no promoassign row, so they apply to
	 * every customer. Dates are compared as yyyy-MM-dd strings, which sort in the same order as
	 * the dates themselves.
	 */
	private void loadActivePromotions()
	{
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String formattedDate = df.format(c.getTime());

		String query = "SELECT promotionid, step_promo "
				+ "FROM promotionhdr WHERE startdte <= '" + formattedDate
				+ "' " + "AND enddte >= '" + formattedDate + "' "
				+ "AND promotionid NOT IN (SELECT promotionid FROM promoassign) "
				+ "AND active = 1";

		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				// A JSON failure is logged and skips only that promotion.
				try {
					JSONObject promo = new JSONObject();
					promo.put("promotionid", cursor.getInt(0));
					promo.put("steppromotion", cursor.getInt(1));
					promotions.add(promo);
				} catch (Exception e) {
					Log.e(LOG_TAG, e.getMessage(), e);
				}

				cursor.moveToNext();
			}
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Writes one summary row with the product and unit set to 0 and the whole table's subtotal.
	 * The total in evaluatePromotion joins puom on puomid, so this row counts there only if some
	 * puom row has a puomid of 0, or when no joined row gives a sum and the unjoined sum is used.
	 */
	private void addBasketConditionTotal(int promoID, int promoCondID,
			int condTypeID)
	{
		Cursor cursor = null;
		String query = "";
		double amount = 0;

		query = "SELECT SUM(subtotal) AS amount FROM " + tableName;

		cursor = database.rawQuery(query, null);
		// SUM without GROUP BY yields one row even for an empty table, so a summary row is always
		// written.
		if (cursor.moveToFirst())
		{
			amount = cursor.getDouble(0);

			ContentValues pcbValues = new ContentValues();
			pcbValues.put("promotionid", promoID);
			pcbValues.put("conditionid", promoCondID);
			pcbValues.put("conditiontypeid", condTypeID);
			pcbValues.put("productid", 0);
			pcbValues.put("uomid", 0);
			pcbValues.put("puomid", 0);
			pcbValues.put("quantity", 0);
			pcbValues.put("amount", amount);

			database.insert("promo_condition_basket", null, pcbValues);
		}

		if (!cursor.isClosed())
			cursor.close();
	}

	/**
	 * Snapshots each non-FOC basket line that matches one of the condition's non-excluded entries
	 * into promo_condition_basket, with the promotion's unit and the line's quantity and subtotal.
	 * Rows are written only when the condition's step equals promoStep, and a line matching
	 * several entries is written once per match. evaluatePromotion sums these amounts as the base
	 * for splitting fixed discounts.
	 */
	private void addBasketConditionLines(int promoID, int promoCondID,
			int condTypeID, int promoUomID, int promoStep)
	{
		Cursor cursor = null;
		String query = "";
		double amount = 0;

		query = "SELECT SB.qty, IFNULL(SB.subtotal,0.00) AS subtotal, SB.productid, SB.puomid "
				+ "FROM promocondprod PCP "
				+ "JOIN product P ON (P.productid = PCP.productid OR P.productgroupid = PCP.groupid OR P.productvariantid = PCP.variantid) "
				+ "JOIN puom PU ON PU.productid = P.productid "
				+ "JOIN "
				+ tableName
				+ " SB ON SB.puomid = PU.puomid "
				+ "JOIN promocond PC ON PC.promocondid = PCP.promocondid "
				+ "WHERE PCP.promocondid = "
				+ promoCondID
				+ " AND PC.step = "
				+ promoStep
				+ " AND PCP.exclude = 0 AND SB.foc = 0 AND SB.isManualfoc = 0";

		cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			while (!cursor.isAfterLast())
			{
				int quantity = cursor.getInt(0);
				amount = cursor.getDouble(1);
				int pid = cursor.getInt(2);
				int puomid = cursor.getInt(3);

				ContentValues pcbValues = new ContentValues();
				pcbValues.put("promotionid", promoID);
				pcbValues.put("conditionid", promoCondID);
				pcbValues.put("conditiontypeid", condTypeID);
				pcbValues.put("productid", pid);
				pcbValues.put("uomid", promoUomID);
				pcbValues.put("puomid", puomid);
				pcbValues.put("quantity", quantity);
				pcbValues.put("amount", amount);

				database.insert("promo_condition_basket", null, pcbValues);

				cursor.moveToNext();
			}
		}

		if (!cursor.isClosed())
			cursor.close();
	}

	/**
	 * Van free goods, with the same choice rule as startFocActivity but with stock checked first.
	 * Without stock for the choice list it only shows a toast and returns. When stock is too low,
	 * for the choice list or for a single product, it shows a toast, removes this promotion's
	 * incentives and sets the activity result to RESULT_OK.
	 */
	private void startVanFocActivity(int promoID, int promoIncentiveID,
			int quantity, int promoUomID, ArrayList<Integer> ALGroupID,
			ArrayList<Integer> ALVariantID, ArrayList<Integer> ALProductID)
	{
		AmountFormatter amountFormatter = new AmountFormatter(context);

		if (quantity > 0
				&& (ALGroupID.size() > 0 || ALVariantID.size() > 0 || ALProductID
						.size() > 1))
		{
			Cursor stockCursor = dbHelper.loadPromoStock(ALGroupID,
					ALVariantID, ALProductID);

			if (stockCursor == null)
			{
				Toast.makeText(context, R.string.no_foc_van_inventory,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The stock cursor serves only as a presence check and is closed at once.
			if (!stockCursor.isClosed())
				stockCursor.close();

			if (dbHelper.hasEnoughQty(promoUomID, quantity))
			{
				// Unlike the pre-sales screen, this screen receives no ID lists in its bundle.
				Intent intent = new Intent(context,
						com.dravedex.sales.ActivityVanSalesFOCPromo.class);
				Bundle bundle = new Bundle();
				bundle.putInt("promoincvid", promoIncentiveID);
				bundle.putInt("promoid", promoID);
				bundle.putInt("quantity", quantity);
				bundle.putInt("uomid", promoUomID);

				intent.putExtras(bundle);
				((Activity) context).startActivityForResult(intent,
						PromotionEngine.PROMO_REQUEST_CODE);
			} else
			{
				Toast.makeText(context, R.string.err_promoitemnotenough,
						Toast.LENGTH_SHORT).show();
				removeAppliedIncentives(promoID);
				((Activity) context).setResult(Activity.RESULT_OK);
			}
		} else if (quantity > 0 && ALProductID.size() == 1)
		{
			int productID = ALProductID.get(0);
			int puomID = dbHelper.getPuomId(productID, promoUomID);

			// Stock is compared in lowest units: the van balance minus quantities already
			// committed to shop lines and free goods. Example: a balance of 100 with 60 + 10
			// committed leaves 30 available, so 3 cases of 12 (36 units) are refused.
			int orderQuantity = quantity
					* dbHelper.getPuomLdu(productID, promoUomID);

			int focQuantity = dbHelper.getVanFocQty(productID,
					SalesOrderState.getInstance().getWarehouseId(),
					SalesOrderState.getInstance().getDistanceLimit());
			int shopTransactions = dbHelper.getVanShopQty(
					SalesOrderState.getInstance().getWarehouseId(),
					SalesOrderState.getInstance().getDistanceLimit(),
					productID);
			int vanQuantity = dbHelper.getVanBalanceQty(
					dbHelper.getUserVehicleId(UserSession.getInstance().getUserId()), productID, 1);
			double totalCommitted = shopTransactions + focQuantity;
			double availableQty = vanQuantity - totalCommitted;

			if (availableQty >= orderQuantity)
			{
				Time time = new Time();
				time.setToNow();

				String pricingDate = time.format("%Y-%m-%d");

				double unitPrice = dbHelper.getListPrice(puomID,
						SalesOrderState.getInstance().getMaxItems(),
						pricingDate);

				// addBasketLine takes the quantity before the flag and the price, an order unlike
				// insertShopBasketLine in the pre-sales flow.
				long shopBasketID = dbHelper.addBasketLine(
						SalesOrderState.getInstance().getWarehouseId(),
						SalesOrderState.getInstance().getDistanceLimit(),
						puomID, quantity, 1, String.valueOf(unitPrice),
						amountFormatter.formatDecimalString("0.00"),
						amountFormatter.formatDecimalString("0.00"),
						amountFormatter.formatDecimalString("0.00"),
						amountFormatter.formatDecimalString("0.00"), promoID);

				updateIncentive(promoID, promoIncentiveID, 1, quantity,
						promoUomID, puomID, productID, shopBasketID);
			} else
			{
				Toast.makeText(context, R.string.err_promoitemnotenough,
						Toast.LENGTH_LONG).show();
				removeAppliedIncentives(promoID);
				((Activity) context).setResult(Activity.RESULT_OK);
			}
		}
	}

	/**
	 * Records a passing promotion with its chosen step and multiplier. It then copies every
	 * product, group and variant entry of all its conditions into promo_valid_products, with
	 * missing IDs stored as 0. No filter on exclude is applied here; the discount queries join
	 * this table and then drop excluded items through their own NOT IN subqueries.
	 */
	private void insertValidPromotion(int promoID, int promoStep,
			int multiplier)
	{
		ContentValues pvValues = new ContentValues();
		pvValues.put("promotionid", promoID);
		pvValues.put("step", promoStep);
		pvValues.put("multiplier", multiplier);

		database.insert("promo_valid", null, pvValues);

		String query = "SELECT PC.promocondid, "
				+ "IFNULL(productid,0), IFNULL(groupid,0), IFNULL(variantid,0) "
				+ "FROM promocondprod PCP "
				+ "JOIN promocond PC ON PCP.promocondid = PC.promocondid "
				+ "WHERE PC.promotionid = " + promoID;

		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			while (!cursor.isAfterLast())
			{
				ContentValues pvpValues = new ContentValues();
				pvpValues.put("promotionid", promoID);
				pvpValues.put("promotionconditionid", cursor.getInt(0));
				pvpValues.put("productid", cursor.getInt(1));
				pvpValues.put("groupid", cursor.getInt(2));
				pvpValues.put("variantid", cursor.getInt(3));

				database.insert("promo_valid_products", null, pvpValues);

				cursor.moveToNext();
			}
		}

		if (!cursor.isClosed())
		{
			cursor.close();
		}
	}

	/**
	 * Adds promotions assigned to specific customers. For each in-date, active assignment it
	 * builds a filter from the nonzero targeting fields, where 0 means no restriction, and keeps
	 * the promotion if the given customer passes. Example: keyacct 5 with all other fields 0 adds
	 * only AND C.keyacct = 5. Each matching assignment row adds its own entry, so a promotion with
	 * two matching rows is listed twice.
	 */
	private void loadAssignedPromotions(int customerID)
	{
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String formattedDate = df.format(c.getTime());

		String query = "SELECT PA.promotionid, PA.keyacct, PA.channel1, "
				+ "PA.channel2, PA.channel3, PA.areaid, "
				+ "PA.custid, PA.geoid, PA.outlettypeid "
				+ "FROM promoassign PA "
				+ "JOIN promotionhdr P ON P.promotionid = PA.promotionid "
				+ "WHERE P.startdte <= '" + formattedDate + "' AND "
				+ "P.enddte >= '" + formattedDate + "' AND active = 1";

		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			while (!cursor.isAfterLast())
			{
				String cValues = "";

				String promotionid = cursor.getString(cursor.getColumnIndex("promotionid"));

				int keyacct = cursor.getInt(cursor.getColumnIndex("keyacct"));
				int channel1 = cursor.getInt(cursor.getColumnIndex("channel1"));
				int channel2 = cursor.getInt(cursor.getColumnIndex("channel2"));
				int channel3 = cursor.getInt(cursor.getColumnIndex("channel3"));
				int areaid = cursor.getInt(cursor.getColumnIndex("areaid"));
				int custid = cursor.getInt(cursor.getColumnIndex("custid"));

				cValues = " WHERE P.promotionid = " + promotionid;

				if (keyacct != 0)
					cValues += " AND C.keyacct = " + keyacct;

				if (channel1 != 0)
					cValues += " AND C.channel1 = " + channel1;

				if (channel2 != 0)
					cValues += " AND C.channel2 = " + channel2;

				if (channel3 != 0)
					cValues += " AND C.channel3 = " + channel3;

				if (custid != 0)
					cValues += " AND C.customerid = " + custid;

				if (areaid != 0)
					cValues += " AND C.area = " + areaid;

				// The customer is joined by ID alone and the filter is keyed to the promotion, so
				// any returned row means the customer matches this assignment.
				query = "SELECT PA.promotionid, P.step_promo "
						+ "FROM promoassign PA "
						+ "JOIN promotionhdr P ON P.promotionid = PA.promotionid "
						+ "JOIN customer C ON C.customerid = " + customerID
						+ cValues;

				Cursor cursor2 = database.rawQuery(query, null);
				if (cursor2.moveToFirst())
				{
					try
					{
						JSONObject promo = new JSONObject();
						promo.put("promotionid", cursor2.getInt(0));
						promo.put("steppromotion", cursor2.getInt(1));
						promotions.add(promo);
					} catch (Exception e)
					{
						Log.e(LOG_TAG, e.getMessage(), e);
					}
				}

				if (!cursor2.isClosed())
				{
					cursor2.close();
				}

				cursor.moveToNext();
			}
		}

		if (!cursor.isClosed())
		{
			cursor.close();
		}
	}

	/**
	 * Smallest maxamount across the promotion's conditions. A condition with maxamount 0 makes the
	 * result 0, which the percentage path reads as no cap.
	 */
	private double getMaxAmount(int promotionID)
	{
		double amount = 0;
		String query = "SELECT MIN(maxamount) FROM promocond WHERE promotionid = "
				+ promotionID;

		Cursor cursor = database.rawQuery(query, null);

		if (cursor.moveToFirst())
			amount = cursor.getDouble(0);

		cursor.close();

		return amount;
	}

	/**
	 * Smallest maxquantity across the promotion's conditions. A result of 0 means no cap to
	 * callers, since they only apply the cap when the product is positive.
	 */
	private int getMaxQuantity(int promotionID)
	{
		int qty = 0;
		String query = "SELECT MIN(maxquantity) FROM promocond WHERE promotionid = "
				+ promotionID;

		Cursor cursor = database.rawQuery(query, null);

		if (cursor.moveToFirst())
			qty = cursor.getInt(0);

		cursor.close();

		return qty;
	}

	/**
	 * Snapshots basket lines for each condition of a promotion already in promo_valid, using the
	 * same routing as the checks in applyPromotions. Quantity conditions, and amount conditions
	 * with a quantity, get per-line rows; pure amount conditions get one total row. The join on
	 * promo_valid means this must follow insertValidPromotion, and it supplies the chosen step, so
	 * per-line rows come only from conditions at that step.
	 */
	private void processConditions(int promoID)
	{
		Cursor cursor = null;
		String query = "";
		int promoCondID = 0;
		int condTypeID = 0;
		int quantity = 0;
		int uomID = 0;
		int step = 0;

		query = "SELECT PC.promocondid, PC.condtypeid, "
				+ "PC.quantity, PC.uomid, PV.step "
				+ "FROM promocond PC "
				+ "JOIN promo_valid PV ON PV.promotionid = PC.promotionid "
				+ "WHERE PC.promotionid = " + promoID;

		cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			while (!cursor.isAfterLast())
			{
				promoCondID = cursor.getInt(0);
				condTypeID = cursor.getInt(1);
				quantity = cursor.getInt(2);
				uomID = cursor.getInt(3);
				step = cursor.getInt(4);

				if (condTypeID == 2)
				{
					addBasketConditionLines(promoID, promoCondID, condTypeID,
							uomID, step);
				}

				if (condTypeID == 1 && quantity == 0)
				{
					addBasketConditionTotal(promoID, promoCondID, condTypeID);
				}

				if (condTypeID == 1 && quantity > 0)
				{
					addBasketConditionLines(promoID, promoCondID, condTypeID,
							uomID, step);
				}

				cursor.moveToNext();
			}
		}

		if (!cursor.isClosed())
		{
			cursor.close();
		}
	}

	/**
	 * Undoes every applied incentive of a promotion that is tied to a basket line, using the rows
	 * in promo_incentive_basket. It then deletes those rows and clears the applied flag in
	 * promo_valid. Type 1 takes the free quantity off the promotion's FOC line, while types 2 and
	 * 3 give the discount back to the line and recompute its tax.
	 */
	public Boolean removeAppliedIncentives(int promoID)
	{
		Boolean removed = false;
		int shopBasketID = 0;
		int promoIncentiveID = 0;
		double promoDiscount = 0;
		double promoPercentDiscount = 0;
		int qtyToSubtract = 0;
		int quantity = 0;
		int puomID = 0;
		int shopBasketQty = 0;
		int promoIncvTypeID=0;
		int rowsDeleted = 0;

		AmountFormatter amountFormatter = new AmountFormatter(context);

		String query = "SELECT _id, incentivetypeid, puomid, IFNULL(amount_discount,0) AS amount_discount, "
				+ "IFNULL(percentage_amount_discount,0) AS percentage_amount_discount, "
				+ "IFNULL(quantity,0) AS quantity, shopbasketid "
				+ "FROM promo_incentive_basket "
				+ "WHERE applied = 1 AND shopbasketid IS NOT NULL AND "
				+ "promotionid = " + promoID;

		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			while (!cursor.isAfterLast())
			{
				promoIncentiveID = cursor.getInt(0);
				promoIncvTypeID = cursor.getInt(1);
				puomID = cursor.getInt(2);
				promoDiscount = cursor.getDouble(3);
				promoPercentDiscount = cursor.getDouble(4);
				quantity = cursor.getInt(5);
				shopBasketID = cursor.getInt(6);

				if (promoIncvTypeID == 1)
				{
					query = " SELECT qty FROM "
							+ tableName
							+ "  WHERE _id = "
							+ shopBasketID
							+ " AND puomid = "
							+ puomID
							+ " AND foc = 1 AND isManualfoc = 0";

					Cursor cursor2 = database.rawQuery(query, null);
					if (cursor2.moveToFirst())
					{
						shopBasketQty = cursor2.getInt(0);

						// Example: a free line of 8 with 6 recorded keeps 2, while a recorded
						// quantity equal to or above the line's quantity deletes the line. Lines
						// flagged as manual FOC are not matched and stay as they are.
						qtyToSubtract = shopBasketQty - quantity;

						if (qtyToSubtract < 0)
							qtyToSubtract = 0;

						if (qtyToSubtract == 0)
						{
							database.delete(tableName, "_id = ?", new String[] { String.valueOf(shopBasketID) });
						} else
						{
							ContentValues updateValues = new ContentValues();
							updateValues.put("qty", qtyToSubtract);
							updateValues.put("promotionid", 0);

							database.update(tableName, updateValues, "_id = ?",
									new String[] { String.valueOf(shopBasketID) });
						}
					}

					if (!cursor2.isClosed())
					{
						cursor2.close();
					}
				} else
				{
					double shopBasketDiscount = 0;
					double shopBasketLinetotal = 0;
					double shopBasketTax = 0;
					double shopBasketPercentage =0;
					double shopBasketSubtotal = 0;

					query = "SELECT discount, linetotal, tax,discountpercentage,subtotal, IFNULL(taxable,0) FROM " + tableName
							+ " WHERE _id = " + shopBasketID + " AND puomid = "
							+ puomID;

					Cursor cursor4 = database.rawQuery(query, null);
					if (cursor4.moveToFirst())
					{
						shopBasketDiscount = cursor4.getDouble(0);
						shopBasketLinetotal = cursor4.getDouble(1);
						shopBasketTax = cursor4.getDouble(2);
						shopBasketPercentage=cursor4.getDouble(3);
						shopBasketSubtotal=cursor4.getDouble(4);

						// Type 2 restores the amount and lowers the percentage by that amount over
						// the subtotal; for example, 6 off a subtotal of 60 removes 10 points. Tax
						// is recomputed on the restored line total for taxable lines.
						if (promoIncvTypeID == 2)
						{
							shopBasketDiscount = shopBasketDiscount
									- promoDiscount;
							shopBasketLinetotal = shopBasketLinetotal
									+ promoDiscount;
							shopBasketPercentage = shopBasketPercentage - amountFormatter.formatTwoDecimals(amountFormatter.formatTwoDecimals(promoDiscount) * 100
							/ amountFormatter.formatTwoDecimals(shopBasketSubtotal));
							double taxRate = dbHelper.getTaxRate();
							shopBasketTax = cursor4.getInt(5) == 1 ? taxRate * shopBasketLinetotal / 100 : 0;

						} else if (promoIncvTypeID == 3) {
							// Type 3 restores the amount but leaves discountpercentage as it was
							// read.
							shopBasketDiscount = shopBasketDiscount
									- promoPercentDiscount;
							shopBasketLinetotal = shopBasketLinetotal
									+ promoPercentDiscount;
							double taxRate = dbHelper.getTaxRate();
							shopBasketTax = cursor4.getInt(5) == 1 ? taxRate * shopBasketLinetotal / 100 : 0;
						}

						// The discount is floored at 0, and a line left without any discount is
						// detached from its promotion.
						if (shopBasketDiscount < 0)
							shopBasketDiscount = 0;

						ContentValues updateValues = new ContentValues();
						updateValues.put("discount", shopBasketDiscount);
						updateValues.put("discountpercentage",shopBasketPercentage);
						updateValues.put("linetotal", shopBasketLinetotal);

						if (shopBasketDiscount <= 0)
						{
							updateValues.put("promotionid", 0);
						}

						updateValues.put("tax", shopBasketTax);

						database.update(tableName, updateValues, "_id = ?",
								new String[] { String.valueOf(shopBasketID) });
					}

					if (!cursor4.isClosed())
					{
						cursor4.close();
					}
				}

				rowsDeleted = database.delete("promo_incentive_basket",
						"_id = ?",
						new String[] { String.valueOf(promoIncentiveID) });

				cursor.moveToNext();
			}
		}

		if (!cursor.isClosed())
		{
			cursor.close();
		}

		ContentValues updateValues2 = new ContentValues();
		updateValues2.put("applied", 0);

		database.update("promo_valid", updateValues2,
				"promotionid = ?",
				new String[] { String.valueOf(promoID) });

		// Only the result of the last deletion decides the outcome
		if (rowsDeleted > 0)
		{
			removed = true;
		}

		return removed;
	}

	/**
	 * Applies a valid promotion's incentives for the given step. If applied incentive rows already
	 * exist for it, nothing is redone and it counts as applied. Otherwise incentives run in type
	 * order and the first failure stops the rest. Success marks promo_valid as applied, while
	 * failure or no incentives at all rolls back through removeAppliedIncentives. It relies on
	 * rows written by applyPromotions and uses the multiplier passed in, not the field.
	 */
	public Boolean evaluatePromotion(int promoID, int promoStep, int multiplier)
	{
		Boolean applied = false;

		String query = "SELECT * FROM promo_incentive_basket WHERE applied = 1 AND promotionid = "
				+ promoID;

		Cursor cursor = database.rawQuery(query, null);
		int appliedCount = cursor.getCount();
		cursor.close();
		if (appliedCount > 0)
		{
			applied = true;
		} else
		{
			query = "SELECT promoincvid AS incentiveid, incvtypeid AS incentivetypeid, "
					+ "IFNULL(amount,0) AS discount_amount, IFNULL(percentage,0) AS discount_percentage, "
					+ "IFNULL(quantity,0) AS foc_qty, IFNULL(uomid,0) AS uomid, "
					+ "IFNULL(on_unit_price,0) AS on_unit_price FROM promoincv WHERE promotionid = "
					+ promoID
					+ " AND step = "
					+ promoStep
					+ " ORDER BY incvtypeid";

			double totalAmount = 0;
			// Base for splitting fixed discounts: the sum of snapshot amounts whose puomid exists
			// in puom. When that sum is NULL, the unjoined sum is used instead, including any
			// whole-basket summary row.
			String query2 = "SELECT IFNULL(SUM(amount), (SELECT SUM(amount) FROM promo_condition_basket WHERE promotionid = "
					+ promoID + ")) FROM promo_condition_basket PCB JOIN puom PU ON PU.puomid = PCB.puomid WHERE promotionid = "
					+ promoID;

			Cursor cursor2 = database.rawQuery(query2, null);
			if (cursor2.moveToFirst())
				totalAmount = cursor2.getDouble(0);
			else
				totalAmount = 1;

			if (!cursor2.isClosed())
				cursor2.close();

			cursor = database.rawQuery(query, null);
			if (cursor.moveToFirst())
			{
				while (!cursor.isAfterLast())
				{
					int promoIncentiveID = cursor.getInt(0);
					int promoIncentiveTypeID = cursor.getInt(1);
					double amount = cursor.getDouble(2);
					double percent = cursor.getDouble(3);
					int quantity = cursor.getInt(4);
					int promoUomID = cursor.getInt(5);
					int valid_uprice = cursor.getInt(6);

					if (promoIncentiveTypeID == 1)
					{
						applied = processIncentiveItems(promoID,
								promoIncentiveID, quantity, promoUomID,
								multiplier);
					} else if (promoIncentiveTypeID == 2)
					{
						applied = applyFixedDiscount(promoID, promoIncentiveID,
								amount, valid_uprice, multiplier, 1,
								totalAmount);
					} else if (promoIncentiveTypeID == 3)
					{
						applied = applyPercentageDiscount(promoID,
								promoIncentiveID, percent, valid_uprice,
								multiplier, 1);
					}

					if (!applied)
						break;
					else
						cursor.moveToNext();
				}
			}

			if (!cursor.isClosed())
				cursor.close();
		}

		if (applied)
		{
			markPromotionApplied(promoID);
		} else
		{
			removeAppliedIncentives(promoID);
		}

		return applied;
	}

	/**
	 * Strips promotion effects from the basket. It zeroes discount and percentage and detaches
	 * non-FOC lines that carry a promotion, deletes FOC lines added by a promotion while keeping
	 * manual FOC, then sets every row's line total back to its subtotal. Tax columns and promo_*
	 * tables are left as they are.
	 */
	public void resetPromotionLines()
	{
		ContentValues updateValues = new ContentValues();
		updateValues.put("discount", 0.0);
		updateValues.put("discountpercentage", 0.0);
		updateValues.put("promotionid", 0);

		database.update(tableName, updateValues,
				"foc = ? AND isManualfoc = ? AND promotionid <> ?", new String[] {
						String.valueOf(0), String.valueOf(0), String.valueOf(0) });

		database.delete(tableName,
				"foc = ? AND isManualfoc = ? AND promotionid <> ?", new String[] {
						String.valueOf(1), String.valueOf(0), String.valueOf(0) });

		String query = "UPDATE " + tableName + " SET linetotal = subtotal";

		database.execSQL(query);
	}

	/**
	 * Always inserts a new applied row. The amount lands in amount_discount for type 2 or in
	 * percentage_amount_discount for type 3, and no amount column is set for other types.
	 */
	public void insertIncentive(int promotionID, int promoIncentiveID,
			int promoIncentiveTypeID, double discount, int uomID, int puomID,
			int productID, long shopBasketId)
	{
		ContentValues pibValues = new ContentValues();
		pibValues.put("promotionid", promotionID);
		pibValues.put("incentiveid", promoIncentiveID);
		pibValues.put("incentivetypeid", promoIncentiveTypeID);
		pibValues.put("uomid", uomID);
		pibValues.put("puomid", puomID);
		pibValues.put("productid", productID);
		pibValues.put("shopbasketid", shopBasketId);
		pibValues.put("applied", 1);

		if (promoIncentiveTypeID == 2)
			pibValues.put("amount_discount", discount);

		if (promoIncentiveTypeID == 3)
			pibValues.put("percentage_amount_discount", discount);

		database.insert("promo_incentive_basket", null, pibValues);
	}

	/**
	 * Upserts an applied incentive row keyed on unit, incentive, type, promotion and basket line.
	 * The first matching row is overwritten, otherwise a new one is inserted, so repeated grants
	 * for the same line keep one row with the latest quantity.
	 */
	public void updateIncentive(int promotionID, int promoIncentiveID,
			int promoIncentiveTypeID, int quantity, int uomID, int puomID,
			int productID, long shopBasketId)
	{
		Cursor cursor = null;
		String query = "SELECT _id FROM promo_incentive_basket "
				+ "WHERE puomid = " + puomID + " AND incentiveid = "
				+ promoIncentiveID + " AND incentivetypeid = "
				+ promoIncentiveTypeID + " AND promotionid = " + promotionID
				+ " AND shopBasketID = " + shopBasketId;

		cursor = database.rawQuery(query, null);

		ContentValues pibValues = new ContentValues();
		pibValues.put("promotionid", promotionID);
		pibValues.put("incentiveid", promoIncentiveID);
		pibValues.put("incentivetypeid", promoIncentiveTypeID);
		pibValues.put("quantity", quantity);
		pibValues.put("uomid", uomID);
		pibValues.put("puomid", puomID);
		pibValues.put("productid", productID);
		pibValues.put("shopbasketid", shopBasketId);
		pibValues.put("applied", 1);

		if (cursor.moveToFirst())
		{
			int promoIncentiveBasketID = cursor.getInt(0);
			database.update("promo_incentive_basket", pibValues, "_id = ?",
					new String[] { String.valueOf(promoIncentiveBasketID) });
		} else
		{
			database.insert("promo_incentive_basket", null, pibValues);
		}

		cursor.close();
	}

	/**
	 * Sets applied on every promo_valid row of the promotion; evaluatePromotion calls it on
	 * success, and removeAppliedIncentives resets the flag.
	 */
	public void markPromotionApplied(int promoID)
	{
		ContentValues pibValues = new ContentValues();
		pibValues.put("applied", 1);

		database.update("promo_valid", pibValues, "promotionid = ?",
				new String[] { String.valueOf(promoID) });
	}

	/**
	 * Rebuilds the list of valid promotions for a customer from scratch. It clears the four
	 * working tables and the candidate list, reloads candidates, then checks each promotion's
	 * conditions from the highest step down. Passing promotions are recorded with their step and
	 * multiplier, and their basket snapshot is taken. Any exception, including a missing JSON key,
	 * is logged and ends processing of the remaining promotions.
	 */
	public void applyPromotions(int customerID)
	{
		try
		{
			database.delete("promo_valid", null, null);
			database.delete("promo_valid_products", null, null);
			database.delete("promo_incentive_basket", null, null);
			database.delete("promo_condition_basket", null, null);

			promotions.clear();

			loadActivePromotions();
			loadAssignedPromotions(customerID);

			for (JSONObject promo : promotions)
			{
				int promoStep = promo.getInt("steppromotion");
				int promoID = promo.getInt("promotionid");

				String query = "SELECT promocondid, condtypeid, IFNULL(amount,0) AS minamount, "
						+ "IFNULL(maxamount,0) AS maxamount, IFNULL(quantity,0) AS minquantity, "
						+ "IFNULL(maxquantity,0) AS maxquantity, IFNULL(uomid,0) AS uomid, "
						+ "step FROM promocond WHERE promotionID = "
						+ promoID
						+ " "
						+ "ORDER BY step DESC";

				Cursor cursor = database.rawQuery(query, null);
				Boolean valid = false;

				if (cursor.moveToFirst())
				{
					int promoStep2 = 1;

					while (!cursor.isAfterLast())
					{
						int promoCondID = cursor.getInt(0);
						int condTypeID = cursor.getInt(1);
						double minAmount = cursor.getDouble(2);
						double maxAmount = cursor.getDouble(3);

						int minQuantity = cursor.getInt(4);
						int maxQuantity = cursor.getInt(5);
						int uomID = cursor.getInt(6);
						promoStep2 = cursor.getInt(7);

						// Routing by condition type: type 2 is a quantity condition, type 1 with
						// no minimum quantity is a whole-basket amount, and type 1 with a minimum
						// quantity is an amount on the condition's products plus a quantity check.
						// Other types leave valid as the previous row set it.
						if (condTypeID == 2)
							valid = checkQuantityCondition(promoCondID,
									minQuantity, maxQuantity, uomID);

						if (condTypeID == 1 && minQuantity == 0)
							valid = checkSubtotalCondition(promoCondID,
									minAmount, maxAmount);

						if (condTypeID == 1 && minQuantity > 0)
							valid = checkAmountAndApply(promoCondID,
									minAmount, maxAmount, minQuantity,
									maxQuantity, uomID);

						// steppromotion 0 needs every condition to pass and stops at the first
						// failure, while 1 takes the highest step that passes. Example: with steps
						// 3, 2, 1 and only step 2 met, the loop stops at step 2, so promoStep2 is
						// 2. With 0 and all conditions passing, promoStep2 ends as the lowest
						// step.
						if (promoStep == 0 && !valid)
							break;

						if (promoStep == 1 && valid)
							break;

						cursor.moveToNext();
					}

					if (valid)
					{
						insertValidPromotion(promoID, promoStep2, multiplier);
						processConditions(promoID);
					}

					// Reset after every promotion that has conditions, so each promotion starts
					// its checks with no multiplier set.
					multiplier = 0;
				}

				if (!cursor.isClosed())
				{
					cursor.close();
				}
			}
		} catch (Exception e)
		{
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}
}
