/*
 * Downloads the product catalogue and its reference data from the web service and stores it in the
 * local database inside one transaction. syncProducts takes the user's last product sync date, or
 * on a resync clears thirteen tables and sends an empty date. It fetches one JSON object and walks
 * its thirteen arrays in a fixed order: products, images, product units, prices, bases, segments,
 * groups, variants, brands, pack sizes, pack types, price groups and units. Most loops read ids as
 * strings and parse them, skipping a row whose numbers fail to parse. Any other exception abandons
 * the run, returns false and leaves the transaction unmarked so it is rolled back.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dravedex.sales.AppSession;
import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;

import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductSync {
    private DatabaseHelper dbHelper;
    private Context context;
    private static final String logTag = "y";

    /**
     * Each instance builds its own DatabaseHelper; the context also supplies string resources and
     * the HTTP client.
     */
    public ProductSync(Context context) {
        super();
        this.context = context;
        this.dbHelper = new DatabaseHelper(context);
    }

    public Boolean syncProducts(Boolean reSync) {
        Boolean retSuccess = false;

        AmountFormatter af = new AmountFormatter(context);
        SyncHttpClient sm = new SyncHttpClient(context);
        // The transaction starts before the resync clear, so the emptied tables and the new rows
        // are kept only if setTransactionSuccessful is reached; endTransaction in the finally
        // block closes it whether the try succeeds or throws.
        dbHelper.openDatabase(context).beginTransaction();

        // The date is read before the resync branch and then overwritten there, so a resync never
        // sends the stored date.
        String SyncAtDate = dbHelper.getSyncDate(AppSession.getInstance().getUserId(), "product");
        if (reSync) {
            dbHelper.clearTable("product");

            dbHelper.clearTable("productimages");

            dbHelper.clearTable("puom");

            dbHelper.clearTable("productprice");

            dbHelper.clearTable("pricegroup");

            dbHelper.clearTable("pbase");

            dbHelper.clearTable("pbrand");

            dbHelper.clearTable("psegment");

            dbHelper.clearTable("pgroup");

            dbHelper.clearTable("pvariant");

            dbHelper.clearTable("ppacksize");

            dbHelper.clearTable("ppacktype");

            dbHelper.clearTable("uom");


            // With an empty date the request carries date= with no value.
            SyncAtDate = "";
        }

        try {

            Log.i(logTag,"get product");

            String APIUrl = dbHelper.getWebServiceUrl();
            // Only the host of the stored URL is kept; scheme is forced to https and the port
            // comes from getHttpsSetting, so a stored http URL on port 8080 still becomes an https
            // request on the configured port.
            String serverIP = new URL(APIUrl).getHost();

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(serverIP + ":" + dbHelper.getHttpsSetting())
                    .appendPath(context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(context.getString(R.string.ws_api_version))
                    .appendPath("products")
                    .appendQueryParameter("date", SyncAtDate);
            // The resulting path is ws_api_name, then api, then ws_api_version, then products,
            // followed by the date query.
            String url = builder.build().toString();

            String resp = sm.httpGet(url);

            JSONObject item = new JSONObject(resp);
            // The server's date becomes the next sync point; isSyncedAt records the device time of
            // this run.
            String SyncedToDate = item.getString("date");
            String isSyncedAt = af.currentTimestamp();
            // All thirteen arrays are fetched up front, so a missing key aborts the sync before
            // any row from this response is written, even if the other arrays are empty.
            JSONArray prdJSONArray = item.getJSONArray("products");
            JSONArray prdImgJSONArray = item.getJSONArray("images");
            JSONArray prdUomJSONArray = item.getJSONArray("puoms");
            JSONArray prdPriceJSONArray = item.getJSONArray("prices");
            JSONArray prdBaseJSONArray = item.getJSONArray("bases");
            JSONArray prdBrandJSONArray = item.getJSONArray("brands");
            JSONArray prdSegmentJSONArray = item.getJSONArray("segments");
            JSONArray prdGroupJSONArray = item.getJSONArray("groups");
            JSONArray prdVariantJSONArray = item.getJSONArray("variants");
            JSONArray pgrJSONArray = item.getJSONArray("pricegroups");
            JSONArray pptJSONArray = item.getJSONArray("packtypes");
            JSONArray ppsJSONArray = item.getJSONArray("packsizes");
            JSONArray uomJSONArray = item.getJSONArray("uoms");

            //Parsing Json into Sqlite
            for (int i = 0; i < prdJSONArray.length(); i++) {
                item = prdJSONArray.getJSONObject(i);

                // Products use getInt and getBoolean directly, so a non-numeric id here throws
                // JSONException and fails the whole sync instead of skipping the row.
                int pid = item.getInt("pid");
                String psn = item.getString("psn");
                String pln = item.getString("pln");
                String pref = item.getString("pref");
                String pref2 = item.getString("pref2");
                int pbid = item.getInt("bid");
                String pbn = item.getString("bn");
                int tid = item.getInt("tid");
                String tn = item.getString("tn");
                int psid = item.getInt("sid");
                String psgn = item.getString("sgn");
                int pgid = item.getInt("gid");
                String pgn = item.getString("gn");
                int pvid = item.getInt("vid");
                String pvn = item.getString("vn");
                int pbrid = item.getInt("brid");
                String pbrn = item.getString("brn");
                int pptid = item.getInt("ptid");
                String pptn = item.getString("ptn");
                int ppsid = item.getInt("psid");
                String pps = item.getString("ps");

                Boolean tax = item.getBoolean("tax");
                Boolean pro = item.getBoolean("pro");
                Boolean stat = item.getBoolean("stat");

                String crdt = item.getString("crdt");
                String crby = item.getString("crby");
                String updt = item.getString("updt");
                String upby = item.getString("upby");

                // The arguments follow saveProduct's parameter order, not the order the fields are
                // read: brand comes before variant and stat before pro.
                dbHelper.saveProduct(pid, psn, pln, pref, pref2, pbid, pbn, tid, tn, psid, psgn, pgid, pgn, pbrid, pbrn, pvid, pvn, pptid, pptn, ppsid, pps, tax, stat, pro, crdt, crby, updt, upby);
            }

            Log.i(logTag,"get product images");

            //Parsing product Images Json into Sqlite
            for (int i = 0; i < prdImgJSONArray.length(); i++) {
                item = prdImgJSONArray.getJSONObject(i);

                // Images are read the same way as products, with no per-row parse guard.
                int iid = item.getInt("iid");
                int pid = item.getInt("pid");
                String imn = item.getString("imn");
                Boolean def = item.getBoolean("def");

                String crdt = item.getString("crdt");
                String crby = item.getString("crby");
                String updt = item.getString("updt");
                String upby = item.getString("upby");

                dbHelper.saveProductImage(iid, pid, imn, def, crdt, crby, updt, upby);
            }

            Log.i(logTag,"get product uom");

            //Parsing Product UOM Json into Sqlite
            for (int i = 0; i < prdUomJSONArray.length(); i++) {
                item = prdUomJSONArray.getJSONObject(i);

                // From here on ids arrive as strings and are converted with Integer.parseInt
                // inside an inner try, so a value such as "12.0" or an empty string skips only
                // that row with a log entry while the sync continues.
                String puid = item.getString("puid");
                String pid = item.getString("pid");
                String uid = item.getString("uid");
                // These two values are discarded, but getString still requires both keys, so a row
                // missing either one aborts the whole sync.
                item.getString("ulnm");
                item.getString("usnm");
                String bcd = item.getString("bcd");
                String isldu = item.getString("isldu");
                String lduid = item.getString("lduid");
                String lduq = item.getString("lduq");
                String dh = item.getString("dh");
                String dw = item.getString("dw");
                String dl = item.getString("dl");
                String dgw = item.getString("dgw");
                String dnw = item.getString("dnw");
                String dwu = item.getString("dwu");

                String crdt_sys = item.getString("crdt");
                String crby_sys = item.getString("crby");
                String updt_sys = item.getString("updt");
                String upby_sys = item.getString("upby");

                try {
                    int pid1 = Integer.parseInt(pid);
                    int puid1 = Integer.parseInt(puid);
                    int uid_sys = Integer.parseInt(uid);
                    int qty_sys = Integer.parseInt(lduq);
                    int lduid1 = Integer.parseInt(lduid);
                    int isLDU = 0;
                    // The flag is matched by upper-casing in a fixed locale: "true" or "True"
                    // gives 1, while "false" or "1" gives 0.
                    if (isldu.toUpperCase(Locale.US).contains("TRUE")) {
                        isLDU = 1;
                    }

                    // savePuom takes the dimensions as length, width, height, net weight, gross
                    // weight, which is a different order from the reads above.
                    dbHelper.savePuom(puid1, pid1, isLDU, uid_sys, lduid1, qty_sys, bcd, dl, dw, dh, dnw, dgw, dwu,
                            crdt_sys, crby_sys, updt_sys, upby_sys);
                } catch (NumberFormatException e) {
                    Log.e("insertProductUOM", String.valueOf(e.getMessage()));
                }
            }

            Log.i(logTag,"get product price list");

            //Parsing:   prices
            for (int i = 0; i < prdPriceJSONArray.length(); i++) {
                item = prdPriceJSONArray.getJSONObject(i);
                String ppgid = item.getString("ppgid");
                String puid = item.getString("puid");
                String pgid = item.getString("pgid");
                String effdt = item.getString("effdt");
                String expdt = item.getString("expdt");
                String dur = item.getString("dur");
                String lpr = item.getString("lpr");
                String crdt = item.getString("crdt");
                String crby = item.getString("crby");
                String updt = item.getString("updt");
                String upby = item.getString("upby");
                // act is read with getBoolean outside the inner try, so a missing or non-boolean
                // value aborts the sync rather than skipping the row.
                Boolean act = item.getBoolean("act");

                try {
                    int ppgid1 = Integer.parseInt(ppgid);
                    int puid1 = Integer.parseInt(puid);
                    int pgid1 = Integer.parseInt(pgid);
                    int dur1 = Integer.parseInt(dur);

                    // The price group id is passed before the product unit id, the reverse of the
                    // read order; lpr stays a string and is not parsed.
                    dbHelper.saveProductPrice(ppgid1, pgid1, puid1, effdt, expdt, dur1, lpr, crdt, crby, updt, upby, act);
                } catch (NumberFormatException e) {
                    // Price rows that fail to parse are logged under the insertProductUOM tag, the
                    // same tag as the unit loop.
                    Log.e("insertProductUOM", String.valueOf(e.getMessage()));
                }
            }


            Log.i(logTag,"get product base");
            //Parsing:   product BASE
            for (int i = 0; i < prdBaseJSONArray.length(); i++) {
                item = prdBaseJSONArray.getJSONObject(i);
                String pbid = item.getString("pbid");
                String snm = item.getString("snm");
                String lnm = item.getString("lnm");
                String crdt = item.getString("crdt");
                String crby = item.getString("crby");
                String updt = item.getString("updt");
                String upby = item.getString("upby");

                try {
                    int pbid_sys = Integer.parseInt(pbid);

                    dbHelper.saveProductBase(pbid_sys, snm, lnm, crdt, crby, updt, upby);
                } catch (NumberFormatException e) {
                    // Base rows that fail to parse are also logged under insertProductUOM.
                    Log.e("insertProductUOM", String.valueOf(e.getMessage()));
                }
            }

            Log.i(logTag,"get product segment");

            //Parsing:   product SEGMENT
            for (int i = 0; i < prdSegmentJSONArray.length(); i++) {
                item = prdSegmentJSONArray.getJSONObject(i);
                String psid = item.getString("psid");
                String pbid = item.getString("pbid");
                String snm = item.getString("snm");
                String lnm = item.getString("lnm");
                String crdt = item.getString("crdt");
                String crby = item.getString("crby");
                String updt = item.getString("updt");
                String upby = item.getString("upby");

                try {
                    int psid1 = Integer.parseInt(psid);
                    int pbid1 = Integer.parseInt(pbid);

                    // A segment stores its own id and its base id, both of which must parse for
                    // the row to be kept.
                    dbHelper.setProductSegment(psid1, pbid1, snm, lnm, crdt, crby, updt, upby);
                } catch (NumberFormatException e) {
                    // Segment and group parse failures are logged at info level, not error.
                    Log.i("insertProductSegment", String.valueOf(e.getMessage()));
                }
            }

            Log.i(logTag,"get product group");

            //Parsing:   product GROUP
            for (int i = 0; i < prdGroupJSONArray.length(); i++) {
                item = prdGroupJSONArray.getJSONObject(i);
                String pgid = item.getString("pgid");
                String psid = item.getString("psid");
                String pbid = item.getString("pbid");
                String snm = item.getString("snm");
                String lnm = item.getString("lnm");
                String crdt = item.getString("crdt");
                String crby = item.getString("crby");
                String updt = item.getString("updt");
                String upby = item.getString("upby");

                try {
                    int pgid1 = Integer.parseInt(pgid);
                    int psid1 = Integer.parseInt(psid);
                    int pbid1 = Integer.parseInt(pbid);

                    // A group row keeps its segment and base ids, so all three ids must parse for
                    // it to be saved.
                    dbHelper.saveProductGroup(pgid1, psid1, pbid1, snm, lnm, crdt, crby, updt, upby);
                } catch (NumberFormatException e) {
                    Log.i("insertProductSegment", String.valueOf(e.getMessage()));
                }
            }

            Log.i(logTag,"get product variant");

            //Parsing:   product VARIANT
            for (int i = 0; i < prdVariantJSONArray.length(); i++) {
                item = prdVariantJSONArray.getJSONObject(i);

                String pvid = item.getString("pvid");
                String pgid = item.getString("pgid");
                String psid = item.getString("psid");
                String pbid = item.getString("pbid");
                String snm = item.getString("snm");
                String lnm = item.getString("lnm");
                String crdt = item.getString("crdt");
                String crby = item.getString("crby");
                String updt = item.getString("updt");
                String upby = item.getString("upby");

                try {
                    int pvid1 = Integer.parseInt(pvid);
                    int pgid1 = Integer.parseInt(pgid);
                    int psid1 = Integer.parseInt(psid);
                    int pbid1 = Integer.parseInt(pbid);

                    // A variant row needs four parseable ids; any failure skips it and is logged
                    // at info level.
                    dbHelper.setProductVariant(pvid1, pgid1, psid1, pbid1, snm, lnm, crdt, crby, updt, upby);
                } catch (NumberFormatException e) {
                    Log.i("insertProductVariant", String.valueOf(e.getMessage()));
                }
            }

            Log.i(logTag,"get product brand");

            //Parsing:   product BRAND
            for (int i = 0; i < prdBrandJSONArray.length(); i++) {
                item = prdBrandJSONArray.getJSONObject(i);

                String pbrid = item.getString("pbrid");
                String snm = item.getString("snm");
                String lnm = item.getString("lnm");
                String crdt = item.getString("crdt");
                String crby = item.getString("crby");
                String updt = item.getString("updt");
                String upby = item.getString("upby");

                try {
                    int pbrid1 = Integer.parseInt(pbrid);

                    // Brands, pack sizes, pack types, price groups and units each carry a single
                    // id; only that id is parsed, so text fields and dates are stored as received.
                    dbHelper.setProductBrand(pbrid1, snm, lnm, crdt, crby, updt, upby);
                } catch (NumberFormatException e) {
                    Log.e("insertProductBrand", String.valueOf(e.getMessage()));
                }
            }

            Log.i(logTag,"get product pack size");

            //Parsing: product PACK SIZE
            for (int i = 0; i < ppsJSONArray.length(); i++) {
                item = ppsJSONArray.getJSONObject(i);

                String ppsid = item.getString("ppsid");
                String snm = item.getString("snm");
                String lnm = item.getString("lnm");
                String crdt = item.getString("crdt");
                String crby = item.getString("crby");
                String updt = item.getString("updt");
                String upby = item.getString("upby");

                try {
                    int ppsid1 = Integer.parseInt(ppsid);

                    dbHelper.savePackSize(ppsid1, snm, lnm, crdt, crby, updt, upby);
                } catch (NumberFormatException e) {
                    Log.e("insertProductPackSize", String.valueOf(e.getMessage()));
                }
            }

            Log.i(logTag,"get product pack type");

            //Parsing: product PACK TYPE
            for (int i = 0; i < pptJSONArray.length(); i++) {
                item = pptJSONArray.getJSONObject(i);

                String pptid = item.getString("pptid");
                String snm = item.getString("snm");
                String lnm = item.getString("lnm");
                String crdt = item.getString("crdt");
                String crby = item.getString("crby");
                String updt = item.getString("updt");
                String upby = item.getString("upby");

                try {
                    int pptid1 = Integer.parseInt(pptid);

                    dbHelper.savePackType(pptid1, snm, lnm, crdt, crby, updt, upby);
                } catch (NumberFormatException e) {
                    Log.e("insertProductPackType", String.valueOf(e.getMessage()));
                }
            }

            Log.i(logTag,"get price group");

            //Parsing:  PRICE GROUP
            for (int i = 0; i < pgrJSONArray.length(); i++) {
                item = pgrJSONArray.getJSONObject(i);

                String prgid = item.getString("prgid");
                String snm = item.getString("snm");
                String lnm = item.getString("lnm");
                String crdt = item.getString("crdt");
                String crby = item.getString("crby");
                String updt = item.getString("updt");
                String upby = item.getString("upby");
                Boolean act = item.getBoolean("act");

                try {
                    int prgid1 = Integer.parseInt(prgid);

                    // act sits outside the inner try here too, so a bad value aborts the whole
                    // sync.
                    dbHelper.savePriceGroup(prgid1, snm, lnm, crdt, crby, updt, upby, act);
                } catch (NumberFormatException e) {
                    Log.i("insertPriceGroup", String.valueOf(e.getMessage()));
                }
            }

            Log.i(logTag,"get uom");

            //Parsing:   UOM
            for (int i = 0; i < uomJSONArray.length(); i++) {
                item = uomJSONArray.getJSONObject(i);

                String uid = item.getString("uid");
                String snm = item.getString("snm");
                String lnm = item.getString("lnm");
                String crdt = item.getString("crdt");
                String crby = item.getString("crby");
                String updt = item.getString("updt");
                String upby = item.getString("upby");

                try {
                    int uid1 = Integer.parseInt(uid);

                    // Unit parse failures are logged at info level under insertUOM.
                    dbHelper.saveUom(uid1, snm, lnm, crdt, crby, updt, upby);
                } catch (NumberFormatException e) {
                    Log.i("insertUOM", String.valueOf(e.getMessage()));
                }
            }

            // Written last, so the stored product date advances only when every loop above has
            // finished without an uncaught exception.
            dbHelper.saveSynchronization(AppSession.getInstance().getUserId(), "product", SyncedToDate, isSyncedAt);

            retSuccess = true;
            dbHelper.openDatabase(context).setTransactionSuccessful();
        } catch (Exception ex) {
            // Only the message is logged, without the stack trace; String.valueOf turns a null
            // message into "null".
            Log.e(logTag, String.valueOf(ex.getMessage()));
            retSuccess = false;
        } finally {
            dbHelper.openDatabase(context).endTransaction();
        }
        return retSuccess;
    }

 }
