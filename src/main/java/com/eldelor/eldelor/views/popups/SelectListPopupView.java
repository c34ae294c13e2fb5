package com.eldelor.eldelor.views.popups;

import android.view.View;
import android.widget.LinearLayout;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Model;
import com.eldelor.eldelor.views.myViews.ChoiceView;

import java.util.ArrayList;

/**
 * Lists the items, one ChoiceView each, with the selected one checked. A tap picks an item.
 */
public class SelectListPopupView extends SelectPopupView {

    public SelectListPopupView(View root, ArrayList<Model> items, Model selected, OnSelectListener listener) {
        super(root, R.layout.select_list_popup_layout, listener);
        LinearLayout list = (LinearLayout) findViewById(R.id.select_list_popup_list);
        for (final Model item : items) {
            ChoiceView choice = new ChoiceView(getContext(), item.toString());
            // Items from the server and a stored choice are different objects, so they match by
            // their text.
            choice.setChecked(selected != null && String.valueOf(selected).equals(item.toString()));
            choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(item);
                }
            });
            list.addView(choice.getRootView());
        }
    }
}
