/*
 * Checks TLHelper. Its ready-made click, item-click and item-selected listeners are expected to
 * log through the aspects just as app listeners do. getActivity is expected to unwrap context
 * wrappers. Each test starts a fresh core on the Robolectric application.
 */
package com.tl.uic.teacuts.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.tl.uic.Tealeaf;
import com.tl.uic.teacuts.CoreLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TLHelperTest {
    private Application app;

    @Before
    public void startCore() {
        app = RuntimeEnvironment.getApplication();
        new Tealeaf(app);
    }

    @Test
    public void listenersReportThroughTheAspect() {
        Button button = new Button(app);
        // The helper's click listener, called directly, is expected to log one Click for the
        // Button.
        TLHelper.getOnClickListener().onClick(button);
        assertEquals(1, CoreLog.core("logEvent view=Button event=Click").size());

        ListView list = new ListView(app);
        View item = new View(app);
        TLHelper.getOnItemClickListener().onItemClick(list, item, 2, 2L);
        assertEquals(1, CoreLog.core("logEvent view=View event=ItemClick").size());
        // onItemClick is also counted in the shared counter, under the list's string followed by
        // the method name.
        assertEquals(Integer.valueOf(1), CounterSingletonHolder.getInstance().getCount(list + "onItemClick"));

        Spinner spinner = new Spinner(app);
        spinner.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        // The spinner needs an adapter with items for position 0. The event logs that position and
        // the item's class.
        TLHelper.onItemSelected().onItemSelected(spinner, item, 0, 0L);
        assertEquals(1, CoreLog.core("logSpinnerEvent view=Spinner event=ItemSelected 0 View").size());
    }

    @Test
    public void getActivityUnwrapsContexts() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Two nested ContextWrappers unwrap to the activity. A chain ending at the application, or
        // a null context, gives null.
        assertSame(activity, TLHelper.getActivity(new ContextWrapper(new ContextWrapper(activity))));
        assertNull(TLHelper.getActivity(new ContextWrapper(app)));
        assertNull(TLHelper.getActivity(null));
    }
}
