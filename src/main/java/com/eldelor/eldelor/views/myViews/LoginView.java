/*
 * Builds two forms inside one layout and swaps them by state: a login form with phone and
 * password, and a reset form with phone, code, new password and repeat. Every field edit reaches
 * notifyChange, which normalises the text with FormatHelper.toEnglishNumber, caches it and clears
 * stale errors. Errors are added only by the getters, which validate as they return the cached
 * text. Both submit buttons call fragment.submit. The forget-password button, supplied from
 * outside, hands the phone number to fragment.goToForgetPassword.
 */
package com.eldelor.eldelor.views.myViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.fragments.LoginFormFragment;
import com.eldelor.eldelor.views.inheritedViews.FormatHelper;
import com.eldelor.eldelor.views.myViews.form.Form;
import com.eldelor.eldelor.views.myViews.form.FormFieldView;
import com.eldelor.eldelor.views.myViews.form.FormTextFieldView;

import java.io.Serializable;

/**
 * Holds a login form and a forget-password form. LoginFormFragment.STATE_LOGIN shows the login
 * form, and any other state shows the forget-password form. The getters validate the visible form
 * as a side effect.
 */
@SuppressLint("ViewConstructor")
public class LoginView extends MyView implements Form.FormHandler, View.OnClickListener
{

    /**
     * Normalised copies of the field values, written only in notifyChange. Each stays null until
     * the user first edits its field, and the getters treat null as missing.
     */
    private String phoneNumberText, passwordText, passwordForgetText, passwordRepeatForgetText, codeForgetText;
    private TextView loginFailed;

    private Button forgetPassword;

    /**
     * The login form is built in the field initializer, which Java runs right after the MyView
     * super constructor, so getContext() is already usable. The reset form is built later in the
     * constructor body.
     */
    private Form form = new Form(getContext(), this, R.string.login_form_submit, R.drawable.icon_basic_31_login),
            forgetPasswordForm;
    private FormTextFieldView phoneNumber, password, phoneNumberForget, passwordForget, passwordRepeatForget,
            codeForget;

    private LoginFormFragment fragment;

