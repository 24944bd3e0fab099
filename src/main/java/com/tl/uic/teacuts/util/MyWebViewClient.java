/*
 * Keeps link navigation inside the WebView and, after each page load, lets WebViewAspect record it
 * before injecting the hybrid bridge registration script.
 */
package com.tl.uic.teacuts.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tl.uic.javascript.JavaScriptInterface;
import com.tl.uic.teacuts.aspects.WebViewAspect;

public class MyWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The advice runs only when this static check passes, but the bridge script loads either
        // way.
        if (WebViewAspect.onPageFinished(this, view, url)) {
            WebViewAspect.aspectOf().beforePageFinished(this, view, url);
        }
    	// Register the hybrid bridge callback in the loaded page
    	String javascriptLine = "javascript:" + JavaScriptInterface.hybridBridgeRegisterCallback();                 
        view.loadUrl(javascriptLine);
    }
}
