/*
 * Inflates rule_view_layout and fills it from one Rule: a label made of the rule string, a space
 * and the rule's number, then the body text, then one NoteView per note, added to the notes list
 * in list order.
 */
package com.eldelor.eldelor.views.myViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Note;
import com.eldelor.eldelor.data.Rule;
import com.eldelor.eldelor.views.baseViews.MyView;

/**
 * One numbered rule with its body and a NoteView for each of its notes.
 */
@SuppressLint("ViewConstructor")
public class RuleView extends MyView {

    public RuleView(Context context, Rule rule) {
        super(context, R.layout.rule_view_layout);

        TextView numberView = (TextView) findViewById(R.id.rule_view_n);
        TextView bodyView = (TextView) findViewById(R.id.rule_view_body);
        numberView.setText(getString(R.string.rule) + " " + rule.n);
        bodyView.setText(rule.body);

        LinearLayout notes = (LinearLayout) findViewById(R.id.rule_view_notes);
        // A null note_list leaves the notes area empty instead of failing.
        if (rule.note_list != null) {
            for (Note note : rule.note_list)
                notes.addView(new NoteView(getContext(), note).getRootView());
        }
    }
}
