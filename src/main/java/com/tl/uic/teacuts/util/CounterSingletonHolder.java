package com.tl.uic.teacuts.util;

import java.lang.ref.WeakReference;

/**
 * CounterSingletonHolder holds a shared {@link AspectjCounter} instance through a weak reference,
 * creating a new one when none is reachable.
 * 
 */
public enum CounterSingletonHolder
{
    ;

    /**
     * Held weakly, so once no caller keeps the counter it can be collected and the next call
     * returns a fresh, empty one.
     */
    private static WeakReference<AspectjCounter> ref = null;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public synchronized static AspectjCounter getInstance()
    {
        AspectjCounter instance = ref == null ? null : ref.get();
        if (instance == null)
        {
            instance = new AspectjCounter();
            ref = new WeakReference<AspectjCounter>(instance);
        }

        return instance;
    }
}
