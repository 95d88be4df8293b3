/*
 * WebViewClient that lets the WebView load every requested URL itself, because
 * shouldOverrideUrlLoading always returns false.
 */
package com.dravedex.sfa1.Common;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LinkWebViewClient extends WebViewClient{
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
