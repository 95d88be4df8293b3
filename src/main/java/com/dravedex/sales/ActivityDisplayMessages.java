package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A window sized to 80% of the screen that shows one list picked by the "type" extra. The
 * "location" extra chooses between all items and the current customer's items.
 */
public class ActivityDisplayMessages extends Activity {
    //Reference to ListView
    private ListView listView;
    private TextView titleView;
    private int sessionId;
    private int customerId;
    private MessagesListAdapter messageAdapter;
    private PromotionsListAdapter promotionAdapter;
    private MustSellListAdapter mustSellAdapter;
    ProposeOrderListAdapter proposeOrderAdapter;
    //DatabaseHelper instance
    DatabaseHelper dbHelper;
    Context context;
    private final String tag = "ActivityMessagesList";

    /**
     * Allow user to leave the screen without clicking back button.
     */
    public void btnExit_click(View v) {
        //Finish this activity
        this.onBackPressed();
    }

    /**
     * Establishing the route on how activity should proceed if backButton click.
     */
    @Override
    public void onBackPressed(){
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // For example, a 1080x1920 px display gives an 864x1536 window.
        final int screenWidth = (int) ((displayMetrics.widthPixels)*0.80);
        final int screenHeight = (int) ((displayMetrics.heightPixels)*0.80);

        //Set this Activity apprearance
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_displaymessages);
        // The size is applied after the content is set, and it overrides the layout's own window
        // size.
        this.getWindow().setLayout(screenWidth, screenHeight);

        dbHelper = new DatabaseHelper(this);
        context = this;
        sessionId = UserSession.getInstance().getSalesmanId();
        customerId = AppSettings.getInstance().getDistanceLimit();

        //Initialize label title
        titleView = (TextView) findViewById(R.id.tvTitle);

        //Get bundle
        Bundle bundle = this.getIntent().getExtras();

        //Animate activity
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

        if(bundle != null){

            String caller = bundle.getString("type");
            String location = bundle.getString("location");

            // Matching uses contains, not equals. If a type matches several blocks, each one sets
            // the same ListView, and the last adapter set wins.
            if(caller.contains("message")){
                titleView.setText(R.string.messages_title);
                titleView.setPaintFlags(titleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                listView = (ListView) findViewById(R.id.lvDisplayList);
                // If location contains neither keyword, the adapter stays null and the list shows
                // nothing.
                if(location.contains("mainmenu")){
                    messageAdapter = new MessagesListAdapter(this, dbHelper.getMessages());
                }else if(location.contains("customervisit")){
                    messageAdapter = new MessagesListAdapter(this, dbHelper.getMessagesForCustomer(customerId));
                }
                listView.setAdapter(messageAdapter);
                // Messages are marked read only after their adapter has been built from the query.
                dbHelper.markMessagesRead();
            }
            if(caller.contains("promotion")){
                titleView.setText(R.string.promotions_title);
                titleView.setPaintFlags(titleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                listView = (ListView) findViewById(R.id.lvDisplayList);

                if(location.contains("mainmenu")){
                    promotionAdapter =
                            new PromotionsListAdapter(this, dbHelper.getActivePromotions());
                }else if(location.contains("customervisit")){
                    promotionAdapter =
                            new PromotionsListAdapter(this, dbHelper.getCustomerPromotions(customerId));
                }
                listView.setAdapter(promotionAdapter);
                //Set item click listener
                listView.setOnItemClickListener(new DisplayMessagesItemClickListener(this));
            }
            if(caller.contains("mustsell")){
                titleView.setText(R.string.mustsell_title);
                titleView.setPaintFlags(titleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                listView = (ListView) findViewById(R.id.lvDisplayList);
                mustSellAdapter =
                        new MustSellListAdapter(this, dbHelper.getMustSellProducts(sessionId, customerId));
                listView.setAdapter(mustSellAdapter);
            }
            if(caller.contains("proposeorder")){
                String order;
                // Any location without "presale" uses "vanshopbasket".
                if(location.contains("presale")){order = "shopbasket";}else{order = "vanshopbasket";}

                // Even with no propose orders, only the title changes to the error text; the empty
                // list is still attached.
                Cursor proposeOrders = dbHelper.getProposeOrders();
                int proposeOrderCount = proposeOrders.getCount();
                proposeOrders.close();
                if(proposeOrderCount==0){
                    titleView.setText(R.string.proposeorder_err);
                }else{titleView.setText(R.string.proposeorder_title);}
                titleView.setPaintFlags(titleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                listView = (ListView) findViewById(R.id.lvDisplayList);

                proposeOrderAdapter =
                        new ProposeOrderListAdapter(this, dbHelper.getProposeOrders());
                listView.setAdapter(proposeOrderAdapter);
                //Set item click listener
                listView.setOnItemClickListener(new ProductItemClickListener(this, order));
            }
        }
    }
}
