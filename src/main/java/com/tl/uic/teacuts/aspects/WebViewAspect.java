/*
 * Instruments WebView so loaded pages can reach native code through a JavaScript bridge, while
 * Google WebView support is enabled. Before a loadUrl call it sets a cookie for the URL, adds a
 * JavaScriptInterface named "tlBridge", turns on JavaScript and, unless configured otherwise,
 * installs MyWebViewClient. Before onPageFinished runs in a WebViewClient, it loads a javascript:
 * URL that registers the bridge callback in the page. Calls to loadUrl made here or from
 * MyWebViewClient fall outside the first pointcut, so injecting the callback does not restart the
 * setup.
 */
package com.tl.uic.teacuts.aspects;

import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ibm.eo.EOCore;
import com.tl.uic.Tealeaf;
import com.tl.uic.TealeafEOLifecycleObject;
import com.tl.uic.javascript.JavaScriptInterface;
import com.tl.uic.model.PropertyName;
import com.tl.uic.teacuts.util.MyWebViewClient;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@SuppressWarnings({"ucd", "unused"})
@Aspect
public class WebViewAspect extends BaseAspect {

    @SuppressWarnings("CanBeFinal")
    private static String TAG = WebViewAspect.class.getSimpleName();

    WebViewAspect() {
        // The instance counter records construction only when Google WebView support is enabled.
        if (isGoogleWebViewEnabled()) {
            aspectjCounter.increment(toString());
        }
    }

    // Only the one-argument loadUrl(String) matches, since args(url) binds exactly one argument.
    @Pointcut("if()"
            + "&&("
            + "(call(* android.webkit.WebView+.loadUrl(..))"
            + "&& !within((com.tl.uic.teacuts.aspects.WebViewAspect  "
            + "|| com.tl.uic.teacuts.util.MyWebViewClient) "
            + ")"
            + ")"
            + "&& (target(webView) && args(url)) "
            + ")"
    )
    public static boolean onLoadWebView(WebView webView, String url) {
        return ifGoogleWebViewEnabled(webView, url);
    }

    @Before("onLoadWebView(webView, url)")
    public void beforeLoadUrl(WebView webView, String url) {
        // The cookie is set for every matched URL, even when the WebView has no property name and
        // the rest of the setup is skipped.
        Tealeaf.setTLCookie(url);
        PropertyName propertyName = Tealeaf.getPropertyName(webView);
        if (propertyName == null) {
            Log.d(TAG, "Tealeaf.getPropertyName returns null for WebView: " + webView);
            return;
        }

        String id = Tealeaf.getPropertyName(webView).getId();
        //1. inject JavaScriptInterface to WebView
        webView.addJavascriptInterface(new JavaScriptInterface(webView.getContext(), webView, id), "tlBridge");
        // The bridge is reachable from page script only with JavaScript turned on.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        Log.d(TAG, "Tealeaf JavascriptBridge interface is added for WebView: " + id);

        //2. create default MyWebViewClient and intercept onPageFinished
        //unless ExtendsGoogleWebViewClient is configured.
        if (!EOCore.getConfigItemBoolean("ExtendsGoogleWebViewClient", TealeafEOLifecycleObject.getInstance())) {
            MyWebViewClient tlWebViewClient = new MyWebViewClient();
            webView.setWebViewClient(tlWebViewClient);
            Log.d(TAG, "Created default WebViewClient.");
        }
        aspectjCounter.increment(webView.toString() + "loadUrl");
    }


    // onPageFinished is called after webView is loaded.
    @Pointcut("if()" +
            "&&(execution(* onPageFinished(..)) && (target(webViewClient) && args(webView,url)))"
    )
    public static boolean onPageFinished(WebViewClient webViewClient, WebView webView, String url) {
        // Matches execution of onPageFinished in any WebViewClient, MyWebViewClient included,
        // binding its WebView and URL arguments.
        return ifGoogleWebViewEnabled(webViewClient, webView, url);
    }

    @SuppressWarnings("RedundantCast")
    @Before("onPageFinished(webViewClient, webView, url)")
    public void beforePageFinished(WebViewClient webViewClient, WebView webView, String url) {
        // register the hybrid bridge callback in the loaded page.
        webView.loadUrl("javascript:" + JavaScriptInterface.hybridBridgeRegisterCallback());
        Log.d(TAG, "Tealeaf JavascriptBridge callback is setup for WebView: " + webView);
        aspectjCounter.increment(webViewClient.toString() + "onPageFinished");
    }


    // ********************
    //Interior pointcut conditions
    // ********************
    public static final boolean ifGoogleWebViewEnabled(WebView webView, String url) {
        // The arguments only satisfy the pointcut signatures, and the global WebView setting alone
        // decides.
        return isGoogleWebViewEnabled();
    }
    public static final boolean ifGoogleWebViewEnabled(WebViewClient webViewClient, WebView webView, String url) {
        return isGoogleWebViewEnabled();
    }

    static {
        try {
            postClinit();
        } catch(Throwable e) {
            // A failed construction is kept rather than thrown, so aspectOf can report it inside
            // NoAspectBoundException.
            ajc$initFailureCause = e;
        }
    }

    public static WebViewAspect aspectOf() {
        if(ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_tl_uic_teacuts_aspects_WebViewAspect", ajc$initFailureCause);
        } else {
            return ajc$perSingletonInstance;
        }
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static void postClinit() {
        ajc$perSingletonInstance = new WebViewAspect();
    }

    private static Throwable ajc$initFailureCause;
    public static WebViewAspect ajc$perSingletonInstance;
}
