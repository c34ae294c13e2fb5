/*
 * Holds the list of models and the current choice. showSelected is the one place that changes the
 * choice and its label together. An editable field opens a new SelectListPopupView on each tap and
 * passes itself as the listener. onSelect stores the pick and passes it to notifyChange, which
 * reaches the form's handler.
 */
package com.eldelor.eldelor.views.myViews.form;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Model;
import com.eldelor.eldelor.views.popups.SelectListPopupView;
import com.eldelor.eldelor.views.popups.SelectPopupView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Shows the chosen item of a list. When editable, a tap opens the list in a popup and the pick is
 * reported as the new value.
 */
public class FormSelectListFieldView extends FormFieldView implements SelectPopupView.OnSelectListener {
    private final ArrayList<Model> items;
    private final TextView valueText;
    private Model selected;

    public FormSelectListFieldView(Context context, boolean editable, int title, ArrayList<Model> items, Model selected) {
        super(context, R.layout.form_select_field_layout, title);
        // A null list becomes an empty one, so the popup shows no choices instead of failing.
        this.items = items == null ? new ArrayList<Model>() : items;
        valueText = (TextView) findViewById(R.id.form_select_field_value);
        // The starting value is shown but not reported to the handler; only picks from the popup
        // are reported.
        showSelected(selected);
        if (editable) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // items and selected are read when the tap happens, so the popup checks the
                    // most recent pick.
                    new SelectListPopupView(getRootView(), FormSelectListFieldView.this.items,
                            FormSelectListFieldView.this.selected, FormSelectListFieldView.this).showAgain();
                }
            });
        }
    }

    private void showSelected(Model model) {
        selected = model;
        if (model == null)
            valueText.setText(R.string.select);
        else
            valueText.setText(model.toString());
    }

    @Override
    public void onSelect(Model model) {
        showSelected(model);
        notifyChange(model);
    }

    @Override
    public Serializable getValue() {
        return selected;
    }
}
