/*
 * Walks an activity's view tree once, after a global layout pass, and attaches Tealeaf logging.
 * Edit fields are registered as form fields and log focus changes and keyboard show and hide.
 * Plain text views without a click listener log their clicks. onGlobalLayout runs the walk through
 * setListenersOnChildren and then removes itself, and the CountDownLatch is only held for callers
 * through its getter and setter.
 */
package com.tl.uic.teacuts.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tl.uic.Tealeaf;
import com.tl.uic.teacuts.aspects.BaseAspectJava;

import java.util.concurrent.CountDownLatch;

@SuppressLint("NewApi")
public class TeaCutsOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private Activity activity;
	private View view;
	private CountDownLatch countDownLatch;

	public TeaCutsOnGlobalLayoutListener(Activity activity, View view) {
		init(activity, view);
	}

	private void init(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public final CountDownLatch getCountDownLatch()
	{
	    return countDownLatch;
	}

	public final void setCountDownLatch(final CountDownLatch countDownLatch)
	{
	    this.countDownLatch = countDownLatch;
	}

	// Implementation of the interface OnGlobalLayoutListener callback
	// Method called only once after layout is finished.
	@Override
	public final void onGlobalLayout() {
		// The root group is walked like its nested groups, so its own leaf children get listeners
		// too; a non-group root view is only deregistered.
		if (view instanceof ViewGroup) {
			setListenersOnChildren(view);
		}

		// Removing the listener after the first pass stops later layouts from walking the tree
		// again and re-registering fields. API levels above 15 use the renamed removal method.
		if (Build.VERSION.SDK_INT > 15) {// Jelly Bean (4.1)
			view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		} else {
			view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}

	// Recursively iterate child views. Process different Views based on
	// View input, skipping certain container classes by class name.
	public final void setListenersOnChildren(final View viewParam) {
		// Containers are skipped by exact simple class name, so subclasses with other names are
		// still walked. A leaf view passed in directly gets nothing.
		if (viewParam instanceof ViewGroup
				&& !"AppCompatSpinner".equals(viewParam.getClass().getSimpleName())
				&& !"DrawerLayout".equals(viewParam.getClass().getSimpleName())
				&& !"TabWidget".equals(viewParam.getClass().getSimpleName())
				&& !"AbsListView".equals(viewParam.getClass().getSimpleName())
				&& !"TabLayout".equals(viewParam.getClass().getSimpleName())
				&& !"PagerTabStrip".equals(viewParam.getClass().getSimpleName())
				&& !"HorizontalScrollView".equals(viewParam.getClass().getSimpleName())
		) {
			// Toolbars are skipped only above API 19; on older levels their children are walked.
			if (Build.VERSION.SDK_INT > 19 && "Toolbar".equals(viewParam.getClass().getSimpleName())) {
				return;
			}

			int childCount = ((ViewGroup) viewParam).getChildCount();
			for (int i = 0; i < childCount; i++) {
				View v = ((ViewGroup) viewParam).getChildAt(i);
				// Order matters: an EditText is also a TextView, so the edit-text branches must
				// come first. With edit-text handling off, an EditText without a click listener
				// falls through to the text-view branch.
				if (v instanceof ViewGroup) {
					setListenersOnChildren(v);
				} else if (BaseAspectJava.isEditTextEnabled() && v instanceof EditText && v.getOnFocusChangeListener() == null) {
					addFocusAndRegister((TextView) v, activity);
				} else if (BaseAspectJava.isEditTextEnabled() && v instanceof EditText && v.getOnFocusChangeListener() != null) {
					// An existing focus listener is left in place, so the field is registered but
					// its focus and keyboard events are not logged.
					Tealeaf.registerFormField(v, activity);
				} else if (BaseAspectJava.isTextViewEnabled() && v instanceof TextView && !v.hasOnClickListeners()) {
					// Setting a click listener also makes the text view clickable.
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							Tealeaf.logEvent(v, "Click");
						}
					});
				}
			}
		}
	}

	private void addFocusAndRegister(final TextView textView, final Activity activity) {
		textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				logOnFocusChange(v, hasFocus);
			}
		});

		Tealeaf.registerFormField(textView, activity);
	}

	private void logOnFocusChange(final View v, final boolean hasFocus) {
		if (hasFocus) {
		    // Forces the soft keyboard up, logs a keyboard-shown event against a new KeyboardView
		    // that exists only as the event source, and then logs focus in.
		    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            KeyboardView keyboardView = new KeyboardView(v.getContext().getApplicationContext(), null);
            Tealeaf.logEvent(keyboardView, "UIKeyboardDidShowNotification");
			Tealeaf.logEvent(v, "OnFocusChange_In");
		} else {
			// Focus out is logged before the keyboard is hidden, the reverse of the focus-in
			// order.
			Tealeaf.logEvent(v, "OnFocusChange_Out");
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            KeyboardView keyboardView = new KeyboardView(v.getContext().getApplicationContext(), null);
            Tealeaf.logEvent(keyboardView, "UIKeyboardDidHideNotification");
		}
	}

}
