/*
 * Checks dialog handling through the app's own classes. Each test starts the core and builds a
 * TestActivity to own the dialogs. Showing either a support AlertDialog or a plain Dialog with a
 * show listener is expected to log one dialog layout per dialog, and only after the main looper
 * runs the work that was posted. A dialog button click is expected to log the event at once and
 * the screen layout only after a delay. A dialog built on the application rather than an activity
 * logs neither.
 */
package com.tl.uic.teacuts.aspects;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.tl.uic.Tealeaf;
import com.tl.uic.teacuts.CoreLog;
import com.tl.uic.teacuts.app.TestActivity;
import com.tl.uic.teacuts.util.CounterSingletonHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Dialog layouts and dialog button clicks, through the woven app. */
@RunWith(RobolectricTestRunner.class)
public class LayoutAspectTest {
    private TestActivity activity;

    @Before
    public void setUp() {
        new Tealeaf(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    @Test
    public void shownDialogsLogTheirLayoutOnce() {
        AlertDialog support = new AlertDialog.Builder(activity).create();
        // create() is expected to be counted once in the shared counter, under the dialog's string
        // followed by "create".
        assertEquals(Integer.valueOf(1), CounterSingletonHolder.getInstance().getCount(support + "create"));
        support.show();
        // Idling runs the work that was posted when the dialog was shown; the layout line is only
        // expected after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CoreLog.core("logDialogLayout").size());

        Dialog dialog = new Dialog(activity);
        // A plain Dialog with an app show listener is expected to add a second layout line, plus
        // one screen-task line that names the owning activity.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, CoreLog.core("logDialogLayout").size());
        assertEquals(1, CoreLog.core("DialogLogScreenTask view=null event=TestActivity").size());
    }

    @Test
    public void dialogClickLogsTheEventThenTheLayout() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        // The listener is called directly with the positive button, whose value -1 appears in the
        // expected event text.
        listener.onClick(new Dialog(activity), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, CoreLog.core("logDialogEvent view=null event=Dialog button -1").size());
        // The screen layout is delayed: there is none right after the click and one after the
        // looper has run 500 ms of scheduled work.
        assertEquals(0, CoreLog.core("logScreenLayout").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, CoreLog.core("logScreenLayout view=null event=TestActivity DecorView[").size());

        // A dialog on the application has no activity, so the aspect logs a warning under its own
        // class tag and the event and layout counts stay at one.
        listener.onClick(new Dialog(RuntimeEnvironment.getApplication()), DialogInterface.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, CoreLog.lines(UIEventAspect.class.getName(), "Unexpected null activity").size());
        assertEquals(1, CoreLog.core("logDialogEvent").size());
        assertEquals(1, CoreLog.core("logScreenLayout").size());
    }
}
