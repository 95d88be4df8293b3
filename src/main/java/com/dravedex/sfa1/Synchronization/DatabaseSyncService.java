/*
 * Runs on the IntentService worker thread. It copies the app's sfa2.db database to a timestamped
 * file in private storage, then uploads that copy, the files LogFileFilter accepts in the SmartMS
 * folder on external storage, and the private and top-level external files whose names contain
 * ".db". Each upload goes to an HTTPS files endpoint built from the stored host and port and
 * carries a bearer token. A reply containing "success" shows a notification, writes sync logs and
 * deletes the local file. The syncType field is set from the intent's "type" extra and is read by
 * uploadFile.
 */
package com.dravedex.sfa1.Synchronization;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.FileChannel;

public class DatabaseSyncService extends IntentService {
    private static final String logTag = DatabaseSyncService.class.getSimpleName();

    /**
     * Set at the start of each onHandleIntent call, before any upload, because uploadFile reads it
     * to decide whether a database dump log is also sent.
     */
    String syncType = "";

    public DatabaseSyncService() {
        super("DatabaseSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        syncType = intent.getStringExtra("type");
        String destPath;

        // The copy lands in the private files directory with ".db" in its name. If this upload
        // fails and leaves the copy in place, the private-files scan below finds it and tries once
        // more in the same run.
        File dbBackup = exportDatabaseCopy(syncType);

        if (dbBackup != null) {
            destPath = dbBackup.getAbsolutePath();
            uploadFile(destPath);
        }

        File logpath = new File(Environment.getExternalStorageDirectory(), "/SmartMS/");
        // listFiles returns null when the folder is missing or can't be read, which the null check
        // covers.
        File[] filelist = logpath.listFiles(new LogFileFilter(this));

        if (filelist != null) {
            for (File file : filelist) {
                if (file.exists()) {
                    destPath = file.getAbsolutePath();
                    uploadFile(destPath);
                }
            }
        }

        File[] privatefilelist = getFilesDir().listFiles();

        if (privatefilelist != null) {
            for (File privfile : privatefilelist) {
                // A plain substring match, so "a.db-journal" qualifies as well as "a.db".
                if (privfile.getName().contains(".db")) {
                    destPath = privfile.getAbsolutePath();
                    uploadFile(destPath);
                }
            }
        }

        // Only the top level of external storage is scanned, not its subfolders.
        File historyexpath = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] hisexfilelist = historyexpath.listFiles();

        if (hisexfilelist != null) {
            for (File histfile : hisexfilelist) {
                if (histfile.getName().contains(".db")) {
                    destPath = histfile.getAbsolutePath();
                    uploadFile(destPath);
                }
            }
        }
    }

    /**
     * Names the copy userId_timestamp_mode_sfa2.db, so user 12 in mode "manual" gives
     * "12_<timestamp>_manual_sfa2.db". If the live database does not exist, nothing is written but
     * the path is still returned, and uploadFile then logs it as missing. On an IOException the
     * partial copy is deleted and null is returned.
     */
    private File exportDatabaseCopy(String mode) {
        AmountFormatter nf = new AmountFormatter(this);
        String datetime = nf.timestampForFileName();

        File backupDir = getFilesDir();

        File src;
        File dest;


        String filename = UserSession.getInstance().getUserId() + "_" + datetime + "_" + mode + "_sfa2.db";
        src = getDatabasePath("sfa2.db");
        dest = new File(backupDir, filename);
        Log.i(logTag, filename);

        FileChannel s = null;
        FileChannel d = null;
        try {
            if (src.exists()) {
                s = new FileInputStream(src).getChannel();
                d = new FileOutputStream(dest).getChannel();
                d.transferFrom(s, 0, s.size());
                s.close();
                d.close();
            }
        } catch (IOException ex) {
            Log.d(logTag, ex.getMessage(), ex);
            dest.delete();
            dest = null;
        } finally {
            // Runs on both paths. Closing a channel again after the explicit closes above has no
            // effect.
            closeQuietly(s);
            closeQuietly(d);
        }

        return dest;
    }

    /**
     * Ignores null and swallows the close error, so cleanup in a finally block cannot replace the
     * exception already being handled.
     */
    private static void closeQuietly(FileChannel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Sends one file and deletes it only after a reply containing "success", so a failed upload
     * leaves the file for a later run. Every failure, including a malformed URL, is caught and
     * logged.
     */
    private void uploadFile(String destPath) {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        String category;

        try {
            String ws = dbHelper.getWebServiceUrl();
            URL wslink = new URL(ws);
            String host = wslink.getHost();

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .encodedAuthority(host + ":" + dbHelper.getHttpsSetting())
                    .appendPath(getString(R.string.ws_api_name))
                    .appendPath("api")
                    .appendPath(getString(R.string.ws_api_version))
                    .appendPath("files");

            // ".db" is tested first, so a name containing both ".db" and ".log" goes under
            // databases. A name with neither gets no module parameter.
            if (destPath.contains(".db")) {
                category = "databases";
                builder.appendQueryParameter("module", category);
            } else if (destPath.contains(".log")) {
                category = "logs";
                builder.appendQueryParameter("module", category);
            }

            String scpurl = builder.build().toString();
            SyncHttpClient ftpc = new SyncHttpClient(this);

            SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
            // A missing token still yields "Bearer " with nothing after it.
            String accesstoken = "Bearer " + preferences.getString(getString(R.string.pref_accesstoken_key), "");

            File srcfile = new File(destPath);

            if (srcfile.exists()) {
                String flname = srcfile.getName();
                String response = ftpc.uploadFile(scpurl, srcfile, accesstoken);

                if (response.contains("success")) {
                    AmountFormatter nf = new AmountFormatter(this);
                    int nftime = (int) (System.currentTimeMillis() / 1000);
                    nf.showNotification(srcfile.getName(), getString(R.string.sync_db), nftime);

                    SyncLogManager sync = new SyncLogManager(this);
                    sync.insertSyncStatusLog(flname);
                    sync.uploadSyncLogs(dbHelper.getDeviceId());

                    if (syncType.equals("dbdumprequested")) {
                        sync.uploadMobileDatabaseLogs(dbHelper.getDeviceId(), flname);
                    }

                    srcfile.delete();
                }

                Log.i(logTag, response);
            } else {
                Log.e(logTag, "File doesn't exist! " + destPath);
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
        }
    }
}
