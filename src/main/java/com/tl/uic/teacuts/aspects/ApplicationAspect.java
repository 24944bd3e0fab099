/*
 * Intercepts onCreate, onLowMemory and onTerminate of Application subclasses and drives Tealeaf's
 * global state from them. onCreate starts Tealeaf by constructing it. This happens only in the
 * process whose name, read from /proc, equals the package name, so the app's extra processes are
 * skipped. onLowMemory and onTerminate act only while Tealeaf reports itself enabled. The pointcut
 * rechecks the auto-instrumentation setting at each join point, and a single aspect instance is
 * created at class load and exposed through aspectOf.
 */
package com.tl.uic.teacuts.aspects;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.tl.uic.Tealeaf;
import com.tl.uic.teacuts.util.ExceptionInterceptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Captures lifecycle of the Application.
 */
@Aspect
public class ApplicationAspect extends BaseAspect
{
    private static String TAG = ApplicationAspect.class.getSimpleName();
    /**
     * Runs once from postClinit and registers the aspect with the shared counter only when auto
     * instrumentation is on.
     */
    ApplicationAspect()
    {
        if(isAutoInstrumentationEnabled())
        {
            this.aspectjCounter.increment(this.toString());
        }
    }

    /**
     * Matches only public void overrides in Application subclasses; the if() test makes the advice
     * depend on auto instrumentation being on at the moment of each call.
     */
    @Pointcut(value = "if() && (execution(public void android.app.Application+.onLowMemory(..)) || execution(public void android.app.Application+.onTerminate(..)) || execution(public void android.app.Application+.onCreate(..))) && target(application)", argNames = "application")
    public static boolean onApplicationLifeCycle(Application application) {
        return BaseAspect.isAutoInstrumentationEnabled();
    }

    @Before(value = "onApplicationLifeCycle(application)", argNames = "application")
    public void beforeApplicationLifeCycle(Application application, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // Every failure is reported to the exception interceptor at both levels before it is rethrown
        try {
            try {
                String methodBeingInvoked = thisJoinPointStaticPart.getSignature().getName();
                // Counted per application object and method name, before any branching.
                this.aspectjCounter.increment(application.toString() + methodBeingInvoked);

                Log.d(TAG, methodBeingInvoked + ": " + application.getClass());

                if(methodBeingInvoked.equals("onCreate")) {
                    // On Android the main process is by default named after the package, so a
                    // null, empty or different name marks a secondary process in which no Tealeaf
                    // instance is created.
                    String processName = getProcessName();
                    if(!TextUtils.isEmpty(processName) && processName.equals(application.getPackageName())) {
                        // Constructing Tealeaf with the application is the startup step; the new
                        // object is not kept here.
                        new Tealeaf(application);

                        if(isAutoInstrumentationEnabled()) {
                            Log.d(TAG, "Tealeaf AspectJ auto instrumentation is turned on successfully.  " + application);
                        } else {
                            Log.d(TAG, "Tealeaf teacuts library is installed successfully.  AspectJ auto instrumentation is currently disabled.");
                        }
                    } else {
                        Log.d(TAG, "Tealeaf AspectJ service process detected, ignored:  " + application);
                    }
                } else if(methodBeingInvoked.equals("onLowMemory")) {
                    // Low-memory handling is forwarded only when Tealeaf is already running.
                    if(Tealeaf.isEnabled()) {
                        Tealeaf.onLowMemory();
                    }
                } else if(methodBeingInvoked.equals("onTerminate")) {
                    // onTerminate turns Tealeaf off only if it is currently on.
                    if(Tealeaf.isEnabled()) Tealeaf.disable();
                }
            } catch (Throwable e) {
                ExceptionInterceptor.aspectOf().logUncaughtException(e);
                throw e;
            }
        } catch (Throwable e) {
            ExceptionInterceptor.aspectOf().logUncaughtException(e);
            throw e;
        }
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline for the current process. That file ends
     * arguments with NUL characters, and trim() strips trailing ones because they fall below
     * U+0020. Any exception, including a NullPointerException when the file has no line, is logged
     * and yields null.
     */
    private static String getProcessName(){
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            String processName = bufferedReader.readLine().trim();
            bufferedReader.close();
            return processName;
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    static {
        // Builds the single instance at class load and keeps any failure for aspectOf to report.
        try {
            postClinit();
        } catch(Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    /**
     * Throws NoAspectBoundException carrying the stored init failure when no instance exists;
     * otherwise returns it.
     */
    public static ApplicationAspect aspectOf() {
        if(ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_tl_uic_teacuts_aspects_ApplicationAspect", ajc$initFailureCause);
        } else {
            return ajc$perSingletonInstance;
        }
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static void postClinit() {
        ajc$perSingletonInstance = new ApplicationAspect();
    }

    private static Throwable ajc$initFailureCause;
    public static ApplicationAspect ajc$perSingletonInstance;
}
