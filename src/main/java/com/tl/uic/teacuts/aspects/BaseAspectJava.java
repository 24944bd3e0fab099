/*
 * Carries the same configuration key names, shared counter and feature checks as BaseAspect, as a
 * plain abstract class without the @Aspect annotation. Each feature check calls this class's own
 * isAutoInstrumentationEnabled and returns false when auto instrumentation is off. Otherwise it
 * reads its own boolean item from EOCore, with the Tealeaf lifecycle object as the owner. The
 * dialog check also returns false while Tealeaf has no current screen view or session id. Values
 * are read on every call, so configuration changes are seen at once.
 */
package com.tl.uic.teacuts.aspects;

import android.util.Log;

import com.ibm.eo.EOCore;
import com.tl.uic.Tealeaf;
import com.tl.uic.TealeafEOLifecycleObject;
import com.tl.uic.teacuts.util.AspectjCounter;
import com.tl.uic.teacuts.util.CounterSingletonHolder;

/**
 * Base Tealeaf aspect class.
 */
public abstract class BaseAspectJava
{
    public final static String  MODULE_NAME = "TeaCuts";

    /**
     * Item names looked up in EOCore configuration; each check below passes one of these strings.
     */
    public final static String TLF_TEACUTS_TEXTVIEW_ENABLED = "TextViewEnabled";
    public final static String TLF_TEACUTS_ALERT_DIALOG_ENABLED = "AlertDialogEnabled";
    public final static String TLF_TEACUTS_NAVIGATION_DRAWER_TOGGLE_ENABLED = "NavigationDrawerToggleEnabled";
    public final static String TLF_TEACUTS_FRAGMENT_LIFECYCLE_ENABLED = "FragmentLifecycleEnabled";
    public final static String TLF_TEACUTS_ACTIVITY_LIFECYCLE_ENABLED = "ActivityLifecycleEnabled";
    public final static String TLF_TEACUTS_GOOGLE_WEBVIEW_ENABLED = "GoogleWebViewEnabled";
    public final static String TLF_TEACUTS_APPLICATION_LIFECYCLE_ENABLED = "ApplicationLifecycleEnabled";
    public final static String TLF_TEACUTS_EDITTEXT_ENABLED = "EditTextEnabled";
    public final static String TLF_TEACUTS_LIBRARY_VERSION = "TeaCutsLibraryVersion";
    public final static String TLF_TEACUTS_DEFAULT_ALERTDIALOG_LAYOUT_DELAY = "DefaultAlertDialogLayoutDelay";
    public final static String TLF_TEACUTS_EXTENDS_GOOGLE_WEBVIEW_CLIENT = "ExtendsGoogleWebViewClient";

    /**
     * Set from CounterSingletonHolder when a subclass is constructed; subclasses use it to count
     * events by string key.
     */
    public AspectjCounter aspectjCounter;
    public static final int THRESH_HOLE = 300;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    BaseAspectJava()
    {
        this.aspectjCounter = CounterSingletonHolder.getInstance();
    }

    /**
     * True unless DisableAutoInstrumentation reads as true; every check below depends on this
     * first.
     */
    public static boolean isAutoInstrumentationEnabled()
    {
        return !EOCore.getConfigItemBoolean("DisableAutoInstrumentation", TealeafEOLifecycleObject.getInstance());
    }

    /**
     * Both Tealeaf values must be non-null before AlertDialogEnabled is consulted; if either is
     * missing the result is false and a debug line is logged.
     */
    public static boolean isDialogEnabled()
    {
        if (BaseAspectJava.isAutoInstrumentationEnabled()) {
            if((null == Tealeaf.getCurrentScreenView()) || (null == Tealeaf.getCurrentSessionId())) {
                Log.d(MODULE_NAME, "Tealeaf.getCurrentSessionId() == null or CurrentScreenView is null");
                return false;
            }
            return EOCore.getConfigItemBoolean(BaseAspectJava.TLF_TEACUTS_ALERT_DIALOG_ENABLED, TealeafEOLifecycleObject.getInstance());
        } else {
            return false;
        }
    }

    /**
     * Each of the remaining checks has the same shape: auto instrumentation off gives false,
     * otherwise the named boolean item decides.
     */
    public static boolean isTextViewEnabled() {
        if(BaseAspectJava.isAutoInstrumentationEnabled()) {
            return EOCore.getConfigItemBoolean(BaseAspectJava.TLF_TEACUTS_TEXTVIEW_ENABLED, TealeafEOLifecycleObject.getInstance());
        } else {
            return false;
        }
    }

    public static boolean isEditTextEnabled() {
        if(BaseAspectJava.isAutoInstrumentationEnabled()) {
            return EOCore.getConfigItemBoolean(BaseAspectJava.TLF_TEACUTS_EDITTEXT_ENABLED, TealeafEOLifecycleObject.getInstance());
        } else {
            return false;
        }
    }

    public static boolean isNavigationDrawerToggleEnabled() {
        if (BaseAspectJava.isAutoInstrumentationEnabled()) {
            return EOCore.getConfigItemBoolean(BaseAspectJava.TLF_TEACUTS_NAVIGATION_DRAWER_TOGGLE_ENABLED, TealeafEOLifecycleObject.getInstance());
        } else {
            return false;
        }
    }

    /**
     * Gate for Activity lifecycle capture, read fresh on each call.
     */
    public static boolean isActivityLifecycleEnabled() {
        if(BaseAspectJava.isAutoInstrumentationEnabled()) {
            return EOCore.getConfigItemBoolean(BaseAspectJava.TLF_TEACUTS_ACTIVITY_LIFECYCLE_ENABLED, TealeafEOLifecycleObject.getInstance());
        } else {
            return false;
        }
    }

    /**
     * Gate for Fragment lifecycle capture, read fresh on each call.
     */
    public static boolean isFragmentLifecycleEnabled() {
        if(BaseAspectJava.isAutoInstrumentationEnabled()) {
            return EOCore.getConfigItemBoolean(BaseAspectJava.TLF_TEACUTS_FRAGMENT_LIFECYCLE_ENABLED, TealeafEOLifecycleObject.getInstance());
        } else {
            return false;
        }
    }

    /**
     * Gate for WebView capture, read fresh on each call.
     */
    public static boolean isGoogleWebViewEnabled() {
        if(BaseAspectJava.isAutoInstrumentationEnabled()) {
            return EOCore.getConfigItemBoolean(BaseAspectJava.TLF_TEACUTS_GOOGLE_WEBVIEW_ENABLED, TealeafEOLifecycleObject.getInstance());
        } else {
            return false;
        }
    }

}
