package com.dravedex.sfa1.Synchronization;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import com.dravedex.sfa1.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stub.webservice.WebServiceStub;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the web service stand-in on free ports, the app's settings pointed at it, and the app's started services run as the platform would. */
public final class WebServiceRun {

    /** Starts the stand-in (data in dir), trusts its certificate and points the app's web service settings at it. */
    public static WebServiceStub start(File dir) throws Exception {
        WebServiceStub stub = WebServiceStub.start(0, 0, dir);
        System.setProperty("javax.net.ssl.trustStore", stub.getTrustStore().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", WebServiceStub.STORE_PASSWORD);
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.setWebServiceUrl("https://127.0.0.1");
        db.setHttpsSetting(String.valueOf(stub.getHttpsPort()));
        db.setHttpSetting(String.valueOf(stub.getHttpPort()));
        return stub;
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
