/*
 * Lists procedure categories in a three-column grid from the "categories/" endpoint, each drawn by
 * a category view, under a help title added in setViews. Each time postActions runs, it sets the
 * screen title and logs a "procedures" event with an empty bundle.
 */
package com.eldelor.eldelor.views.fragments.proceduresTab;

import android.os.Bundle;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Category;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.fragments.ListFragment;
import com.eldelor.eldelor.views.myViews.ListTitleView;
import com.eldelor.eldelor.views.myViews.ProcedureCategoryView;

public class ProcedureCategoriesFragment extends ListFragment {
    private final static String LOG_TAG = "procedures";

    @Override
    public MyView getView(Object obj) {
        return new ProcedureCategoryView(getContext(), (Category) obj);
    }

    @Override
    public void postActions() {
        getEldelorActivity().setTitle(R.string.procedure);
        getEldelorActivity().logEvent(LOG_TAG, new Bundle());
    }

    @Override
    public void initialArguments() {
        setUrl("categories/");
        setObjectsClass(Category.class);
        setColumnCount(3);
    }

    @Override
    public void setViews() {
        setPadding(R.dimen.padding_s);

        // The help title is added straight into the list container as its own view.
        getList().addView(new ListTitleView(getContext(), getStringFromResources(R.string.help),
                getStringFromResources(R.string.procedure_categories_help)).getRootView());
    }
}
