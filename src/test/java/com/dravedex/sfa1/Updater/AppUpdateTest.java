package com.dravedex.sfa1.Updater;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.dravedex.sales.R;
import com.dravedex.sfa1.Login.ActivityMain;
import com.dravedex.sfa1.Synchronization.WebServiceRule;
import com.dravedex.sfa1.Synchronization.WebServiceRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stub.webservice.WebServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check on the login screen finds the version the stand-in offers; its update code downloads the file and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    @Rule
    public WebServiceRule service = new WebServiceRule();
    private WebServiceStub stub;

    @Test
    public void theCheckFindsTheOfferedVersionAndItsCodeDownloadsItForTheInstaller() throws Exception {
        stub = service.start();
        stub.offerVersion(430, "1.34.0");
        Robolectric.buildActivity(ActivityMain.class).setup();
        WebServiceRun.runStarted(VersionCheckerIntentService.class);
        Intent open = WebServiceRun.nextStarted(ActivityUpdateApp.class);
        assertNotNull(open);

        ActivityUpdateApp screen = Robolectric.buildActivity(ActivityUpdateApp.class, open).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.tvNewVersion)).getText().toString().endsWith("1.34.0"));
        // The screen checks again when it opens; the screen already on top is kept (no new one, no loop).
        WebServiceRun.runStarted(VersionCheckerIntentService.class);
        assertTrue((WebServiceRun.nextStarted(ActivityUpdateApp.class).getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        EditText code = screen.findViewById(R.id.etVerifyCode);
        code.setText("1234");
        screen.findViewById(R.id.btnUpdateNow).performClick();
        assertNotNull(code.getError());
        assertNull(WebServiceRun.runStarted(AppDownloadIntentService.class));

        code.setText("4711");
        screen.findViewById(R.id.btnUpdateNow).performClick();
        WebServiceRun.runStarted(AppDownloadIntentService.class);
        // The file stays in the app's own folder, where no other app replaces it.
        File apk = new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "SmartMS/SmartSales-1.34.0.apk");
        assertTrue(apk.length() > 0);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("com.dravedex.sfa1.fileprovider", install.getData().getAuthority());
    }
}
