/*
 * Builds a vertical screen in code from a Send button, a text field and a "Remember me" check box,
 * then makes that layout the content view. The three views sit in package-visible fields so code
 * in the same package can click, focus and type into them. The lifecycle overrides only call the
 * superclass.
 */
package com.tl.uic.teacuts.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

/** The example screen, built in code: a button with a click listener, a field and a check box. */
public class ExampleActivity extends Activity {
    Button button;
    EditText field;
    CheckBox box;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        button = new Button(this);
        button.setText("Send");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the field only when it is clicked, so the field may be
                // assigned after this listener is set.
                field.setText("");
            }
        });
        field = new EditText(this);
        box = new CheckBox(this);
        box.setText("Remember me");
        layout.addView(button);
        layout.addView(field);
        layout.addView(box);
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
}
