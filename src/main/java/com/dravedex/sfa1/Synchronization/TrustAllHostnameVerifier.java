/*
 * Returns whatever the default HttpsURLConnection hostname verifier decides for the given hostname
 * and session, holding the SyncHttpClient it was built with in a final field.
 */
package com.dravedex.sfa1.Synchronization;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class TrustAllHostnameVerifier implements HostnameVerifier {
    final SyncHttpClient syncHttpClient;

    TrustAllHostnameVerifier(SyncHttpClient syncHttpClient) {
        this.syncHttpClient = syncHttpClient;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
