/*
 * Downloads the latest APK named in the local database and hands it to the system package
 * installer. onHandleIntent prepares a fresh target file under the app's external
 * Downloads/SmartMS folder and the progress broadcast intent. downloadApk then builds the server
 * URL and calls downloadFile, and only a successful download leads to installApk. Progress goes
 * out as ACTION_DOWNLOAD_PROGRESS broadcasts with status 1000 and a percentage, which
 * DownloadProgressReceiver shows on the update screen. The settings and progressIntent fields are
 * set at the start of each onHandleIntent and used by the helpers afterwards.
 */
package com.dravedex.sfa1.Updater;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class AppDownloadIntentService extends IntentService {
    private final String logTag = AppDownloadIntentService.class.getSimpleName();
    private DatabaseHelper settings;
    private Intent progressIntent;

    public AppDownloadIntentService() {
        super("AppDownloadIntentService");
    }

    private void installApk(File file)
    {
        Log.i(logTag, "Installing New APP");
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri photoURI = FileProvider.getUriForFile(getBaseContext(),
                    getApplicationContext()
                            .getPackageName() + ".fileprovider", file);
            intent = new Intent( android.content.Intent.ACTION_INSTALL_PACKAGE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(photoURI, "application/vnd.android.package-archive");

            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            Uri photoURI = Uri.fromFile(file);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            intent.setDataAndType(photoURI, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

    /**
     * Keeps only the host of the stored web service URL; the scheme becomes https and the port
     * comes from the stored HTTPS setting. The file is requested by name from the files endpoint
     * with module Installer. Any exception while building the URL or downloading leaves success
     * false, so nothing is installed.
     */
    private void downloadApk(String filename, File file) {
        Boolean success = false;
        String strDownloadUrl;
        try {
            String webServiceUrl = settings.getWebServiceUrl();
            String host = new URL(webServiceUrl).getHost();
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(host + ":" + settings.getHttpsSetting())
                    .appendPath(getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(getString(R.string.ws_api_version))
                    .appendPath("files")
                    .appendQueryParameter("filename", filename)
                    .appendQueryParameter("module", "Installer");
            strDownloadUrl = builder.toString();
            success = downloadFile(strDownloadUrl, filename);
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
        }

        if (success) {
            installApk(file);
        }
    }

    /**
     * Copies the response body in 1 KB reads into the file named output, in the folder
     * onHandleIntent prepared. Returns true only after the whole stream is written; any exception
     * is logged and yields false. The content length comes from the connection opened first, while
     * the bytes are read from a separate stream opened on the same URL.
     */
    private boolean downloadFile(String strDownloadUrl, String output) {
        int count;
        try {
            progressIntent.putExtra("status", 1000);
            progressIntent.putExtra("progress", 0);

            long total = 0;
            URL url = new URL(strDownloadUrl);
            String extStorageDirectory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/SmartMS";
            URLConnection connection = url.openConnection();
            connection.connect();
            File file = new File(extStorageDirectory, output);
            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream());
            try {
                // Output stream to write file
                OutputStream output1 = new FileOutputStream(file);
                try {
                    long lengthOfFile = connection.getContentLength();
                    byte data[] = new byte[1024];
                    while ((count = input.read(data)) != -1) {
                        // writing data to file
                        output1.write(data, 0, count);
                        total += count;
                        // getContentLength returns -1 when the server sends no length, and then no
                        // progress is broadcast. Example: 512000 of 1024000 bytes gives
                        // (512000*100)/1024000 = 50. total is a long, so total*100 does not
                        // overflow for large files.
                        if (lengthOfFile > 0) {
                            // publishing the progress....
                            int progress = (int) ((total * 100) / lengthOfFile);
                            progressIntent.putExtra("status", 1000);
                            progressIntent.putExtra("progress", progress);

                            sendBroadcast(progressIntent);
                            Log.i(logTag, "" + progress);
                        }
                    }

                    // flushing output
                    output1.flush();
                } finally {
                    // closing streams
                    output1.close();
                }
            } finally {
                input.close();
            }

            return true;
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
        }

        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        settings = new DatabaseHelper(this);
        // An empty file name means no update is recorded, and the service does nothing. Otherwise,
        // any file left by an earlier download is removed before the new one is written. mkdir
        // creates only the SmartMS level, since getExternalFilesDir creates the Downloads
        // directory itself.
        String filename = settings.getLatestApkName();

        progressIntent = new Intent();
        progressIntent.setAction("com.dravedex.sfa1.Updater.ACTION_DOWNLOAD_PROGRESS");
        progressIntent.addCategory(Intent.CATEGORY_DEFAULT);

        if (!filename.isEmpty()) {
            String extStorageDirectory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/SmartMS";
            File dir = new File(extStorageDirectory);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File output = new File(dir, filename);
            if (output.exists()) {
                output.delete();
            }

            downloadApk(filename, output);
        }
    }
}
