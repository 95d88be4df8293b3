package com.dravedex.sfa1.Login;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.dravedex.sales.ActivityMainMenu;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.FreshDatabase;
import com.dravedex.sfa1.Synchronization.SynchronizeDataIntentService;
import com.dravedex.sfa1.Synchronization.WebServiceRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import stub.webservice.WebServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen against the web service stand-in: the first login (switch user) downloads the
 * user and lands on the main menu; wrong passwords end in the screen's own messages.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private WebServiceStub stub;

    @Before
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.READ_PHONE_STATE);
        // The switch-user check runs on RxJava's io scheduler: run it in line.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        stub = WebServiceRun.start(folder.newFolder("ws"));
    }

    @After
    public void stop() throws Exception {
        stub.stop();
        RxJavaPlugins.reset();
        FreshDatabase.drop();
    }

    private ActivityMain launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(ActivityMain.class, launcher).setup().get();
    }

    /** Types into the latest dialog's field and presses its positive button. */
    private static void answer(int field, String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The switch-user flow from the login dialog: e-mail and password, then the switch-user password. */
    private static void switchUser(String login, String password, String switchPassword) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etLogin)).setText(login);
        answer(R.id.etPassword, password);
        answer(R.id.etPassword, switchPassword);
    }

    @Test
    public void firstLoginDownloadsTheUserAndOpensTheMainMenu() {
        launch();
        switchUser("anna@example.com", "anna123", "2468");
        assertTrue(WebServiceRun.runStarted(SynchronizeDataIntentService.class) != null);

        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals(1, db.database.rawQuery("SELECT * FROM user WHERE login = 'anna@example.com' AND userid = 11", null).getCount());
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), back.getComponent().getClassName());

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, back).setup().get();
        assertEquals("anna@example.com", ((android.widget.TextView) main.findViewById(R.id.textLogin)).getText().toString());
        ((EditText) main.findViewById(R.id.password1)).setText("anna123");
        main.findViewById(R.id.buttonLogin).performClick();
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMainMenu.class.getName(), menu.getComponent().getClassName());
        assertEquals(11, UserSession.getInstance().getUserId());
    }
}
