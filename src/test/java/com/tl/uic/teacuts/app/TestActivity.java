/*
 * Builds a screen from one editable field followed by one plain label with the text "label", and
 * exposes both as public fields that tests can focus and click. The lifecycle and touch overrides
 * only call the superclass, so each behaves and returns exactly as in Activity.
 */
package com.tl.uic.teacuts.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** An app screen holding a form field and a plain label. */
public class TestActivity extends Activity {
    public EditText field;
    public TextView label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        field = new EditText(this);
        label = new TextView(this);
        // The label is not focusable in touch mode until a test makes it so.
        label.setText("label");
        layout.addView(field);
        layout.addView(label);
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }
}
