/*
 * Provides the form for asking a new question, asking a follow-up to an existing thread, or
 * editing a question, and posts it to "client/questions/". initialArguments picks the mode from
 * the QUESTION, PARENT and SHOULD_FETCH arguments. setFields clones or creates tempQuestion and
 * hides the category and title fields for follow-ups and for edited questions that have no
 * category. validate and getRequest apply the same rule, so hidden fields are neither required nor
 * sent when empty. sendRequest attaches its own response handler that shows a toast and navigates
 * back.
 */
package com.eldelor.eldelor.views.fragments.homeTab;

import android.view.View;
import android.widget.Toast;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.controller.Request;
import com.eldelor.eldelor.controller.RequestParams;
import com.eldelor.eldelor.controller.Requester;
import com.eldelor.eldelor.data.Model;
import com.eldelor.eldelor.data.Procedure;
import com.eldelor.eldelor.data.Question;
import com.eldelor.eldelor.views.fragments.FormFragment;
import com.eldelor.eldelor.views.myViews.form.FormFieldView;
import com.eldelor.eldelor.views.myViews.form.FormSelectListFieldView;
import com.eldelor.eldelor.views.myViews.form.FormTextFieldView;

import java.io.Serializable;
import java.util.ArrayList;

public class UserQuestionEditForm extends FormFragment implements View.OnClickListener {

    /**
     * tempQuestion is the working copy that the fields write into, and question is the original
     * argument (null when adding).
     */
    private Question tempQuestion;
    private Question question;

    public static final String PARENT = "parent_id";
    public static final String QUESTION = "question";
    public static final String SHOULD_FETCH = "should fetch";
    /**
     * Id of the question being followed up. 0 means the question is not a follow-up, and several
     * methods branch on that.
     */
    private int parentID;
    private FormTextFieldView titleField;
    private FormTextFieldView questionField;
    private FormSelectListFieldView procedureField;
    private View deleteButton;
    private View refreshButton;
    /**
     * Passed to handleBack after a successful top-level submit. It is false unless SHOULD_FETCH
     * was given as true.
     */
    private boolean fetchOnBack;
    private static final String PROCEDURES_TAG = "procedures";


    @Override
    public void makeRequests(){
        requestList(PROCEDURES_TAG , Procedure.class ,"procedures/",null);

    }


    @Override
    public void postActions() {

    }

    @Override
    public void setFragment() {

    }

    @Override
    public void onClick(View v) {
        if (v == deleteButton) {
            RequestParams params = new RequestParams();
            params.put("id", tempQuestion.id);
            String url = "client/questions/delete/";
            Request request = new Request(Request.POST, url, null, this, params);

            delete(request);
        }
        else if (v == refreshButton) {
            finishedLoading();
        }
    }

    @Override
    public int getTitle() {
        return R.string.add_question;
    }

    /**
     * Title and category are added only when set, and pk only for an existing question. parent_id
     * is added only for a follow-up. Example: a follow-up to question 42 with text "x" sends
     * question=x and parent_id=42, with no title or category.
     */
    @Override
    public Request getRequest() {
        RequestParams params = new RequestParams();
        if(tempQuestion.title != null)
            params.put("title", tempQuestion.title);
        if(tempQuestion.category != null)
            params.put("category", tempQuestion.category.id);
        params.put("question", tempQuestion.question);
        if(tempQuestion.id != 0)
            params.put("pk", tempQuestion.id);
        if(parentID != 0)
            params.put(PARENT, parentID);
        String url = "client/questions/";
        return new Request(Request.POST, url, null, this, params);
    }

    @Override
    public void validate() {
        // Category and title are skipped for a follow-up, or when the edited question had no
        // category. This matches the fields that setFields hides, so hidden fields never carry an
        // error.
        if (parentID != 0 || (question !=null && question.category == null)) {
            procedureField.clearErrors();
            titleField.clearErrors();
        } else {

            if (tempQuestion.category == null)
                procedureField.addError("وارد کردن فیلد زیر الزامی است.");
            else
                procedureField.clearErrors();

            if (tempQuestion.title == null || tempQuestion.title.isEmpty())
                titleField.addError("وارد کردن فیلد زیر الزامی است.");
            else
                titleField.clearErrors();
        }

        // The question text is required in every mode.
        if (tempQuestion.question == null || tempQuestion.question.isEmpty())
            questionField.addError("وارد کردن فیلد زیر الزامی است.");
        else
            questionField.clearErrors();


    }

    @Override
    public int getRequestsCount() {
        return 1;
    }

