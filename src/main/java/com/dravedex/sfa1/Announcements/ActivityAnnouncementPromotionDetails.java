/*
 * Shows one promotion read from the local SQLite database: its header text, its conditions and its
 * incentives. Each condition and incentive lists the products, variants or groups it names.
 * onCreate takes the row id from the "pid" extra and looks up the promotion id from it, and only a
 * non-zero row id loads the header and fills the two RecyclerViews. The header is found by row id,
 * the conditions and incentives by promotion id, and each condition or incentive row runs its own
 * product query. Both lists are fields shared with their adapters, so they are refilled in place.
 */
package com.dravedex.sfa1.Announcements;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityAnnouncementPromotionDetails extends AppCompatActivity {

    private  static final String TAG = ActivityAnnouncementPromotionDetails.class.getSimpleName();
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * 0 means no promotion, and onCreate then skips all loading, for example when the intent
     * carries no extras.
     */
    private  long promotionRowId=0;
    /**
     * Looked up from the row id; the condition and incentive queries filter on this value, not on
     * the row id.
     */
    private long promotionId = 0;
    private List<PromotionCondition> conditions = new ArrayList<>();
    private List<PromotionIncentive> incentives = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_promotion_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.promotion_detail_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        setTitle(getString(R.string.promotion_detail_title));
        TextView text = (TextView) findViewById(R.id.text_promotion_title);
        text.setFocusable(true);
        text.setFocusableInTouchMode(true);
        text.requestFocus();

        dbHelper = new DatabaseHelper(this);
        // Every loader below queries this handle.
        db = dbHelper.openDatabase(this);

        // A failure reading the extras or looking up the id is only logged. promotionRowId may
        // then be set while promotionId stays 0, so the header loads but the condition and
        // incentive queries look for promotion id 0.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // getLong returns 0 when "pid" is absent, and the check below treats 0 as no
                // promotion.
                promotionRowId = extras.getLong("pid");
                promotionId = dbHelper.getPromotionId(promotionRowId);
            }
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
        }

        // With a row id of 0 no adapters are set, so both lists stay empty.
        if(promotionRowId!=0){
            loadPromotionHeader();
            setupConditionList();
            setupIncentiveList();

        }
    }

    private void loadPromotionHeader(){
        TextView title = (TextView) findViewById(R.id.text_promotion_title);
        TextView promotion_description = (TextView) findViewById(R.id.value_promotion_description);
        TextView start_date = (TextView) findViewById(R.id.value_promotion_start_date);
        TextView end_date = (TextView) findViewById(R.id.value_promotion_end_date);

        // Only the first matching row is read; with no match, all four views get empty text.
        String sql = "SELECT * FROM promotionhdr PH" +
                " WHERE PH._id = " + promotionRowId;
        Cursor cursor = db.rawQuery(sql, null);

        String titleText = "";
        String descriptionText = "";
        String  startText = "";
        String endText = "";

        if(cursor.moveToFirst()){
            titleText = cursor.getString(cursor.getColumnIndex("title"));
            descriptionText = cursor.getString(cursor.getColumnIndex("description"));
            startText = cursor.getString(cursor.getColumnIndex("startdte"));
            endText = cursor.getString(cursor.getColumnIndex("enddte"));
        }
        if(!cursor.isClosed()){
            cursor.close();
        }

        title.setText(titleText);
        promotion_description.setText(descriptionText);
        start_date.setText(startText);
        end_date.setText(endText);

    }
    private void setupConditionList(){
        RecyclerView conditionRecyclerView = (RecyclerView) findViewById(R.id.recycler_promotion_condition);
        conditionRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter receives the conditions field itself, so clearing and refilling that list
        // and then calling notifyDataSetChanged updates what the adapter shows. Assigning a new
        // list to the field instead would leave the adapter on the old one.
        PromotionConditionAdapter conditionAdapter = new PromotionConditionAdapter(this, conditions);
        conditionRecyclerView.setAdapter(conditionAdapter);
        conditions.clear();
        conditions.addAll(loadConditions());
        conditionAdapter.notifyDataSetChanged();
    }
    private void setupIncentiveList(){
        RecyclerView conditionRecyclerView = (RecyclerView) findViewById(R.id.recycler_promotion_incentive);
        conditionRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Same pattern as setupConditionList, applied to the incentives list. The local name
        // conditionRecyclerView holds the incentive RecyclerView here.
        PromotionIncentiveAdapter incentiveAdapter = new PromotionIncentiveAdapter(this, incentives);
        conditionRecyclerView.setAdapter(incentiveAdapter);
        incentives.clear();
        incentives.addAll(loadIncentives());
        incentiveAdapter.notifyDataSetChanged();
    }
    /**
     * Builds one PromotionCondition for each promocond row of the promotion, loading each
     * condition's products by its promocondid.
     */
    private List<PromotionCondition> loadConditions(){
        List<PromotionCondition> list = new ArrayList<>();
        // IFNULL turns missing amounts and quantities into 0, and the LEFT JOIN keeps conditions
        // that have no unit, giving them a null uomname.
        String sql = "SELECT PC.promocondid, PC.condtypeid, PC.step, IFNULL(PC.amount,0) AS amount, IFNULL(PC.maxamount,0) AS maxamount, IFNULL(PC.quantity,0) AS quantity, IFNULL(PC.maxquantity,0) AS maxquantity, U.lname as uomname" +
                " FROM promocond PC LEFT JOIN uom U ON U.uomid = PC.uomid" +
                " WHERE PC.promotionid = " + promotionId;
        Cursor cursor = db.rawQuery(sql, null);
        // moveToFirst returns false for an empty result, so the method then returns an empty list.
        if(cursor != null && cursor.moveToFirst()){
            while(cursor.isAfterLast() == false){
                int promoCondId = cursor.getInt(cursor.getColumnIndex("promocondid"));
                int condTypeId = cursor.getInt(cursor.getColumnIndex("condtypeid"));
                int step = cursor.getInt(cursor.getColumnIndex("step"));
                int amount = cursor.getInt(cursor.getColumnIndex("amount"));
                int maxAmount = cursor.getInt(cursor.getColumnIndex("maxamount"));
                int quantity = cursor.getInt(cursor.getColumnIndex("quantity"));
                int maxQuantity = cursor.getInt(cursor.getColumnIndex("maxquantity"));
                String uom = cursor.getString(cursor.getColumnIndex("uomname"));

                PromotionCondition pcondition = new PromotionCondition();
                // The condition's id holds its step number, not promocondid; promocondid is used
                // only to load the condition's products.
                pcondition.id = step;
                pcondition.type = condTypeId;
                pcondition.uom = uom;
                pcondition.quantity = quantity;
                pcondition.maxQuantity = maxQuantity;
                pcondition.amount = amount;
                pcondition.maxAmount = maxAmount;
                // Runs one product query per condition while the outer cursor is still open.
                pcondition.products = loadConditionProducts(promoCondId);
                list.add(pcondition);
                cursor.moveToNext();
            }
        }
        if(!cursor.isClosed()){
            cursor.close();
        }
        return list;
    }
    /**
     * Builds one PromotionIncentive for each promoincv row, reading amount and percentage as
     * doubles, with IFNULL turning missing values into 0.
     */
    private List<PromotionIncentive> loadIncentives(){
        List<PromotionIncentive> list = new ArrayList<>();
        String sql = "SELECT PI.promoincvid, PI.step, PI.incvtypeid, IFNULL(PI.quantity,0) AS quantity, IFNULL(PI.amount,0) AS amount, IFNULL(PI.percentage,0) AS percentage, U.lname as uomname" +
                " FROM promoincv PI LEFT JOIN uom U ON U.uomid = PI.uomid" +
                " WHERE PI.promotionid = " + promotionId;
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor != null && cursor.moveToFirst()){
            while(cursor.isAfterLast() == false){
                int promoIncvId = cursor.getInt(cursor.getColumnIndex("promoincvid"));
                int incTypeId = cursor.getInt(cursor.getColumnIndex("incvtypeid"));
                int quantity = cursor.getInt(cursor.getColumnIndex("quantity"));
                double amount = cursor.getDouble(cursor.getColumnIndex("amount"));
                double percentage = cursor.getDouble(cursor.getColumnIndex("percentage"));
                int step = cursor.getInt(cursor.getColumnIndex("step"));
                String uom = cursor.getString(cursor.getColumnIndex("uomname"));

                PromotionIncentive pincentive = new PromotionIncentive();
                pincentive.type = incTypeId;
                pincentive.quantity = quantity;
                pincentive.discountAmount = amount;
                pincentive.discountPercentage = percentage;
                // Incentives keep the step in a field of its own, while conditions store it in id.
                pincentive.step = step;
                pincentive.uom = uom;
                pincentive.products = loadIncentiveProducts(promoIncvId);
                list.add(pincentive);
                cursor.moveToNext();
            }
        }
        if(!cursor.isClosed()){
            cursor.close();
        }
        return list;
    }

    private List<PromotionConditionProduct> loadConditionProducts(int promoCondId){
        List<PromotionConditionProduct> list = new ArrayList<>();
        // Each row may reference a product, a variant or a group; the LEFT JOINs give null names
        // for the kinds it does not reference.
        String sql = "SELECT P.lname AS productname, PV.lname AS variantname, PG.lname AS groupname, PCP.exclude, P.refno" +
                " FROM promocondprod PCP LEFT JOIN product P ON P.productid = PCP.productid" +
                " LEFT JOIN pvariant PV ON PV.productvariantid = PCP.variantid" +
                " LEFT JOIN pgroup PG ON PG.productgroupid = PCP.groupid" +
                " WHERE promocondid = " + promoCondId;

        Cursor cursor = db.rawQuery(sql, null);
        if(cursor != null && cursor.moveToFirst()){
            while(cursor.isAfterLast() == false){
                int exclude = cursor.getInt(cursor.getColumnIndex("exclude"));
                String productName = cursor.getString(cursor.getColumnIndex("productname"));
                String variantName = cursor.getString(cursor.getColumnIndex("variantname"));
                String groupName = cursor.getString(cursor.getColumnIndex("groupname"));
                String referenceNumber = cursor.getString(cursor.getColumnIndex("refno"));
                PromotionConditionProduct cp = new PromotionConditionProduct();
                // included receives the exclude column value unchanged, so exclude 1 gives
                // included 1.
                cp.included = exclude;

                // The first non-null name wins, in the order product, variant, group, and only a
                // product also gets refno. When all three are null, the entry is still added with
                // name and category unset.
                if(productName != null){
                    cp.name = productName;
                    cp.referenceNumber = referenceNumber;
                    cp.category = "P";
                }
                else if(variantName != null) {
                    cp.name = variantName;
                    cp.category = "V";
                }
                else if(groupName != null) {
                    cp.name = groupName;
                    cp.category = "G";
                }
                list.add(cp);
                cursor.moveToNext();
            }
        }
        if(!cursor.isClosed()){
            cursor.close();
        }
        return list;
    }

    private List<PromotionIncentiveProduct> loadIncentiveProducts(int promoIncvId){
        List<PromotionIncentiveProduct> list = new ArrayList<>();
        String sql = "SELECT P.lname AS productname, PV.lname AS variantname, PG.lname AS groupname" +
                " FROM promoincvprod PIP LEFT JOIN product P ON P.productid = PIP.productid" +
                " LEFT JOIN pvariant PV ON PV.productvariantid = PIP.variantid" +
                " LEFT JOIN pgroup PG ON PG.productgroupid = PIP.groupid" +
                " WHERE PIP.promoincvid = " + promoIncvId;
        
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor != null && cursor.moveToFirst()){
            while(cursor.isAfterLast() == false){
                String productName = cursor.getString(cursor.getColumnIndex("productname"));
                String variantName = cursor.getString(cursor.getColumnIndex("variantname"));
                String groupName = cursor.getString(cursor.getColumnIndex("groupname"));
                PromotionIncentiveProduct cp = new PromotionIncentiveProduct();

                // Same precedence as for condition products, but without the exclude flag or a
                // reference number.
                if(productName != null){
                    cp.name = productName;
                    cp.category = "P";
                }
                else if(variantName != null) {
                    cp.name = variantName;
                    cp.category = "V";
                }
                else if(groupName != null) {
                    cp.name = groupName;
                    cp.category = "G";
                }
                list.add(cp);
                cursor.moveToNext();
            }
        }
        if(!cursor.isClosed()){
            cursor.close();
        }
        return list;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow, enabled in onCreate, is handled as a back press.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
