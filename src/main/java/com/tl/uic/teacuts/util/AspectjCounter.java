package com.tl.uic.teacuts.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Counter maintains a set of counters. If the counter name already exists, the counter value within
 * the set will be incremented or decremented and return the new value.
 * 
 */
public class AspectjCounter
{
    private static String TAG = AspectjCounter.class.getSimpleName();

    private final Map<String, Integer> countersMap = new HashMap<String, Integer>();

    private static Integer ZERO = 0;

    private static final String DECREMENT_COUNTER_ZERO =
            "Trying to decrement the counter when it is zero";

    private static final String INCREMENT_NAME_IS_NULL_OR_BLANK =
            "counter, increment, name is null or blank";

    // max items allowed in the map. Once exceeded, increment adds nothing more.
    private static final int MAX_ITEM_THRESHOLD = 500;

    /**
     * Get the count for the counter
     * 
     * @param counterName
     * @return count, or 0 if the counter does not exist
     */
    public Integer getCount(final String counterName)
    {
        // A null name returns 0 without touching the map.
        if (null != counterName)
        {
            if (countersMap.containsKey(counterName))
            {
                return countersMap.get(counterName);
            }
        }
        return 0;
    }

    /**
     * Increment the counter. If the counter does not exist, it creates it and sets it to 1. count
     * must be used in a synchronized block
     * 
     * @param counterName
     * @return count
     */
    public Integer increment(final String counterName)
    {
        // The check runs before the name is looked at, so once more than 500 names exist even an
        // existing counter is no longer incremented and null is returned; the map can reach 501
        // entries because the check is "greater than".
        if (countersMap.size() > MAX_ITEM_THRESHOLD)
        {// when the limit is hit, don't add
            return null;
        }

        // Null, empty and whitespace-only names are rejected; a name with surrounding spaces is
        // stored as given, so " a" and "a" are separate counters.
        if (counterName != null && counterName.trim().length() != 0)
        {
            if (!countersMap.containsKey(counterName))
            {
                countersMap.put(counterName, 1);
                return 1;
            }
            else
            {
                Integer count = countersMap.get(counterName);
                count++;
                countersMap.put(counterName, count);
                return count;
            }
        }
        else
        {
            Log.d(TAG, INCREMENT_NAME_IS_NULL_OR_BLANK);
        }

        return null;
    }

    /**
     * Decrement the counter. If the counter does not exist, nothing happens and null is returned.
     * count must be used in a synchronized block.
     * 
     * @param counterName
     * @return count
     */
    public Integer decrement(final String counterName)
    {
        if (counterName != null && counterName.trim().length() != 0)
        {
            if (!countersMap.containsKey(counterName))
            {
                return null;
            }
            else
            {
                Integer count = countersMap.get(counterName);
                // A counter at zero is still decremented after logging, so values can go negative.
                if (count <= 0)
                {
                    Log.d(TAG, DECREMENT_COUNTER_ZERO);
                }
                count--;
                countersMap.put(counterName, count);
                return count;
            }
        }
        else
        {
            Log.d(TAG, INCREMENT_NAME_IS_NULL_OR_BLANK);
        }

        return null;
    }

    /**
     * Reset the count back to 0.
     * 
     * @param counterName
     */
    public void reset(final String counterName)
    {
        // Creates the entry if absent and ignores both the size limit and the blank-name check.
        countersMap.put(counterName, ZERO);
    }

    /**
     * Current number of items in the map.
     * 
     * @return number of counters
     */
    public int getSize()
    {
        return countersMap.size();
    }

    /**
     * Clear the map
     */
    public void clear()
    {
        countersMap.clear();
    }

}
