/*
 * Checks AspectjCounter and its shared holder. Counting stops once more than 500 names are held:
 * new names and known names both get null, and stored counts stay as they were. Blank and null
 * names are refused, unknown names cannot be decremented, and counts may go below zero.
 */
package com.tl.uic.teacuts.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AspectjCounterTest {
    @Test
    public void stopsCountingOncePastFiveHundredNames() {
        AspectjCounter counter = new AspectjCounter();
        // The loop runs 501 times, from 0 to 500 inclusive, storing 501 names.
        for (int i = 0; i <= 500; i++) {
            counter.increment("name" + i);
        }
        assertEquals(501, counter.getSize());
        // Past that size, increment returns null for both a new name and a known one, and name0
        // keeps its count of 1.
        assertNull(counter.increment("another"));
        assertNull(counter.increment("name0"));
        assertEquals(Integer.valueOf(1), counter.getCount("name0"));
    }

    @Test
    public void refusesBlankNamesAndGoesBelowZero() {
        AspectjCounter counter = new AspectjCounter();
        // A blank name and a null name both get null and are not stored.
        assertNull(counter.increment(" "));
        assertNull(counter.increment(null));
        assertEquals(0, counter.getSize());
        assertNull(counter.decrement("missing"));
        // reset gives "a" a count of zero. Decrement then reaches -1 and increment brings it back
        // to 0, so counts are not floored at zero.
        counter.reset("a");
        assertEquals(Integer.valueOf(-1), counter.decrement("a"));
        assertEquals(Integer.valueOf(0), counter.increment("a"));
    }

    @Test
    public void holderSharesOneCounter() {
        AspectjCounter counter = CounterSingletonHolder.getInstance();
        assertSame(counter, CounterSingletonHolder.getInstance());
    }
}
