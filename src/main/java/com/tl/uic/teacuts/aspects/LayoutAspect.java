/*
 * Hooks the dialog lifecycle so that a dialog's screen layout is logged against the top-level
 * activity that owns it. Three advices run: after AlertDialog.Builder.create returns, before a
 * Dialog.show call, and before an onShow(DialogInterface) execution on an OnShowListener. The
 * first two register a show listener through Tealeaf.logScreenLayoutSetOnShowListener, and the
 * third starts a DialogLogScreenTask. The fields createHash and onShowHash live on the one
 * singleton instance, so they are shared by every dialog and let an advice skip a dialog that
 * another path has already handled. Every advice is gated by isDialogEnabled.
 */
package com.tl.uic.teacuts.aspects;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import com.tl.uic.Tealeaf;
import com.tl.uic.teacuts.util.TLHelper;
import com.tl.uic.util.DialogLogScreenTask;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@SuppressWarnings({"ucd", "unused"})
@Aspect
public class LayoutAspect extends BaseAspect {
    @SuppressWarnings("CanBeFinal")
    private static final String TAG = LayoutAspect.class.getSimpleName();

    // Key of the last dialog handled by afterDialogCreate, made of dialog.toString() plus
    // "create". Only the most recent dialog is remembered, so handling a second dialog replaces
    // the first one's key.
    private String createHash;
    // Key of the last dialog handled by beforeDialogShow or beforeDialogOnShow, built the same way
    // but with "onShow".
    private String onShowHash;

    LayoutAspect() {
        // The instance counter records construction only when auto instrumentation is on.
        if (isAutoInstrumentationEnabled()) {
            aspectjCounter.increment(toString());
        }
    }

    // Matches show calls on Dialog or any subclass, except calls made from inside this aspect.
    @Pointcut("if() "
            + "&& (!within(com.tl.uic.teacuts.aspects.LayoutAspect)"
            + "&& ("
            + " call(* android.app.Dialog+.show(..))"
            + " && target(dialog)"
            + ")"
            + ")")
    public static boolean onAlertDialogShow(Dialog dialog) {
        return ifDialogEnabled(dialog);
    }

    @Before("onAlertDialogShow(dialog)")
    public void beforeDialogShow(Dialog dialog) {
        String currentCreateHash = dialog.toString() + "create";
        String currentOnShowHash = dialog.toString() + "onShow";

        Activity activity = TLHelper.getActivity(dialog.getContext());
        // A dialog that came from Builder.create already got its listener in afterDialogCreate, so
        // show skips it. A dialog built any other way is registered here.
        if (createHash != null) {
            if (currentCreateHash.equals(createHash)) {
                //Do nothing if we've handled create and the Tealeaf callbacks.
                return;
            }
        }

        if (activity != null) {
            // Climbs the parent chain so the layout is logged against the outermost activity; a
            // child activity hosted in a parent resolves to that parent.
            while (activity.getParent() != null) {
                activity = activity.getParent();
            }
            Tealeaf.logScreenLayoutSetOnShowListener(activity, dialog);
            aspectjCounter.increment(activity.toString() + "Dialog:  " + Tealeaf.getCurrentLogicalPage());
            this.onShowHash = currentOnShowHash;
        } else
            Log.e(TAG, "Unexpected null activity in Create.");

    }

    @Pointcut("if()"
            + "&& (!within(com.tl.uic.teacuts.aspects.LayoutAspect) && call(* android..*.app.AlertDialog.Builder+.create(..)))")
    public static boolean onAlertDialogCreate() {
        return ifDialogEnabled();
    }

    @SuppressWarnings("RedundantCast")
    @AfterReturning(value = "onAlertDialogCreate()", returning = "dialog")
    public void afterDialogCreate(Dialog dialog) {
        String currentCreateHash = dialog.toString() + "create";
        String currentOnShowHash = dialog.toString() + "onShow";
        Activity activity = TLHelper.getActivity(dialog.getContext());
        if (onShowHash != null) {
            if (currentOnShowHash.equals(onShowHash)) {
                //Do nothing we've handled OnShow and the Tealeaf callbacks.
                return;
            }
        }

        if (activity != null) {
            while (activity.getParent() != null) {
                activity = activity.getParent();
            }
            Tealeaf.logScreenLayoutSetOnShowListener(activity, dialog);
            aspectjCounter.increment(currentCreateHash);
            // Recording the create key makes beforeDialogShow and beforeDialogOnShow skip this
            // same dialog later.
            this.createHash = currentCreateHash;
        } else
            Log.e(TAG, "Unexpected null activity in Create.");
    }

    // Matches execution of a public void onShow method whose target is an OnShowListener and whose
    // argument is a DialogInterface.
    @Pointcut("if()"
            + "&& (!within(com.tl.uic.teacuts.aspects.LayoutAspect)"
            + "&& ("
            + " execution(public void onShow(..))"
            + " && (target(onShowListener) && args(dialog))"
            + ")"
            + ")")
    public static boolean onShowAlertDialog(DialogInterface.OnShowListener onShowListener, DialogInterface dialog) {
        return ifDialogEnabled(onShowListener, dialog);
    }

    @SuppressWarnings("RedundantCast")
    @Before("onShowAlertDialog(onShowListener, dialog)")
    public void beforeDialogOnShow(DialogInterface.OnShowListener onShowListener, DialogInterface dialog) {
        // The DialogInterface passed to onShow must be a Dialog, as the cast requires.
        Activity activity = TLHelper.getActivity(((Dialog) dialog).getContext());
        String currentCreateHash = dialog.toString() + "create";
        String currentOnShowHash = dialog.toString() + "onShow";

        if (createHash != null) {
            if (currentCreateHash.equals(createHash)) {
                //Do nothing if we've handled create and the Tealeaf callbacks.
                return;
            }
        }
        if (activity != null) {
            while (activity.getParent() != null) {
                activity = activity.getParent();
            }
            // Logs the dialog's screen with an empty second argument and the current session id.
            DialogLogScreenTask dialogLogScreenTask = new DialogLogScreenTask(activity, "", (Dialog) dialog, Tealeaf.getCurrentSessionId());
            dialogLogScreenTask.execute();
            aspectjCounter.increment(currentOnShowHash);
            onShowHash = currentOnShowHash;
        } else
            Log.e(TAG, "Unexpected null activity in OnShowListener.");


    }

    // ********************
    //Interior pointcut conditions
    // ********************

    public static final boolean ifDialogEnabled(Dialog dialog){
        // The parameter only satisfies the pointcut signature; the global dialog setting alone
        // decides.
        return isDialogEnabled();
    }

    public static final boolean ifDialogEnabled(){
        return isDialogEnabled();
    }

    public static final boolean ifDialogEnabled(DialogInterface.OnShowListener onShowListener, DialogInterface dialog){
        // The arguments are unused, and the result depends only on the global dialog setting.
        return isDialogEnabled();
    }

    static {
        try {
            postClinit();
        } catch(Throwable e) {
            // A failed construction is kept rather than thrown, so aspectOf can report it.
            ajc$initFailureCause = e;
        }
    }

    public static LayoutAspect aspectOf() {
        if(ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_tl_uic_teacuts_aspects_LayoutAspect", ajc$initFailureCause);
        } else {
            return ajc$perSingletonInstance;
        }
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static void postClinit() {
        ajc$perSingletonInstance = new LayoutAspect();
    }

    private static Throwable ajc$initFailureCause;
    public static LayoutAspect ajc$perSingletonInstance;
}
