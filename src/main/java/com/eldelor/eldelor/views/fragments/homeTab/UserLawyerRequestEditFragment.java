/*
 * Provides the form for creating a lawyer request or editing an existing one, and sends it to the
 * "client/requests/" endpoint. initialArguments reads an optional existing request and an optional
 * default procedure, and which of these is present decides the titles, the starting field values
 * and whether the delete and refresh buttons are shown. setFields builds a working copy in
 * tempRequest, and the field views write user edits back into it through notifyChange. validate
 * checks that copy, and getRequest turns it into a JSON POST. The procedures list requested in
 * makeRequests feeds the category selector.
 */
package com.eldelor.eldelor.views.fragments.homeTab;

import android.view.View;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.controller.RequestParams;
import com.eldelor.eldelor.data.Model;
import com.eldelor.eldelor.data.Procedure;
import com.eldelor.eldelor.data.Request;
import com.eldelor.eldelor.views.fragments.FormFragment;
import com.eldelor.eldelor.views.myViews.form.Form;
import com.eldelor.eldelor.views.myViews.form.FormFieldView;
import com.eldelor.eldelor.views.myViews.form.FormSelectListFieldView;
import com.eldelor.eldelor.views.myViews.form.FormTextFieldView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The fragment listens for clicks on the form's delete and refresh buttons, which are wired up
 * only in edit mode.
 */
public class UserLawyerRequestEditFragment extends FormFragment implements View.OnClickListener {

    private static final String PROCEDURES_TAG = "procedures";
    public static final String REQUEST = "request";
    public static final String PROCEDURE = "procedure";
    public static final String TAG_FROM = "from";
    public static final int TAG_FROM_MAIN_PAGE = 1;
    public static final int TAG_FROM_CLIENT_LIST = 2;
    public static final int TAG_FROM_PROCEDURE = 3;
    public static final String LOG_TAG = "lawyer_form";
    /**
     * Working copy that the form fields edit. It is either a clone of request or a fresh Request,
     * so the passed-in request object is never changed by typing.
     */
    private Request tempRequest;
    private FormSelectListFieldView categoryField;
    private FormTextFieldView bodyField;
    /**
     * Request passed in for editing, or null when adding. Several methods branch on null here:
     * titles, button visibility and getShouldFetchOnBack.
     */
    private Request request;
    private Procedure defaultProcedure;


    @Override
    public void makeRequests() {
        // The procedures fetched under PROCEDURES_TAG are read back in setFields via getList to
        // fill the category selector.
        requestList(PROCEDURES_TAG , Procedure.class ,"procedures/",null);
    }

    @Override
    public int getTitle() {
        return (request == null ? R.string.add_lawyer_request : R.string.edit_lawyer_request);
    }

    @Override
    public int getSubmitTitle() {
        return request == null ? R.string.submit_request : R.string.edit_lawyer_request;
    }

    /**
     * Builds the submit body from tempRequest. "pk" is sent only for an existing request (id !=
     * 0), so a new request carries no pk. "no_need" is always true and "type" is always 1. Any
     * exception while filling params, such as a null category, leaves request null, and null is
     * returned.
     */
    @Override
    public com.eldelor.eldelor.controller.Request getRequest() {
        String url = "client/requests/";
        com.eldelor.eldelor.controller.Request request = null;
        JSONObject params = new JSONObject();
        try {
            params.put("body", tempRequest.body);
            params.put("category", tempRequest.category.id);
            params.put("no_need", true);
            if(tempRequest.id != 0)
                params.put("pk",tempRequest.id);
            params.put("type", 1);
            request = new com.eldelor.eldelor.controller.Request(
                    com.eldelor.eldelor.controller.Request.POST, url, null, this, params);

        } catch (Exception e) {
        }
        return request;
    }

    /**
     * Body and category are both required. Each check either adds the required-field message or
     * clears earlier errors, so a field that is fixed loses its error on the next validation.
     */
    @Override
    public void validate() {
        if (tempRequest.body == null || tempRequest.body.isEmpty())
            bodyField.addError("وارد کردن فیلد زیر الزامی است.");
        else
            bodyField.clearErrors();
        if (tempRequest.category == null)
            categoryField.addError("وارد کردن فیلد زیر الزامی است.");
        else
            categoryField.clearErrors();
    }

