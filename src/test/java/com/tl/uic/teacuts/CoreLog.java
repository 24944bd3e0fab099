package com.tl.uic.teacuts;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Reads what the core stand-in and LogInternal wrote to android.util.Log. */
public final class CoreLog {
    private CoreLog() {
    }

    /** The messages of one log tag that contain the given text. */
    public static List<String> lines(String tag, String text) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    /** The core's messages that contain the given text. */
    public static List<String> core(String text) {
        // Same as lines, fixed to the core's tag.
        return lines("Tealeaf", text);
    }
}
