package com.dravedex.sfa1.Synchronization;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.Login.ActivityMain;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import javax.net.ssl.HttpsURLConnection;

import stub.webservice.WebServiceStub;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the web service stand-in on free ports, the app's settings pointed at it, and the app's started services run as the platform would. */
public final class WebServiceRun {

    /** Starts the stand-in (data in dir), trusts its certificate and points the app's web service settings at it. */
    public static WebServiceStub start(File dir) throws Exception {
        WebServiceStub stub = WebServiceStub.start(0, 0, dir);
        // Each start makes its own key: trust this one (the JVM's default trust store is read once).
        HttpsURLConnection.setDefaultSSLSocketFactory(stub.clientSslContext().getSocketFactory());
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.setWebServiceUrl("https://127.0.0.1:" + stub.getHttpsPort());
        db.setHttpsSetting(String.valueOf(stub.getHttpsPort()));
        db.setHttpSetting(String.valueOf(stub.getHttpPort()));
        return stub;
    }

    /**
     * The first login as the login screen does it: the login dialog with login and password, the
     * switch-user password, then the download sync it starts. Returns the login screen.
     */
    public static ActivityMain signIn(String login, String password, String switchPassword) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.READ_PHONE_STATE);
        // The switch-user check runs on RxJava's io scheduler: run it in line.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityMain screen = Robolectric.buildActivity(ActivityMain.class, launcher).setup().get();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etLogin)).setText(login);
        answer(R.id.etPassword, password);
        answer(R.id.etPassword, switchPassword);
        runStarted(SynchronizeDataIntentService.class);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The first login, then the login on the login screen it returns to: the session is set and the main menu started. */
    public static void logIn(String login, String password, String switchPassword) {
        signIn(login, password, switchPassword);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, nextStarted(ActivityMain.class)).setup().get();
        ((EditText) main.findViewById(R.id.password1)).setText(password);
        main.findViewById(R.id.buttonLogin).performClick();
    }

    /** Types text into the latest dialog's field and presses its positive button. */
    public static void answer(int field, String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The next Intent the app started for an activity of that class (the others before it are passed over), or null. */
    public static Intent nextStarted(Class<?> activity) {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                return next;
            }
        }
        return null;
    }

    /** Runs the last-started, not yet run, Intent the app sent to service (null if none). */
    public static <T extends IntentService> Intent runStarted(Class<T> service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent found = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(service.getName())) {
                found = next;
            }
        }
        if (found != null) {
            Robolectric.buildIntentService(service, found).create().handleIntent();
        }
        return found;
    }
}
