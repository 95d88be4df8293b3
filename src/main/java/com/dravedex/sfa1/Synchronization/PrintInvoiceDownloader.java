/*
 * Fetches a per-user text file named PrintCPLInvoice.txt from the web service into the app's
 * external files directory. downloadPrintInvoice removes any existing copy under the PrintCPL
 * folder, then builds an HTTPS files request whose module parameter ends in the user key. It
 * passes that URL and the target path to SyncHttpClient.downloadFile and reads the outcome from
 * the returned ContentValues. Failures are only logged, except an HTTP 404, which shows a toast.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.dravedex.sales.AppSession;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class PrintInvoiceDownloader {
    private DatabaseHelper dbHelper;
    private Context context;
    private static final String logTag = "x";

    public PrintInvoiceDownloader(Context context){
        super();
        this.context = context;
        this.dbHelper = new DatabaseHelper(context);
    }

    public void downloadPrintInvoice(Boolean force){
        String userKey = AppSession.getInstance().getUserKey();

        File dir = new File(context.getExternalFilesDir(null), "PrintCPL");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File PrintInvoice = new File(dir,"PrintCPLInvoice.txt");
        // The old copy is removed first; if delete fails the file still exists and no download is
        // attempted.
        if(PrintInvoice.exists()){
            PrintInvoice.delete();
        }
        if (!PrintInvoice.exists()){
            SyncHttpClient sm = new SyncHttpClient(context);

            DatabaseHelper db = new DatabaseHelper(context);

            try {
                String APIUrl = db.getWebServiceUrl();
                String serverIP = new URL(APIUrl).getHost();

                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .encodedAuthority(serverIP + ":" + dbHelper.getHttpsSetting())
                        .appendPath(context.getString(R.string.ws_api_name))
                        .appendPath("api")
                        .appendPath(context.getString(R.string.ws_api_version))
                        .appendEncodedPath("files")
                        .appendQueryParameter("filename", "PrintCPLInvoice.txt")
                        .appendQueryParameter("module", "PrintCPL/" + userKey);

                String url = builder.toString();

                // downloadFile writes to the same path that was deleted above; its result carries
                // the error flag and httpcode keys read below.
                ContentValues cv = sm.downloadFile(url,new File(dir, "PrintCPLInvoice.txt").getAbsolutePath());

                if (cv.getAsBoolean("error")) {
                    // Only a 404 tells the user anything; other failures are silent.
                    // The sync runs on a worker thread: the toast is shown from the main thread.
                    if ((cv.getAsInteger("httpcode") == HttpURLConnection.HTTP_NOT_FOUND)) {
                        new Handler(Looper.getMainLooper()).post(() ->
                                Toast.makeText(this.context, "Pls Contact System Administrator", Toast.LENGTH_LONG).show());
                    }
                }

            } catch (Exception ex) {
                // A missing error key makes getAsBoolean return null and the unboxing throw, which
                // is also caught here; the method returns normally in every case.
                Log.e(logTag, ex.getMessage(), ex);
            }
        }

    }
}
