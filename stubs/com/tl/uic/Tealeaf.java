// Stand-in for the app's analytics core (com.tl.uic.Tealeaf), which is outside code and not here.
// It keeps one session and writes each call as one android.util.Log line (tag "Tealeaf") naming
// the call, the view, the event and the current logical page; it sends nothing anywhere. Calls
// made while it is not started, or after disable(), are dropped.
package com.tl.uic;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Spinner;

import com.tl.uic.model.PropertyName;

import java.util.UUID;

public class Tealeaf {
    private static final String TAG = "Tealeaf";

    private static boolean enabled;
    private static String sessionId;
    private static Activity currentActivity;
    private static String currentLogicalPage;

    public Tealeaf(final Application application) {
        enabled = true;
        sessionId = UUID.randomUUID().toString();
        currentActivity = null;
        currentLogicalPage = null;
        log("start", null, application.getPackageName());
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void disable() {
        log("disable", null, sessionId);
        enabled = false;
    }

    public static void onLowMemory() {
        log("onLowMemory", null, null);
    }

    public static String getCurrentSessionId() {
        return enabled ? sessionId : null;
    }

    public static View getCurrentScreenView() {
        return enabled && currentActivity != null ? currentActivity.getWindow().getDecorView() : null;
    }

    public static String getCurrentLogicalPage() {
        return currentLogicalPage;
    }

    public static void onResume(final Activity activity, final String logicalPageName) {
        if (enabled) {
            currentActivity = activity;
            currentLogicalPage = pageName(activity, logicalPageName);
            log("onResume", null, activity.getClass().getName());
        }
    }

    public static void onPause(final Activity activity, final String logicalPageName) {
        log("onPause", null, pageName(activity, logicalPageName));
    }

    public static void onDestroy(final Activity activity, final String logicalPageName) {
        log("onDestroy", null, pageName(activity, logicalPageName));
        if (enabled && activity == currentActivity) {
            currentActivity = null;
        }
    }

    public static void onResumeFragment(final Activity activity, final String logicalPageName, final Fragment fragment) {
        if (enabled) {
            currentActivity = activity;
            currentLogicalPage = pageName(activity, logicalPageName) + "/" + fragment.getClass().getSimpleName();
            log("onResumeFragment", null, fragment.getClass().getName());
        }
    }

    public static void onPauseFragment(final Activity activity, final String logicalPageName, final Fragment fragment) {
        if (enabled) {
            log("onPauseFragment", null, pageName(activity, logicalPageName) + "/" + fragment.getClass().getSimpleName());
        }
    }

    public static void logEvent(final View view, final String eventName) {
        log("logEvent", view, eventName);
    }

    public static void logSpinnerEvent(final View view, final String eventName, final Spinner spinner) {
        log("logSpinnerEvent", spinner, eventName + " " + spinner.getSelectedItemPosition() + " " + describe(view));
    }

    public static void logDialogEvent(final DialogInterface dialog, final int which) {
        log("logDialogEvent", null, dialog.getClass().getSimpleName() + " button " + which);
    }

    public static void dispatchTouchEvent(final Activity activity, final MotionEvent event) {
        log("dispatchTouchEvent", null, activity.getClass().getSimpleName() + " " + MotionEvent.actionToString(event.getAction()));
    }

    public static void registerFormField(final View view, final Activity activity) {
        log("registerFormField", view, activity == null ? null : activity.getClass().getSimpleName());
    }

    public static void logScreenLayout(final Activity activity, final String name, final int delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                log("logScreenLayout", null, name + " " + layout(activity.getWindow().getDecorView()));
            }
        }, delayMs);
    }

    public static void logScreenLayoutSetOnShowListener(final Activity activity, final Dialog dialog) {
        // The decor view runs the posted work once the dialog's window is attached, that is when it shows.
        final View decorView = dialog.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                log("logDialogLayout", null, activity.getClass().getSimpleName() + " " + layout(decorView));
            }
        });
    }

    public static void setTLCookie(final String url) {
        if (enabled) {
            CookieManager.getInstance().setCookie(url, "sessionId=" + sessionId);
            log("setTLCookie", null, url);
        }
    }

    public static PropertyName getPropertyName(final View view) {
        return view == null ? null : new PropertyName(describe(view));
    }

    /** Writes one message line for the session, unless the core is not started. */
    public static void log(final String call, final View view, final String event) {
        if (enabled) {
            Log.i(TAG, call + " view=" + describe(view) + " event=" + event + " page=" + currentLogicalPage);
        }
    }

    /** The view's id name, else its class name. */
    private static String describe(final View view) {
        if (view == null) {
            return null;
        }
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return "id/" + view.getId();
            }
        }
        return view.getClass().getSimpleName();
    }

    /** The view tree below root, each view by describe(). */
    public static String layout(final View root) {
        StringBuilder text = new StringBuilder(describe(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            text.append('[');
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(i == 0 ? "" : ",").append(layout(group.getChildAt(i)));
            }
            text.append(']');
        }
        return text.toString();
    }

    private static String pageName(final Activity activity, final String logicalPageName) {
        return logicalPageName == null || logicalPageName.isEmpty() ? activity.getClass().getSimpleName() : logicalPageName;
    }
}
