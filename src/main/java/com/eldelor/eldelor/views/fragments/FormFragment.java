/*
 * Base fragment for a form that may need server data before it can be shown. fetch calls
 * makeRequests, whose requestList and requestModel calls tag each request id. Each 2xx result is
 * stored under its tag, and once responsesCount reaches requestsCount a new Form is built and
 * setFields fills it. Submit first runs validate, then sends getRequest, and the submit response
 * is handled in onSuccess(statusCode, handlerID). delete sends a separate request, tracked by
 * handlerIDDelete. Subclasses supply the title, fields, prefetch requests, submit request and
 * validation.
 */
package com.eldelor.eldelor.views.fragments;

import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.controller.Request;
import com.eldelor.eldelor.controller.RequestParams;
import com.eldelor.eldelor.controller.Requester;
import com.eldelor.eldelor.data.Model;
import com.eldelor.eldelor.views.myViews.LoadingView;
import com.eldelor.eldelor.views.myViews.form.Form;
import com.eldelor.eldelor.views.myViews.form.FormFieldView;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class FormFragment extends MyFragment
        implements Requester.ListWaiter, Requester.ObjectWaiter, Form.FormHandler, Requester.ResponseWaiter {
    private LoadingView loading;
    private LinearLayout list;
    private TextView title;

    private Form form;

    /**
     * Number of prefetch responses to wait for, read once from getRequestsCount when the views are
     * set up.
     */
    private int requestsCount;
    private int responsesCount;
    private HashMap<String, Object> responses;
    private HashMap<String, ArrayList<Model>> arrayResponses;
    /**
     * Maps each request id to its caller's tag, so a response can be stored under that tag.
     */
    private SparseArray<String> tags;

    /**
     * Id of the last submit request; 0 until sendRequest runs.
     */
    private int handlerID;
    /**
     * Id of the last delete request; 0 until delete runs.
     */
    private int handlerIDDelete;

    @Override
    public int getLayoutID() {
        return R.layout.form_fragment_layout;
    }

    public int getSubmitTitle() {
        // 0 means no custom title, and finishedLoading then uses R.string.save.
        return 0;
    }

    @Override
    public void initialViews() {
        loading = new LoadingView(findViewById(R.id.form_loading));
        list = (LinearLayout) findViewById(R.id.form_list);
        title = (TextView) findViewById(R.id.form_list_title);
        title.setVisibility(View.GONE);
        // Read once here, so getRequestsCount must already give the right number when the views
        // are initialised.
        requestsCount = getRequestsCount();
        responsesCount = 0;
        responses = new HashMap<>();
        arrayResponses = new HashMap<>();
        tags = new SparseArray<>();
    }

    public void setTitle(int titleResID) {
        title.setVisibility(View.VISIBLE);
        title.setText(titleResID);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void postActions() {
        getEldelorActivity().setTitle(getTitle());
    }

    @Override
    public void fetch() {
        // With no prefetch requests, the form is built at once without showing the loader.
        if (requestsCount > 0) {
            setLoading(true);
            makeRequests();
        } else {
            finishedLoading();
        }
    }

    @Override
    public void itemSelected(int position) {

    }

    public void sendRequest() {
        Request request = getRequest();
        // The id is kept before sending so the response can be matched to the submit.
        handlerID = request.getID();
        request(request);
    }

    @Override
    public ArrayList<String> getOptions() {
        return null;
    }

    @Override
    public void onSuccess(int statusCode, int id, ArrayList<Object> result) {
        // Every 2xx response is counted and stored; finishedLoading runs once all have come.
        if (statusCode >= 200 && statusCode < 300) {
            responsesCount++;
            String tag = tags.get(id);
            ArrayList<Model> fetchModels = new ArrayList<>();
            // Each element is cast to Model, so a result that is not a Model throws
            // ClassCastException.
            for (Object object : result)
                fetchModels.add((Model) object);
            arrayResponses.put(tag, fetchModels);
        }
        if (requestsCount == responsesCount)
            finishedLoading();
    }

    @Override
    public void onSuccess(int statusCode, int id, Object object) {
        if (statusCode >= 200 && statusCode < 300) {
            responsesCount++;
            String tag = tags.get(id);
            responses.put(tag, object);
        }

        if (requestsCount == responsesCount)
            finishedLoading();
    }

    public void finishedLoading() {
        setLoading(false);
        int submitTitle = getSubmitTitle();
        if (submitTitle == 0)
            submitTitle = R.string.save;
        // Each call builds a new Form; setForm removes the old one first, so a retried fetch does
        // not stack forms.
        setForm(new Form(getContext(), this, submitTitle, R.drawable.icon_basic_01_check));
        setFields();
    }

    public void setLoading(boolean loading) {
        if (loading) {
            this.loading.setState(LoadingView.LOADING);
            list.setVisibility(View.GONE);
        } else {
            this.loading.setState(LoadingView.DONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    public void setForm(Form form) {
        if (this.form != null) {
            list.removeView(this.form.getRootView());
        }
        this.form = form;
        list.addView(this.form.getRootView());
        this.form.getSubmitButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate runs before isValid so the subclass can check its fields first.
                FormFragment.this.validate();
                if (FormFragment.this.form.isValid()) {
                    // The button stays in its loading state until a response comes; a submit
                    // status other than 200 or 201 resets it.
                    FormFragment.this.form.getSubmitButton().setLoading(true);
                    sendRequest();
                } else {
                    Toast toast = Toast.makeText(getContext(), R.string.error_form, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }

    public LinearLayout getList() {
        return list;
    }

    public void addField(FormFieldView field, int iconRes) {
        form.addField(field, iconRes);
    }

    public abstract int getTitle();

    public abstract void setFields();

    public abstract int getRequestsCount();

    public abstract void makeRequests();

    public abstract Request getRequest();

    public abstract void validate();

    public Form getForm() {
        return form;
    }

    public void requestList(String tag, Class objectsClass, String url, RequestParams params) {
        Request request = new Request(Request.GET, url, objectsClass, this, params);
        int id = request.getID();
        // The tag is stored under the request id before sending, so onSuccess can file the result
        // under that tag.
        tags.put(id, tag);
        request(request);
    }

    public void requestModel(String tag, Class objectClass, String url, RequestParams params) {
        Request request = new Request(Request.GET, url, objectClass, this, params);
        int id = request.getID();
        tags.put(id, tag);
        request(request);
    }

    public Object getResponse(String tag) {
        return responses.get(tag);
    }

    /**
     * Returns null until a 2xx response for this tag has arrived.
     */
    public ArrayList<Model> getList(String tag) {
        return arrayResponses.get(tag);
    }

    /**
     * Optional string resource for the submit success toast; 0 falls back to R.string.success.
     */
    private int okTitle;

    public void setOkTitle(int okTitle) {
        this.okTitle = okTitle;
    }

    @Override
    public void onSuccess(int statusCode, int handlerID) {
        // Delete is matched first. Success shows a toast and goes back through the tabbed view.
        if (handlerID == handlerIDDelete) {
            Toast toast = Toast.makeText(getContext(), R.string.success, Toast.LENGTH_SHORT);
            toast.show();
            getTabbedView().handleBack(true);
        } else if (handlerID == this.handlerID) {
            int okTitle = R.string.success;
            if (this.okTitle != 0)
                okTitle = this.okTitle;
            // For the submit, only 200 and 201 count as success; any other status turns off the
            // loading state and leaves the form for another try.
            if (statusCode == 200) {
                Toast toast = Toast.makeText(getContext(), okTitle, Toast.LENGTH_LONG);
                toast.show();
                handleBack(getShouldFetchOnBack());
            } else if (statusCode == 201) {
                Toast toast = Toast.makeText(getContext(), okTitle, Toast.LENGTH_LONG);
                toast.show();
                handleBack(getShouldFetchOnBack());
            } else {
                setLoading(false);
                form.getSubmitButton().setLoading(false);
                Toast toast = Toast.makeText(getContext(), R.string.failed_try_again, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * The default true is passed to handleBack after a successful submit; subclasses may override
     * it.
     */
    public boolean getShouldFetchOnBack() {
        return true;
    }

    @Override
    public void onFailure(int statusCode, int id) {
        if (id == handlerIDDelete) {
            setLoading(false);
            form.getSubmitButton().setLoading(false);
            Toast toast = Toast.makeText(getContext(), R.string.failed, Toast.LENGTH_SHORT);
            toast.show();
        } else if (id == handlerID) {
            // A failed submit goes through the same handler, where a status other than 200 or 201
            // turns off loading and shows a try-again toast.
            onSuccess(statusCode, id);
        } else {
            // A failed prefetch hides the form and shows the status on the loader; a tap resets
            // the count and refetches every request.
            list.setVisibility(View.GONE);
            loading.setState(statusCode);
            loading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loading.setState(LoadingView.LOADING);
                    // Reset so the new round is counted from zero; earlier stored responses stay
                    // until their tags are written again.
                    responsesCount = 0;
                    fetch();
                }
            });
        }
    }


    protected void delete(Request request) {
        setLoading(true);
        // Both the form and its button show loading until the delete response arrives.
        form.getSubmitButton().setLoading(true);
        handlerIDDelete = request.getID();
        request(request);
    }
}
