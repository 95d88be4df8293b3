/*
 * Owns the app's one local SQLite file, sfa2.db, at schema version 231, and getInstance gives
 * every caller the same helper, built on the application context. On a new install
 * SQLiteOpenHelper calls onCreate, which makes every table and index and seeds the settings,
 * app-version and sync-status rows. When a file with a lower version is opened, onUpgrade copies
 * the old file into the private files directory, drops each table by name and runs onCreate again.
 * The schema is rebuilt from scratch, not migrated, so the local rows are gone afterwards.
 * onCreate and the drop list in onUpgrade must name the same tables.
 */
package com.dravedex.sfa1;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import com.dravedex.sales.UserSession;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DatabaseHelperClass extends SQLiteOpenHelper {

    /**
     * Created by the first getInstance call and kept for the life of the process. Because there is
     * one helper, every caller shares the single database connection that SQLiteOpenHelper caches.
     */
    private static DatabaseHelperClass instance = null;
    /**
     * The application context that getInstance passes in. onUpgrade uses it only to find the
     * private files directory for its backup copy. Since this singleton lives as long as the
     * process, keeping the application context means no screen is held by it.
     */
    private final Context context;

    /**
     * Private, so getInstance is the only way to get a helper. On first open, SQLiteOpenHelper
     * compares 231 with the version stored in the file: it calls onCreate for a file with no
     * version and onUpgrade when the stored version is lower. No onDowngrade is overridden here,
     * so a file with a higher version gets the SQLiteOpenHelper default, which throws. The app
     * seed row in onCreate stores the same number as its dbversion, so change both together.
     */
    private DatabaseHelperClass(Context context) {
        super(context,"sfa2.db", null, 231);
        this.context = context;
    }

    /**
     * The context argument is used only on the first call, and only its application context is
     * kept. Later calls ignore the argument and return the helper that already exists.
     */
    public static DatabaseHelperClass getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelperClass(context.getApplicationContext());
        }
        return instance;
    }

	/**
	 * Runs when the file is new and again at the end of onUpgrade. SQLiteOpenHelper wraps it in a
	 * transaction, so if any statement throws, none of the tables or seed rows remain and the open
	 * fails. Every CREATE TABLE except app_update's, and every CREATE INDEX, lacks IF NOT EXISTS.
	 * Each of these objects must therefore be gone before this runs, which is why onUpgrade drops
	 * them first.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// local tables
		db.execSQL("CREATE TABLE altaddress (_id INTEGER PRIMARY KEY, "
				+ " altaddid INTEGER, custid INTEGER,"
				+ " address1 TEXT, address2 TEXT, address3 TEXT, poscode "
				+ " TEXT,"
				+ " state INTEGER, type INTEGER "
				+ " );");
		// Holds one row, inserted at the end of this method, recording the version code, version
		// name and schema version. All three columns are TEXT, so the Integer put into versioncode
		// is stored as text.
		db.execSQL("CREATE TABLE app (_id INTEGER PRIMARY KEY,"
				+ " versioncode TEXT, versionname TEXT, dbversion TEXT);");
		// The only table created with IF NOT EXISTS, so running this statement over an existing
		// app_update table does not throw. An insert that leaves out forcedupdate stores 0.
		db.execSQL("CREATE TABLE IF NOT EXISTS app_update (_id INTEGER PRIMARY KEY, "
				+ "newversioncode TEXT, "
				+ "newversionname TEXT, "
				+ "apkname TEXT, "
				+ "updatecode TEXT, "
				+ "forcedupdate BOOLEAN DEFAULT 0, "
				+ "release_dt TEXT, "
				+ "create_dt TEXT"
				+ ");"
		);
		// Settings are stored as rows, not columns: each row pairs a key in skey with its text
		// value in sval. Adding a setting therefore needs a new row, not a schema change. The seed
		// rows near the end of this method create the five keys with empty values on a new
		// install.
		db.execSQL("CREATE TABLE appsettings ("
				+ "_id INTEGER PRIMARY KEY,"
				+ " settingid INTEGER,"
				+ " description TEXT,"
				+ " issystem BOOLEAN,"
				+ " skey TEXT,"
				+ " sval TEXT,"
				+ " updatedte TEXT);");
		// Has the same columns as appsettings but is a separate table, and onCreate inserts no
		// seed rows into it.
		db.execSQL("CREATE TABLE switchuserpassword ("
				+ "_id INTEGER PRIMARY KEY, settingid INTEGER, " +
				"description TEXT,"
				+ " issystem BOOLEAN, skey TEXT, sval TEXT," +
				" updatedte TEXT);");
		// _id INTEGER PRIMARY KEY is SQLite's rowid, so it is numbered automatically when an
		// insert leaves it out. The table's own id lives in a separate column (areaid here) next
		// to the sname and lname texts. Most of the lookup tables below follow this same layout.
		db.execSQL("CREATE TABLE area (_id INTEGER PRIMARY KEY,"
				+ " areaid INTEGER, sname TEXT, lname TEXT);");
		db.execSQL("CREATE TABLE assets (_id INTEGER PRIMARY KEY,"
				+ " assetid INTEGER, typeid INTEGER,"
				+ " distributorid INTEGER, barcode TEXT, description TEXT,"
				+ " brand TEXT, model TEXT, remarks TEXT, updatedte TEXT"
				+ ");");
		db.execSQL("CREATE TABLE assetstate (_id INTEGER PRIMARY KEY,"
				+ " assetstateid INTEGER, lname TEXT);");
		db.execSQL("CREATE TABLE assettype (_id INTEGER PRIMARY KEY,"
				+ " typeid INTEGER, lname TEXT" + ");");
		db.execSQL("CREATE TABLE bank (_id INTEGER PRIMARY KEY,"
				+ " bankid INTEGER, lname 	TEXT," + " sname TEXT);");
		db.execSQL("CREATE TABLE batchsynch " + "(_id INTEGER PRIMARY KEY,"
				+ " batchid TEXT, status INTEGER);");
		db.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY,"
				+ " channelid INTEGER, sname TEXT," + " lname TEXT,"
				+ " pchannelid INTEGER);");
		// A composite index in this column order. SQLite can use it for a query only through a
		// leading run of these columns, so reordering the columns changes which queries it serves.
		db.execSQL("CREATE INDEX channel_idx1 on "
				+ "channel(_id, channelid, pchannelid)");
		db.execSQL("CREATE TABLE country (_id INTEGER PRIMARY KEY,"
				+ " countryid INTEGER, sname TEXT,"
				+ " lname TEXT);");
		db.execSQL("CREATE TABLE contact (_id INTEGER PRIMARY KEY,"
				+ " contactid 	INTEGER," + " name TEXT, "
				+ " custid INTEGER, primaryctc BOOLEAN, tel TEXT, ext "
				+ " TEXT, mobile TEXT,"
				+ " fax TEXT, email TEXT, 	dob TEXT, " + " remarks TEXT"
				+ ");");
		db.execSQL("CREATE INDEX contact_idx1 on "
				+ "contact(_id, contactid, custid, name, primaryctc)");
		// Money columns here and across the schema (amount, grandtotal, subtotal, tax, linetotal
		// and so on) are TEXT. SQLite compares and sorts TEXT values as strings, so "10.00" sorts
		// before "9.00". To compare or order by value, CAST the column to REAL in SQL or parse it
		// in Java.
		db.execSQL("CREATE TABLE collection " + "(_id INTEGER PRIMARY KEY,"
				+ " collectionno TEXT, collectiondate TEXT, visitid INTEGER,"
				+ "  custid INTEGER, userid INTEGER, iscash BOOLEAN, bank_id INTEGER,"
				+ " chequeno TEXT,  chequedate TEXT," + " amount TEXT, remarks TEXT,"
				+ " invoiceno TEXT, batchid TEXT" + ");");
		// Each row pairs one invoice id with a visitid and custid, so the invoices picked for one
		// visit and customer are the rows that share both keys.
		db.execSQL("CREATE TABLE collinvbasket "
				+ "(_id INTEGER PRIMARY KEY," + " visitid INTEGER, "
				+ "custid INTEGER, invid INTEGER" + " );");
		// One row per payment line for a visit and customer. iscash, isbank and iscreditnote
		// default to 0. Cheque fields and bank-transfer fields (account_name through
		// company_account_no) share one row, and any field an insert does not fill stays NULL.
		db.execSQL("CREATE TABLE collpaybasket "
				+ "(_id INTEGER PRIMARY KEY, visitid INTEGER, custid INTEGER, "
				+ " iscash BOOLEAN DEFAULT 0,isbank BOOLEAN DEFAULT 0,"
				+ " iscreditnote BOOLEAN DEFAULT 0, "
				+ "bank_id INTEGER, chequeno TEXT, chequedate TEXT, "
				+ " creditnoteno TEXT, amount TEXT, remarks TEXT,"
				+ "account_name TEXT,account_no TEXT,account_type TEXT,effective_date " +
				"TEXT,email TEXT,reference TEXT,company_bank TEXT," +
				"company_account_no TEXT"
				+ ");");
		// Pairs a creditnote id with a visitid and custid, in the same way collinvbasket pairs
		// invoice ids.
		db.execSQL("CREATE TABLE collcnbasket "
				+ "(_id INTEGER PRIMARY KEY, visitid INTEGER, custid " +
				"INTEGER, creditnoteid INTEGER)");
		// The header of a stored collection, keyed by collectionno. It has its own second and
		// third currency rate columns, so the totals stored here do not depend on the distributor
		// row's current rates.
		db.execSQL("CREATE TABLE collecthdr "
				+ "(_id INTEGER PRIMARY KEY, collectionno TEXT, collectiondate TEXT, amount TEXT, "
				+ " visitid INTEGER, custid INTEGER, userid INTEGER, batchid TEXT, second_currency_rate TEXT, third_currency_rate TEXT," +
				"print_quantity_mobile INTEGER" + ");");
		// Links each invoiceno of a stored collection to its collectionno, one row per invoice.
		db.execSQL("CREATE TABLE collinvoice "
				+ "(_id INTEGER PRIMARY KEY,"
				+ " collinvoiceid INTEGER, collectionno TEXT,"
				+ " visitid INTEGER, custid INTEGER, invoiceno TEXT, "
				+ " batchid TEXT );");
		// Repeats every column of collpaybasket and adds collpaymentid, collectionno and batchid.
		// One difference: bank_id defaults to 0 here, while in collpaybasket an unfilled bank_id
		// stays NULL.
		db.execSQL("CREATE TABLE collpayment " + "(_id INTEGER PRIMARY KEY,"
				+ " collpaymentid INTEGER, collectionno TEXT,"
				+ " visitid INTEGER, custid INTEGER, "
				+ " iscash BOOLEAN DEFAULT 0,isbank BOOLEAN DEFAULT 0, "
				+ " bank_id INTEGER DEFAULT 0, chequeno TEXT,"
				+ " chequedate TEXT, iscreditnote BOOLEAN DEFAULT 0,"
				+ " creditnoteno TEXT,"
				+ " amount TEXT, remarks TEXT," +
				" account_name TEXT,account_no TEXT,account_type TEXT," +
				"effective_date TEXT,email TEXT,reference TEXT," +
				"company_bank TEXT,company_account_no TEXT,"
				+ "batchid TEXT" + ");");
		// Credit notes per customer. grandtotal is TEXT, so the string-ordering rule for money
		// columns applies here too.
		db.execSQL("CREATE TABLE creditnote " + "(_id INTEGER PRIMARY KEY,"
				+ " creditnoteid INTEGER, creditnoteno TEXT,"
				+ " creditnotedt TEXT, custid INTEGER, " + "grandtotal TEXT,"
				+ " updatedt TEXT" + ");");
		// Each row is one asset check with its photo's filepath and filename. The enlarge-image
		// screen reads filepath by assetnumber. BIT is not a SQLite type: the imguploaded and
		// imgdownloadnotfound columns get NUMERIC affinity, hold integers, and start at 0 when an
		// insert leaves them out.
		db.execSQL("CREATE TABLE custasset (_id INTEGER PRIMARY KEY,"
				+ " customerid INTEGER, " + "visitid INTEGER, "
				+ "assetid INTEGER, assetnumber TEXT, "
				+ " barcode TEXT, assetstateid INTEGER, "
				+ "remarks TEXT, reason TEXT, "
				+ "createdte TEXT, userid INTEGER, filepath TEXT, filename TEXT,"
				+ " gpslat TEXT, gpslng TEXT, " +
				"batchid TEXT, imguploaded BIT DEFAULT 0, " +
				"imgdownloadnotfound BIT DEFAULT 0" + ");");
		// Stores names next to their ids (statename, areaname, districtname, provincename,
		// keyacctname, pricegroupname, classificationname). A screen can therefore show them
		// without joining the lookup tables. Money limits such as creditlmt, currcredit and
		// discount are TEXT.
		db.execSQL("CREATE TABLE customer (_id INTEGER PRIMARY KEY,"
				+ " customerid INTEGER, parent_customerid INTEGER, "
				+ "distributorid INTEGER,  refno TEXT, code TEXT, name TEXT, altname TEXT,"
				+ " address1 TEXT, address2 TEXT, address3 TEXT, "
				+ "poscode TEXT,  state INTEGER, statename TEXT, "
				+ "area INTEGER, areaname TEXT, districtid INTEGER, districtname TEXT,"
				+ " subdistrictid INTEGER,  subdistrictname TEXT, provinceid INTEGER, provincename TEXT, "
				+ "keyacct INTEGER, keyacctname TEXT, channel1 INTEGER, channel2 INTEGER, "
				+ "channel3 INTEGER,  pricegroup INTEGER, pricegroupname TEXT, gpslat TEXT, gpslng TEXT, "
				+ "paytype INTEGER, creditterm INTEGER, creditlmt TEXT,  currcredit TEXT, "
				+ "taxstatus BOOLEAN, taxexemptno TEXT, taxno TEXT, opendte TEXT, "
				+ "block BOOLEAN, remarks TEXT, discount TEXT,  classificationid INTEGER, "
				+ "classificationname TEXT, createdt TEXT, createby INTEGER, "
				+ "updatedt TEXT, updateby INTEGER, batchid TEXT, active BIT," +
				"isuserallowupdatelocation BIT," + "allowmanualdiscount BIT" + ");");
		db.execSQL("CREATE INDEX customer_idx1 on "
				+ "customer(_id, customerid, parent_customerid, distributorid, "
				+ "state, area, districtid, subdistrictid, provinceid, "
				+ "keyacct, channel1, channel2, channel3, pricegroup, paytype, block,"
				+ " classificationid)");
		// ReturnNumberGenerator gets the last runningno for a document type, salescode and year
		// through getRunningNo and uses the next number. It then writes that number back through
		// saveDocRunningNo, together with the update time and the year.
		db.execSQL("CREATE TABLE doc_running_no "
				+ "(_id INTEGER PRIMARY KEY, document_type_id INTEGER, salescode TEXT, runningno INT, year INT,"
				+ " updatedte TEXT,IsUploaded BIT" + ");");
		// ReturnNumberGenerator looks up num_of_digits by document_type_id to zero-pad the running
		// number. With 5 digits and running number 42, the document number is the prefix, then the
		// sales code, then the two-digit year, then 00042. If the type has no row here, the digit
		// count is 0 and 42 stays unpadded.
		db.execSQL("CREATE TABLE document_type "
				+ "(_id INTEGER PRIMARY KEY, document_type_id INTEGER, prefix TEXT, num_of_digits INT,"
				+ "remarks TEXT, updatedte TEXT" + ");");
		// invoice stores deliverytypeid and paymentmodeid as TEXT, while this table and
		// payment_mode store them as INTEGER. When a join compares the two, SQLite applies numeric
		// affinity to the text side, so '3' still matches 3.
		db.execSQL("CREATE TABLE delivery_type "
				+ "(_id INTEGER PRIMARY KEY, deliverytypeid INTEGER, deliverytype TEXT, ACTIVE BIT" + ");");
		db.execSQL("CREATE TABLE payment_mode "
				+ "(_id INTEGER PRIMARY KEY, paymentmodeid INTEGER, paymentmode TEXT, ACTIVE BIT" + ");");
		// Holds the rounding adjustment and the second and third currency rates, symbols and
		// roundings. invoice, winvoice, returninv and collecthdr each keep their own currency rate
		// columns, so they do not read these values back after a document is stored.
		db.execSQL("CREATE TABLE distributor "
				+ "(_id INTEGER PRIMARY KEY, " +
				"distributorid INTEGER, code TEXT, lname TEXT, "
				+ " taxno TEXT, "
				+ "address1 TEXT, address2 TEXT, address3 TEXT, tel TEXT, ext TEXT, mobile"
				+ " TEXT, fax TEXT, email TEXT, rounding_adjustment INTEGER," +
				" second_currency_rate TEXT, second_currency_symbol TEXT, " +
				"second_currency_rounding TEXT, " +
				" third_currency_rate TEXT, " +
				"third_currency_symbol TEXT, third_currency_rounding TEXT," +
				"print_template_type TEXT" + ");");

		// Together with survey_question, question, question_type, question_item and
		// survey_assignment, this table describes questionnaires. survey_question links a
		// survey_id to its question_ids. question_item lists items per question_id. isDone and
		// IsRequired default to 0.
		db.execSQL("CREATE TABLE surveys "
				+ "(_id INTEGER PRIMARY KEY, survey_id INTEGER,"
				+ "startdate DATETIME,"
				+ "enddate DATETIME,"
				+ "title TEXT,"
				+ "description TEXT,"
				+ "distributorid INTEGER,"
				+ "isDone INTEGER DEFAULT 0);");
		db.execSQL("CREATE TABLE survey_question "
				+ "(_id INTEGER PRIMARY KEY,"
				+ "survey_id INTEGER,"
				+ " question_id INTEGER"
				+ ");");
		db.execSQL("CREATE TABLE question " +
				"(_id INTEGER PRIMARY KEY," +
				"question_id INTEGER," +
				" title TEXT," +
				"question_type_id INTEGER," +
				"distributorid INTEGER," +
				"IsRequired INTEGER DEFAULT 0" +
				");");
		db.execSQL("CREATE TABLE question_type " +
				"(_id INTEGER PRIMARY KEY," +
				"question_type_id INTEGER," +
				" description TEXT" +
				");");
		db.execSQL("CREATE TABLE question_item " +
				"(_id INTEGER PRIMARY KEY," +
				"question_list_id INTEGER," +
				"question_id INTEGER," +
				" item TEXT" +
				");");
		db.execSQL("CREATE TABLE survey_assignment " +
				"(_id INTEGER PRIMARY KEY," +
				" survey_assignment_id INTEGER," +
				" survey_id INTEGER," +
				" keyacc_id INTEGER," +
				" channel1_id INTEGER," +
				" channel2_id INTEGER," +
				" channel3_id INTEGER," +
				" area_id INTEGER," +
				" customer_id INTEGER" +
				")");
		// batchid is INTEGER in the survey answer tables, while it is TEXT in tables such as
		// invoice, visits and collecthdr. Code that copies batch ids between them should expect
		// both forms.
		db.execSQL("CREATE TABLE survey_value " +
				"(_id INTEGER PRIMARY KEY," +
				"survey_id INTEGER," +
				"visitid INTEGER," +
				"userid INTEGER," +
				"custid INTEGER," +
				"mobilecreatedte DATETIME," +
				"batchid INTEGER);");
		// Holds one answer row per survey question. value is TEXT whatever the question type, so
		// numbers and choices come back as strings.
		db.execSQL("CREATE TABLE survey_value_detail " +
				"(_id INTEGER PRIMARY KEY,"
				+ "survey_id INTEGER,"
				+ " question_id INTEGER,"
				+ "value TEXT,"
				+ "userid INTEGER," +
				"mobilecreatedte DATETIME," +
				"batchid INTEGER);");
		// A table separate from surveys, keyed by the text surveyno. surveyimages links its
		// pictures to this table through that same surveyno.
		db.execSQL("CREATE TABLE survey "
				+ "(_id INTEGER PRIMARY KEY, survey_id INTEGER,"
				+ " surveyno TEXT,surveyname TEXT, userid INTEGER, "
				+ " distributor_id INTEGER, price TEXT, promotion TEXT, "
				+ "survey_distributor_id INTEGER, "
				+ "distributor_name TEXT, stock_rotation_id INTEGER, "
				+ "remarks TEXT, " + " title TEXT, mobilecreatedte " +
				"DATETIME, createdt DATETIME,"
				+ "createby INTEGER,updatedte DATETIME,updateby INTEGER," +
				" Active BOOLEAN," +
				" editable BOOLEAN, batchid " +
				"INTEGER"
				+")");

		// The enlarge-image screen loads imgpath from this table by surveyno. expenseimages,
		// chequeimages and bankimages are read the same way, by expenseno, chequeno and accountno.
		db.execSQL("CREATE TABLE surveyimages "
				+ "(_id INTEGER PRIMARY KEY, surveyno TEXT, "
				+ " userid INTEGER, imgtitle TEXT,imgname TEXT,imgpath " +
				"TEXT, " +
				"createdt DATETIME,createby INTEGER,updatedte DATETIME," +
				"updateby INTEGER," +
				"Active BOOLEAN, batchid INTEGER, imguploaded BIT DEFAULT " +
				"0, " +
				"imgdownloadnotfound BIT DEFAULT 0)");

		// The coordinates here are gps_lat and gps_long, while custasset, customer and visits use
		// gpslat and gpslng. Queries written for one naming do not work on the other.
		db.execSQL("CREATE TABLE expenses "
				+ "(_id INTEGER PRIMARY KEY, expense_id INTEGER," +
				" expenseno TEXT," +
				" userid INTEGER, distributor INTEGER, " +
				" expense_type_id INTEGER, title TEXT," +
				" gps_lat TEXT, gps_long TEXT, value TEXT, qty INTEGER," +
				" remarks TEXT, "
				+ " mobilecreatedte DATETIME, createdt DATETIME,"
				+ "createby INTEGER,updatedte DATETIME,updateby INTEGER," +
				"batchid INTEGER" + ");");

		// Keyed by the INTEGER custid, unlike the other image tables, which use text numbers.
		// defaultImg defaults to 0.
		db.execSQL("CREATE TABLE customerimages "
				+ "(_id INTEGER PRIMARY KEY,"
				+ " custid INTEGER, userid INTEGER, imgtitle TEXT," +
				"imgname TEXT,imgpath TEXT,defaultImg BIT DEFAULT 0, "
				+ "createdt DATETIME,createby INTEGER,updatedte DATETIME," +
				"updateby INTEGER," +
				"batchid INTEGER, imguploaded BIT DEFAULT 0, " +
				"imgdownloadnotfound BIT DEFAULT 0" + ");");

		db.execSQL("CREATE TABLE expenseimages "
				+ "(_id INTEGER PRIMARY KEY, expenseno TEXT, userid " +
				"INTEGER," +
				" imgtitle TEXT,imgname TEXT,imgpath TEXT, createdt " +
				"DATETIME," +
				"createby INTEGER,updatedte DATETIME,updateby INTEGER," +
				"batchid INTEGER, " +
				"imguploaded BIT DEFAULT 0, " +
				"imgdownloadnotfound BIT DEFAULT 0" + ");");

		// The update time column here is updatedt, while the other image tables call it updatedte.
		// SQL shared across the image tables must allow for this difference.
		db.execSQL("CREATE TABLE chequeimages "
				+ "(_id INTEGER PRIMARY KEY, chequeno TEXT, userid INTEGER," +
				" " +
				"imgtitle TEXT,imgname TEXT,imgpath TEXT, createdt " +
				"DATETIME," +
				"createby INTEGER,updatedt DATETIME,updateby INTEGER," +
				"batchid INTEGER, " +
				"imguploaded BIT DEFAULT 0, " +
				"imgdownloadnotfound BIT DEFAULT 0" + ");");
		db.execSQL("CREATE TABLE bankimages "
				+ "(_id INTEGER PRIMARY KEY, accountno TEXT, userid INTEGER," +
				" " +
				"imgtitle TEXT," +
				"imgname TEXT," +
				"imgpath TEXT," +
				" createdt " +
				"DATETIME," +
				"createby INTEGER," +
				"updatedte DATETIME," +
				"updateby INTEGER," +
				"batchid INTEGER, " +
				"imguploaded BIT DEFAULT 0, " +
				"imgdownloadnotfound BIT DEFAULT 0" + ");");

		db.execSQL("CREATE TABLE expense_type"
				+ "(_id INTEGER PRIMARY KEY," +
				" expense_type_id INTEGER," +
				"type_id INTEGER," +
				" sname TEXT," +
				" lname TEXT," +
				"Active BOOLEAN);");
		db.execSQL("CREATE TABLE keyacct (_id INTEGER PRIMARY KEY,"
				+ " keyacctid INTEGER, sname TEXT," + " lname TEXT);");
		db.execSQL("CREATE TABLE pbase (_id INTEGER PRIMARY KEY,"
				+ " productbaseid INTEGER, sname TEXT," + " lname TEXT"
				+ ");");
		db.execSQL("CREATE TABLE pbrand (_id INTEGER PRIMARY KEY,"
				+ " productbrandid INTEGER, sname TEXT," + " lname TEXT"
				+ ");");
		db.execSQL("CREATE TABLE pgroup (_id INTEGER PRIMARY KEY,"
				+ " productgroupid INTEGER, productbaseid INTEGER, "
				+ " productsegmentid INTEGER, sname TEXT, lname TEXT);");
		db.execSQL("CREATE TABLE ppacksize (_id INTEGER PRIMARY KEY,"
				+ " packsizeid INTEGER, sname TEXT," + " lname TEXT" + ");");
		db.execSQL("CREATE TABLE ppacktype (_id INTEGER PRIMARY KEY,"
				+ " packtypeid INTEGER, sname TEXT," + " lname TEXT" + ");");
		db.execSQL("CREATE TABLE pricegroup (_id INTEGER PRIMARY KEY,"
				+ " pricegroupid INTEGER, sname TEXT,"
				+ " lname TEXT, active INT DEFAULT 0);");
		// Stores the name of each classification level next to its id, from base through pack
		// size, so a screen can show a product without joining pbase, psegment, pgroup, pvariant,
		// ppacktype or ppacksize.
		db.execSQL("CREATE TABLE product (_id INTEGER PRIMARY KEY,"
				+ " productid INTEGER, refno TEXT, refno2 TEXT, sname TEXT, lname TEXT, "
				+ " productbaseid INTEGER, productbasename TEXT, productsegmentid INTEGER," +
				" productsegmentname TEXT, "
				+ " productgroupid INTEGER, productgroupname TEXT, productbrandid INTEGER, "
				+ "productbrandname TEXT, "
				+ " productvariantid INTEGER, productvariantname TEXT, packtypeid INTEGER, " +
				"packtypename TEXT, "
				+ " producttype INTEGER, producttypename TEXT,  packsizeid INTEGER, " +
				"packsize TEXT, taxable BOOLEAN, "
				+ "status BOOLEAN, allowpromo BOOLEAN, "
				+ " createdt DATETIME, createby INTEGER, updatedt DATETIME, updateby INTEGER"
				+ ");");
		db.execSQL("CREATE INDEX product_idx1 on "
				+"product(_id, productid, productbaseid, "
				+ "productsegmentid, productgroupid, productvariantid, packtypeid, packsizeid)");
		db.execSQL("CREATE TABLE productimages (_id INTEGER PRIMARY KEY,"
				+ " productimageid INTEGER, productid INTEGER, productimage TEXT, "
				+ " defaultimage BOOLEAN, imgdownloadnotfound BIT DEFAULT 0, "
				+ " createdt DATETIME, "
				+ "createby INTEGER, updatedt DATETIME, updateby INTEGER" + ");");
		db.execSQL("CREATE INDEX productimg_idx1 on "
				+"productimages(productimageid, productid)");
		// Prices attach to a puomid (a product in one unit) within a pricegroupid. The dates
		// effectivedte and expiredte are TEXT and listprice is TEXT, so range checks need dates
		// and amounts in a format that compares correctly as strings.
		db.execSQL("CREATE TABLE productprice "
				+ "(_id INTEGER PRIMARY KEY,"
				+ " productpriceid INTEGER, pricegroupid INTEGER, "
				+ " puomid INTEGER, effectivedte TEXT, expiredte TEXT,"
				+ " duration INTEGER, listprice TEXT, active INT DEFAULT 0);");
		// promo_valid, promo_valid_products, promo_incentive_basket and promo_condition_basket
		// hold rows keyed by promotionid, each with its own condition, incentive, step or applied
		// columns. The applied flags start at 0.
		db.execSQL("CREATE TABLE promo_valid " +
				"(_id INTEGER PRIMARY KEY," +
				"promotionid INTEGER," +
				" step INTEGER," +
				" multiplier INTEGER," +
				" applied BIT DEFAULT 0);");
		db.execSQL("CREATE TABLE promo_valid_products " +
				"(_id INTEGER PRIMARY KEY," +
				"promotionid INTEGER," +
				" promotionconditionid INTEGER," +
				" productid INTEGER," +
				" groupid INTEGER," +
				" variantid INTEGER" +
				");");
		// The amount_discount and percentage_amount_discount columns are TEXT with a numeric
		// default, so rows inserted without them get the default, not NULL.
		db.execSQL("CREATE TABLE promo_incentive_basket "
				+ "(_id INTEGER PRIMARY KEY,"
				+ " promotionid INTEGER, incentiveid INTEGER, "
				+ " incentivetypeid INTEGER, shopbasketid INTEGER, productid INTEGER,"
				+ " uomid INTEGER, puomid INTEGER, quantity INTEGER DEFAULT 0, "
				+ " amount_discount TEXT DEFAULT 0.00, percentage_amount_discount TEXT DEFAULT 0.00, applied BIT DEFAULT 0"
				+ ");");

		db.execSQL("CREATE TABLE promo_condition_basket "
				+ "(_id INTEGER PRIMARY KEY,"
				+ " promotionid INTEGER, "
				+ " conditionid INTEGER, conditiontypeid INTEGER, productid INTEGER, "
				+ " uomid INTEGER, puomid INTEGER, quantity INTEGER DEFAULT 0, "
				+ " amount TEXT DEFAULT 0.00"
				+ ");");

		db.execSQL("CREATE TABLE promotionhdr (_id INTEGER PRIMARY KEY,"
				+ " promotionid INTEGER, title TEXT, description TEXT, "
				+ " startdte TEXT, enddte TEXT, porder INTEGER, step_promo INTEGER, "
				+ "active INTEGER);");
		db.execSQL("CREATE TABLE promocond (_id INTEGER PRIMARY KEY,"
				+ " promocondid INTEGER, promotionid INTEGER,"
				+ " condtypeid INTEGER, amount TEXT, maxamount TEXT, "
				+ " quantity INTEGER, maxquantity INTEGER, uomid INTEGER, step INTEGER);");
		db.execSQL("CREATE TABLE promocondprod (_id INTEGER PRIMARY KEY,"
				+ " promocondprodid INTEGER, promocondid INTEGER,"
				+ " groupid INTEGER, variantid INTEGER, productid INTEGER, "
				+ " exclude INTEGER, must INTEGER, min_quantity INTEGER"
				+ ");");
		db.execSQL("CREATE TABLE promoincv (_id INTEGER PRIMARY KEY,"
				+ " promoincvid INTEGER, promotionid INTEGER, incvtypeid INTEGER, "
				+ " amount TEXT, quantity INTEGER, percentage TEXT, uomid INTEGER,"
				+ " on_unit_price INTEGER,step INTEGER);");
		db.execSQL("CREATE TABLE promoincvprod (_id INTEGER PRIMARY KEY,"
				+ " promoincvprodid INTEGER, promoincvid INTEGER, productid INTEGER, "
				+ " groupid INTEGER, variantid INTEGER" + ");");
		db.execSQL("CREATE TABLE promoassign (_id INTEGER PRIMARY KEY,"
				+ " promoassignid INTEGER, promotionid INTEGER, keyacct INTEGER, "
				+ " channel1 INTEGER, channel2 INTEGER, channel3 INTEGER, areaid INTEGER,"
				+ " custid INTEGER, geoid INTEGER, outlettypeid INTEGER" + ");");
		// promoinvcond and promosocond have identical columns, as do promoinvincv and promosoincv.
		// A change to one table of a pair needs the same change in its twin.
		db.execSQL("CREATE TABLE promoinvcond "
				+ "(_id INTEGER PRIMARY KEY,"
				+ " promotionid INTEGER, conditionid INTEGER, conditiontypeid INTEGER, invoiceno TEXT, "
				+ " userid INTEGER, amount TEXT DEFAULT 0.00, qty INTEGER DEFAULT 0, puomid INTEGER DEFAULT 0, "
				+ "batchid INTEGER);");
		db.execSQL("CREATE TABLE promoinvincv "
				+ "(_id INTEGER PRIMARY KEY,"
				+ " promotionid INTEGER, incentiveid INTEGER, incentivetypeid INTEGER, invoiceno TEXT, "
				+ " userid INTEGER, amount TEXT DEFAULT 0.00, percentage TEXT DEFAULT 0.00, puomid INTEGER DEFAULT 0, "
				+ "qty INTEGER DEFAULT 0, "
				+ " batchid INTEGER" + ");");

		db.execSQL("CREATE TABLE promosocond "
				+ "(_id INTEGER PRIMARY KEY,"
				+ " promotionid INTEGER, conditionid INTEGER, conditiontypeid INTEGER, invoiceno TEXT, "
				+ " userid INTEGER, amount TEXT DEFAULT 0.00, qty INTEGER DEFAULT 0, puomid INTEGER DEFAULT 0, "
				+ "batchid INTEGER);");
		db.execSQL("CREATE TABLE promosoincv "
				+ "(_id INTEGER PRIMARY KEY,"
				+ " promotionid INTEGER, incentiveid INTEGER, incentivetypeid INTEGER, invoiceno TEXT, "
				+ " userid INTEGER, amount TEXT DEFAULT 0.00, percentage TEXT DEFAULT 0.00, puomid INTEGER DEFAULT 0, "
				+ "qty INTEGER DEFAULT 0, "
				+ " batchid INTEGER" + ");");
		db.execSQL("CREATE TABLE psegment (_id INTEGER PRIMARY KEY,"
				+ " productsegmentid INTEGER, productbaseid INTEGER, "
				+ " sname TEXT, lname TEXT" + ");");
		// Each row is one product in one unit (puomid). islduom, lduomid and ldu relate the unit
		// to another unit of the same product. Most detail and basket tables refer to their
		// product line through puomid.
		db.execSQL("CREATE TABLE puom " + "(_id INTEGER PRIMARY KEY,"
				+ " puomid INTEGER, productid INTEGER, uomid INTEGER, "
				+ " islduom BOOLEAN, lduomid INTEGER, ldu INTEGER, uombarcode TEXT, "
				+ "packlength TEXT, "
				+ "packwidth TEXT, packheight TEXT, netweight TEXT,"
				+ " grossweight TEXT, weightunit TEXT" + ");");
		db.execSQL("CREATE INDEX puom_idx1 on "
				+ "puom(_id, puomid, productid, uomid, islduom, lduomid)");
		db.execSQL("CREATE TABLE pvariant (_id INTEGER PRIMARY KEY,"
				+ " productvariantid INTEGER, productbaseid INTEGER, "
				+ " productsegmentid INTEGER, productgroupid INTEGER, sname TEXT, "
				+ " lname TEXT" + ");");
		// The missed-call screen fills its reason spinner from the lname column of the rows that
		// getReasons returns. reasontypeid and rtname are stored next to each reason.
		db.execSQL("CREATE TABLE reasons (_id INTEGER PRIMARY KEY,"
				+ " reasonid INTEGER, sname TEXT, lname TEXT,"
				+ " reasontypeid INT, rtname TEXT" + ");");
		// Basket for returned goods per visitid and custid. returninvdetails carries the stored
		// line columns, with expiredte and the text money columns.
		db.execSQL("CREATE TABLE returnbasket (_id INTEGER PRIMARY KEY, visitid INTEGER, custid INTEGER, puomid INTEGER,"
				+ " productid INTEGER, taxable TEXT,  qty INTEGER, qty_uom TEXT,"
				+ " uprice TEXT, discount_amount TEXT, discount_percentage TEXT, retprice TEXT, retpercentage TEXT, condition INT, subtotal TEXT,"
				+ " tax TEXT, linetotal TEXT, expiredte TEXT" + ");");
		db.execSQL("CREATE TABLE returninvdetails (_id INTEGER PRIMARY KEY,"
				+ " returndetailid INTEGER, returnno TEXT, "
				+ " expiredte TEXT,invoiceno TEXT, puomid INTEGER, qty INTEGER, "

				+ " foc BOOLEAN, isManualfoc BOOLEAN DEFAULT 0, uprice TEXT, "
				+ "subtotal TEXT,"
				+ " discount TEXT DEFAULT 0.00, custdiscount TEXT DEFAULT 0.00,"
				+ " tax TEXT, linetotal TEXT, " +
				"batchid TEXT, " +
				" second_currency_rounding " +
				"TEXT," +
				" third_currency_rounding TEXT);");


		// Header of a stored return, keyed by the text returnno. It has its own currency rate and
		// rounding columns, like invoice.
		db.execSQL("CREATE TABLE returninv (_id INTEGER PRIMARY KEY,"
				+ " returnno TEXT, returndte TEXT, condition INTEGER, custid INTEGER, userid INTEGER, invoiceno TEXT, visitid INTEGER,"
				+ " invoicedte TEXT, taxrate TEXT, tax TEXT, taxable TEXT, nontaxable TEXT,totalbeforetax TEXT,"
				+ " subtotal TEXT,"
				+ " discount TEXT DEFAULT 0.00, custdiscount TEXT DEFAULT 0.00, cdiscrate TEXT DEFAULT 0.00, "
				+ "rounding TEXT,"
				+ " grandtotal TEXT, remarks TEXT, retreason TEXT, collectionno TEXT, doc_status INTEGER, batchid TEXT,"
				+ " second_currency_rate TEXT, second_currency_rounding TEXT, third_currency_rate TEXT," +
				"third_currency_rounding TEXT," +
				"print_quantity_mobile INTEGER"
				+ ");");

		// route gives the dated visits per userid, weekno and custid, with visitstatus as an
		// integer. routecustomer gives each custid in a routeid its nextvisitdte and
		// callobjective.
		db.execSQL("CREATE TABLE route (_id INTEGER PRIMARY KEY,"
				+ " routeid INTEGER, userid INTEGER, weekno INTEGER, "
				+ " visitdte TEXT, custid INTEGER, visitstatus INTEGER);");
		db.execSQL("CREATE TABLE routecustomer "
				+ "(_id INTEGER PRIMARY KEY, routecustomerid INTEGER,"
				+ " routeid INTEGER, " + " nextvisitdte TEXT, custid INTEGER, callobjective"
				+ " TEXT" + ");");
		// Each row is one stock movement for a productid on a vehicleid. qty_in, qty_out, old_bal
		// and bal_qty are integers, and the reference columns (replenishid, returnid, invoiceno
		// and so on) tie the row to its source document.
		db.execSQL("CREATE TABLE van_inventory (_id INTEGER PRIMARY KEY,"
				+ " vehinvid INTEGER, movementid INTEGER, vehicleid INTEGER,"
				+ " userid INTEGER, "
				+ " productid INTEGER, saleable BOOLEAN, foc BOOLEAN, qty_in INTEGER,		"
				+ " qty_out INTEGER, old_bal INTEGER, bal_qty INTEGER, bal_qty_uom TEXT, "
				+ "replenishid INTEGER, wh_returnid INTEGER, returnid INTEGER, cu_returnno TEXT, "
				+ " invoiceid INTEGER, invoiceno TEXT, adjustmentid INTEGER DEFAULT 0, "
				+ " remarks TEXT, rec_status INTEGER, batchid INTEGER, createdte TEXT"
				+ ");");

		// Pairs each quantity with an amount for each movement kind, from opening to closing
		// balance. The quantities are INT, while the amounts are TEXT and follow the
		// string-ordering rule.
		db.execSQL("CREATE TABLE van_inventory_rpt (_id INTEGER PRIMARY KEY," +
				" reportdte TEXT," +
				" transactiondte " +
				"TEXT," +
				" productid INTEGER, groupid INTEGER, variantid INTEGER, " +
				" saleable INTEGER," +
				" opening_balance_qty INT," +
				" opening_balance TEXT," +
				" closing_balance_qty INT," +
				" closing_balance TEXT," +
				" sales_qty INT," +
				" sales TEXT," +
				" customer_return_qty INT," +
				" customer_return TEXT," +
				" replenishment_qty INT," +
				" replenishment " +
				"TEXT," +
				" adjustment_in_qty INT," +
				" adjustment_in TEXT," +
				" adjustment_out_qty INT," +
				" adjustment_out TEXT," +
				" warehouse_return_qty INT," +
				" warehouse_return TEXT," +
				"closing_amount TEXT" + ");");
		// Lines of the invoices made on the device, joined to their header by invoiceno.
		// isManualfoc defaults to 0. winvoicedetails has the same shape, with invoicedetailid
		// where this table has sodetailid.
		db.execSQL("CREATE TABLE invoicedetails "
				+ "(_id INTEGER PRIMARY KEY, sodetailid INTEGER, invoiceno TEXT,"
				+ " puomid INTEGER, qty INTEGER, "
				+ " foc BOOLEAN, isManualfoc BOOLEAN DEFAULT 0, uprice TEXT, subtotal TEXT,"
				+ " discount TEXT, custdiscount TEXT,"
				+ " tax TEXT, linetotal TEXT, batchid TEXT, " +
				"mobilecreatedte DATETIME," +
				"discountpercentage TEXT," +
				" second_currency_rounding " +
				"TEXT," +
				" third_currency_rounding TEXT" +
				");");
		// Header of an invoice made on the device. winvoice lacks creditterm, altaddid,
		// documentstatusid, paymentmodeid and web_invoiceno but adds collectionno, so code that
		// reads both tables must select only the columns they share.
		db.execSQL("CREATE TABLE invoice "
				+ "(_id INTEGER PRIMARY KEY, invoiceno TEXT, visitid INTEGER,"
				+ " invoicedte TEXT, custid INTEGER, cdiscrate TEXT,"
				+ " taxrate TEXT, creditterm INTEGER,  userid INTEGER,altaddid INTEGER,"
				+ " subtotal TEXT, discount TEXT, custdiscount TEXT,"
				+ " tax TEXT, taxable TEXT, nontaxable TEXT, totalbeforetax TEXT,"
				+ "taxmodeid TEXT, documentstatusid INTEGER,"
				+ " deliverytypeid TEXT, paymentmodeid TEXT, rounding TEXT,"
				+ " grandtotal TEXT, totalweight TEXT, remarks TEXT, "
				+ "deliverydte TEXT, batchid TEXT, "
				+"web_invoiceno TEXT, mobilecreatedte DATETIME," +
				"discountpercentage TEXT, " +
				" second_currency_rate TEXT, second_currency_rounding TEXT," +
				" third_currency_rate TEXT," +
				"third_currency_rounding TEXT," +
				"print_quantity_mobile INTEGER"	+ ");");
		db.execSQL("CREATE TABLE winvoicedetails "
				+ "(_id INTEGER PRIMARY KEY, invoicedetailid INTEGER, invoiceno TEXT,"
				+ " puomid INTEGER, qty INTEGER, "
				+ " foc BOOLEAN, isManualfoc BOOLEAN DEFAULT 0, uprice TEXT, subtotal TEXT,"
				+ " discount TEXT, custdiscount TEXT,"
				+ " tax TEXT, linetotal TEXT, batchid TEXT, " +
				"mobilecreatedte DATETIME," +
				"discountpercentage TEXT," +
				" second_currency_rounding " +
				"TEXT," +
				" third_currency_rounding TEXT" + ");");
		db.execSQL("CREATE TABLE winvoice "
				+ "(_id INTEGER PRIMARY KEY, invoiceno TEXT, visitid INTEGER,"
				+ " invoicedte TEXT, custid INTEGER, cdiscrate TEXT,"
				+ " taxrate TEXT,  userid INTEGER,"
				+ " subtotal TEXT, discount TEXT, custdiscount TEXT,"
				+ " tax TEXT, taxable TEXT, nontaxable TEXT, totalbeforetax TEXT,"
				+ "taxmodeid TEXT,"
				+ " totalweight TEXT, "
				+ " rounding TEXT,"
				+ " grandtotal TEXT, remarks TEXT, collectionno TEXT, " +
				"deliverydte TEXT," +
				" deliverytypeid TEXT," +
				" batchid TEXT, " +
				"mobilecreatedte DATETIME," +
				"discountpercentage TEXT, second_currency_rate TEXT, " +
				"second_currency_rounding TEXT, third_currency_rate TEXT," +
				"third_currency_rounding TEXT," +
				"print_quantity_mobile INTEGER"
				+ ");");
		// Order lines in progress per visitid and custid. isManualfoc is a BOOLEAN that defaults
		// to 0, and promotionid defaults to 0.
		db.execSQL("CREATE TABLE shopbasket (_id INTEGER PRIMARY KEY, visitid INTEGER, custid INTEGER, puomid INTEGER,"
				+ " productid INTEGER, taxable INTEGER,  qty INTEGER, order_qty_uom TEXT, "
				+ "foc_qty_uom TEXT,"
				+ " uprice TEXT, foc BOOLEAN, promotionid INTEGER DEFAULT 0,"
				+ " subtotal TEXT, discount TEXT,"
				+ " cdiscount TEXT, tax TEXT, linetotal TEXT, " +
				"isManualfoc BOOLEAN DEFAULT 0" +
				"," +
				"mobilecreatedte TEXT," +
				"discountpercentage TEXT" +
				");");
		// Same columns as shopbasket, except isManualfoc, which is INTEGER with no default. Rows
		// inserted without isManualfoc get NULL here, not 0.
		db.execSQL("CREATE TABLE vanshopbasket (_id INTEGER PRIMARY KEY, visitid INTEGER, custid INTEGER, puomid INTEGER,"
				+ " productid INTEGER, taxable INTEGER,  qty INTEGER, order_qty_uom TEXT, "
				+ "foc_qty_uom TEXT,"
				+ " uprice TEXT, foc BOOLEAN, promotionid INTEGER DEFAULT 0,"
				+ " subtotal TEXT, discount TEXT,"
				+ " cdiscount TEXT, tax TEXT, linetotal TEXT,isManualfoc INTEGER," +
				"mobilecreatedte TEXT," +
				"discountpercentage TEXT" +
				");");
		// Draft lines renamed from shopbasket's columns (custid is customerid, qty is quantity,
		// uprice is price, foc is isFOC, taxable is isTaxable). Copying between the two tables
		// must map these names. Each row also carries unique_id, create_date and last_edit_date,
		// and the table has no mobilecreatedte or discountpercentage.
		db.execSQL("CREATE TABLE shopbasketdraft "
				+ "(_id INTEGER PRIMARY KEY,"
				+ " unique_id TEXT, create_date TEXT, last_edit_date TEXT, "
				+ "visitid INTEGER, customerid INTEGER, puomid INTEGER,"
				+ " productid INTEGER, isTaxable INTEGER DEFAULT 0,  quantity INTEGER, quantity_uom TEXT, "
				+ "foc_quantity_uom TEXT,"
				+ " price TEXT, isFOC BOOLEAN, promotionid INTEGER DEFAULT 0,"
				+ " subtotal TEXT, promotion_discount TEXT,"
				+ " customer_discount TEXT, tax_amount TEXT, linetotal TEXT, isManualFOC BOOLEAN DEFAULT 0"
				+ ");");

		db.execSQL("CREATE TABLE vanshopbasketdraft "
				+ "(_id INTEGER PRIMARY KEY,"
				+ " unique_id TEXT, create_date TEXT, last_edit_date TEXT, "
				+ "visitid INTEGER, customerid INTEGER, puomid INTEGER,"
				+ " productid INTEGER, isTaxable INTEGER DEFAULT 0,  quantity INTEGER, quantity_uom TEXT, "
				+ "foc_quantity_uom TEXT,"
				+ " price TEXT, isFOC BOOLEAN, promotionid INTEGER DEFAULT 0,"
				+ " subtotal TEXT, promotion_discount TEXT,"
				+ " customer_discount TEXT, tax_amount TEXT, linetotal TEXT, isManualFOC BOOLEAN DEFAULT 0"
				+ ");");
		db.execSQL("CREATE TABLE saleshist (_id INTEGER PRIMARY KEY,"
				+ " salehistid INTEGER, customerid INTEGER, productuomid INTEGER, userid INTEGER, "
				+ " transdate TEXT, transref TEXT, saleqty INT, focqty INT, amount TEXT" + ");");
		db.execSQL("CREATE TABLE state (_id INTEGER PRIMARY KEY,"
				+ " stateid INTEGER, countryid INTEGER, sname TEXT,"
				+ " lname TEXT" + ");");
		db.execSQL("CREATE INDEX state_idx1 on "
				+ "state(_id, stateid, countryid)");
		db.execSQL("CREATE TABLE stock_rotation (_id INTEGER PRIMARY KEY,"
				+ " stockrotationid INTEGER, stockrotationstatus TEXT" + ");");
		db.execSQL("CREATE INDEX stock_rotation_idx1 on "
				+ "stock_rotation(_id, stockrotationid)");
		db.execSQL("CREATE TABLE district (_id INTEGER PRIMARY KEY,"
				+ " districtid INTEGER, stateid INTEGER, sname TEXT,"
				+ " lname TEXT, ename TEXT" + ");");
		db.execSQL("CREATE INDEX district_idx1 on "
				+ "district(_id, districtid, stateid)");
		db.execSQL("CREATE TABLE subdistrict (_id INTEGER PRIMARY KEY,"
				+ " subdistrictid INTEGER, districtid INTEGER, "
				+ " sname TEXT, lname TEXT, ename TEXT" + ");");
		db.execSQL("CREATE INDEX subdistrict_idx1 on "
				+ "subdistrict(_id, subdistrictid, districtid)");
		// lqty1 to lqty3 are counts, each with its own uom text, and they default to 0. total_qty
		// is TEXT here, unlike the integer counts.
		db.execSQL("CREATE TABLE stocktake (_id INTEGER PRIMARY KEY,"
				+ " custid INTEGER, visitid INTEGER, puomid INTEGER, productid INTEGER, "
				+ " lqty1 INTEGER DEFAULT 0, lqty1_uom TEXT, "
				+ " lqty2 INTEGER DEFAULT 0, lqty2_uom TEXT,"
				+ " lqty3 INTEGER  DEFAULT 0, lqty3_uom TEXT, "
				+ " total_qty_uom TEXT, old_total_qty_uom TEXT, stocktakedte TEXT, userid INTEGER, " +
				"batchid TEXT,total_qty TEXT" + ");");
		db.execSQL("CREATE INDEX stocktake_idx1 on "
				+ "stocktake(_id, custid, puomid, userid)");
		db.execSQL("CREATE TABLE synchronization (_id INTEGER PRIMARY KEY," +
				" userid INTEGER, syncmodel TEXT, syncdate_server DATETIME," +
				" syncdate_mobile DATETIME" + ");");
		db.execSQL("CREATE TABLE uom (_id INTEGER PRIMARY KEY,"
				+ " uomid INTEGER, sname TEXT, lname TEXT" + ");");
		db.execSQL("CREATE INDEX uom_idx1 on " +
				"uom(_id, uomid)");
		// ReturnNumberGenerator reads salescode from this table by userid. When no row matches, it
		// numbers documents with an empty sales code.
		db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY, userid INTEGER," +
				" companyid INTEGER, companyname TEXT, "
				+ "  deviceid INTEGER, vehicleid INTEGER, distributorid INTEGER, contact1 TEXT,"
				+ " contact2 TEXT, dbinstance TEXT, salescode TEXT, " +
				" login TEXT, pwd TEXT, name TEXT, lastname TEXT, identno TEXT, "
				+ "dob TEXT, jobtitle TEXT, department TEXT, lastlogindte TEXT, "
				+ " requestdte TEXT, ismanualfocallowed INTEGER," +
				"enforcegeofencing BIT," +
				"maximumgeofencingradius INTEGER" + ");");
		db.execSQL("CREATE TABLE uservan(_id INTEGER PRIMARY KEY, userid INTEGER, vehid " +
				"INTEGER, vehno TEXT);");
		db.execSQL("CREATE TABLE monitormastertable (_id INTEGER PRIMARY KEY," +
				" ServerId TEXT," +
				" Module TEXT," +
				" "
				+ " CreateDate TEXT," +
				" IsDownloaded BIT" + ");");
		// geofencingradius is TEXT here, while user keeps maximumgeofencingradius as INTEGER.
		db.execSQL("CREATE TABLE visits "
				+ "(_id INTEGER PRIMARY KEY, startdte TEXT, enddte TEXT, "
				+ " routeid INTEGER, custid INTEGER, userid INTEGER, gpslat TEXT,"
				+ " gpslng TEXT, batchid TEXT, reason TEXT," +
				"geofencingradius TEXT" + ");");
		db.execSQL("CREATE TABLE visitnotes " +
				"(_id INTEGER PRIMARY KEY, createdte TEXT, routeid INTEGER," +
				" visitid INTEGER, "
				+ " custid INTEGER, userid INTEGER, followup TEXT," +
				" callobjectives TEXT, notes TEXT, nextvisit TEXT," +
				" batchid TEXT,"
				+ " natureofvisitid INTEGER" + ");");
		// Each row is one missed call: its time, reason and remarks, the routeid, custid and
		// userid, and the position in gpslat and gpslng.
		db.execSQL("CREATE TABLE misscall " + "(_id INTEGER PRIMARY KEY,"
				+ " missdte TEXT, remarks TEXT, reason TEXT, "
				+ "routeid INTEGER, custid INTEGER, userid INTEGER,"
				+ " photopath TEXT, photoname TEXT, gpslat TEXT,"
				+ " gpslng TEXT, batchid TEXT" + ");");

		db.execSQL("CREATE TABLE replenish " +
				"(_id INTEGER PRIMARY KEY, replenishdte TEXT, number TEXT, appnumber TEXT, userid INTEGER, " +
				"vehid INTEGER, docid INTEGER, totalweight TEXT, subtotal TEXT, remarks TEXT, batchid INTEGER); ");
		// approved_quantity and active default to 0, so a line counts as unapproved and inactive
		// until a write sets them.
		db.execSQL("CREATE TABLE replenishdetails " +
				"(_id INTEGER PRIMARY KEY, replenishdetailid INTEGER, number TEXT, " +
				"puomid INTEGER, quantity INTEGER, unit_price TEXT, line_total TEXT, approved_quantity INTEGER DEFAULT 0," +
				" remarks TEXT, active INTEGER DEFAULT 0, batchid INTEGER);");

		db.execSQL("CREATE TABLE documentstatus " +
				"(_id INTEGER PRIMARY KEY, documentstatusid INTEGER, " +
				"description TEXT, batchid INTEGER);");

		db.execSQL("CREATE TABLE replenishbasket " +
				"(_id INTEGER PRIMARY KEY, puomid INTEGER, productid INTEGER, qty INTEGER, qty_uom TEXT, " +
				"unit_price TEXT, line_total TEXT);");
		db.execSQL("CREATE TABLE proposeorder (_id INTEGER PRIMARY KEY, productid INTEGER, uomid INTEGER, puomid INTEGER, proposeqty INTEGER);");

		// One row per warehouse and product, with the quantity as an integer and as uom text.
		db.execSQL("CREATE TABLE warehouse (_id INTEGER PRIMARY KEY," +
				" warehouse_id INTEGER, " +
				"sname TEXT, lname TEXT, " +
				"product_id INTEGER, " +
				"warehouse_qty INTEGER," +
				" warehouse_qty_uom TEXT)");

		db.execSQL("CREATE INDEX warehouse_idx on " +
				"warehouse(_id, warehouse_id, product_id)");

		// has_read defaults to 0, so every new message starts as unread.
		db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY," +
				" message_id INTEGER," +
				" distributor_id INTEGER," +
				" title TEXT," +
				"content TEXT," +
				" startdte TEXT," +
				" enddte TEXT," +
				" updatedte TEXT," +
				"has_read INTEGER DEFAULT 0)");

		db.execSQL("CREATE INDEX messages_idx on " +
				"messages(_id, message_id, distributor_id)");

		// distributor_id and geography_id have no declared type, so SQLite gives them no affinity
		// and stores each value exactly as bound, text or integer.
		db.execSQL("CREATE TABLE messagesapply (_id INTEGER PRIMARY KEY," +
				" messageapply_id INTEGER," +
				" message_id INTEGER," +
				" keyacc_id INTEGER," +
				" channel1_id INTEGER," +
				" channel2_id INTEGER," +
				" channel3_id INTEGER," +
				" area_id INTEGER," +
				" customer_id INTEGER," +
				" distributor_id," +
				" geography_id," +
				" outlettype_id TEXT," +
				"updatedte TEXT)");

		db.execSQL("CREATE TABLE mustsell (_id INTEGER PRIMARY KEY," +
				" mustsell_id INTEGER," +
				" distributor_id INTEGER," +
				" name TEXT," +
				" startdte TEXT," +
				" enddte TEXT," +
				" updatedte TEXT)");

		db.execSQL("CREATE TABLE mustsellapply (_id INTEGER PRIMARY KEY," +
				" mustsellapply_id INTEGER," +
				" mustsell_id INTEGER," +
				" keyacc_id INTEGER," +
				" channel1_id INTEGER," +
				" channel2_id INTEGER," +
				" channel3_id INTEGER," +
				" area_id INTEGER," +
				" customer_id INTEGER," +
				" distributor_id INTEGER," +
				" geography_id INTEGER," +
				" outlettype_id INTEGER," +
				"updatedte TEXT)");

		db.execSQL("CREATE TABLE mustsellproduct (_id INTEGER PRIMARY KEY," +
				" mustsellproduct_id INTEGER," +
				" mustsell_id INTEGER," +
				" puomid INTEGER," +
				" qty INTEGER," +
				"updatedte TEXT)");

		// SYNC_ID is the rowid alias, so an insert without it gets the next id. sync_error_logs
		// refers back to a sync run through its own SYNC_ID column.
		db.execSQL("CREATE TABLE sync_logs (" +
				"SYNC_ID INTEGER PRIMARY KEY, " +
				"BATCH_ID INTEGER, " +
				"DEVICE_ID INTEGER, " +
				"USER_ID INTEGER," +
				"DB_NAME_SERVER TEXT," +
				" SYNC_STATUS TEXT," +
				" CLASS_NAME TEXT," +
				" INTERRUPTED BOOLEAN," +
				" UPLOADED_LOG BOOLEAN," +
				" SYNC_START_DATE DATETIME," +
				" SYNC_COMPLETE_DATE " +
				"DATETIME" +
				")");

		db.execSQL("CREATE TABLE sync_error_logs (" +
				"ERROR_ID INTEGER PRIMARY KEY, " +
				"SYNC_ID INTEGER, " +
				"BATCH_STATUS_ID INTEGER, " +
				"DEVICE_ID INTEGER, " +
				"USER_ID INTEGER," +
				" ERROR_REASON TEXT," +
				" ERROR_MESSAGE TEXT," +
				" ERROR_CLASS_NAME TEXT," +
				" APP_VERSION TEXT," +
				" APP_VERSION_NAME TEXT," +
				" APP_DB_VERSION TEXT," +
				" UPLOADED_LOG BOOLEAN," +
				" ERROR_DATE " +
				"DATETIME" +
				")");


		db.execSQL("CREATE TABLE syncstatus_logs (" +
				"SYNC_STATUS_ID INTEGER PRIMARY KEY, " +
				"USER_ID INTEGER, " +
				"USER_NAME TEXT, " +
				"USER_EMAIL TEXT," +
				"MOBILE_CURRENT_VERSION TEXT," +
				" MOBILE_DEVICE_ID TEXT," +
				" MOBILE_MODEL_NUMBER TEXT," +
				" MOBILE_SERIAL_NUMBER TEXT," +
				" MOBILE_BUILD_VERSION TEXT," +
				" MOBILE_DATE TEXT," +
				" DATABASE_VERSION TEXT," +
				" SYNC_TYPE TEXT," +
				" UPLOADED_LOG BOOLEAN" +
				")");

		db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY," +
				" title TEXT," +
				" description TEXT," +
				" date TEXT);");

		// onCreate seeds only the Invoice and Collection rows, each with unsync_data 0.
		// lastsyncdate and error start as NULL.
		db.execSQL("CREATE TABLE synchronization_status (_id INTEGER PRIMARY KEY," +
				" module_name TEXT," +
				"lastsyncdate TEXT," +
				"unsync_data INTEGER," +
				"error TEXT);");
		db.execSQL("CREATE TABLE visitnotes_masterproducts (_id INTEGER PRIMARY KEY," +
				"productid INTEGER, " +
				"product_name TEXT," +
				"ischecked Boolean,"
				+ "createdte TEXT," +
				"createby TEXT," +
				"updatedte TEXT," +
				"updateby TEXT," +
				"active Boolean);");

		// Products named in one visit note, linked to it by visitnoteid. visitnotes_masterproducts
		// holds the list to choose from.
		db.execSQL("CREATE TABLE visitnotes_products (_id INTEGER PRIMARY KEY," +
				"visitnoteid INTEGER, " +
				"product_name TEXT,"
				+ "createdte TEXT," +
				"batchid TEXT);");

		// visitnotes.natureofvisitid refers to a row here through nature_of_visitid.
		db.execSQL("CREATE TABLE nature_of_visit " +
				"(_id INTEGER PRIMARY KEY, " +
				"nature_of_visitid INTEGER, " +
				"description TEXT," +
				" date TEXT," +
				"active Boolean);");

		// app settings
		ContentValues appSettings_values = new ContentValues();

		// The seed rows fill only skey and sval. settingid, description, issystem and
		// updatedte start as NULL, while sval starts as an empty string (BTPrinter: " | "). Calling clear() after
		// each insert stops a key put for one row from carrying into the next, since the same
		// ContentValues is reused.
		appSettings_values.put("skey", "WebService");
		appSettings_values.put("sval", "");
		db.insert("appsettings", null, appSettings_values);
		appSettings_values.clear();

		appSettings_values.put("skey", "HTTP");
		appSettings_values.put("sval", "");
		db.insert("appsettings", null, appSettings_values);
		appSettings_values.clear();

		appSettings_values.put("skey", "HTTPS");
		appSettings_values.put("sval", "");
		db.insert("appsettings", null, appSettings_values);
		appSettings_values.clear();

		// No printer yet: "<name> | <address>" with both empty, so the printing screens find no
		// address after the bar and say "Please Set Default Printer!".
		appSettings_values.put("skey", "BTPrinter");
		appSettings_values.put("sval", " | ");
		db.insert("appsettings", null, appSettings_values);
		appSettings_values.clear();

		appSettings_values.put("skey", "tax");
		appSettings_values.put("sval", "");
		db.insert("appsettings", null, appSettings_values);
		appSettings_values.clear();

		ContentValues appValues = new ContentValues();

		// Put as an Integer but stored as text, because the column is TEXT.
		appValues.put("versioncode", Integer.valueOf(428));
		appValues.put("versionname", "1.33.10");
		// Records the same schema version as the constructor, so a later read of dbversion reports
		// the version the tables were built at.
		appValues.put("dbversion", String.valueOf(231));
		db.insert("app", null, appValues);
		appValues.clear();

		ContentValues syncValues = new ContentValues();

		syncValues.put("module_name", "Invoice");
		// Both module rows start with nothing pending. No other module gets a seed row here.
		Integer unsync_data = 0;
		syncValues.put("unsync_data", unsync_data);
		db.insert("synchronization_status", null, syncValues);
		syncValues.clear();

		ContentValues syncValuesx = new ContentValues();

		syncValuesx.put("module_name", "Collection");
		syncValuesx.put("unsync_data", unsync_data);
		db.insert("synchronization_status", null, syncValuesx);
		syncValuesx.clear();

	}

    /**
     * oldVersion and newVersion are not read, so an upgrade by one version or by several takes the
     * same path: backup copy, drop every table, onCreate. No rows carry over, and data from before
     * the upgrade survives only in the copied file. SQLiteOpenHelper runs this in a transaction,
     * so if onCreate throws, the drops are rolled back too.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();
        // A user id of 15 gives DB15_upgrade_sfa2.db. A later upgrade under the same user
        // overwrites that file, because FileOutputStream truncates it.
        String dbName = "DB" + String.valueOf(UserSession.getInstance().getUserId()) + "_upgrade_sfa2.db";
        String currentDBPath = "/data/com.dravedex.sfa1/databases/sfa2.db";
        // A fixed path under the data directory. If no file exists there, the exists check skips
        // the copy and the drops still go ahead.
        File currentDB = new File(data, currentDBPath);
        // The private files directory: DatabaseSyncService uploads the .db files found there, as it
        // did for this copy on shared storage.
        File backupDB = new File(context.getFilesDir(), dbName);

        Log.i("onUpgrade", dbName);

        // Back up the current database to the app's private files directory before dropping the tables
        try {
            // The copy is taken before any DROP runs, so the file still holds every table as it
            // was before the upgrade.
            if (currentDB.exists()) {
                FileChannel inChannel = new FileInputStream(currentDB).getChannel();
                // The nested finally blocks close the output channel and then the input channel,
                // even when transferFrom throws.
                try {
                    FileChannel outChannel = new FileOutputStream(backupDB).getChannel();
                    try {
                        // Copies from position 0 up to the input file's size as it was measured
                        // when this call is made.
                        outChannel.transferFrom(inChannel, 0L, inChannel.size());
                    } finally {
                        outChannel.close();
                    }
                } finally {
                    inChannel.close();
                }
            }
        } catch (IOException e) {
            // A failed copy is only logged. The upgrade still drops every table, so in that case
            // the old rows are gone with no copy.
            Log.d("IOException", String.valueOf(e.getMessage()));
        }

        // Every table that onCreate makes is dropped in this list. If a table is added to onCreate
        // without a drop here, the next upgrade's onCreate throws on that CREATE TABLE and the
        // upgrade rolls back. Indexes are dropped together with their tables. IF EXISTS lets names
        // that onCreate does not make (inventory, promotion, expense, retinvoice,
        // retinvoicedetails) pass without error.
        db.execSQL("DROP TABLE IF EXISTS sync_logs");
        db.execSQL("DROP TABLE IF EXISTS sync_error_logs");
        db.execSQL("DROP TABLE IF EXISTS syncstatus_logs");
        db.execSQL("DROP TABLE IF EXISTS altaddress");
        db.execSQL("DROP TABLE IF EXISTS app");
        db.execSQL("DROP TABLE IF EXISTS appsettings");
        db.execSQL("DROP TABLE IF EXISTS switchuserpassword");
        db.execSQL("DROP TABLE IF EXISTS area");
        db.execSQL("DROP TABLE IF EXISTS assets");
        db.execSQL("DROP TABLE IF EXISTS custasset");
        db.execSQL("DROP TABLE IF EXISTS assetstate");
        db.execSQL("DROP TABLE IF EXISTS assettype");
        db.execSQL("DROP TABLE IF EXISTS bank");
        db.execSQL("DROP TABLE IF EXISTS batchsynch");
        db.execSQL("DROP TABLE IF EXISTS channel");
        db.execSQL("DROP TABLE IF EXISTS contact");
        db.execSQL("DROP TABLE IF EXISTS collection");
        db.execSQL("DROP TABLE IF EXISTS country");
        db.execSQL("DROP TABLE IF EXISTS customer");
        db.execSQL("DROP TABLE IF EXISTS distributor");
        db.execSQL("DROP TABLE IF EXISTS doc_running_no");
        db.execSQL("DROP TABLE IF EXISTS document_type");
        db.execSQL("DROP TABLE IF EXISTS expenses");
        db.execSQL("DROP TABLE IF EXISTS expense_type");
        db.execSQL("DROP TABLE IF EXISTS inventory");
        db.execSQL("DROP TABLE IF EXISTS van_inventory");
        db.execSQL("DROP TABLE IF EXISTS invoice");
        db.execSQL("DROP TABLE IF EXISTS invoicedetails");
        db.execSQL("DROP TABLE IF EXISTS winvoice");
        db.execSQL("DROP TABLE IF EXISTS winvoicedetails");
        db.execSQL("DROP TABLE IF EXISTS misscall");
        db.execSQL("DROP TABLE IF EXISTS keyacct");
        db.execSQL("DROP TABLE IF EXISTS pbase");
        db.execSQL("DROP TABLE IF EXISTS pbrand");
        db.execSQL("DROP TABLE IF EXISTS pgroup");
        db.execSQL("DROP TABLE IF EXISTS ppacksize");
        db.execSQL("DROP TABLE IF EXISTS ppacktype");
        db.execSQL("DROP TABLE IF EXISTS pricegroup");
        db.execSQL("DROP TABLE IF EXISTS product");
        db.execSQL("DROP TABLE IF EXISTS productimages");
        db.execSQL("DROP TABLE IF EXISTS productprice");
        db.execSQL("DROP TABLE IF EXISTS promotionhdr");
        db.execSQL("DROP TABLE IF EXISTS promocond");
        db.execSQL("DROP TABLE IF EXISTS promocondprod");
        db.execSQL("DROP TABLE IF EXISTS promoincv");
        db.execSQL("DROP TABLE IF EXISTS promoincvprod");
        db.execSQL("DROP TABLE IF EXISTS promoassign");
        db.execSQL("DROP TABLE IF EXISTS promotion");
        db.execSQL("DROP TABLE IF EXISTS promoinvcond");
        db.execSQL("DROP TABLE IF EXISTS promoinvincv");
        db.execSQL("DROP TABLE IF EXISTS promosocond");
        db.execSQL("DROP TABLE IF EXISTS promosoincv");
        db.execSQL("DROP TABLE IF EXISTS psegment");
        db.execSQL("DROP TABLE IF EXISTS puom");
        db.execSQL("DROP TABLE IF EXISTS pvariant");
        db.execSQL("DROP TABLE IF EXISTS expenseimages");
        db.execSQL("DROP TABLE IF EXISTS expense");
        db.execSQL("DROP TABLE IF EXISTS chequeimages");
        db.execSQL("DROP TABLE IF EXISTS bankimages");
        db.execSQL("DROP TABLE IF EXISTS reasons");
        db.execSQL("DROP TABLE IF EXISTS returnbasket");
        db.execSQL("DROP TABLE IF EXISTS retinvoice");
        db.execSQL("DROP TABLE IF EXISTS retinvoicedetails");
        db.execSQL("DROP TABLE IF EXISTS returninv");
        db.execSQL("DROP TABLE IF EXISTS returninvdetails");
        db.execSQL("DROP TABLE IF EXISTS route");
        db.execSQL("DROP TABLE IF EXISTS shopbasket");
        db.execSQL("DROP TABLE IF EXISTS shopbasketdraft");
        db.execSQL("DROP TABLE IF EXISTS synchronization");
        db.execSQL("DROP TABLE IF EXISTS vanshopbasket");
        db.execSQL("DROP TABLE IF EXISTS vanshopbasketdraft");
        db.execSQL("DROP TABLE IF EXISTS saleshist");
        db.execSQL("DROP TABLE IF EXISTS state");
        db.execSQL("DROP TABLE IF EXISTS stocktake");
        db.execSQL("DROP TABLE IF EXISTS uom");
        db.execSQL("DROP TABLE IF EXISTS user");
        db.execSQL("DROP TABLE IF EXISTS uservan");
        db.execSQL("DROP TABLE IF EXISTS visits");
        db.execSQL("DROP TABLE IF EXISTS replenish");
        db.execSQL("DROP TABLE IF EXISTS replenishdetails");
        db.execSQL("DROP TABLE IF EXISTS documentstatus");
        db.execSQL("DROP TABLE IF EXISTS replenishbasket");
        db.execSQL("DROP TABLE IF EXISTS proposeorder");
        db.execSQL("DROP TABLE IF EXISTS collinvbasket");
        db.execSQL("DROP TABLE IF EXISTS collpaybasket");
        db.execSQL("DROP TABLE IF EXISTS collecthdr");
        db.execSQL("DROP TABLE IF EXISTS collinvoice");
        db.execSQL("DROP TABLE IF EXISTS collpayment");
        db.execSQL("DROP TABLE IF EXISTS visitnotes");
        db.execSQL("DROP TABLE IF EXISTS van_inventory_rpt");
        db.execSQL("DROP TABLE IF EXISTS warehouse");
        db.execSQL("DROP TABLE IF EXISTS messages");
        db.execSQL("DROP TABLE IF EXISTS messagesapply");
        db.execSQL("DROP TABLE IF EXISTS mustsell");
        db.execSQL("DROP TABLE IF EXISTS mustsellapply");
        db.execSQL("DROP TABLE IF EXISTS mustsellproduct");
        db.execSQL("DROP TABLE IF EXISTS collcnbasket");
        db.execSQL("DROP TABLE IF EXISTS creditnote");
        db.execSQL("DROP TABLE IF EXISTS customerimages");
        db.execSQL("DROP TABLE IF EXISTS survey");
        db.execSQL("DROP TABLE IF EXISTS surveyimages");
        db.execSQL("DROP TABLE IF EXISTS surveys");
        db.execSQL("DROP TABLE IF EXISTS survey_value");
        db.execSQL("DROP TABLE IF EXISTS survey_question");
        db.execSQL("DROP TABLE IF EXISTS question");
        db.execSQL("DROP TABLE IF EXISTS question_type");
        db.execSQL("DROP TABLE IF EXISTS question_item");
        db.execSQL("DROP TABLE IF EXISTS survey_assignment");

        // survey_value was already dropped above, so IF EXISTS makes this second drop do nothing.
        db.execSQL("DROP TABLE IF EXISTS survey_value");
        db.execSQL("DROP TABLE IF EXISTS survey_value_detail");

        db.execSQL("DROP TABLE IF EXISTS stock_rotation");
        db.execSQL("DROP TABLE IF EXISTS district");
        db.execSQL("DROP TABLE IF EXISTS subdistrict");
        db.execSQL("DROP TABLE IF EXISTS app_update");
        db.execSQL("DROP TABLE IF EXISTS promo_valid");
        db.execSQL("DROP TABLE IF EXISTS promo_valid_products");
        db.execSQL("DROP TABLE IF EXISTS promo_incentive_basket");
        db.execSQL("DROP TABLE IF EXISTS promo_condition_basket");

        db.execSQL("DROP TABLE IF EXISTS delivery_type");
        db.execSQL("DROP TABLE IF EXISTS payment_mode");

        //Routing table
        db.execSQL("DROP TABLE IF EXISTS routecustomer");

        // Monitor Table
        db.execSQL("DROP TABLE IF EXISTS monitormastertable");

        // Notification Table
        db.execSQL("DROP TABLE IF EXISTS notifications");

        db.execSQL("DROP TABLE IF EXISTS synchronization_status");

        db.execSQL("DROP TABLE IF EXISTS visitnotes_masterproducts");
        db.execSQL("DROP TABLE IF EXISTS visitnotes_products");
        db.execSQL("DROP TABLE IF EXISTS nature_of_visit");
        // Rebuilds every table and seed row in the same transaction as the drops. appsettings
        // comes back with its empty seed values, so settings entered before the upgrade must be
        // entered again.
        onCreate(db);
    }
}
