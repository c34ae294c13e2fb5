package com.eldelor.eldelor.views.myViews.form;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.myViews.RoundCornerButton;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A column of fields with a submit button below them and a refresh and a delete button, which
 * stay hidden until the owner shows their container. Every edit of a field is reported to the
 * FormHandler.
 */
public class Form extends MyView {

    public interface FormHandler {
        void notifyChange(FormFieldView field, Serializable newValue);
    }

    private final FormHandler handler;
    private final LinearLayout fieldsList;
    private final RoundCornerButton submitButton;
    private final ArrayList<FormFieldView> fields = new ArrayList<>();

    public Form(Context context, FormHandler handler, int submitText, int submitIcon) {
        super(context, R.layout.form_layout);
        this.handler = handler;
        fieldsList = (LinearLayout) findViewById(R.id.form_fields);
        submitButton = new RoundCornerButton(findViewById(R.id.form_submit), submitIcon, submitText);
        getButtonsContainer().setVisibility(View.GONE);
    }

    public void addField(FormFieldView field, int iconRes) {
        field.setHandler(handler);
        field.setIcon(iconRes);
        fields.add(field);
        fieldsList.addView(field.getRootView());
    }

    public RoundCornerButton getSubmitButton() {
        return submitButton;
    }

    public View getButtonsContainer() {
        return findViewById(R.id.form_buttons_container);
    }

    public View getRefreshButton() {
        return findViewById(R.id.form_refresh);
    }

    public View getDeleteButton() {
        return findViewById(R.id.form_delete);
    }

    /**
     * True when no visible field shows an error.
     */
    public boolean isValid() {
        for (FormFieldView field : fields) {
            if (field.getRootView().getVisibility() == View.VISIBLE && field.hasErrors())
                return false;
        }
        return true;
    }
}
