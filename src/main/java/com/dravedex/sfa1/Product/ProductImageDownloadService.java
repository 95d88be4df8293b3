package com.dravedex.sfa1.Product;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.dravedex.sales.Classes.CloudStorageClient;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.Synchronization.SyncHttpClient;

import java.io.File;
import java.net.URL;

/**
 * Fetches the product pictures that are not on the device yet into filesDir/products, after each
 * download sync: from the storage bucket when setting APP016 is "1", else from the web service
 * (module "products"). A picture the server does not have gets imgdownloadnotfound = 1.
 */
public class ProductImageDownloadService extends IntentService {
    private static final String TAG = ProductImageDownloadService.class.getSimpleName();

    public ProductImageDownloadService() {
        super("ProductImageDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        SQLiteDatabase database = dbHelper.openDatabase(this);
        File productsDir = new File(getFilesDir(), "products");
        productsDir.mkdirs();
        boolean cloud = dbHelper.isApp016Enabled();
        Cursor cursor = database.rawQuery("SELECT productimageid, productimage FROM productimages WHERE imgdownloadnotfound = 0", null);
        try {
            while (cursor.moveToNext()) {
                int imageId = cursor.getInt(0);
                String name = cursor.getString(1);
                File file = new File(productsDir, String.valueOf(name));
                // Only names of files right in the products folder, and only missing ones.
                if (name == null || file.exists() || !productsDir.equals(file.getParentFile())) {
                    continue;
                }
                try {
                    if (cloud) {
                        new CloudStorageClient(this).download(dbHelper.getAppSetting(), "products/" + name, file)
                                .setTransferListener(new ImageDownloadListener(this, database, imageId));
                    } else {
                        Uri.Builder builder = new Uri.Builder();
                        builder.scheme("http")
                                .encodedAuthority(new URL(dbHelper.getWebServiceUrl()).getHost() + ":" + dbHelper.getHttpSetting())
                                .appendPath(getString(R.string.ws_api_name))
                                .appendPath("api")
                                .appendPath(getString(R.string.ws_api_version))
                                .appendPath("images")
                                .appendQueryParameter("filename", name)
                                .appendQueryParameter("module", "products");
                        ContentValues result = new SyncHttpClient(this).downloadFile(builder.toString(), file.getAbsolutePath());
                        if (result.getAsBoolean("error") && result.getAsInteger("httpcode") == 404) {
                            ContentValues values = new ContentValues();
                            values.put("imgdownloadnotfound", 1);
                            database.update("productimages", values, "productimageid = ?", new String[]{String.valueOf(imageId)});
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        } finally {
            cursor.close();
        }
    }
}
