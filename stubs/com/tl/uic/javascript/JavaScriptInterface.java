// Stand-in for the app's analytics core: the object added to a WebView as "tlBridge", and the
// script that registers the page's callback on it.
package com.tl.uic.javascript;

import android.content.Context;
import android.webkit.WebView;

public class JavaScriptInterface {
    private final Context context;
    private final WebView webView;
    private final String webViewId;

    public JavaScriptInterface(final Context context, final WebView webView, final String webViewId) {
        this.context = context;
        this.webView = webView;
        this.webViewId = webViewId;
    }

    public static String hybridBridgeRegisterCallback() {
        return "if(window.tlBridge&&typeof window.tlBridgeCallback==='function'){window.tlBridgeCallback(window.tlBridge);}";
    }
}
