/*
 * Hooks Android UI callbacks through AspectJ pointcuts and reports user interactions to Tealeaf.
 * Each callback has two parts: an if() pointcut and an advice. The pointcut's static method
 * decides at run time, from the BaseAspect feature switches, whether the match applies. The advice
 * runs before the app's listener body, or after onCreate/onCreateView returns, and calls the
 * matching Tealeaf logging method. Most advice also increments aspectjCounter with a key built
 * from the target's toString() and the callback name. Activity and fragment creation attach a
 * TeaCutsOnGlobalLayoutListener to the root view. One shared aspect instance is built in the
 * static initializer and handed out by aspectOf().
 */
package com.tl.uic.teacuts.aspects;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.inputmethodservice.KeyboardView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ibm.eo.EOCore;
import com.tl.uic.Tealeaf;
import com.tl.uic.TealeafEOLifecycleObject;
import com.tl.uic.teacuts.util.TLHelper;
import com.tl.uic.teacuts.util.TeaCutsOnGlobalLayoutListener;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class UIEventAspect extends BaseAspect {
    private static final String TAG = UIEventAspect.class.getName();
    private static final int POST_DELAYED = 0;

    /**
     * Package-private, so instances come only from postClinit. The counter key is just this
     * aspect's toString(), recorded only when auto instrumentation is on.
     */
    UIEventAspect() {
        if (isAutoInstrumentationEnabled()) {
            aspectjCounter.increment(toString());
        }
    }

    /**
     *  Tracks onCreate() of activities to attach a global layout listener to their root view.
     */
    @Pointcut(value = "if() && execution(* android.app.Activity+.onCreate(..)) && target(activity)",
            argNames = "activity")
    public static boolean onCreateActivity(Activity activity) {
        // With an if() pointcut, this return value is the match test: the after advice runs only
        // while text view or edit text capture is enabled.
        return isTextViewEnabled() || isEditTextEnabled();
    }

    /**
     * After-returning advice, so it runs only when onCreate finishes without throwing. The
     * StaticPart parameter is supplied by AspectJ and is not listed in argNames.
     */
    @AfterReturning(value = "onCreateActivity(a)", argNames = "a")
    public void onCreateActivity(Activity a, JoinPoint.StaticPart thisJoinPointStaticPart) {
        String methodBeingInvoked = thisJoinPointStaticPart.getSignature().getName();
        // Key example: the activity's toString() followed by "onCreate" and then "after".
        aspectjCounter.increment(a.toString() + methodBeingInvoked + "after");

        View v = null;
        // Each link of the window, decor view and root view chain is null-checked, so an activity
        // without a window simply gets no listener.
        if(a != null && a.getWindow() != null && a.getWindow().getDecorView() != null && a.getWindow().getDecorView().getRootView() != null) {
            v = a.getWindow().getDecorView().getRootView();
        }
        // Adding a listener to a ViewTreeObserver that is no longer alive throws
        // IllegalStateException, hence the isAlive() guard.
        if (v != null && v.getViewTreeObserver() != null && v.getViewTreeObserver().isAlive()) {
            v.getViewTreeObserver().addOnGlobalLayoutListener(new TeaCutsOnGlobalLayoutListener(a, v));
        }
    }

    @Pointcut(value = "if() && execution(* android.app.Fragment+.onCreateView(..)) && target(f)",
            argNames = "f")
    public static boolean onCreateViewFragment(Fragment f) {
        // Same switch as the activity hook, so fragment views are watched under the same
        // conditions.
        return isTextViewEnabled() || isEditTextEnabled();
    }

    /**
     * returning = "v" binds the View that onCreateView returned. A fragment without UI returns
     * null, and the null check below then skips the listener.
     */
    @AfterReturning(value = "onCreateViewFragment(f)", returning = "v", argNames = "f,v")
    public void onCreateViewFragment(Fragment f, View v, JoinPoint.StaticPart thisJoinPointStaticPart) {
        String methodBeingInvoked = thisJoinPointStaticPart.getSignature().getName();
        aspectjCounter.increment(f.toString() + methodBeingInvoked + "after");

        if (v != null && v.getViewTreeObserver() != null && v.getViewTreeObserver().isAlive()) {
            // The listener gets the host activity from f.getActivity() rather than from the view.
            v.getViewTreeObserver().addOnGlobalLayoutListener(new TeaCutsOnGlobalLayoutListener(f.getActivity(), v));
        }
    }

    /**
     * Auto-Instrument View onClick implementations to track taps on UI elements.
     */
    @Pointcut(value = "if() && execution(public void onClick(..)) && !within(com.tl.uic.teacuts.aspects.UIEventAspect || com.tl.uic.teacuts.util.TeaCutsOnGlobalLayoutListener) && target(onClicklistener) && args(view)",
            argNames = "onClicklistener,view")
    public static boolean onClick(View.OnClickListener onClicklistener, final View view) {
        return isAutoInstrumentationEnabled();
    }

    @Before(value = "onClick(onClicklistener, view)", argNames = "onClicklistener,view")
    public void beforeOnClick(final View.OnClickListener onClicklistener, final View view) {
        // Runs before the app's listener body, so the click is logged even if the listener later
        // throws.
        Tealeaf.logEvent(view, "Click");
        aspectjCounter.increment(view.toString() + "onClick");
    }

    /**
     * The same shape as the click pointcut, but for boolean onLongClick, with the same two classes
     * excluded.
     */
    @Pointcut(value = "if() && execution(public boolean onLongClick(..)) && !within(com.tl.uic.teacuts.aspects.UIEventAspect || com.tl.uic.teacuts.util.TeaCutsOnGlobalLayoutListener) && target(onLongClicklistener) && args(view)",
            argNames = "onLongClicklistener,view")
    public static boolean onLongClick(View.OnLongClickListener onLongClicklistener, final View view) {
        return isAutoInstrumentationEnabled();
    }

    @Before(value = "onLongClick(onLongClicklistener, view)", argNames = "onLongClicklistener,view")
    public void beforeOnLongClick(final View.OnLongClickListener onLongClicklistener, final View view) {
        Tealeaf.logEvent(view, "onLongClick");
        aspectjCounter.increment(view.toString() + "onLongClick");
    }

    /**
     * The args(dialog, which) shape separates
     * DialogInterface.OnClickListener.onClick(DialogInterface, int) from the View click pointcut,
     * which binds a single View.
     */
    @Pointcut(value = "if() && execution(public void onClick(..)) && target(onClickListener) && args(dialog, which)", argNames = "onClickListener,dialog,which")
    public static boolean onDialogClick(final android.content.DialogInterface.OnClickListener onClickListener, DialogInterface dialog, int which) {
        return isDialogEnabled();
    }

    @Before(value = "onDialogClick(onClickListener, dialog, which)", argNames = "onClickListener,dialog,which")
    public void beforeOnDialogClick(final android.content.DialogInterface.OnClickListener onClickListener, DialogInterface dialog, int which) {
        // Requires the DialogInterface to be a Dialog so its Context can be read; TLHelper
        // resolves that Context to an Activity or null.
        Activity activity = TLHelper.getActivity(((Dialog) dialog).getContext());

        if (activity != null) {
            // Climbs getParent() to the outermost activity in the chain, so the screen layout is
            // logged against that top-level activity.
            while (activity.getParent() != null) {
                activity = activity.getParent();
            }
            Tealeaf.logDialogEvent(dialog, which);
            aspectjCounter.increment(dialog.toString() + which + "DialogButtonClick");
            // The layout capture delay comes from the EO config item "DefaultAutoLayoutDelay",
            // read through the Tealeaf lifecycle object.
            int autoLayoutDelay = EOCore.getConfigItemInt("DefaultAutoLayoutDelay", TealeafEOLifecycleObject.getInstance());
            // After the button event, a screen layout is logged for the current logical page, so
            // the state after the dialog action is recorded.
            Tealeaf.logScreenLayout(activity, Tealeaf.getCurrentLogicalPage(), autoLayoutDelay);

            aspectjCounter.increment(activity.toString() + "Dialog:  " + Tealeaf.getCurrentLogicalPage());
        } else {
            Log.e(TAG, "Unexpected null activity in DialogInterface.OnClickListener.");
        }
    }

    /*
     * Auto instrument for AdapterView item events
     */
    @Pointcut(value = "if() && (execution(public void onListItemClick(..)) || execution(public void onItemSelected(..)) || execution(public void onItemClick(..))" +
            " || execution(public boolean onItemLongClick(..))) && args(lv, v, position, id)",
            argNames = "lv,v,position,id")
    public static boolean onListItemClick(AdapterView<?> lv, final View v, int position, long id) {
        return isAutoInstrumentationEnabled();
    }

    @Before(value = "onListItemClick(list, v, position, id)", argNames = "list,v,position,id")
    public void onListItemClick(AdapterView<?> list, final View v, int position, long id, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // onItemSelected can pass a null view, and then nothing is logged or counted.
        if (v == null) {
            Log.d(TAG, "No view is selected.");
        } else {
            // Spinner selections go through logSpinnerEvent, which also receives the spinner
            // itself. Every other AdapterView is logged as a plain "ItemClick" on the item view.
            if (list instanceof Spinner) {
                Spinner spinner = (Spinner) list;
                Tealeaf.logSpinnerEvent(v, "ItemSelected", spinner);
            }
            else {
                Tealeaf.logEvent(v, "ItemClick");
            }

            // The counter key uses the matched method name, so for example a list's onItemClick
            // and onItemLongClick get separate keys.
            String methodBeingInvoked = thisJoinPointStaticPart.getSignature().getName();
            aspectjCounter.increment(list.toString() + methodBeingInvoked);
        }
    }

    /**
     * Only onStopTrackingTouch is matched, so one event is logged when the user releases the seek
     * bar, not one for each progress step.
     */
    @Pointcut(value = "if() && execution(public void onStopTrackingTouch(..)) && target(onSeekBarChangeListener) && args(view)", argNames = "onSeekBarChangeListener,view")
    public static boolean onSeekBarChanged(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener, final SeekBar view) {
        return isAutoInstrumentationEnabled();
    }

    @Before(value = "onSeekBarChanged(onSeekBarChangeListener, view)", argNames = "onSeekBarChangeListener,view")
    public void beforeOnSeekBarChanged(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener, final SeekBar view) {

        Tealeaf.logEvent(view, "StopTrackingTouch");
        aspectjCounter.increment(view.toString() + "onStopTrackingTouch");
    }

    /**
     * Fires for every rating change; fromUser is bound but not used, so programmatic changes are
     * logged as well.
     */
    @Pointcut(value = "if() && execution(public void onRatingChanged(..)) && target(onRatingBarChangeListener) && args(view, rating, fromUser)", argNames = "onRatingBarChangeListener,view,rating,fromUser")
    public static boolean onRatingChanged(RatingBar.OnRatingBarChangeListener onRatingBarChangeListener, final RatingBar view, float rating, boolean fromUser) {
        return isAutoInstrumentationEnabled();
    }

    @Before(value = "onRatingChanged(onRatingBarChangeListener, view, rating, fromUser)", argNames = "onRatingBarChangeListener,view,rating,fromUser")
    public void beforeOnRatingChanged(RatingBar.OnRatingBarChangeListener onRatingBarChangeListener, final RatingBar view, float rating, boolean fromUser) {

        Tealeaf.logEvent(view, "RatingChanged");
        aspectjCounter.increment(view.toString() + "onRatingChanged");
    }

    /**
     * args(view, checkedId) with a RadioGroup target keeps this apart from
     * CompoundButton.onCheckedChanged, which has the same name but takes (CompoundButton,
     * boolean).
     */
    @Pointcut(value = "if() && execution(public void onCheckedChanged(..)) && target(onCheckedChangeListener) && args(view, checkedId)", argNames = "onCheckedChangeListener,view,checkedId")
    public static boolean onRadioGroupCheckedChanged(RadioGroup.OnCheckedChangeListener onCheckedChangeListener, final RadioGroup view, int checkedId) {
        return isAutoInstrumentationEnabled();
    }

    @Before(value = "onRadioGroupCheckedChanged(onCheckedChangeListener, view, checkedId)", argNames = "onCheckedChangeListener,view,checkedId")
    public void beforeOnRadioGroupCheckedChanged(RadioGroup.OnCheckedChangeListener onCheckedChangeListener, final RadioGroup view, int checkedId) {

        // Logs the checked child button, not the group. When nothing is checked the id is -1 and
        // findViewById returns null, and that null is what reaches logEvent.
        Tealeaf.logEvent(view.findViewById(view.getCheckedRadioButtonId()), "CheckedChanged");
        aspectjCounter.increment(view.toString() + "onCheckedChanged");
    }

    @Pointcut(value = "if() && execution(public void onCheckedChanged(..)) && target(onCheckedChangeListener) && args(button, isChecked)", argNames = "onCheckedChangeListener,button,isChecked")
    public static boolean onCheckBoxCheckedChanged(CompoundButton.OnCheckedChangeListener onCheckedChangeListener, final CompoundButton button, boolean isChecked) {
        return isAutoInstrumentationEnabled();
    }

    @Before(value = "onCheckBoxCheckedChanged(onCheckedChangeListener, button, isChecked)", argNames = "onCheckedChangeListener,button,isChecked")
    public void beforeOnCheckBoxCheckedChanged(CompoundButton.OnCheckedChangeListener onCheckedChangeListener, final CompoundButton button, boolean isChecked) {
        Tealeaf.logEvent(button, "CheckedChanged");
        // isChecked is part of the counter key, so checking and unchecking the same button are
        // counted under different keys.
        aspectjCounter.increment(button.toString() + isChecked + "onCheckedChanged");
    }

    /**
     * Matches onDateChanged executions on DatePicker.OnDateChangedListener; the date values are
     * bound but not logged.
     */
    @Pointcut(value = "if() && execution(public void onDateChanged(..)) && target(onDateChangedListener) && args(view, year, monthOfYear, dayOfMonth)", argNames = "onDateChangedListener,view,year,monthOfYear,dayOfMonth")
    public static boolean onDateChanged(DatePicker.OnDateChangedListener onDateChangedListener, final DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        return isAutoInstrumentationEnabled();
    }

    @Before(value = "onDateChanged(onDateChangedListener, view, year, monthOfYear, dayOfMonth)", argNames = "onDateChangedListener,view,year,monthOfYear,dayOfMonth")
    public void beforeOnDateChanged(DatePicker.OnDateChangedListener onDateChangedListener, final DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        Tealeaf.logEvent(view, "DateChanged");
        aspectjCounter.increment(view.toString() + "onDateChanged");
    }

    @Pointcut(value = "if() && execution(public void onFocusChange(..)) && !within(com.tl.uic.teacuts.aspects.UIEventAspect || com.tl.uic.teacuts.util.TeaCutsOnGlobalLayoutListener) && target(focusChangelistener) && args(view, hasFocus)",
            argNames = "focusChangelistener,view,hasFocus")
    public static boolean onFocusChange(View.OnFocusChangeListener focusChangelistener, final View view, boolean hasFocus) {
        return isAutoInstrumentationEnabled();
    }

    /**
     * Binding names here differ in case from the pointcut's parameter names, but the two are
     * matched by position through argNames.
     */
    @Before(value = "onFocusChange(onFocusChangelistener, view, hasFocus)", argNames = "onFocusChangelistener,view,hasFocus")
    public void beforeOnFocusChange(View.OnFocusChangeListener onFocusChangelistener, final View view, boolean hasFocus) {

        // Only TextViews get keyboard handling. The counter at the end is incremented for every
        // view whose focus changes.
        if (view instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // A new KeyboardView on the application context serves only as the view that the
            // keyboard show and hide events are logged against.
            KeyboardView fakeIosKeyboard = new KeyboardView(view.getContext().getApplicationContext(), null);

            // On focus in, the soft keyboard is shown before the keyboard event is logged and then
            // the focus event. On focus out, the focus event comes first, then the keyboard is
            // hidden and its event is logged. This changes keyboard behaviour for the app, not
            // just logging.
            if (hasFocus) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                Tealeaf.logEvent(fakeIosKeyboard, "UIKeyboardDidShowNotification");
                Tealeaf.logEvent(view, "OnFocusChange_In");
            } else {
                Tealeaf.logEvent(view, "OnFocusChange_Out");
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                Tealeaf.logEvent(fakeIosKeyboard, "UIKeyboardDidHideNotification");
            }
        }
        aspectjCounter.increment(view.toString() + "onFocusChange");
    }

    /**
     * The target must be an Activity. Calls made from within this aspect are excluded, so the
     * aspect's own dispatches are not logged.
     */
    @Pointcut(value = "if() && execution(public boolean dispatchTouchEvent(..)) && !within(com.tl.uic.teacuts.aspects.UIEventAspect) && target(a) && args(e)", argNames = "a,e")
    public static boolean onDispatchTouchEvent(Activity a, final MotionEvent e) {
        return isAutoInstrumentationEnabled();
    }

    @Before(value = "onDispatchTouchEvent(a, e)", argNames = "a,e")
    public void beforeOnDispatchTouchEvent(Activity a, final MotionEvent e) {
        // Forwarded before the activity handles the touch, so Tealeaf sees every MotionEvent the
        // activity is given.
        Tealeaf.dispatchTouchEvent(a, e);
        aspectjCounter.increment(a.toString() + "dispatchTouchEvent");
    }

    /**
     * The wildcard covers ActionBarDrawerToggle subclasses in any android.support.* package, for
     * both drawer opened and drawer closed.
     */
    @Pointcut(value = "if() && (execution(public void android.support.*.app.ActionBarDrawerToggle+.onDrawerOpened" + "(..))" +
            " || execution(public void android.support.*.app.ActionBarDrawerToggle+.onDrawerClosed" + "(..)))" +
            " && args(v)", argNames = "v")
    public static boolean onNavigationDrawerToggle(View v) {
        return isNavigationDrawerToggleEnabled();
    }

    @Before(value = "onNavigationDrawerToggle(v)", argNames = "v")
    public void onNavigationDrawerToggle(final View v, JoinPoint.StaticPart thisJoinPointStaticPart) {
        String methodBeingInvoked = thisJoinPointStaticPart.getSignature().getName();
        // Any matched method other than onDrawerOpened can only be onDrawerClosed, so the else
        // branch logs a close.
        if (methodBeingInvoked.equals("onDrawerOpened")) {
            Tealeaf.logEvent(v, "OnDrawerOpened");
        } else {
            Tealeaf.logEvent(v, "OnDrawerClosed");
        }
        aspectjCounter.increment(v.getContext() + methodBeingInvoked);
    }

    static {
        // A failure while building the singleton is kept, not thrown. Class loading still
        // succeeds, and aspectOf() reports the stored cause later.
        try {
            postClinit();
        } catch(Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    public static UIEventAspect aspectOf() {
        // NoAspectBoundException carries the stored init failure, so callers see why no instance
        // exists.
        if(ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_tl_uic_teacuts_aspects_UIEventAspect", ajc$initFailureCause);
        } else {
            return ajc$perSingletonInstance;
        }
    }

    public static boolean hasAspect() {
        // True once the static initializer has built the instance, and false if that construction
        // threw.
        return ajc$perSingletonInstance != null;
    }

    private static void postClinit() {
        ajc$perSingletonInstance = new UIEventAspect();
    }

    private static Throwable ajc$initFailureCause;
    /**
     * Written once by postClinit during class initialization and read by aspectOf() and
     * hasAspect().
     */
    public static UIEventAspect ajc$perSingletonInstance;
}
