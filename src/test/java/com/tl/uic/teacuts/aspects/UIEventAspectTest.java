/*
 * Checks UI event logging: listeners that the library attaches to laid-out screens, listeners that
 * the app sets itself, touch dispatch and a drawer toggle. Each test starts the core and builds a
 * plain activity to own the views. Listener methods are either driven through the real views
 * (performClick, setChecked, requestFocus) or called directly on anonymous listeners. Each check
 * counts core log lines that contain a method, a view class and an event name. The shared helper
 * runs the same focus and click checks on an activity screen and on a fragment screen.
 */
package com.tl.uic.teacuts.aspects;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.tl.uic.Tealeaf;
import com.tl.uic.teacuts.CoreLog;
import com.tl.uic.teacuts.app.TestActivity;
import com.tl.uic.teacuts.app.TestFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Auto listeners, the app's woven UI listeners and the drawer toggle. */
@RunWith(RobolectricTestRunner.class)
public class UIEventAspectTest {
    private Activity activity;

    @Before
    public void setUp() {
        new Tealeaf(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The helper checks a screen after layout: the field is registered once, focus moving label to
     * field to label logs keyboard show, focus in, focus out and keyboard hide once each, and a
     * label click logs one Click.
     */
    private void assertFormFieldAndClickLogged(TextView field, TextView label) {
        // Idling runs the layout pass, after which the library's listeners are expected to be on
        // the views.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CoreLog.core("registerFormField view=EditText").size());
        // Making the label focusable lets focus leave the field. The label is focused first and
        // the log cleared, so only the focus moves below are counted.
        label.setFocusableInTouchMode(true);
        label.requestFocus();
        ShadowLog.clear();
        field.requestFocus();
        label.requestFocus();
        assertEquals(1, CoreLog.core("view=KeyboardView event=UIKeyboardDidShowNotification").size());
        assertEquals(1, CoreLog.core("view=EditText event=OnFocusChange_In").size());
        assertEquals(1, CoreLog.core("view=EditText event=OnFocusChange_Out").size());
        assertEquals(1, CoreLog.core("view=KeyboardView event=UIKeyboardDidHideNotification").size());
        label.performClick();
        assertEquals(1, CoreLog.core("view=TextView event=Click").size());
    }

    @Test
    public void activityFieldsGetListenersAfterLayout() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertFormFieldAndClickLogged(screen.field, screen.label);
    }

    @Test
    public void fragmentFieldsGetListenersAfterLayout() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
        TestFragment fragment = new TestFragment();
        // The fragment is committed before start and resume, and visible() attaches the window so
        // that layout runs on the next idle.
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        host.start().resume().visible();
        assertFormFieldAndClickLogged(fragment.field, fragment.label);
    }

    @Test
    public void appListenersLogOneEventEach() {
        Button button = new Button(activity);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Each app listener, driven through the button, must log exactly one event, named Click
        // and onLongClick.
        button.performClick();
        button.performLongClick();
        assertEquals(1, CoreLog.core("logEvent view=Button event=Click").size());
        assertEquals(1, CoreLog.core("logEvent view=Button event=onLongClick").size());

        ListView list = new ListView(activity);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // performItemClick passes the button as the clicked view, so the event names Button rather
        // than ListView.
        list.performItemClick(button, 1, 1L);
        assertEquals(1, CoreLog.core("logEvent view=Button event=ItemClick").size());
        // A long item click, called directly, is also logged as ItemClick, which brings that count
        // to two.
        new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return true;
            }
        }.onItemLongClick(list, button, 1, 1L);
        assertEquals(2, CoreLog.core("logEvent view=Button event=ItemClick").size());

        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        AdapterView.OnItemSelectedListener selected = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        // The selection is logged with the spinner, position 0 and the class of the selected view.
        selected.onItemSelected(spinner, button, 0, 0L);
        assertEquals(1, CoreLog.core("logSpinnerEvent view=Spinner event=ItemSelected 0 Button").size());

        SeekBar seekBar = new SeekBar(activity);
        new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        }.onStopTrackingTouch(seekBar);
        assertEquals(1, CoreLog.core("logEvent view=SeekBar event=StopTrackingTouch").size());

        new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            }
        }.onRatingChanged(new RatingBar(activity), 3f, true);
        assertEquals(1, CoreLog.core("logEvent view=RatingBar event=RatingChanged").size());

        new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            }
        }.onDateChanged(new DatePicker(activity), 2026, 11, 12);
        assertEquals(1, CoreLog.core("logEvent view=DatePicker event=DateChanged").size());

        // A plain Activity's touch dispatch logs nothing. TestActivity declares its own
        // dispatchTouchEvent, and there a down touch logs one line that carries the action name.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0, CoreLog.core("dispatchTouchEvent").size());
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(1, CoreLog.core("dispatchTouchEvent view=null event=TestActivity ACTION_DOWN").size());
    }

    @Test
    public void checkedChangesAndFocusLogTheirViews() {
        RadioGroup group = new RadioGroup(activity);
        RadioButton first = new RadioButton(activity);
        RadioButton second = new RadioButton(activity);
        first.setId(0x7f0a0011);
        second.setId(0x7f0a0012);
        group.addView(first);
        group.addView(second);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        second.performClick();
        // The radio group's event names the checked button as "id/" followed by its id in decimal,
        // rather than by its class.
        assertEquals(1, CoreLog.core("logEvent view=id/" + 0x7f0a0012 + " event=CheckedChanged").size());

        CheckBox box = new CheckBox(activity);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        // setChecked fires the app listener, which is expected to log one CheckedChanged event for
        // the CheckBox.
        box.setChecked(true);
        assertEquals(1, CoreLog.core("logEvent view=CheckBox event=CheckedChanged").size());

        TextView text = new TextView(activity);
        View.OnFocusChangeListener focus = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        };
        // Focus on a TextView logs a focus-in event and one keyboard show. Focus on a plain View
        // logs neither.
        focus.onFocusChange(text, true);
        focus.onFocusChange(new View(activity), true);
        assertEquals(1, CoreLog.core("logEvent view=TextView event=OnFocusChange_In").size());
        assertEquals(1, CoreLog.core("event=UIKeyboardDidShowNotification").size());
        assertEquals(0, CoreLog.core("view=View").size());
    }

    @Test
    public void drawerToggleLogsOpenedAndClosed() {
        // Each override only calls the superclass, so the logging comes from the toggle's own
        // methods, with the drawer view named as View.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        View drawer = new View(activity);
        toggle.onDrawerOpened(drawer);
        toggle.onDrawerClosed(drawer);
        assertEquals(1, CoreLog.core("logEvent view=View event=OnDrawerOpened").size());
        assertEquals(1, CoreLog.core("logEvent view=View event=OnDrawerClosed").size());
    }
}
