/*
 * Sets up the EditText from the constructor's arguments: a length cap, an input type chosen from
 * type and lines, and the first text. A TextWatcher added after that text reports each later
 * change through notifyChange. getValue reads the current text.
 */
package com.eldelor.eldelor.views.myViews.form;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.eldelor.eldelor.R;

import java.io.Serializable;

/**
 * A text field. type 1 takes digits and type 2 a password; any other type is plain text, on as
 * many lines as given. Every edit is reported with the new text.
 */
public class FormTextFieldView extends FormFieldView {
    private static final int TYPE_NUMBER = 1;
    private static final int TYPE_PASSWORD = 2;
    private final EditText editText;

    public FormTextFieldView(Context context, int lines, int maxLength, int title, String value) {
        // This form passes type 0, which is neither number nor password.
        this(context, lines, maxLength, title, value, 0);
    }

    public FormTextFieldView(Context context, int lines, int maxLength, int title, String value, int type) {
        super(context, R.layout.form_text_field_layout, title);
        editText = (EditText) findViewById(R.id.form_text_field_edit);
        // The cap covers typed and pasted text, and also the first value set below.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // type comes before lines: a number or password field ignores lines. When lines is 1 or
        // less, the input type from the layout stays.
        if (type == TYPE_NUMBER) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (type == TYPE_PASSWORD) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if (lines > 1) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            editText.setMinLines(lines);
        }
        // The watcher is added after this setText, so the first value is not reported.
        editText.setText(value);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyChange(s.toString());
            }
        });
    }

    /**
     * This setText does fire the watcher, so a change made in code is reported just like an edit.
     */
    public void setText(String text) {
        editText.setText(text);
    }

    public void setEditable(boolean editable) {
        editText.setEnabled(editable);
    }

    @Override
    public Serializable getValue() {
        return editText.getText().toString();
    }
}
