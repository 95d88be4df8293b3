package com.dravedex.sfa1.Synchronization;

import com.dravedex.sfa1.FreshDatabase;

import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import io.reactivex.plugins.RxJavaPlugins;

import stub.webservice.WebServiceStub;

/**
 * Test rule: a temporary folder that holds the web service stand-in's data once a test starts it;
 * after the test the stand-in stops, RxJava's and AsyncTask's overrides are reset and the
 * database is dropped, before the folder goes.
 */
public class WebServiceRule extends TemporaryFolder {
    private WebServiceStub stub;

    /** Starts the stand-in with its data in this folder's "ws" and points the app at it. */
    public WebServiceStub start() throws Exception {
        stub = WebServiceRun.start(newFolder("ws"));
        return stub;
    }

    @Override
    protected void after() {
        if (stub != null) stub.stop();
        RxJavaPlugins.reset();
        ShadowPausedAsyncTask.reset();
        try {
            FreshDatabase.drop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            super.after();
        }
    }
}
