/*
 * Shows one Note as a label made of the rule string resource, a space and note.n above the note's
 * body. For example, n = 3 gives that string followed by " 3".
 */
package com.eldelor.eldelor.views.myViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Note;
import com.eldelor.eldelor.views.baseViews.MyView;

@SuppressLint("ViewConstructor")
class NoteView extends MyView
{
    NoteView(Context context, Note note)
    {
        super(context, R.layout.note_view_layout);

        TextView numberView = (TextView) findViewById(R.id.note_view_n);
        TextView bodyView = (TextView) findViewById(R.id.note_view_body);

        String ruleN = getString(R.string.rule) + " " + String.valueOf(note.n);
        numberView.setText(ruleN);
        bodyView.setText(note.body);
    }
}
