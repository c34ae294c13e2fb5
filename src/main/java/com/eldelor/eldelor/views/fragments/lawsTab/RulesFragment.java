/*
 * Shows the rules under one collection as a paginated list, each item drawn by a rule view. The
 * parent id and title come from the arguments. initialViews builds the pagination list against
 * "collections/<id>/" and appends it to the root layout, and fetch asks that list to load its
 * data. The fragment passes itself as the ModelView, so the list calls its getView to build each
 * item.
 */
package com.eldelor.eldelor.views.fragments.lawsTab;

import android.widget.LinearLayout;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Rule;
import com.eldelor.eldelor.views.baseViews.ModelView;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.baseViews.PaginationListView;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.myViews.RuleView;

import java.util.ArrayList;
import java.util.HashMap;

public class RulesFragment extends MyFragment implements ModelView {
    public static final String PARENT_ID = "parent id";
    public static final String PARENT_TITLE = "parent body";

    private int parentID;
    private String parentTitle;
    private PaginationListView paginationListView;

    @Override
    public int getLayoutID() {
        return R.layout.question_list_fragment_layout;
    }

    @Override
    public void initialViews() {
        HashMap<String, Object> params = new HashMap<>();
        // The URL uses parentID from the arguments. If it were still unset, the int default would
        // give "collections/0/".
        paginationListView = new PaginationListView(getContext(),
                Rule.class, "collections/" + parentID + "/", params, this);
        ((LinearLayout) getRootView()).addView(paginationListView.getRootView());
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void postActions() {
        getEldelorActivity().setTitle(parentTitle);
    }

    @Override
    public void initialArguments() {
        // The arguments must be set before this runs, since both values are read straight from
        // them.
        parentID = getArguments().getInt(PARENT_ID);
        parentTitle = getArguments().getString(PARENT_TITLE);
    }

    @Override
    public void fetch() {
        paginationListView.loadData(true);
    }

    @Override
    public void itemSelected(int pos) {

    }

    @Override
    public ArrayList<String> getOptions() {
        return null;
    }

    @Override
    public MyView getView(Object obj) {
        Rule item = (Rule) obj;
        return new RuleView(getContext(), item);
    }
}
