package com.eldelor.eldelor.views.myViews.form;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.views.baseViews.MyView;

import java.io.Serializable;

/**
 * One titled form field with an icon and an error line below it.
 */
public abstract class FormFieldView extends MyView {
    private Form.FormHandler handler;
    private final TextView errors;

    FormFieldView(Context context, int layoutID, int title) {
        super(context, layoutID);
        ((TextView) findViewById(R.id.form_field_title)).setText(title);
        errors = (TextView) findViewById(R.id.form_field_errors);
        errors.setVisibility(View.GONE);
    }

    public abstract Serializable getValue();

    void setHandler(Form.FormHandler handler) {
        this.handler = handler;
    }

    void setIcon(int iconRes) {
        ((ImageView) findViewById(R.id.form_field_icon)).setImageDrawable(getDrawable(iconRes));
    }

    /**
     * Reports the new value to the form's handler, once the field is in a form.
     */
    void notifyChange(Serializable newValue) {
        if (handler != null)
            handler.notifyChange(this, newValue);
    }

    /**
     * Shows the error; a field keeps one error at a time.
     */
    public void addError(String error) {
        errors.setText(error);
        errors.setVisibility(View.VISIBLE);
    }

    public void clearErrors() {
        errors.setText("");
        errors.setVisibility(View.GONE);
    }

    boolean hasErrors() {
        return errors.getVisibility() == View.VISIBLE;
    }
}
