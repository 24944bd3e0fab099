/*
 * Checks what the library is expected to do to image views and WebViews that the app calls
 * directly. Each test starts a fresh core on the Robolectric application and builds a plain
 * activity to own the views. Image resources are expected to land in view tags, either keyed by
 * the view's id or in the plain tag. A WebView load is expected to get a session cookie, a
 * JavaScript bridge and a client whose onPageFinished injects a javascript: URL. The last test
 * shows that an app client is kept when the system property says it extends WebViewClient.
 */
package com.tl.uic.teacuts.aspects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.tl.uic.Tealeaf;
import com.tl.uic.teacuts.CoreLog;
import com.tl.uic.teacuts.util.MyWebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Image calls and WebView loads, through the woven app. */
@RunWith(RobolectricTestRunner.class)
public class ImageAndWebViewAspectTest {
    private static final String URL = "http://localhost/page.html";
    private Activity activity;

    @Before
    public void setUp() {
        new Tealeaf(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clearing the property keeps the last test's setting from changing later tests that run
        // in the same JVM.
        System.clearProperty("ExtendsGoogleWebViewClient");
    }

    @Test
    public void imageIsTaggedUnderTheViewId() {
        ImageView image = new ImageView(activity);
        image.setId(0x7f0a0001);
        // The resource is expected under a tag keyed by the view's own id, with the plain tag left
        // empty.
        image.setImageResource(android.R.drawable.ic_menu_add);
        assertEquals(android.R.drawable.ic_menu_add, image.getTag(0x7f0a0001));
        assertNull(image.getTag());

        ImageView plain = new ImageView(activity);
        plain.setId(5);
        // For this view the resource is expected in the plain tag instead, together with exactly
        // one LogInternal line that reports id 5.
        plain.setBackgroundResource(android.R.drawable.ic_menu_add);
        assertEquals(android.R.drawable.ic_menu_add, plain.getTag());
        assertEquals(1, CoreLog.lines("LogInternal", "Assigned id = 5").size());
    }

    @Test
    public void webViewGetsTheBridgeAndClient() {
        WebView webView = new WebView(activity);
        webView.setId(0x7f0a0002);
        // Loading the URL is expected to set a cookie for it that holds the current session id,
        // add the tlBridge interface, enable JavaScript and install a MyWebViewClient.
        webView.loadUrl(URL);
        assertTrue(CookieManager.getInstance().getCookie(URL).contains(Tealeaf.getCurrentSessionId()));
        assertNotNull(shadowOf(webView).getJavascriptInterface("tlBridge"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client instanceof MyWebViewClient);

        // Finishing the page is expected to make the client load a javascript: URL into the view.
        client.onPageFinished(webView, URL);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
    }

    @Test
    public void appClientStaysWhenItExtendsTheWebViewClient() {
        // With the property set to true, the app's own client must stay in place. It still gets
        // the bridge, and its own onPageFinished still triggers the javascript: load.
        System.setProperty("ExtendsGoogleWebViewClient", "true");
        WebView webView = new WebView(activity);
        WebViewClient own = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        };
        webView.setWebViewClient(own);
        webView.loadUrl(URL);
        assertSame(own, shadowOf(webView).getWebViewClient());
        assertNotNull(shadowOf(webView).getJavascriptInterface("tlBridge"));

        own.onPageFinished(webView, URL);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
    }
}
