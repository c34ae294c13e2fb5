/*
 * Shows one question thread passed in as a QuestionList argument, with no network fetch, and
 * offers a button to add a follow-up. initialViews adds a QuestionView for each question in order
 * and reveals the add button. onClick opens UserQuestionEditForm with PARENT set to the id of the
 * thread's last question.
 */
package com.eldelor.eldelor.views.fragments.homeTab;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Question;
import com.eldelor.eldelor.data.QuestionList;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.myViews.LoadingView;
import com.eldelor.eldelor.views.myViews.QuestionView;
import com.eldelor.eldelor.views.myViews.RoundCornerButton;

import java.util.ArrayList;

public class UserQuestionShowFragment extends MyFragment implements View.OnClickListener {

    public static final String QUESTION = "questionList";
    private QuestionList questionList;
    private RoundCornerButton addButton;


    @Override
    public int getLayoutID() {
        return R.layout.question_show_layout;
    }

    @Override
    public void initialArguments() {
        // The arguments must exist and hold a QuestionList under QUESTION, because initialViews
        // and onClick dereference it without a check.
        questionList = (QuestionList) getArguments().getSerializable(QUESTION);
    }

    @Override
    public void fetch() {

    }

    @Override
    public void itemSelected(int position) {

    }

    @Override
    public ArrayList<String> getOptions() {
        return null;
    }

    @Override
    public void initialViews() {
        LoadingView loadingView = new LoadingView(findViewById(R.id.question_show_loading));
        // The data arrives through the arguments, so the loading view is marked done immediately.
        loadingView.setState(LoadingView.DONE);
        LinearLayout questionListView = (LinearLayout) findViewById(R.id.question_show_data);
        for (Question q : questionList.question_list) {
            QuestionView view = new QuestionView(getContext(), q);
            questionListView.addView(view.getRootView());
        }
        View v = findViewById(R.id.question_show_add_button);
        v.setVisibility(View.VISIBLE);
        addButton = new RoundCornerButton(v, R.drawable.icon_home_02_question, R.string.add_child_question);
    }

    @Override
    public void postActions() {

    }

    /**
     * addButton is created in initialViews, so that method must run before this one.
     */
    @Override
    public void setListeners() {
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        UserQuestionEditForm questionEditForm = new UserQuestionEditForm();
        Bundle bundle = new Bundle();
        // The parent is the last question in question_list. For example, with ids [5, 9] the new
        // form receives PARENT 9. An empty list would make the index -1 and throw.
        bundle.putInt(UserQuestionEditForm.PARENT, questionList.question_list.get(questionList.question_list.size() - 1).id);
        questionEditForm.setArguments(bundle);
        addFragment(questionEditForm);
    }
}
