/*
 * Form for creating or editing a client's consult request. A REQUEST argument selects edit mode:
 * the form works on a copy from getClone and shows the refresh and delete buttons. Without it, the
 * form starts a fresh request with no_need set and the optional PROCEDURE argument as its
 * category. makeRequests loads the procedures that fill the category list, and setFields builds
 * the type, category and body fields. notifyChange writes each edit into the working copy, and
 * validate flags empty fields. On submit, a copy with id 0 moves on to ConsultPaymentInitFragment,
 * while any other copy is posted as JSON to client/requests/.
 */
package com.eldelor.eldelor.views.fragments.homeTab;

import android.os.Bundle;
import android.view.View;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.controller.RequestParams;
import com.eldelor.eldelor.data.Model;
import com.eldelor.eldelor.data.Procedure;
import com.eldelor.eldelor.data.Request;
import com.eldelor.eldelor.data.RequestType;
import com.eldelor.eldelor.views.fragments.FormFragment;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.myViews.form.Form;
import com.eldelor.eldelor.views.myViews.form.FormFieldView;
import com.eldelor.eldelor.views.myViews.form.FormSelectListFieldView;
import com.eldelor.eldelor.views.myViews.form.FormTextFieldView;
import com.eldelor.eldelor.views.popups.ErrorMessagePopup;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class UserConsultRequestEditFragment extends FormFragment implements View.OnClickListener {
    /**
     * Class constants
     */
    public static final String LOG_TAG = "consult_form";
    /**
     * Argument key for a Procedure to preselect as the category.
     */
    public static final String PROCEDURE = "procedure";
    public static final String REQUEST = "request";
    public static final String TAG_FROM = "from";
    public static final int TAG_FROM_CLIENT_LIST = 2;
    public static final int TAG_FROM_MAIN_PAGE = 1;
    public static final int TAG_FROM_PROCEDURE = 3;
    private static final String PROCEDURES_TAG = "procedures";
    /**
     * Views
     */
    private FormSelectListFieldView consultTypeField;
    private FormSelectListFieldView categoryField;
    private FormTextFieldView bodyField;
    /**
     * Data
     */
    private com.eldelor.eldelor.data.Request request;
    /**
     * The working copy that every field writes to. The passed-in request itself is never modified.
     */
    private com.eldelor.eldelor.data.Request tempRequest;
    private Procedure defaultProcedure;

    /**
     * FormFragment Override methods
     */
    @Override
    public void makeRequests() {
        requestList(PROCEDURES_TAG, Procedure.class, "procedures/", null);
    }

    @Override
    public int getTitle() {
        // Edit mode shows the edit title; otherwise the add-consult title is shown.
        return request == null ? R.string.add_consult_request : R.string.edit_lawyer_request;
    }

    @Override
    public int getSubmitTitle() {
        return request == null ? R.string.submit_request : R.string.edit_lawyer_request;
    }

    @Override
    public boolean getShouldFetchOnBack() {
        // Only edit mode asks for a refetch when going back.
        return request != null;
    }

    @Override
    public com.eldelor.eldelor.controller.Request getRequest() {
        // If any put throws, including when the category is null, the exception is caught and null
        // is returned.
        com.eldelor.eldelor.controller.Request request = null;
        String url = "client/requests/";
        JSONObject json = new JSONObject();
        try {
            json.put("body", tempRequest.body);
            json.put("category", tempRequest.category.id);
            // Always sent as true, whatever tempRequest.no_need holds.
            json.put("no_need", true);
            json.put("pk", tempRequest.id);
            json.put("type", tempRequest.type);
            request = new com.eldelor.eldelor.controller.Request(
                    com.eldelor.eldelor.controller.Request.POST, url, null, this, json);
        } catch (Exception e) {
        }
        return request;
    }

    @Override
    public void sendRequest() {
        // An id of 0 means the request has no server id yet. The submit button stops loading, and
        // the copy goes to ConsultPaymentInitFragment under REQUEST instead of being posted.
        if (tempRequest.id == 0) {
            getForm().getSubmitButton().setLoading(false);
            Bundle bundle = new Bundle();
            bundle.putSerializable(REQUEST, tempRequest);
            MyFragment fragment = new ConsultPaymentInitFragment();
            fragment.setArguments(bundle);
            addFragment(fragment);
        } else {
            super.sendRequest();
        }
    }

    @Override
    public void validate() {
        // Each missing required value adds the same required-field message to its own field.
        if (tempRequest.body == null || tempRequest.body.isEmpty()) {
            bodyField.addError("وارد کردن فیلد زیر الزامی است.");
        } else {
            bodyField.clearErrors();
        }
        if (tempRequest.category == null) {
            categoryField.addError("وارد کردن فیلد زیر الزامی است.");
        } else {
            categoryField.clearErrors();
        }
        // A type of 0 means none chosen. Its error is cleared in notifyChange, not here.
        if (tempRequest.type == 0) {
            consultTypeField.addError("وارد کردن فیلد زیر الزامی است.");
        }
    }

    @Override
    public int getRequestsCount() {
        // One list request, the procedures from makeRequests.
        return 1;
    }

    @Override
    public void setFields() {
        setForm(new Form(getContext(), this, getSubmitTitle(), R.drawable.icon_basic_01_check));
        if (request != null) {
            // Editing a copy leaves the original untouched until the server has the change.
            tempRequest = getClone(request);
            getForm().getButtonsContainer().setVisibility(View.VISIBLE);
            getForm().getRefreshButton().setOnClickListener(this);
            getForm().getDeleteButton().setOnClickListener(this);
        } else {
            tempRequest = new com.eldelor.eldelor.data.Request();
            tempRequest.no_need = true;
            tempRequest.category = defaultProcedure;
            setTitle(R.string.request_consult_form_title);
            getForm().getButtonsContainer().setVisibility(View.GONE);
        }
        // The procedures list loaded under PROCEDURES_TAG in makeRequests.
        ArrayList<Model> procedures = getList(PROCEDURES_TAG);
        // The type is preselected only in edit mode, from the original request's type.
        RequestType type = (request == null) ? null : new RequestType(request.type);
        ArrayList<Model> types = new ArrayList<>();
        // Only the two consult types are offered.
        types.add(new RequestType(RequestType.TYPE_CONSULT_PHONE));
        types.add(new RequestType(RequestType.TYPE_CONSULT_TELEGRAM));
        consultTypeField = new FormSelectListFieldView(getContext(), request == null,
                R.string.consult_type, types, type);
        // Both branches differ only in the preselected value. They use the default procedure when
        // one is given, which the copy then holds too, else the copy's category.
        if (defaultProcedure != null) {
            tempRequest.category = defaultProcedure;
            categoryField = new FormSelectListFieldView(getContext(), true,
                    R.string.lawyer_category,
                    procedures, defaultProcedure);
        } else {
            categoryField = new FormSelectListFieldView(getContext(), true,
                    R.string.lawyer_category,
                    procedures, tempRequest.category);
        }
        bodyField = new FormTextFieldView(getContext(), 3 , 10000,
                R.string.lawyer_description, tempRequest.body);
        addField(consultTypeField, R.drawable.icon_home_01_consult);
        addField(categoryField, R.drawable.icon_basic_03_case);
        addField(bodyField, R.drawable.icon_basic_04_description);

    }

    @Override
    public void initialArguments() {
        if (getArguments() != null && getArguments().containsKey(REQUEST))
            request = (com.eldelor.eldelor.data.Request) getArguments().getSerializable(REQUEST);
        if (getArguments() != null && getArguments().containsKey(PROCEDURE))
            defaultProcedure = (Procedure) getArguments().getSerializable(PROCEDURE);
    }

    /**
     * Requires request.category to be non-null. The copy gets a new Procedure holding only the
     * category's name and id; other category fields are not copied.
     */
    private com.eldelor.eldelor.data.Request getClone(com.eldelor.eldelor.data.Request request) {
        com.eldelor.eldelor.data.Request clone = new com.eldelor.eldelor.data.Request();
        clone.type = request.type;
        clone.body = request.body;
        clone.id = request.id;
        clone.no_need = request.no_need;
        clone.category = new Procedure();
        clone.category.name = request.category.name;
        clone.category.id = request.category.id;
        return clone;
    }

    @Override
    public void notifyChange(FormFieldView field, Serializable newValue) {
        if (field == categoryField) {
            // The category value is cast to Procedure, and the error clears once a value is set.
            tempRequest.category = (Procedure) categoryField.getValue();
            if (tempRequest.category != null)
                categoryField.clearErrors();
        } else if (field == bodyField) {
            tempRequest.body = (String) bodyField.getValue();
            if (tempRequest.body != null && !tempRequest.body.isEmpty())
                bodyField.clearErrors();
        } else if (field == consultTypeField) {
            // A Telegram consult shows the telegram message and any other type shows the phone
            // message. A popup appears on every type change.
            tempRequest.type = ((RequestType) newValue).type;
            consultTypeField.clearErrors();
            if (tempRequest.type == RequestType.TYPE_CONSULT_TELEGRAM) {
                ErrorMessagePopup errorMessagePopup = new ErrorMessagePopup(getRootView(),
                        R.string.request_telegram_message);
                errorMessagePopup.showAgain();
            } else {
                ErrorMessagePopup errorMessagePopup = new ErrorMessagePopup(getRootView(),
                        R.string.request_phone_message);
                errorMessagePopup.showAgain();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == getForm().getDeleteButton()) {
            String url = "client/requests/delete/";
            RequestParams params = new RequestParams();
            // Deletion is a POST to client/requests/delete/ with the copy's id as a parameter.
            params.put("id", tempRequest.id);
            com.eldelor.eldelor.controller.Request request = new com.eldelor.eldelor.controller.Request(
                    com.eldelor.eldelor.controller.Request.POST, url, null,
                    this, params);
            delete(request);
        }
        else if (view == getForm().getRefreshButton()) {
            // Refresh hands over to the base class's finishedLoading.
            finishedLoading();
        }
    }
}
