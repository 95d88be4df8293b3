package com.dravedex.sfa1;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DatabaseHelper {

    private static class DatabaseUpgradeHelper extends SQLiteOpenHelper {

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            String dbName = "DB" + String.valueOf(UserSession.getInstance().getUserId()) + "_upgrade_sfa2.db";
            String currentDBPath = "/data/com.dravedex.sfa1/databases/sfa2.db";
            File currentDB = new File(data, currentDBPath);
            File backupDB = new File(sd, dbName);

            Log.i("onUpgrade", dbName);

            // Back up the current database to external storage before dropping the tables
            try {
                if (currentDB.exists()) {
                    FileChannel inChannel = new FileInputStream(currentDB).getChannel();
                    FileChannel outChannel = new FileOutputStream(backupDB).getChannel();
                    outChannel.transferFrom(inChannel, 0L, inChannel.size());
                    inChannel.close();
                    outChannel.close();
                }
            } catch (IOException e) {
                Log.d("IOException", e.getMessage());
            }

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
            onCreate(db);
        }
    }

}
