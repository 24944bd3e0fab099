package com.tl.uic.teacuts.util;

import com.ibm.eo.util.LogInternal;
import com.tl.uic.Tealeaf;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

import java.util.Arrays;

/**
 * TeaCuts aspect that logs exceptions thrown while executing advice outside this aspect.
 */
@Aspect
public final class ExceptionInterceptor
{

    ExceptionInterceptor()
    {
    }

    // declare scope here
    @Pointcut(value = "(adviceexecution() && !within(com.tl.uic.teacuts.util.ExceptionInterceptor))", argNames = "")
    void uncaughtExceptionScope()
    {
    }

    /**
     * Logs an exception thrown from advice execution through LogInternal when Tealeaf is enabled.
     * 
     * @param t The exception that has been thrown.
     */
    @AfterThrowing(pointcut = "uncaughtExceptionScope()", throwing = "t", argNames = "t")
    public void logUncaughtException(final Throwable t)
    {
        if (Tealeaf.isEnabled())
        {
            LogInternal.logException("TeaCuts", t, Arrays.toString(t.getStackTrace()));
        }
    }

    public static ExceptionInterceptor aspectOf()
    {
        // Throws when the static initializer did not create the instance, carrying the recorded
        // cause.
        if (ajc$perSingletonInstance == null)
        {
            throw new NoAspectBoundException(
                    "com_tl_uic_teacuts_util_ExceptionInterceptor", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect()
    {
        return ajc$perSingletonInstance != null;
    }

    private static Throwable initFailureCause;

    public static ExceptionInterceptor ajc$perSingletonInstance;

    /**
     * A failure while creating the singleton is kept and reported by aspectOf instead of failing
     * class initialization.
     */
    static
    {
        try
        {
            ajc$postClinit();
        }
        catch (Throwable th)
        {
            initFailureCause = th;
        }
    }

    private static void ajc$postClinit()
    {
        ajc$perSingletonInstance = new ExceptionInterceptor();
    }

}
