/*
 * Checks Common.isDuplicateLifecycleEvent, which keeps one name-and-time entry per event index for
 * each object in the given map. A repeat of the same index within 300 ms counts as a duplicate, a
 * different index does not, and an entry older than 300 ms lets the event through again.
 */
package com.tl.uic.teacuts.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    @Test
    public void dropsARepeatWithin300Ms() {
        Object activity = new Object();
        Map<Integer, AbstractMap.SimpleEntry<String, Long>[]> lookup = new HashMap<>();
        // The first call for index 0 is new and an immediate repeat is a duplicate. Index 1 is
        // tracked on its own.
        assertFalse(Common.isDuplicateLifecycleEvent(activity, lookup, 0));
        assertTrue(Common.isDuplicateLifecycleEvent(activity, lookup, 0));
        assertFalse(Common.isDuplicateLifecycleEvent(activity, lookup, 1));

        // Entries are keyed by the object's hashCode. Moving the stored time back 301 ms puts it
        // past the window, so the next call is new and refreshes the time.
        AbstractMap.SimpleEntry<String, Long> resume = lookup.get(activity.hashCode())[0];
        resume.setValue(resume.getValue() - 301);
        assertFalse(Common.isDuplicateLifecycleEvent(activity, lookup, 0));
        assertTrue(Common.isDuplicateLifecycleEvent(activity, lookup, 0));
    }
}
