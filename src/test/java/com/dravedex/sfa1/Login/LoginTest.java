/*
 * Drives the login screen against the web service stub that the rule starts before each test. The
 * first test signs in on the switch-user path and checks the downloaded user row and the return to
 * the login activity. It then tries the local password check with a failing and a passing
 * password. The second test covers a rejected code, a password the server rejects shown in the
 * receiver's dialog, and a stopped server reported in a toast. Each time it checks that no user
 * row was stored. The run helpers answer dialogs and run the service a step started.
 */
package com.dravedex.sfa1.Login;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dravedex.sales.ActivityMainMenu;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.Synchronization.SynchronizeDataIntentService;
import com.dravedex.sfa1.Synchronization.WebServiceRule;
import com.dravedex.sfa1.Synchronization.WebServiceRun;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.webservice.WebServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen against the web service stand-in: the first login (switch user) downloads the
 * user and lands on the main menu; wrong passwords and an unreachable server end in the screen's
 * own messages.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public WebServiceRule service = new WebServiceRule();
    private WebServiceStub stub;

    @Before
    public void start() throws Exception {
        // Each test begins with the stub running; the second test stops it midway to make the
        // server unreachable.
        stub = service.start();
    }

    /**
     * Counts every row in the user table, so a failed switch-user login must leave it at 0.
     */
    private static int users() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).database.rawQuery("SELECT * FROM user", null).getCount();
    }

    /**
     * Reads the text of the most recently shown dialog through the platform's standard message
     * view id.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstLoginDownloadsTheUserThenTheLocalLoginOpensTheMainMenu() {
        WebServiceRun.signIn("anna@example.com", "anna123", "2468");
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The downloaded user is stored under the login with the user id 11 the stub serves.
        assertEquals(1, db.database.rawQuery("SELECT * FROM user WHERE login = 'anna@example.com' AND userid = 11", null).getCount());
        // After the download the app returns to the login activity; that intent is reused to build
        // the screen as the platform would.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), back.getComponent().getClassName());

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, back).setup().get();
        assertEquals("anna@example.com", ((TextView) main.findViewById(R.id.textLogin)).getText().toString());
        // Clears the starts recorded so far, so the null check below sees only what the wrong
        // password causes.
        shadowOf(main).clearNextStartedActivities();
        ((EditText) main.findViewById(R.id.password1)).setText("wrong");
        main.findViewById(R.id.buttonLogin).performClick();
        // A wrong local password shows the error dialog and opens nothing.
        assertEquals(main.getString(R.string.err_login), dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((EditText) main.findViewById(R.id.password1)).setText("anna123");
        main.findViewById(R.id.buttonLogin).performClick();
        // The right password opens the main menu and puts the downloaded user id 11 in the
        // session.
        assertEquals(ActivityMainMenu.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(11, UserSession.getInstance().getUserId());
    }

    @Test
    public void wrongPasswordsAndAnUnreachableServerEndInTheScreensMessages() {
        // A code the stub does not accept ends in the switch-user error toast, and no sync service
        // is started.
        ActivityMain main = WebServiceRun.signIn("anna@example.com", "anna123", "1111");
        assertEquals(main.getString(R.string.err_check_switch_user), ShadowToast.getTextOfLatestToast());
        assertNull(WebServiceRun.runStarted(SynchronizeDataIntentService.class));

        // Closes the earlier dialog so the latest-dialog lookups below find only the new ones.
        ShadowDialog.getLatestDialog().dismiss();
        // The platform hands a receiver the activity that registered it, Robolectric the activity's
        // base context: give that the activity's theme, which the receiver's dialog needs.
        main.getBaseContext().setTheme(R.style.AppTheme_NoActionBar);
        // Opens the receiver's login dialog; idling the main looper lets it show before its fields
        // are filled.
        main.showLoginDialog(true);
        ShadowLooper.idleMainLooper();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etLogin)).setText("anna@example.com");
        // The password and then the code are answered in turn, a wrong password first.
        WebServiceRun.answer(R.id.etPassword, "wrong");
        WebServiceRun.answer(R.id.etPassword, "2468");
        // Runs the sync service this login started; idling afterwards delivers its result to the
        // receiver.
        WebServiceRun.runStarted(SynchronizeDataIntentService.class);
        ShadowLooper.idleMainLooper();
        // The service's 10115 opens the receiver's own login dialog with the server's answer.
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        // The server's rejection text is shown as it comes; the assert message carries the actual
        // text if it differs.
        assertTrue(dialogMessage(), dialogMessage().startsWith("invalid_grant"));
        assertEquals(0, users());

        // With the stub stopped, the next login cannot connect.
        stub.stop();
        // The negative button closes the receiver's dialog before a new login dialog is opened.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        main.showLoginDialog(true);
        ShadowLooper.idleMainLooper();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etLogin)).setText("anna@example.com");
        WebServiceRun.answer(R.id.etPassword, "anna123");
        WebServiceRun.answer(R.id.etPassword, "2468");
        WebServiceRun.runStarted(SynchronizeDataIntentService.class);
        ShadowLooper.idleMainLooper();
        // The connection failure surfaces as a toast that names the exception type.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        assertEquals(0, users());
    }
}
