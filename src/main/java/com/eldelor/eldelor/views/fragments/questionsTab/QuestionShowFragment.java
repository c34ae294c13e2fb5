/*
 * Shows the questions returned for one question id: it reads a Question from the arguments,
 * requests question/{id}/ as a QuestionList and adds a QuestionView for each entry. It also
 * measures how long the view stayed up, from postActions to onDestroyView, and logs that time with
 * the question id.
 */
package com.eldelor.eldelor.views.fragments.questionsTab;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.controller.Request;
import com.eldelor.eldelor.controller.Requester;
import com.eldelor.eldelor.data.Question;
import com.eldelor.eldelor.data.QuestionList;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.myViews.LoadingView;
import com.eldelor.eldelor.views.myViews.QuestionView;

import java.util.ArrayList;

public class QuestionShowFragment extends MyFragment implements Requester.ObjectWaiter {
    private Question question;
    private LoadingView loading;
    private LinearLayout list;
    public static final String QUESTION = "question";

    public QuestionShowFragment() {
    }

    @Override
    public int getLayoutID() {
        return R.layout.question_show_layout;
    }

    @Override
    public void initialArguments() {
        // Expects the arguments bundle to carry a serializable Question under QUESTION; its id
        // drives both the request path and the logged event.
        question = (Question) getArguments().getSerializable(QUESTION);
    }

    @Override
    public void initialViews() {
        loading = new LoadingView(findViewById(R.id.question_show_loading));
        list = (LinearLayout) findViewById(R.id.question_show_data);
    }

    @Override
    public void setListeners() {
    }

    private static final String LOG_TAG = "question_show";
    private static final String TAG_TIME = "time";
    private static final String TAG_ID = "id";
    private long startTime = 0;
    /**
     * Set in postActions and cleared on the first onDestroyView, so each postActions leads to at
     * most one timing log, and none if postActions never ran.
     */
    private boolean shouldCalculate;

    @Override
    public void postActions() {
        startTime = System.currentTimeMillis();
        shouldCalculate = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (shouldCalculate) {
            shouldCalculate = false;
            long endTime = System.currentTimeMillis();
            // Elapsed display time in milliseconds, e.g. postActions at 10000 and destroy at 13500
            // logs 3500.
            long diff = endTime - startTime;
            Bundle params = new Bundle();
            params.putLong(TAG_TIME, diff);
            params.putLong(TAG_ID, question.id);
            getEldelorActivity().logEvent(LOG_TAG, params);
        }
    }

    @Override
    public void fetch() {
        // The list stays hidden until a response arrives.
        list.setVisibility(View.GONE);
        loading.setState(LoadingView.LOADING);
        Request request = new Request(Request.GET, "question/" + question.id + "/", QuestionList.class, this);

        request(request);
    }

    @Override
    public void itemSelected(int position) {
    }

    @Override
    public ArrayList<String> getOptions() {
        return null;
    }

    @Override
    public void onSuccess(int statusCode, int id, Object result) {
        list.setVisibility(View.VISIBLE);
        loading.setState(LoadingView.DONE);
        QuestionList data = (QuestionList) result;
        // Each returned question, in response order, becomes one QuestionView appended to the
        // list; the loop variable shadows the question field.
        for (Question question : data.question_list) {
            QuestionView questionView = new QuestionView(getContext(), question);
            list.addView(questionView.getRootView());
        }
    }

    @Override
    public void onFailure(int statusCode, int id) {
        list.setVisibility(View.GONE);
        loading.setState(statusCode);
        // Tapping the error view retries; fetch itself resets the state to LOADING.
        loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetch();
            }
        });
    }
}