    @Override
    public void setFields() {
        // In add mode no delete or refresh buttons are set up, so deleteButton and refreshButton
        // stay null and onClick matches neither.
        if (question == null) {
            tempQuestion = new Question();
            setTitle(R.string.question_add_title);
            setOkTitle(R.string.question_add_OK);

        } else {
            tempQuestion = getClone(question);
            getForm().getButtonsContainer().setVisibility(View.VISIBLE);
            deleteButton = getForm().getDeleteButton();
            refreshButton = getForm().getRefreshButton();
            deleteButton.setOnClickListener(this);
            refreshButton.setOnClickListener(this);
            setOkTitle(R.string.question_edit_OK);
        }


        ArrayList<Model> procedures = getList(PROCEDURES_TAG);
        // Title length is 1–150 and question length is 3–10000, judging by the constructor
        // arguments.
        titleField = new FormTextFieldView(getContext(), 1, 150, R.string.question_title , tempQuestion.title);
        questionField = new FormTextFieldView(getContext(), 3, 10000, R.string.question_question , tempQuestion.question);
        procedureField = new FormSelectListFieldView(getContext(), true, R.string.category, procedures, tempQuestion.category);
        addField(procedureField, R.drawable.icon_basic_04_description);
        addField(titleField, R.drawable.icon_home_02_question);
        addField(questionField, R.drawable.icon_home_02_question);
        // This parses as (question != null && no category) || parentID != 0. For example, parentID
        // 42 with no question hides both fields, and an edited question that has a category and
        // parentID 0 keeps them.
        if (question != null && tempQuestion.category == null || parentID != 0) {
            procedureField.setVisible(false);
            titleField.setVisible(false);

        }
    }

    @Override
    public void initialArguments() {
        fetchOnBack = (getArguments() !=null && getArguments().containsKey(SHOULD_FETCH) && getArguments().getBoolean(SHOULD_FETCH));
        if (getArguments() != null && getArguments().containsKey(QUESTION)) {
            // Unlike the other arguments, QUESTION is read with the untyped get() and then cast.
            question = (Question) getArguments().get(QUESTION);
        }
        if (getArguments() != null && getArguments().containsKey(PARENT)) {
            parentID = getArguments().getInt(PARENT);
        }
    }

    @Override
    public void sendRequest() {
        Request request = getRequest();
        // The submit button's loading state is cleared for every response. Codes 200 and 201 take
        // the same success path, and any other code only shows a retry toast.
        request.setWaiter(new Requester.ResponseWaiter() {
            @Override
            public void onSuccess(int code, int id) {

                getForm().getSubmitButton().setLoading(false);
                int text = R.string.question_add_OK;
                if (code == 200) {
                    Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
                    // A follow-up calls handleBack twice, the second time with true. A top-level
                    // question makes one handleBack call using fetchOnBack.
                    if (parentID != 0) {
                        handleBack();
                        handleBack(true);
                    } else
                        handleBack(fetchOnBack);
                } else if (code == 201) {
                    Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
                    if (parentID != 0) {
                        handleBack();
                        handleBack(true);
                    } else
                        handleBack(fetchOnBack);
                } else {
                    Toast.makeText(getContext(), R.string.failed_try_again, Toast.LENGTH_SHORT).show();
                }

            }

            // Failures go through the same code check as successes, so a failure code shows the
            // retry toast.
            @Override
            public void onFailure(int code, int id) {
                onSuccess(code, id);
            }
        });
        request(request);
    }

    /**
     * A category, when present, is copied into a new Procedure with its image, name and id. A null
     * category stays null, and setFields and validate depend on that to detect questions without a
     * category.
     */
    private Question getClone(Question question) {
        Question cloneForReturn = new Question();
        if (question.category != null) {
            cloneForReturn.category = new Procedure();
            cloneForReturn.category.image = question.category.image;
            cloneForReturn.category.name = question.category.name;
            cloneForReturn.category.id = question.category.id;
        }
        if(question.title != null)
            cloneForReturn.title = question.title;
        cloneForReturn.question = question.question;
        cloneForReturn.id = question.id;

        return cloneForReturn;
    }

    /**
     * Unlike the lawyer request form, this handler takes the value from newValue rather than
     * reading it from the field.
     */
    @Override
    public void notifyChange(FormFieldView field, Serializable newValue) {
        if (field== procedureField){
            tempQuestion.category = (Procedure) newValue;
            if(tempQuestion.category != null)
                procedureField.clearErrors();
        }else if(field == titleField){
            tempQuestion.title = (String) newValue;
            if(tempQuestion.title != null && !tempQuestion.title.isEmpty())
                titleField.clearErrors();
        }else if(field == questionField){
            tempQuestion.question = (String) newValue;
            if(tempQuestion.question != null && !tempQuestion.question.isEmpty())
                questionField.clearErrors();
        }
    }
}
