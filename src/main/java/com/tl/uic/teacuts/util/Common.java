/*
 * Decides whether a lifecycle callback on an object repeats within 300 ms of the last accepted
 * one, so callers can skip duplicates. The caller's map holds the state, keyed by the object's
 * hashCode, with one timestamped slot per lifeCycleEvents index.
 */
package com.tl.uic.teacuts.util;

import android.util.Log;

import java.util.AbstractMap;
import java.util.Calendar;
import java.util.Map;

public class Common {
	public static final String[] lifeCycleEvents = { "onResume", "onPause", "onDestroy" };

	public static boolean isDuplicateLifecycleEvent(Object obj,
			Map<Integer, AbstractMap.SimpleEntry<String,Long>[]> lookup, int eventId) {
		boolean status;
		// Objects with equal hash codes share one slot array, and eventId must be 0 to 2 to index
		// it.
		int hash = obj.hashCode();

		if (!lookup.containsKey(hash)) {
			@SuppressWarnings("unchecked")
			AbstractMap.SimpleEntry<String,Long>[] trackPoints = (AbstractMap.SimpleEntry<String,Long>[]) new AbstractMap.SimpleEntry[3];
			lookup.put(hash, trackPoints);
		}

		if (lookup.get(hash).length == 0 || lookup.get(hash)[eventId] == null) {
			AbstractMap.SimpleEntry<String,Long> pair = new AbstractMap.SimpleEntry<String,Long>(lifeCycleEvents[eventId], Calendar.getInstance().getTimeInMillis());
			lookup.get(hash)[eventId] = pair;
			status = false;
			Log.d("AspectJ isDuplicateLife", obj.getClass().getSimpleName() + " - " + hash + " - " + lifeCycleEvents[eventId] + "  is called first time");
		} else {
			final int THRESH_HOLE = 300;
			long now = Calendar.getInstance().getTimeInMillis();
			long diff = now - lookup.get(hash)[eventId].getValue();
			// Example: onPause is stored at 1000 ms; a call at 1200 gives a diff of 200, a
			// duplicate, and 1000 is kept; a call at 1400 gives 400, so it is accepted and 1400 is
			// stored.
			if (diff > THRESH_HOLE) {
				lookup.get(hash)[eventId].setValue(now);
				status = false;
				Log.d("AspectJ isDuplicateLife", obj.getClass().getSimpleName() + " - " + hash + " - " + lifeCycleEvents[eventId] + " is called after diff > THRESH_HOLE.");
			} else {
				status = true;
				Log.d("AspectJ isDuplicateLife", obj.getClass().getSimpleName() + " - " + hash + " - " + lifeCycleEvents[eventId] + " is called multiple times, skipping.");
			}
		}
		return status;
	}
}
