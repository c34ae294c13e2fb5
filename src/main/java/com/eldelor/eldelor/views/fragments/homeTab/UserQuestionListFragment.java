/*
 * Lists the user's question threads from "client/questions/" in a single column, with one
 * ClientQuestionListItemView per QuestionList item and an "add" option.
 */
package com.eldelor.eldelor.views.fragments.homeTab;

import android.os.Bundle;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.QuestionList;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.fragments.ListFragment;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.myViews.ClientQuestionListItemView;

import java.util.ArrayList;

public class UserQuestionListFragment extends ListFragment {

    @Override
    public MyView getView(Object object) {
        return new ClientQuestionListItemView(getContext(), (QuestionList) object);
    }

    @Override
    public int emptyMessageResID() {
        return R.string.questions_empty;
    }


    @Override
    public void postActions() {
        getEldelorActivity().setTitle(R.string.my_questions);
    }

    /**
     * Every position opens UserQuestionEditForm with SHOULD_FETCH true and no QUESTION or PARENT
     * argument. The form therefore opens in add mode whichever item was tapped, and the list
     * refetches on return.
     */
    @Override
    public void itemSelected(int position) {
        MyFragment fragment = new UserQuestionEditForm();
        Bundle bundle = new Bundle();
        bundle.putBoolean(UserQuestionEditForm.SHOULD_FETCH, true);
        fragment.setArguments(bundle);
        addFragment(fragment);

    }

    @Override
    public ArrayList<String> getOptions() {
        ArrayList<String> toReturn = new ArrayList<>();
        toReturn.add("add");
        return toReturn;
    }

    /**
     * The base list fragment uses these settings to load the list and to cast each item for
     * getView.
     */
    @Override
    public void initialArguments() {
        setColumnCount(1);
        setUrl("client/questions/");
        setObjectsClass(QuestionList.class);
    }



}
