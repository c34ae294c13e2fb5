package com.eldelor.eldelor.views.myViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.controller.Requester;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.fragments.LoginFormFragment;
import com.eldelor.eldelor.views.inheritedViews.FormatHelper;
import com.eldelor.eldelor.views.myViews.form.Form;
import com.eldelor.eldelor.views.myViews.form.FormFieldView;
import com.eldelor.eldelor.views.myViews.form.FormTextFieldView;

import java.io.Serializable;

/**
 * The register form: first and last name, phone number, password and an optional email. Like
 * LoginView, the getters validate their field as a side effect and the submit goes to the
 * fragment.
 */
@SuppressLint("ViewConstructor")
public class RegisterView extends MyView implements Form.FormHandler {
    private static final String REQUIRED = "وارد کردن فیلد زیر الزامی است.";

    private String firstNameText, lastNameText, phoneNumberText, passwordText, emailText;
    private final TextView registerFailed;
    private final Form form;
    private final FormTextFieldView firstName, lastName, phoneNumber, password, email;

    public RegisterView(Context context, final LoginFormFragment fragment) {
        super(context, R.layout.login_view_layout);
        form = new Form(getContext(), this, R.string.register_form_submit, R.drawable.icon_basic_01_check);
        form.getSubmitButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.submit();
            }
        });
        registerFailed = (TextView) findViewById(R.id.login_failed);
        registerFailed.setVisibility(View.GONE);

        firstName = new FormTextFieldView(getContext(), 1, 50, R.string.first_name, null);
        lastName = new FormTextFieldView(getContext(), 1, 50, R.string.last_name, null);
        phoneNumber = new FormTextFieldView(getContext(), 1, 11, R.string.phone_number, null, 1);
        password = new FormTextFieldView(getContext(), 1, 40, R.string.password, null, 2);
        email = new FormTextFieldView(getContext(), 1, 100, R.string.email, null);
        form.addField(firstName, R.drawable.icon_basic_04_description);
        form.addField(lastName, R.drawable.icon_basic_04_description);
        form.addField(phoneNumber, R.drawable.icon_basic_27_phone);
        form.addField(password, R.drawable.icon_basic_30_password);
        form.addField(email, R.drawable.icon_basic_04_description);

        // The form goes below the failure message, like LoginView's.
        ((LinearLayout) getRootView()).addView(form.getRootView(), 1);
    }

    /**
     * Digits typed in Persian are stored as ASCII digits. A non-empty value clears its errors.
     */
    @Override
    public void notifyChange(FormFieldView field, Serializable newValue) {
        String text = FormatHelper.toEnglishNumber((String) newValue, 2);
        if (field == firstName)
            firstNameText = text;
        else if (field == lastName)
            lastNameText = text;
        else if (field == phoneNumber)
            phoneNumberText = text;
        else if (field == password)
            passwordText = text;
        else if (field == email)
            emailText = text;
        if (!text.isEmpty())
            field.clearErrors();
    }

    public String getFirstName() {
        return required(firstName, firstNameText);
    }

    public String getLastName() {
        return required(lastName, lastNameText);
    }

    /**
     * The phone number must have exactly 11 digits.
     */
    public String getPhoneNumber() {
        if (phoneNumberText == null || phoneNumberText.length() != 11)
            phoneNumber.addError("شماره تلفن همراه باید 11رقم باشد.");
        else
            phoneNumber.clearErrors();
        return phoneNumberText;
    }

    /**
     * The password is required and must have at least 8 characters.
     */
    public String getPassword() {
        if (passwordText == null || passwordText.isEmpty())
            password.addError(REQUIRED);
        else if (passwordText.length() < 8)
            password.addError("طول گذرواژه باید حداقل 8 کاراکتر باشد.");
        else
            password.clearErrors();
        return passwordText;
    }

    /**
     * Null when no email was given; a given one must look like an address.
     */
    public String getEmail() {
        if (emailText == null || emailText.isEmpty()) {
            email.clearErrors();
            return null;
        }
        if (!emailText.contains("@"))
            email.addError("ایمیل شما معتبر نیست.");
        else
            email.clearErrors();
        return emailText;
    }

    private static String required(FormTextFieldView field, String text) {
        if (text == null || text.isEmpty())
            field.addError(REQUIRED);
        else
            field.clearErrors();
        return text;
    }

    public boolean isValid() {
        return form.isValid();
    }

    /**
     * Requester.NO_CONNECTION means the server could not be reached; any other status means it
     * refused the data.
     */
    public void setRegisterFailed(int status) {
        registerFailed.setVisibility(View.VISIBLE);
        registerFailed.setText(status == Requester.NO_CONNECTION ? R.string.connection_failed_internet
                : R.string.register_failed);
    }
}
