/*
 * Hooks the onResume, onPause and onDestroy executions of every Activity subclass and forwards
 * each one to the matching Tealeaf lifecycle call, skipping repeats. The pointcut's if() test
 * rereads the activity-lifecycle setting at each join point, so the advice runs only while that
 * feature is on. The advice takes the intercepted method's name from the static join point and
 * bumps the shared counter. It then asks Common whether this activity already produced the same
 * event, using the lookup map owned by the single aspect instance. That instance is built when the
 * class loads and handed out by aspectOf.
 */
package com.tl.uic.teacuts.aspects;

import android.app.Activity;
import android.util.Log;

import com.tl.uic.Tealeaf;
import com.tl.uic.teacuts.util.Common;
import com.tl.uic.teacuts.util.ExceptionInterceptor;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Captures the lifecycle events of the Activity at runtime.
 */
@Aspect
public class ActivityAspect extends BaseAspect
{
    private static final String TAG = ActivityAspect.class.getSimpleName();
    /**
     * Per-instance history of lifecycle events that Common uses to spot repeats; it is created
     * only when auto instrumentation is on at construction time and otherwise stays null.
     */
    private Map<Integer, AbstractMap.SimpleEntry<String, Long>[]> lookup;

    /**
     * Runs once, from postClinit; the aspect registers itself with the shared counter, keyed by
     * its own toString.
     */
    ActivityAspect()
    {
        if(isAutoInstrumentationEnabled())
        {
            this.aspectjCounter.increment(this.toString());
            this.lookup = new HashMap<>();
        }
    }

    /**
     * With the if() form, AspectJ calls this method at each matched join point and skips the
     * advice when it returns false; target(activity) binds the Activity whose method is executing.
     */
    @Pointcut(value = "if() && (execution(* android.app.Activity+.onResume(..)) || execution(* android.app.Activity+.onPause(..)) || execution(* android.app.Activity+.onDestroy(..))) && target(activity)", argNames = "activity")
    public static boolean onLifeCycle(Activity activity) {
        return BaseAspect.isActivityLifecycleEnabled();
    }

    /**
     * Runs before the body of the intercepted method, so Tealeaf sees each event before the app's
     * own override code runs.
     */
    @Before(value = "onLifeCycle(activity)", argNames = "activity")
    public void beforeLifeCycle(Activity activity, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // Every failure is reported to the exception interceptor at both levels before it is rethrown
        try {
            try {
                if(null == activity)
                {
                    Log.d(TAG, "Activity reference is null");
                    return;
                }

                // The name decides the branch below; a name matching none of the three only
                // reaches the log line.
                String methodBeingInvoked = thisJoinPointStaticPart.getSignature().getName();
                // The key is the activity's toString followed by the method name, and it is
                // counted before duplicate filtering, so repeated events are counted as well.
                this.aspectjCounter.increment(activity.toString() + methodBeingInvoked);

                if(methodBeingInvoked.equals("onResume"))
                {
                    // Indexes 0, 1 and 2 tell Common which event kind is being checked for this
                    // activity; the Tealeaf call happens only when Common says it is not a repeat.
                    if(!Common.isDuplicateLifecycleEvent(activity, this.lookup, 0))
                    {
                        this.onBeforeResume(activity);
                    }
                }
                else if(methodBeingInvoked.equals("onPause"))
                {
                    if(!Common.isDuplicateLifecycleEvent(activity, this.lookup, 1))
                    {
                        this.onBeforePause(activity);
                    }
                }
                else if(methodBeingInvoked.equals("onDestroy"))
                {
                    if(!Common.isDuplicateLifecycleEvent(activity, this.lookup, 2))
                    {
                        this.onBeforeDestroy(activity);
                    }
                }

                Log.d(TAG, methodBeingInvoked + ": " + activity.getClass().getSimpleName());
            } catch (Throwable e) {
                ExceptionInterceptor.aspectOf().logUncaughtException(e);
                throw e;
            }
        } catch (Throwable e) {
            ExceptionInterceptor.aspectOf().logUncaughtException(e);
            throw e;
        }
    }

    private void onBeforeResume(Activity activity)
    {
        // Every forwarded event passes an empty string as the second argument.
        Tealeaf.onResume(activity, "");
    }

    private void onBeforePause(Activity activity)
    {
        Tealeaf.onPause(activity, "");
    }

    private void onBeforeDestroy(Activity activity)
    {
        Tealeaf.onDestroy(activity, "");
    }

    static {
        // Builds the single instance at class load; a failure is stored rather than thrown, so
        // aspectOf can report it later.
        try {
            postClinit();
        } catch(Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    /**
     * Throws NoAspectBoundException with the stored cause when construction failed, otherwise
     * returns the one instance.
     */
    public static ActivityAspect aspectOf() {
        if(ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_tl_uic_teacuts_aspects_ActivityAspect", ajc$initFailureCause);
        } else {
            return ajc$perSingletonInstance;
        }
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static void postClinit() {
        ajc$perSingletonInstance = new ActivityAspect();
    }

    private static Throwable ajc$initFailureCause;
    public static ActivityAspect ajc$perSingletonInstance;
}
