/*
 * Inflates a checkbox row that shows the given text, with the checkbox starting checked;
 * setChecked later toggles the box's visibility.
 */
package com.eldelor.eldelor.views.myViews;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.views.baseViews.MyView;

public class ChoiceView extends MyView {
    private CheckBox checkBox;

    public ChoiceView(Context context, String body) {
        super(context, R.layout.over_view_choice_view_layout);
        checkBox = (CheckBox) findViewById(R.id.over_view_choice_checkbox);
        checkBox.setChecked(true);
        TextView title = (TextView) findViewById(R.id.over_view_choice_title);
        title.setText(body);
    }

    /**
     * Changes only visibility, not the checked state: false uses INVISIBLE, so the checkbox keeps
     * its space in the row.
     */
    public void setChecked(boolean isChecked) {
        if (isChecked)
            checkBox.setVisibility(View.VISIBLE);
        else
            checkBox.setVisibility(View.INVISIBLE);
    }
}
