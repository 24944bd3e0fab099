/*
 * Forwards onResume and onPause of every android.app.Fragment subclass to Tealeaf's fragment
 * calls, together with the fragment's host activity, and skips events that Common reports as
 * repeats. Both the pointcut test and the constructor depend on the fragment lifecycle setting.
 * The pointcut checks it at each call, while the constructor checks it once, when the single
 * instance is built at class load. Repeats are detected through a lookup map owned by that
 * instance.
 */
package com.tl.uic.teacuts.aspects;

import android.app.Fragment;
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
 * Captures the Android Fragment lifecycle.
 */
@Aspect
public class FragmentAspect extends BaseAspect
{
    /**
     * Event history passed to Common; created only if fragment lifecycle capture is enabled when
     * the instance is built.
     */
    private Map<Integer, AbstractMap.SimpleEntry<String, Long>[]> lookup;

    /**
     * Unlike the other aspects, registration and map creation here depend on the fragment setting
     * rather than on auto instrumentation alone.
     */
    FragmentAspect()
    {
        if(isFragmentLifecycleEnabled())
        {
            this.aspectjCounter.increment(this.toString());
            this.lookup = new HashMap<>();
        }
    }

    /**
     * Only the framework android.app.Fragment hierarchy matches; support-library fragment classes
     * are separate types and are not intercepted.
     */
    @Pointcut(value = "if() && (execution(* android.app.Fragment+.onResume(..)) || execution(* android.app.Fragment+.onPause(..))) && target(fragment)", argNames = "fragment")
    public static boolean onFragmentLifeCycle(Fragment fragment) {
        return BaseAspect.isFragmentLifecycleEnabled();
    }


    @Before(value = "onFragmentLifeCycle(fragment)", argNames = "fragment")
    public void beforeFragmentLifeCycle(Fragment fragment, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // Every failure is reported to the exception interceptor at both levels before it is rethrown
        try {
            try {
                String methodBeingInvoked = thisJoinPointStaticPart.getSignature().getName();

                if (methodBeingInvoked.equals("onResume")) {
                    // Index 0 for resume and 1 for pause keep the two event kinds apart in
                    // Common's check for this fragment.
                    if (!Common.isDuplicateLifecycleEvent(fragment, this.lookup, 0)) {
                        Tealeaf.onResumeFragment(fragment.getActivity(), "", fragment);
                    }
                } else if (methodBeingInvoked.equals("onPause")) {
                    if (!Common.isDuplicateLifecycleEvent(fragment, this.lookup, 1)) {
                        Tealeaf.onPauseFragment(fragment.getActivity(), "", fragment);
                    }
                }

                Log.d("FragmentAspect", methodBeingInvoked + ": " + fragment.getClass().getSimpleName());
                // Counted after the Tealeaf call, so an exception from Tealeaf leaves the event
                // uncounted, whereas ActivityAspect counts first.
                this.aspectjCounter.increment(fragment.toString() + methodBeingInvoked);
            } catch (Throwable e) {
                ExceptionInterceptor.aspectOf().logUncaughtException(e);
                throw e;
            }
        } catch (Throwable e) {
            ExceptionInterceptor.aspectOf().logUncaughtException(e);
            throw e;
        }
    }

    static {
        // Creates the single instance at class load, storing any failure for aspectOf.
        try {
            postClinit();
        } catch(Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    /**
     * Throws NoAspectBoundException with the stored cause when construction failed; otherwise
     * returns the instance.
     */
    public static FragmentAspect aspectOf() {
        if(ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_tl_uic_teacuts_aspects_FragmentAspect", ajc$initFailureCause);
        } else {
            return ajc$perSingletonInstance;
        }
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static void postClinit() {
        ajc$perSingletonInstance = new FragmentAspect();
    }

    private static Throwable ajc$initFailureCause;
    public static FragmentAspect ajc$perSingletonInstance;
}
