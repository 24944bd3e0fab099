/*
 * Checks app start, activity and fragment lifecycle, advice errors and the
 * DisableAutoInstrumentation switch. Each test starts with the core disabled, and most start it
 * again with new Tealeaf(app). runAsProcessNamed starts a helper process under a chosen name and
 * gives its pid to Robolectric, so that the app's onCreate sees that process name. tearDown clears
 * the switch property and ends any helper process. Lifecycle results are read from the core's log
 * lines through CoreLog.
 */
package com.tl.uic.teacuts.aspects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.tl.uic.Tealeaf;
import com.tl.uic.teacuts.CoreLog;
import com.tl.uic.teacuts.app.TestActivity;
import com.tl.uic.teacuts.app.TestApp;
import com.tl.uic.teacuts.app.TestFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

/** App start, activity and fragment lifecycle, advice errors and the master switch, through the woven app. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleAspectsTest {
    private TestApp app;
    /**
     * This is the helper started by runAsProcessNamed; it is kept so that tearDown can end it.
     */
    private Process namedProcess;

    @Before
    public void setUp() {
        app = (TestApp) RuntimeEnvironment.getApplication();
        // Disabling first means any enabled state seen later comes only from the calls the test
        // makes.
        Tealeaf.disable();
    }

    @After
    public void tearDown() {
        System.clearProperty("DisableAutoInstrumentation");
        if (namedProcess != null) {
            namedProcess.destroy();
        }
    }

    /** The host's part: this process is seen under the given name (Robolectric's own pid is 0). */
    private void runAsProcessNamed(String name) throws Exception {
        // bash prints its own pid, then exec -a replaces the shell with cat under the given
        // argv[0], so the same pid keeps that name while cat waits on its input.
        namedProcess = new ProcessBuilder("bash", "-c", "echo $$; exec -a " + name + " cat").start();
        int pid = Integer.parseInt(new BufferedReader(new InputStreamReader(namedProcess.getInputStream())).readLine().trim());
        // The loop polls /proc/<pid>/cmdline, whose arguments end in NUL, at most 500 times 10 ms
        // apart (about 5 s) until the first argument is the name. After that it carries on
        // regardless.
        for (int i = 0; i < 500 && !new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/cmdline"))).startsWith(name + "\0"); i++) {
            Thread.sleep(10);
        }
        // Under Robolectric, Process.myPid() now returns this pid.
        ShadowProcess.setPid(pid);
    }

    @Test
    public void appStartsTheCoreInItsMainProcessOnly() throws Exception {
        // Under a name other than the package name, onCreate must leave the core disabled. Under
        // the package name it enables the core, onLowMemory is logged once and onTerminate
        // disables the core again.
        runAsProcessNamed("other.service");
        app.onCreate();
        assertFalse(Tealeaf.isEnabled());

        runAsProcessNamed(app.getPackageName());
        app.onCreate();
        assertTrue(Tealeaf.isEnabled());
        app.onLowMemory();
        assertEquals(1, CoreLog.core("onLowMemory").size());
        app.onTerminate();
        assertFalse(Tealeaf.isEnabled());
    }

    @Test
    public void activityLifecycleReachesTheCoreOnceWithin300Ms() {
        new Tealeaf(app);
        // Resume, pause, resume and destroy run in quick succession. The second resume comes
        // within 300 ms of the first and is expected to be dropped, so each event is logged once.
        Robolectric.buildActivity(TestActivity.class).create().resume().pause().resume().destroy();
        // The resume event carries the full class name, while pause and destroy carry the simple
        // name.
        assertEquals(1, CoreLog.core("onResume view=null event=" + TestActivity.class.getName()).size());
        assertEquals(1, CoreLog.core("onPause view=null event=TestActivity").size());
        assertEquals(1, CoreLog.core("onDestroy view=null event=TestActivity").size());
    }

    @Test
    public void fragmentLifecycleReachesTheCore() {
        new Tealeaf(app);
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, new TestFragment()).commitNow();
        host.start().resume().pause();
        // The page is the host activity's simple name and the fragment's simple name, joined by a
        // slash.
        assertEquals(1, CoreLog.core("onResumeFragment view=null event=" + TestFragment.class.getName() + " page=Activity/TestFragment").size());
        assertEquals(1, CoreLog.core("onPauseFragment view=null event=Activity/TestFragment").size());
    }

    @Test
    public void adviceErrorIsLoggedAndRethrown() {
        new Tealeaf(app);
        try {
            // An unattached fragment has no activity, so the advice throws a NullPointerException.
            // The first LogInternal entry must carry that same exception, which shows it was
            // logged before being rethrown.
            new TestFragment().onResume();
            fail("a fragment with no activity has no page");
        } catch (NullPointerException expected) {
            ShadowLog.LogItem logged = ShadowLog.getLogsForTag("LogInternal").get(0);
            assertEquals(expected, logged.throwable);
        }
    }

    @Test
    public void disableAutoInstrumentationTurnsTheAspectsOff() {
        new Tealeaf(app);
        // The aspects are made once, when the app first reaches them with instrumentation on.
        assertTrue(ActivityAspect.hasAspect() && FragmentAspect.hasAspect());
        // With the switch on, neither activity nor fragment lifecycle may log anything. The
        // unattached fragment's onResume also runs without the exception from the previous test.
        System.setProperty("DisableAutoInstrumentation", "true");
        ActivityController<TestActivity> activity = Robolectric.buildActivity(TestActivity.class).create();
        activity.get().getFragmentManager().beginTransaction().add(android.R.id.content, new TestFragment()).commitNow();
        activity.start().resume().pause().destroy();
        new TestFragment().onResume();
        assertEquals(0, CoreLog.core("onResume").size());
        assertEquals(0, CoreLog.core("onPause").size());
    }
}
