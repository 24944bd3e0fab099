package com.tl.uic.teacuts.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Runs the example app under Robolectric as a host would, and prints every line the core logs.
 * Not a test: it checks nothing. Started by {@code mvn -B -Pexample test}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleLauncher {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: this process runs under the app's package name (Robolectric's pid is 0).
        Process named = new ProcessBuilder("bash", "-c", "echo $$; exec -a " + app.getPackageName() + " cat").start();
        // The shell prints its own pid first, and exec keeps that pid while setting argv[0], so
        // this is the named process.
        int pid = Integer.parseInt(new BufferedReader(new InputStreamReader(named.getInputStream())).readLine().trim());
        // Polls /proc for up to 500 × 10 ms = 5 s until the first NUL-ended argument is the
        // package name. On timeout it goes on unchecked.
        for (int i = 0; i < 500 && !new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/cmdline"))).startsWith(app.getPackageName() + "\0"); i++) {
            Thread.sleep(10);
        }
        // From here Process.myPid() reports the named process, so the app sees its own package
        // name.
        ShadowProcess.setPid(pid);
        // Robolectric made the app before its process had that name: start it now, as the host does.
        app.onCreate();

        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // Runs work queued on the main looper during setup before the views are used.
        shadowOf(Looper.getMainLooper()).idle();
        ExampleActivity activity = controller.get();
        activity.button.performClick();
        activity.field.requestFocus();
        activity.field.setText("hello");
        activity.box.performClick();
        // Pause then destroy, so the log holds the whole activity lifecycle.
        controller.pause().destroy();
        // Ends the cat, which would otherwise wait on its stdin.
        named.destroy();

        // Printed only after every step has run; other tags are left out.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tealeaf")) {
            System.out.println("Tealeaf: " + item.msg);
        }
    }
}