    /**
     * Holds the last value given to setState and is 0 until then. The getters and onClick compare
     * it with LoginFormFragment.STATE_LOGIN.
     */
    private int state;

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
        if (state == LoginFormFragment.STATE_LOGIN)
        {
            form.setVisible(true);
            forgetPasswordForm.setVisible(false);
            forgetPassword.setText(R.string.forget_password_button);
        }
        else
        {
            // The reset form's phone field is copied from the cached login phone and locked, so
            // the reset uses the number entered on the login form.
            phoneNumberForget.setText(phoneNumberText);
            phoneNumberForget.setEditable(false);
            forgetPasswordForm.setVisible(true);
            form.setVisible(false);
            forgetPassword.setText(R.string.forget_password_message);
        }
    }

    public LoginView(Context context, LoginFormFragment fragment, Button forgetPasswordButton)
    {
        super(context, R.layout.login_view_layout);

        // Both submit buttons call the same fragment.submit. The fragment can use getState to tell
        // which form was submitted.
        form.getSubmitButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses the constructor parameter captured by the listener, because this.fragment
                // is assigned only further down.
                fragment.submit();
            }
        });

        forgetPasswordForm = new Form(getContext(), this, R.string.forget_password_title,
                R.drawable.icon_basic_29_reset_password);

        forgetPasswordForm.getSubmitButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fragment.submit();
            }
        });
        // Starts hidden so the login form is the one shown until setState chooses otherwise.
        forgetPasswordForm.setVisible(false);

        this.fragment = fragment;

        loginFailed = (TextView) findViewById(R.id.login_failed);
        // Stays hidden until setLoginFailed reports a failure.
        loginFailed.setVisibility(View.GONE);

        phoneNumber = new FormTextFieldView(getContext(), 1, 11, R.string.phone_number,
                null, 1);
        password = new FormTextFieldView(getContext(), 1, 40, R.string.password, null,
                2);
        phoneNumberForget = new FormTextFieldView(getContext(), 1, 11,
                R.string.phone_number, null, 1);
        passwordForget = new FormTextFieldView(getContext(), 1, 40,
                R.string.new_password, null, 2);
        passwordRepeatForget = new FormTextFieldView(getContext(), 1, 40,
                R.string.new_password_repeat, null, 2);
        codeForget = new FormTextFieldView(getContext(), 1, 6, R.string.code, null,
                1);

        form.addField(phoneNumber, R.drawable.icon_basic_27_phone);
        form.addField(password, R.drawable.icon_basic_30_password);

        forgetPasswordForm.addField(phoneNumberForget, R.drawable.icon_basic_27_phone);
        forgetPasswordForm.addField(codeForget, R.drawable.icon_basic_30_password);
        forgetPasswordForm.addField(passwordForget, R.drawable.icon_basic_30_password);
        forgetPasswordForm.addField(passwordRepeatForget, R.drawable.icon_basic_30_password);

        // The root must be a LinearLayout. Both forms are inserted at index 1, so the reset form,
        // added second, takes index 1 and pushes the login form to index 2.
        LinearLayout rootView = (LinearLayout) getRootView();

        rootView.addView(form.getRootView(), 1);
        rootView.addView(forgetPasswordForm.getRootView(), 1);

        // The button lives outside this layout and is passed in. Its label is reset here and is
        // then switched by setState.
        forgetPassword = forgetPasswordButton;
        forgetPassword.setText(R.string.forget_password_button);
        forgetPassword.setOnClickListener(this);
    }

    @Override
    public void notifyChange(FormFieldView field, Serializable newValue)
    {
        // Fields are matched by identity. phoneNumberForget has no branch, so its edits are not
        // cached; setState locks it anyway.
        if (field == phoneNumber)
        {
            phoneNumberText = (String) newValue;
            // The cached value is always the normalised text, so the length checks and the
            // password comparison in the getters see normalised text.
            phoneNumberText = FormatHelper.toEnglishNumber(phoneNumberText);
            // Errors are only cleared here, never added; new errors appear only when a getter or
            // onClick validates.
            if (!phoneNumberText.isEmpty())
                phoneNumber.clearErrors();
        }
        else if (field == password)
        {
            passwordText = (String) newValue;
            passwordText = FormatHelper.toEnglishNumber(passwordText);
            if (!passwordText.isEmpty())
                password.clearErrors();
        }
        else if (field == passwordForget)
        {
            passwordForgetText = (String) newValue;
            passwordForgetText = FormatHelper.toEnglishNumber(passwordForgetText);
            if (!passwordForgetText.isEmpty())
                passwordForget.clearErrors();

            // When the new password changes to match a non-empty repeat, the repeat's mismatch
            // error is cleared too, since the repeat field itself has not changed.
            if (passwordRepeatForgetText != null && !passwordRepeatForgetText.isEmpty() &&
                    passwordRepeatForgetText.equals(passwordForgetText))
                passwordRepeatForget.clearErrors();
        }
        else if (field == passwordRepeatForget)
        {
            passwordRepeatForgetText = (String) newValue;
            passwordRepeatForgetText = FormatHelper.toEnglishNumber(passwordRepeatForgetText);
            if (!passwordRepeatForgetText.isEmpty())
                passwordRepeatForget.clearErrors();
        }
        else if (field == codeForget)
        {
            codeForgetText = (String) newValue;
            // Unlike the other fields, the code field never clears its own error here; only
            // getCode clears it.
            codeForgetText = FormatHelper.toEnglishNumber(codeForgetText);
        }
    }

    public String getPhoneNumber()
    {
        // Requires a non-null value of exactly 11 characters, so a ten-digit number fails. The
        // cached value is returned even when it fails.
        if (phoneNumberText == null || phoneNumberText.isEmpty() || phoneNumberText.length() != 11)
            phoneNumber.addError("وارد کردن فیلد زیر الزامی است.");
        else
            phoneNumber.clearErrors();

        return phoneNumberText;
    }

    /**
     * In STATE_LOGIN only the login password is required. Otherwise the new password must be
     * non-empty and at least 8 characters long, the repeat must equal it, and the new password is
     * returned.
     */
    public String getPassword()
    {
        if (state == LoginFormFragment.STATE_LOGIN)
        {
            if (passwordText == null || passwordText.isEmpty())
                password.addError("وارد کردن فیلد زیر الزامی است.");
            else
                password.clearErrors();

            return passwordText;
        }

        // For example, a seven-character new password gets the length error, and a repeat that is
        // null or differs from it gets the mismatch error. Both checks run, so both fields can
        // show errors at once.
        if (passwordForgetText == null || passwordForgetText.isEmpty())
            passwordForget.addError("وارد کردن فیلد زیر الزامی است.");
        else if (passwordForgetText.length() < 8)
            passwordForget.addError("طول گذرواژه باید حداقل 8 کاراکتر باشد.");
        else
            passwordForget.clearErrors();

        if (passwordRepeatForgetText == null || !passwordRepeatForgetText.equals(passwordForgetText))
            passwordRepeatForget.addError("تکرار گذرواژه معتبر نیست.");
        else
            passwordRepeatForget.clearErrors();


        // Returned even when either check failed; the errors on the fields are the only signal.
        return passwordForgetText;
    }

    public String getPasswordRepeat()
    {
        // No validation here; getPassword already compares the repeat with the new password.
        return passwordRepeatForgetText;
    }

    public String getCode()
    {
        if (codeForgetText == null || codeForgetText.isEmpty())
            codeForget.addError("وارد کردن فیلد زیر الزامی است.");
        else
            codeForget.clearErrors();

        return codeForgetText;
    }

    public boolean isValid()
    {
        // Delegates to the login form only; isValidForget below does the same for the reset form.
        return form.isValid();
    }

    public boolean isValidForget()
    {
        return forgetPasswordForm.isValid();
    }

    /**
     * A statusCode of 0 selects the generic failure text. Any other value, for example 401, shows
     * the invalid user name or password text.
     */
    public void setLoginFailed(int statusCode)
    {
        loginFailed.setVisibility(View.VISIBLE);
        if (statusCode == 0)
            loginFailed.setText(R.string.failed);
        else
            loginFailed.setText(R.string.invalid_user_name_or_password);
    }

    @Override
    public void onClick(View v)
    {
        // Acts only in STATE_LOGIN. In the forget-password state the button just shows a message,
        // and clicks do nothing.
        if (v == forgetPassword && state == LoginFormFragment.STATE_LOGIN)
            if (phoneNumberText == null || phoneNumberText.isEmpty() || phoneNumberText.length() != 11)
                phoneNumber.addError("شماره تلفن همراه باید 11رقم باشد.");
            else
            {
                // Clears errors left on the reset fields by an earlier attempt before the fragment
                // switches forms.
                phoneNumber.clearErrors();
                passwordForget.clearErrors();
                passwordRepeatForget.clearErrors();
                codeForget.clearErrors();
                // Passes the field's raw value rather than the cached phoneNumberText, which has
                // been normalised and so may differ.
                fragment.goToForgetPassword((String) phoneNumber.getValue());
            }
    }
}