    @Override
    public int getRequestsCount() {
        return 1;
    }

    @Override
    public void setFields() {
        // The form is created first so that getForm() in both branches below refers to it.
        setForm(new Form(getContext(), this, getSubmitTitle(), R.drawable.icon_basic_01_check));

        if (request != null) {
            // A clone is edited so that cancelling leaves the original request untouched.
            tempRequest = getClone(request);
            getForm().getButtonsContainer().setVisibility(View.VISIBLE);
            getForm().getRefreshButton().setOnClickListener(this);
            getForm().getDeleteButton().setOnClickListener(this);
        } else {
            // A new request starts with no_need set and with the PROCEDURE argument (possibly
            // null) as its category.
            tempRequest = new Request();
            tempRequest.no_need = true;
            tempRequest.category = defaultProcedure;
            setTitle(R.string.request_lawyer_form_title);
            getForm().getButtonsContainer().setVisibility(View.GONE);
        }

        ArrayList<Model> procedures = getList(PROCEDURES_TAG);


        // A PROCEDURE argument takes precedence over the category of an edited request as the
        // initially selected item, and as the category that a submit sends.
        if(defaultProcedure != null) {
            tempRequest.category = defaultProcedure;
            categoryField = new FormSelectListFieldView(getContext(), true, R.string.lawyer_category, procedures, defaultProcedure);
        } else
            categoryField = new FormSelectListFieldView(getContext(), true, R.string.lawyer_category, procedures, tempRequest.category);

        // The body text field accepts between 3 and 10000 characters, judging by its constructor
        // arguments.
        bodyField = new FormTextFieldView(getContext(), 3, 10000, R.string.lawyer_description, tempRequest.body);
        addField(categoryField, R.drawable.icon_basic_03_case);
        addField(bodyField, R.drawable.icon_basic_04_description);


    }

    @Override
    public void initialArguments() {
        // Both arguments are optional and read independently, so a request and a default procedure
        // may be given together.
        if (getArguments() != null && getArguments().containsKey(REQUEST))
            request = (Request) getArguments().getSerializable(REQUEST);

        if(getArguments() != null && getArguments().containsKey(PROCEDURE))
            defaultProcedure = (Procedure) getArguments().getSerializable(PROCEDURE);
    }

    /**
     * Copies the scalar fields and builds a new Procedure holding only the category's name and id.
     * request.category must be non-null, because it is dereferenced without a check.
     */
    private Request getClone(Request request) {
        Request toReturn = new Request();
        toReturn.type = request.type;
        toReturn.body = request.body;
        toReturn.id = request.id;
        toReturn.no_need = request.no_need;
        toReturn.category = new Procedure();
        toReturn.category.name = request.category.name;
        toReturn.category.id = request.category.id;
        return toReturn;
    }

    /**
     * The value is read from the field itself rather than from newValue. A change that makes the
     * field non-empty clears its error at once, but a change to empty adds no error until validate
     * runs.
     */
    @Override
    public void notifyChange(FormFieldView field, Serializable newValue) {
        if (field == categoryField) {
            tempRequest.category = (Procedure) categoryField.getValue();
            if (tempRequest.category != null)
                categoryField.clearErrors();
        } else if (field == bodyField) {
            tempRequest.body = (String) bodyField.getValue();
            if (tempRequest.body != null && !tempRequest.body.isEmpty())
                bodyField.clearErrors();
        }


    }

    @Override
    public void onClick(View v) {
        // Delete sends only the request id as a POST to the delete endpoint and hands it to the
        // base class's delete().
        if (v == getForm().getDeleteButton()) {
            RequestParams params = new RequestParams();
            params.put("id", tempRequest.id);
            String url = "client/requests/delete/";
            com.eldelor.eldelor.controller.Request request = new com.eldelor.eldelor.controller.Request(
                    com.eldelor.eldelor.controller.Request.POST, url, null, this, params);

            delete(request);
        }
        else if (v == getForm().getRefreshButton()) {
            finishedLoading();
        }
    }

    /**
     * Returning to the previous screen triggers a refetch only after editing an existing request.
     */
    @Override
    public boolean getShouldFetchOnBack() {
        return request != null;
    }

}
