/*
 * Builds a fragment view whose root holds one nested group containing an editable field and a
 * plain label, so the field sits one level below the returned root. Both views are public for
 * tests. Because onCreateView calls getActivity(), the fragment must be attached, and both fields
 * stay null until its view is made.
 */
package com.tl.uic.teacuts.app;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** An app fragment whose view holds a group with a form field and a plain label. */
public class TestFragment extends Fragment {
    public EditText field;
    public TextView label;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        LinearLayout group = new LinearLayout(getActivity());
        field = new EditText(getActivity());
        label = new TextView(getActivity());
        group.addView(field);
        group.addView(label);
        root.addView(group);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
