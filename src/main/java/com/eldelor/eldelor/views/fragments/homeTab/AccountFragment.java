/*
 * Loads the user's data with one GET, shows it as a form and posts the edited values back to the
 * same address. setFields copies the loaded names and email into a working UserData that
 * notifyChange keeps in step with the fields, and getRequest builds the POST from it. Answers
 * whose id is the last submit's are handled here, and every other answer goes to FormFragment.
 */
package com.eldelor.eldelor.views.fragments.homeTab;

import android.widget.Toast;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.controller.Request;
import com.eldelor.eldelor.controller.RequestParams;
import com.eldelor.eldelor.data.UserData;
import com.eldelor.eldelor.data.UserDataErrors;
import com.eldelor.eldelor.views.fragments.FormFragment;
import com.eldelor.eldelor.views.myViews.form.FormFieldView;
import com.eldelor.eldelor.views.myViews.form.FormTextFieldView;

import java.io.Serializable;
import java.util.List;

/**
 * The user's personal information from client/user_data/: names, email and a password change.
 * The server checks the change; when it refuses (203) its UserDataErrors go on their fields.
 */
public class AccountFragment extends FormFragment {
    private static final String USER_DATA_TAG = "user data";

    /**
     * A separate copy, so edits do not change the loaded response object; its password fields
     * start null.
     */
    private UserData userData;
    private FormTextFieldView firstName, lastName, email, oldPassword, newPassword, newPasswordRepeat;
    /**
     * Id of the latest submit; it tells this fragment's POST answer apart from the data load,
     * which goes to FormFragment.
     */
    private int submitID;

    @Override
    public int getTitle() {
        return R.string.personal_info;
    }

    @Override
    public void initialArguments() {
    }

    @Override
    public int getRequestsCount() {
        // Matches the single requestModel call in makeRequests.
        return 1;
    }

    @Override
    public void makeRequests() {
        requestModel(USER_DATA_TAG, UserData.class, "client/user_data/", null);
    }

    @Override
    public void setFields() {
        UserData loaded = (UserData) getResponse(USER_DATA_TAG);
        userData = new UserData();
        userData.first_name = loaded.first_name;
        userData.last_name = loaded.last_name;
        userData.email = loaded.email;
        firstName = new FormTextFieldView(getContext(), 1, 50, R.string.first_name, userData.first_name);
        lastName = new FormTextFieldView(getContext(), 1, 50, R.string.last_name, userData.last_name);
        email = new FormTextFieldView(getContext(), 1, 100, R.string.email, userData.email);
        oldPassword = new FormTextFieldView(getContext(), 1, 40, R.string.password, null, 2);
        newPassword = new FormTextFieldView(getContext(), 1, 40, R.string.new_password, null, 2);
        newPasswordRepeat = new FormTextFieldView(getContext(), 1, 40, R.string.new_password_repeat, null, 2);
        addField(firstName, R.drawable.icon_basic_04_description);
        addField(lastName, R.drawable.icon_basic_04_description);
        addField(email, R.drawable.icon_basic_04_description);
        addField(oldPassword, R.drawable.icon_basic_30_password);
        addField(newPassword, R.drawable.icon_basic_29_reset_password);
        addField(newPasswordRepeat, R.drawable.icon_basic_29_reset_password);
    }

    @Override
    public void notifyChange(FormFieldView field, Serializable newValue) {
        // Every field here is a text field, so each new value is a String.
        String text = (String) newValue;
        if (field == firstName)
            userData.first_name = text;
        else if (field == lastName)
            userData.last_name = text;
        else if (field == email)
            userData.email = text;
        else if (field == oldPassword)
            userData.password = text;
        else if (field == newPassword)
            userData.new_password = text;
        else if (field == newPasswordRepeat)
            userData.new_password_repeat = text;
        // Editing a field drops the server errors shown on it.
        field.clearErrors();
    }

    /**
     * The server does the checking, so the errors of the last answer are cleared before a submit.
     */
    @Override
    public void validate() {
        email.clearErrors();
        oldPassword.clearErrors();
        newPassword.clearErrors();
    }

    @Override
    public Request getRequest() {
        RequestParams params = new RequestParams();
        put(params, "first_name", userData.first_name);
        put(params, "last_name", userData.last_name);
        put(params, "email", userData.email);
        put(params, "password", userData.password);
        put(params, "new_password", userData.new_password);
        put(params, "new_password_repeat", userData.new_password_repeat);
        // UserDataErrors is the objects class, so a 2xx JSON object answer is parsed into it, both
        // on 200 and on a 203 refusal.
        return new Request(Request.POST, "client/user_data/", UserDataErrors.class, this, params);
    }

    /**
     * Fields left null are not sent, so untouched password fields add no password pairs; a text
     * cleared to an empty string is still sent.
     */
    private static void put(RequestParams params, String key, String value) {
        if (value != null)
            params.put(key, value);
    }

    @Override
    public void sendRequest() {
        Request request = getRequest();
        // The id is stored before the call is sent, so its answer can be matched.
        submitID = request.getID();
        request(request);
    }

    @Override
    public void onSuccess(int statusCode, int id, Object object) {
        // Answers of other ids, such as the data load, keep FormFragment's handling.
        if (id != submitID) {
            super.onSuccess(statusCode, id, object);
            return;
        }
        getForm().getSubmitButton().setLoading(false);
        // Any 2xx other than 200, such as the 203 refusal, is read as field errors.
        if (statusCode == 200) {
            Toast.makeText(getContext(), R.string.success, Toast.LENGTH_LONG).show();
            // After a save the fragment is left.
            handleBack();
        } else {
            UserDataErrors errors = (UserDataErrors) object;
            showErrors(email, errors.email, R.string.email_invalid);
            showErrors(oldPassword, errors.old_password, R.string.old_password_wrong);
            showErrors(newPassword, errors.new_password, R.string.new_password_invalid);
        }
    }

    /**
     * The server's messages are not shown as they are: each field with errors gets its own text.
     */
    private void showErrors(FormFieldView field, List<String> errors, int message) {
        // A null or empty list adds nothing, so only refused fields show a message.
        if (errors != null && !errors.isEmpty())
            field.addError(getStringFromResources(message));
    }

    @Override
    public void onFailure(int statusCode, int id) {
        if (id != submitID) {
            super.onFailure(statusCode, id);
            return;
        }
        // The submit button stops loading on every failure of the submit, including NO_CONNECTION,
        // and a toast asks to retry.
        getForm().getSubmitButton().setLoading(false);
        Toast.makeText(getContext(), R.string.failed_try_again, Toast.LENGTH_SHORT).show();
    }
}
