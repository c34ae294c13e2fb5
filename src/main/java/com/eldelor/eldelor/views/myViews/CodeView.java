/*
 * Shows the phone-number and activation-code form for account activation and lets the user ask for
 * a new code. Field edits arrive through notifyChange and are kept as ASCII-digit strings.
 * Pressing the form's button runs the fragment's submit, and getPhoneNumber, getCode and isValid
 * expose the values, marking missing fields with errors as a side effect. The code-again button
 * posts the phone number to client/activate/ and reports the outcome with a toast.
 */
package com.eldelor.eldelor.views.myViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.controller.Request;
import com.eldelor.eldelor.controller.RequestParams;
import com.eldelor.eldelor.controller.Requester;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.fragments.LoginFormFragment;
import com.eldelor.eldelor.views.inheritedViews.FormatHelper;
import com.eldelor.eldelor.views.myViews.form.Form;
import com.eldelor.eldelor.views.myViews.form.FormFieldView;
import com.eldelor.eldelor.views.myViews.form.FormTextFieldView;

import java.io.Serializable;

public class CodeView extends MyView implements Form.FormHandler, View.OnClickListener, Requester.ResponseWaiter {

    private String phoneNumberText;
    private String codeText;
    /**
     * Held only in memory between setPassword and getPassword; nothing else in this class reads
     * it.
     */
    private String tempPassword;
    private FormTextFieldView phoneNumber;
    private FormTextFieldView code;
    private TextView loginFailed;
    /**
     * Instance initializers run after the superclass constructor, so getContext is available here
     * and the form exists before the constructor body adds fields to it.
     */
    private Form form = new Form(getContext(), this, R.string.code_form_submit, R.drawable.icon_basic_01_check);
    private Button codeAgain;

    public CodeView(Context context, LoginFormFragment fragment, Button codeAgain) {
        super(context, R.layout.login_view_layout);
        form.getSubmitButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.submit();
            }
        });
        this.codeAgain = codeAgain;
        loginFailed = (TextView) findViewById(R.id.login_failed);
        loginFailed.setVisibility(View.GONE);
        phoneNumber = new FormTextFieldView(getContext(), 1, 11, R.string.phone_number, null, 1);
        code = new FormTextFieldView(getContext(), 1, 6, R.string.code, null, 1);
        form.addField(phoneNumber, R.drawable.icon_basic_27_phone);
        form.addField(code, R.drawable.icon_basic_30_password);
        LinearLayout rootView = (LinearLayout) getRootView();
        // The form is inserted as the second child of the root layout, after whatever the layout
        // places first.
        rootView.addView(form.getRootView(), 1);
        codeAgain.setText(R.string.code_again);
        codeAgain.setOnClickListener(this);
    }

    @Override
    public void notifyChange(FormFieldView field, Serializable value) {
        // Fields are matched by identity, and values are converted so that digits typed in the
        // other numeral set are stored as ASCII.
        if (field == phoneNumber) {
            phoneNumberText = (String) value;
            phoneNumberText = FormatHelper.toEnglishNumber(phoneNumberText);
        } else if (field == code) {
            codeText = (String) value;
            codeText = FormatHelper.toEnglishNumber(codeText);
        }
    }

    /**
     * Getter with a side effect: it flags the field as required when nothing was entered and
     * clears earlier errors otherwise; it may return null.
     */
    public String getPhoneNumber() {
        if (phoneNumberText == null || phoneNumberText.isEmpty())
            phoneNumber.addError("وارد کردن فیلد زیر الزامی است.");
        else
            phoneNumber.clearErrors();
        return phoneNumberText;
    }

    public String getPassword() {
        return tempPassword;
    }

    public String getCode() {
        if (codeText == null || codeText.isEmpty())
            code.addError("وارد کردن فیلد زیر الزامی است.");
        else
            code.clearErrors();
        return codeText;
    }

    public boolean isValid() {
        return form.isValid();
    }

    public void setCodeFailed() {
        loginFailed.setText(R.string.code_failed);
        loginFailed.setVisibility(View.VISIBLE);
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber.setText(phoneNumber);
        // The number is locked and saved under not_activated_phone_number in the default
        // preferences; apply writes it asynchronously.
        this.phoneNumber.setEditable(false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("not_activated_phone_number", phoneNumber);
        editor.apply();
    }

    public void setPassword(String password) {
        tempPassword = password;
    }

    @Override
    public void onClick(View view) {
        if (view == codeAgain) {
            // The number must be exactly 11 characters before a request is sent; the call is
            // unauthenticated and this view receives the response.
            if (phoneNumberText == null || phoneNumberText.isEmpty() || phoneNumberText.length() != 11) {
                phoneNumber.addError("شماره تلفن همراه باید 11رقم باشد.");
            } else {
                phoneNumber.clearErrors();
                RequestParams params = new RequestParams();
                params.put("phone_number", phoneNumberText);
                Request request = new Request(Request.POST, "client/activate/", null, this, params);
                request.setAuthenticated(false);
                request(request);
            }
        }
    }

    @Override
    public void onSuccess(int responseCode, int id) {
        if (responseCode == 200) {
            Toast toast = Toast.makeText(getContext(), R.string.success, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            Toast toast = Toast.makeText(getContext(), R.string.failed, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onFailure(int responseCode, int id) {
        // Both callbacks share one handler: only a 200 shows the success toast, and any other code
        // shows the failure toast.
        onSuccess(responseCode, id);
    }
}
