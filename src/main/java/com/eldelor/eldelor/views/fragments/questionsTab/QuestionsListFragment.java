/*
 * Shows a paged list of questions for one sub-category: a Procedure read from the arguments
 * supplies the id for the questions/{id}/ endpoint and the screen title. A PaginationListView does
 * the loading and asks this fragment, as its ModelView, for a QuestionLittleView per item. As on
 * the question screen, the time between postActions and onDestroyView is logged with the id.
 */
package com.eldelor.eldelor.views.fragments.questionsTab;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Procedure;
import com.eldelor.eldelor.data.Question;
import com.eldelor.eldelor.views.baseViews.ModelView;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.baseViews.PaginationListView;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.myViews.QuestionLittleView;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionsListFragment extends MyFragment implements ModelView {
    private PaginationListView paginationListView;
    private Procedure questionSubCategory;

    public QuestionsListFragment() {
    }

    @Override
    public int getLayoutID() {
        return R.layout.question_list_fragment_layout;
    }

    @Override
    public void initialViews() {
        HashMap<String, Object> params = new HashMap<>();
        // initialViews relies on initialArguments having already set questionSubCategory, since
        // the path is built from its id; the params map is passed empty.
        paginationListView = new PaginationListView(getContext(), Question.class, "questions/" + questionSubCategory.id + "/",
                params, this);
        ((LinearLayout)getRootView()).addView(paginationListView.getRootView());
    }

    @Override
    public void setListeners() {
    }

    private static final String LOG_TAG = "question_list";
    private static final String TAG_TIME = "time";
    private static final String TAG_ID = "id";
    private long startTime = 0;
    private boolean shouldCalculate;

    @Override
    public void postActions(){
        // The title is the localized question label followed by the sub-category name.
        getEldelorActivity().setTitle(getStringFromResources(R.string.question) + ": " + questionSubCategory.name);
        startTime = System.currentTimeMillis();
        shouldCalculate = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Logs at most once per postActions; the elapsed milliseconds and the sub-category id go
        // into the event.
        if (shouldCalculate) {
            shouldCalculate = false;
            long endTime = System.currentTimeMillis();
            long diff = endTime - startTime;
            Bundle params = new Bundle();
            params.putLong(TAG_TIME, diff);
            params.putLong(TAG_ID, questionSubCategory.id);
            getEldelorActivity().logEvent(LOG_TAG, params);
        }
    }

    public static final String SUB_CATEGORY = "SUB_CATEGORY";

    @Override
    public void initialArguments() {
        questionSubCategory = (Procedure) getArguments().getSerializable(SUB_CATEGORY);
    }

    @Override
    public void fetch() {
        paginationListView.loadData(true);
    }

    @Override
    public void itemSelected(int position) {
    }

    @Override
    public ArrayList<String> getOptions() {
        return null;
    }

    @Override
    public MyView getView(Object object) {
        // Items are cast to Question, matching the Question.class given to PaginationListView.
        return new QuestionLittleView(getContext(), (Question) object);
    }
}
