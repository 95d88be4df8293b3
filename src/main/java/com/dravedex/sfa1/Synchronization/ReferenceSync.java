/*
 * Pulls lookup lists such as countries, states, areas, banks, reasons and districts from the web
 * service and writes them into the local database in one transaction. syncReferences reads the
 * user's last reference sync date, and may first clear the lookup tables for a full sync. It then
 * builds an HTTPS request carrying that date and parses the JSON reply into sixteen arrays. Each
 * array is walked row by row and handed to a matching DatabaseHelper save or set call. Finally the
 * server date and a local timestamp are recorded, and only then is the transaction marked
 * successful.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferenceSync
{
    private final static String TAG = ReferenceSync.class.getSimpleName();

    /**
     * Created once per instance in the constructor; used both for the transaction calls on
     * openDatabase and for every save in syncReferences.
     */
    private DatabaseHelper store;

    private Context context;

    /**
     * The context is kept because syncReferences needs it for string resources, the formatter, the
     * HTTP client and each openDatabase call.
     */
    public ReferenceSync(Context pContext)
    {
        this.context = pContext;
        this.store = new DatabaseHelper(this.context);
    }

    /**
     * Returns true only when the request, the parsing, every save and the sync record all finish
     * without an exception; any failure is logged and gives false. With fullsync true the stored
     * date is dropped and the lookup tables are cleared before downloading.
     */
    public Boolean syncReferences(Boolean fullsync)
    {
        Boolean result = false;
        AmountFormatter af = new AmountFormatter(this.context);

        SyncHttpClient client = new SyncHttpClient(this.context);

        // The transaction is opened before the full-sync clears, so those clears run between
        // beginTransaction and the endTransaction in the finally block below.
        store.openDatabase(this.context).beginTransaction();

        String webLastSyncDate = "";

        // Keyed by the current user id and the literal "reference", the same pair later passed to
        // saveSynchronization, so the date read here is the one written by the last successful
        // run.
        String lastSyncDate = store.getSyncDate(UserSession.getInstance().getUserId(), "reference");

        if (fullsync == true)
        {
            // An empty date is sent in the query in place of the stored one.
            lastSyncDate = "";

            // Fourteen tables are cleared by name here, and the loops inside the try block fill
            // them again from the response.
            this.store.clearTable("country");
            this.store.clearTable("state");
            this.store.clearTable("reasons");
            this.store.clearTable("assetstate");
            this.store.clearTable("assettype");
            this.store.clearTable("bank");
            this.store.clearTable("keyacct");
            this.store.clearTable("area");
            this.store.clearTable("documentstatus");
            this.store.clearTable("expense_type");
            this.store.clearTable("district");
            this.store.clearTable("subdistrict");
            this.store.clearTable("stock_rotation");
            this.store.clearTable("nature_of_visit");

        }

        try
        {
            String urlLink = "";

            Log.i(TAG, "get reference data");

            // Only the host of the stored web service URL is kept; its scheme, port and path are
            // dropped and rebuilt below.
            String url = store.getWebServiceUrl();
            URL urlFinal = new URL(url);
            String host = urlFinal.getHost();

            Uri.Builder builder = new Uri.Builder();
            // The request uses https with the port from getHttpsSetting, giving
            // host:port/<ws_api_name>/api/<ws_api_version>/references?date=<lastSyncDate>, where
            // the two named segments come from string resources; appendQueryParameter encodes the
            // date value.
            builder.scheme("https")
                    .encodedAuthority(host + ":" + this.store.getHttpsSetting())
                    .appendPath(this.context.getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(this.context.getString(R.string.ws_api_version))
                    .appendPath("references")
                    .appendQueryParameter("date", lastSyncDate)
            ;

            urlLink = builder.build().toString();
            // A failure of this call or of the JSON parse below lands in the catch block, so the
            // transaction is not marked successful.
            String responseString = client.httpGet(urlLink);

            // Parse the response into JSON object
            JSONObject json = new JSONObject(responseString);
            // The server-supplied date becomes the next lastSyncDate; getString throws if the key
            // is absent, which aborts the whole sync.
            webLastSyncDate = json.getString("date");

            // Taken before any row is written, so the recorded local timestamp marks the start of
            // the save phase rather than its end.
            String tempDateValue = af.currentTimestamp();

            // Get the JSON arrays from the response
            JSONArray countries = json.getJSONArray("countries");
            // All sixteen arrays are fetched before any save; getJSONArray throws when a key is
            // missing or is not an array, so one absent list stops the sync before any of this
            // run's rows are saved.
            JSONArray states = json.getJSONArray("states");
            JSONArray areas = json.getJSONArray("areas");
            JSONArray reasons = json.getJSONArray("reasons");
            JSONArray assetstates = json.getJSONArray("assetstates");
            JSONArray assettypes = json.getJSONArray("assettypes");
            JSONArray banks = json.getJSONArray("banks");
            JSONArray keyacct = json.getJSONArray("keyaccounts");
            JSONArray documentstatuses = json.getJSONArray("documentstatuses");
            JSONArray expensetypes = json.getJSONArray("expensetypes");
            JSONArray districts = json.getJSONArray("districts");
            JSONArray subdistricts = json.getJSONArray("subdistricts");
            JSONArray stockrotation = json.getJSONArray("stockrotation");
            JSONArray deliverytypes = json.getJSONArray("deliverytypes");
            JSONArray paymentmode = json.getJSONArray("paymentmodes");
            JSONArray natureofvisit = json.getJSONArray("natureofvisits");

            // Get Countries
            Log.i(TAG, "get countries");
            for (int i = 0; i < countries.length(); i++)
            {
                JSONObject itemObj = countries.getJSONObject(i);

                // getInt also accepts numeric strings, while a non-numeric value throws and fails
                // the whole sync; for example a cid of "12" is saved as 12.
                int countryid = itemObj.getInt("cid");
                String longname = itemObj.getString("lnm");
                String shortname = itemObj.getString("snm");
                String updateddate = itemObj.getString("udt");

                this.store.saveCountry(countryid, longname, shortname, updateddate);
            }

            // Get States
            Log.i(TAG, "get states");
            // States come after countries, districts after states and subdistricts after
            // districts, so each child row is saved after the rows its parent id points to within
            // this transaction.
            for (int i = 0; i < states.length(); i++)
            {
                JSONObject itemObj = states.getJSONObject(i);

                int stateid = itemObj.getInt("sid");
                int countryid = itemObj.getInt("cid");
                String longname = itemObj.getString("lnm");
                String shortname = itemObj.getString("snm");
                String updateddate = itemObj.getString("udt");

                this.store.setState(stateid, countryid, longname, shortname, updateddate);
            }

            // Get Areas
            Log.i(TAG, "get areas");
            for (int i = 0; i < areas.length(); i++)
            {
                JSONObject itemObj = areas.getJSONObject(i);

                int areaid = itemObj.getInt("aid");
                String longname = itemObj.getString("lnm");
                String shortname = itemObj.getString("snm");
                String updateddate = itemObj.getString("udt");

                this.store.saveArea(areaid, longname, shortname, updateddate);
            }

            // Get Asset States
            Log.i(TAG, "get asset states");
            for (int i = 0; i < assetstates.length(); i++)
            {
                JSONObject itemObj = assetstates.getJSONObject(i);

                int assetstateid = itemObj.getInt("asi");
                String description = itemObj.getString("dsc");
                String updateddate = itemObj.getString("udt");

                this.store.saveAssetState(assetstateid, description, updateddate);
            }

            // Get Asset Types
            Log.i(TAG, "get asset types");
            for (int i = 0; i < assettypes.length(); i++)
            {
                JSONObject itemObj = assettypes.getJSONObject(i);

                int assettypeid = itemObj.getInt("ati");
                String description = itemObj.getString("dsc");
                String updateddate = itemObj.getString("udt");

                this.store.setAssetType(assettypeid, description, updateddate);
            }

            // Get Banks
            Log.i(TAG, "get banks");
            for (int i = 0; i < banks.length(); i++)
            {
                JSONObject itemObj = banks.getJSONObject(i);

                int bankid = itemObj.getInt("bid");
                String longname = itemObj.getString("lnm");
                String shortname = itemObj.getString("snm");
                String updateddate = itemObj.getString("udt");

                this.store.setBank(bankid, longname, shortname, updateddate);
            }

            // Get Reason
            Log.i(TAG, "get reasons");
            for (int i = 0; i < reasons.length(); i++)
            {
                JSONObject itemObj = reasons.getJSONObject(i);

                int reasonid = itemObj.getInt("rid");
                int reasontypeid = itemObj.getInt("rti");
                String description = itemObj.getString("dsc");
                String longname = itemObj.getString("lnm");
                String shortname = itemObj.getString("snm");
                String updateddate = itemObj.getString("udt");

                this.store.saveReason(reasonid, reasontypeid, description, longname, shortname, updateddate);
            }

            // Get DocumentStatus
            Log.i(TAG, "get document statuses");
            for (int i = 0; i < documentstatuses.length(); i++)
            {
                JSONObject itemObj = documentstatuses.getJSONObject(i);

                int documentstatusid = itemObj.getInt("dsi");
                String description = itemObj.getString("dsc");
                String updateddate = itemObj.getString("udt");

                this.store.saveDocumentStatus(documentstatusid, description, updateddate);
            }

            // Get Key Account
            Log.i(TAG, "get key accounts");
            for (int i = 0; i < keyacct.length(); i++)
            {
                JSONObject itemObj = keyacct.getJSONObject(i);

                int keyacctid = itemObj.getInt("kai");
                String longname = itemObj.getString("lnm");
                String shortname = itemObj.getString("snm");
                String updateddate = itemObj.getString("udt");

                this.store.saveKeyAccount(keyacctid, longname, shortname, updateddate);
            }

            // Get Expense Types
            Log.i(TAG, "get expense types");
            for (int i = 0; i < expensetypes.length(); i++)
            {
                JSONObject itemObj = expensetypes.getJSONObject(i);

                int expensetypeid = itemObj.getInt("eti");
                // Expense types carry no udt field; only the ids, the names and the active flag
                // are saved.
                int typeid = itemObj.getInt("tid");
                String longname = itemObj.getString("lnm");
                String shortname = itemObj.getString("snm");
                // act is read with getString so that a number or a text value reaches
                // parseFlexibleInt as text; expense types store the result as an int, unlike the
                // Boolean active flags further down.
                int active = af.parseFlexibleInt(itemObj.getString("act"));

                this.store.saveExpenseType(expensetypeid, typeid, longname, shortname, active);
            }

            // Get Districts
            Log.i(TAG, "get district");
            for (int i = 0; i < districts.length(); i++)
            {
                JSONObject itemObj = districts.getJSONObject(i);

                int districtid = itemObj.getInt("did");
                int stateid = itemObj.getInt("sid");
                String longname = itemObj.getString("lnm");
                String shortname = itemObj.getString("snm");
                // Districts and subdistricts carry an extra enm value and no udt date, unlike the
                // country and state rows.
                String englishname = itemObj.getString("enm");

                this.store.saveDistrict(districtid, stateid, longname, shortname, englishname);
            }

            // Get Stock Rotation
            Log.i(TAG, "get stock rotation");
            for (int i = 0; i < stockrotation.length(); i++)
            {
                JSONObject itemObj = stockrotation.getJSONObject(i);

                // Stock rotation uses the key rid, as reasons do; each lookup reads only its own
                // array's objects, so the two do not collide.
                int stockrotationid = itemObj.getInt("rid");
                String stockrotationstatus = itemObj.getString("rst");

                this.store.saveStockRotationStatus(stockrotationid, stockrotationstatus);
            }

            // Get Subdistricts
            Log.i(TAG, "get subdistrict");
            for (int i = 0; i < subdistricts.length(); i++)
            {
                JSONObject itemObj = subdistricts.getJSONObject(i);

                int subdistrictid = itemObj.getInt("sdid");
                int districtid = itemObj.getInt("did");
                String longname = itemObj.getString("lnm");
                String shortname = itemObj.getString("snm");
                String englishname = itemObj.getString("enm");

                this.store.saveSubdistrict(subdistrictid, districtid, longname, shortname, englishname);
            }

            // Get Delivery Types
            Log.i(TAG, "get delivery type");
            for (int i = 0; i < deliverytypes.length(); i++)
            {
                JSONObject itemObj = deliverytypes.getJSONObject(i);

                int deliverytypeid = itemObj.getInt("dti");
                String description = itemObj.getString("dtp");
                // Delivery types, payment modes and natures of visit read act the same way as
                // expense types but convert it with parseBoolean.
                Boolean active = af.parseBoolean(itemObj.getString("act"));

                this.store.saveDeliveryType(deliverytypeid, description, active);
            }

            // Get Payment Mode
            Log.i(TAG, "get payment mode");
            for (int i = 0; i < paymentmode.length(); i++)
            {
                JSONObject itemObj = paymentmode.getJSONObject(i);

                int paymentmodeid = itemObj.getInt("pmi");
                String paymentmodedescription = itemObj.getString("pmd");
                Boolean active = af.parseBoolean(itemObj.getString("act"));

                this.store.setPaymentMode(paymentmodeid, paymentmodedescription, active);
            }

            // Get Nature Of Visit
            Log.i(TAG, "get nature of visit");
            for (int i = 0; i < natureofvisit.length(); i++)
            {
                JSONObject itemObj = natureofvisit.getJSONObject(i);

                int natureofvisitid = itemObj.getInt("nvid");
                String description = itemObj.getString("des");
                String type = itemObj.getString("dte");
                Boolean active = af.parseBoolean(itemObj.getString("act"));

                this.store.saveNatureOfVisit(natureofvisitid, description, type, active);
            }

            // Written inside the transaction after every row, so the stored date moves forward
            // only together with the data it describes.
            this.store.saveSynchronization(UserSession.getInstance().getUserId(), "reference", webLastSyncDate, tempDateValue);

            result = true;

            // Reached only when nothing above threw; without it the endTransaction call in finally
            // ends the transaction without it being marked successful.
            store.openDatabase(this.context).setTransactionSuccessful();
        }
        catch (Exception e)
        {
            // Every exception type, network and JSON errors included, becomes a log entry and a
            // false result; the caller never sees the exception.
            Log.e(TAG, e.getMessage(), e);

            result = false;
        }

        finally
        {
            // Runs on both the success and the failure path, so the transaction opened before the
            // try is closed either way.
            store.openDatabase(this.context).endTransaction();
        }

        return result;
    }
}
