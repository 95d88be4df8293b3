/*
 * Robolectric tests of the periodic sync job and of the unsynced-data upload. Each test starts the
 * web service stub through the rule and signs in through WebServiceRun, whose runStarted both runs
 * and reports the service intents the app started. jobStartsSync runs the SyncSchedulerService job
 * once and reports whether it queued a SynchronizeDataIntentService run. The second test seeds a
 * crash log and a pending inventory row, then cancels the switch-user prompt and reads what
 * reached the stub's data folder.
 */
package com.dravedex.sfa1.Synchronization;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.dravedex.sales.R;
import com.dravedex.sfa1.Login.ActivityMain;
import com.dravedex.sfa1.Synchronization.Service.SyncSchedulerService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The periodic sync job and the database/log dump upload. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    @Rule
    public WebServiceRule service = new WebServiceRule();
    private File data;

    @Before
    public void start() throws Exception {
        service.start();
        // Same "ws" folder that WebServiceRule.start hands to the stub, so the files the stub
        // receives can be read from here.
        data = new File(service.getRoot(), "ws");
    }

    /** Runs the scheduled job once, as JobScheduler would; true if it started a sync. */
    private static boolean jobStartsSync() {
        // The sync runs in its own service, so the job holds nothing once it returns.
        assertFalse(Robolectric.buildService(SyncSchedulerService.class).create().get().onStartJob(null));
        // runStarted drains every started service intent; null means the job never asked for the
        // sync service.
        return WebServiceRun.runStarted(SynchronizeDataIntentService.class) != null;
    }

    @Test
    public void thePeriodicJobSyncsOnlyAfterAUserHasLoggedIn() {
        ActivityMain main = WebServiceRun.signIn("anna@example.com", "anna123", "2468");
        JobScheduler jobs = (JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Sign-in alone already schedules job 100, yet running it starts no sync until the
        // password login below.
        assertNotNull(jobs.getPendingJob(100));
        assertFalse(jobStartsSync());

        // nextStarted skips other started activities to the login screen the sign-in returned to,
        // and the activity is rebuilt from that intent.
        ActivityMain back = Robolectric.buildActivity(ActivityMain.class, WebServiceRun.nextStarted(ActivityMain.class)).setup().get();
        ((EditText) back.findViewById(R.id.password1)).setText("anna123");
        back.findViewById(R.id.buttonLogin).performClick();
        // After the button login, the same job now starts a sync.
        assertTrue(jobStartsSync());
    }

    @Test
    public void cancellingTheUnsyncedDataPromptSendsTheLogsAndOpensTheLoginDialog() throws Exception {
        File logs = new File(Environment.getExternalStorageDirectory(), "SmartMS");
        logs.mkdirs();
        File log = new File(logs, "crash_20240603.log");
        // The log is written under external storage's SmartMS folder; the checks below expect it
        // sent and then deleted.
        Files.write(log.toPath(), "java.lang.IllegalStateException".getBytes());
        WebServiceRun.signIn("anna@example.com", "anna123", "2468");
        // One pending inventory row is enough for the switch-user screen to show the unsynced-data
        // prompt.
        new com.dravedex.sfa1.DatabaseHelper(RuntimeEnvironment.getApplication()).database
                .execSQL("INSERT INTO van_inventory (productid, qty_in, qty_out) VALUES (101, 0, 1)");

        Intent switchUser = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtra("switchuser", true);
        Robolectric.buildActivity(ActivityMain.class, switchUser).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the work posted by the click run before the asserts.
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.etLogin));
        // Running the started DatabaseSyncService here performs the upload checked below; it was
        // started with type "unsynceddata".
        assertEquals("unsynceddata", WebServiceRun.runStarted(DatabaseSyncService.class).getStringExtra("type"));

        // The log arrives unchanged under the stub's files/logs.
        assertEquals("java.lang.IllegalStateException", new String(Files.readAllBytes(new File(data, "files/logs/crash_20240603.log").toPath())));
        assertFalse(log.exists());
        // One database file arrives, its name ending in "_unsynceddata_sfa2.db".
        assertTrue(new File(data, "files/databases").list()[0].endsWith("_unsynceddata_sfa2.db"));
        // Cancelling uploads the dump but starts no data sync.
        assertNull(WebServiceRun.runStarted(SynchronizeDataIntentService.class));
    }
}
