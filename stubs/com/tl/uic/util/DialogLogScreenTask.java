// Stand-in for the app's analytics core: the task that logs a shown dialog's layout for the
// session it was made in.
package com.tl.uic.util;

import android.app.Activity;
import android.app.Dialog;

import com.tl.uic.Tealeaf;

public class DialogLogScreenTask {
    private final Activity activity;
    private final String name;
    private final Dialog dialog;
    private final String sessionId;

    public DialogLogScreenTask(final Activity activity, final String name, final Dialog dialog, final String sessionId) {
        this.activity = activity;
        this.name = name;
        this.dialog = dialog;
        this.sessionId = sessionId;
    }

    public void execute() {
        if (sessionId != null && sessionId.equals(Tealeaf.getCurrentSessionId())) {
            Tealeaf.log("DialogLogScreenTask", null, activity.getClass().getSimpleName() + " " + name + " "
                    + Tealeaf.layout(dialog.getWindow().getDecorView()));
        }
    }
}
