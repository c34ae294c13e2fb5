/*
 * Lists question categories from the categories/ endpoint in a single column, building one
 * QuestionCategoryView per Category through the ListFragment base.
 */
package com.eldelor.eldelor.views.fragments.questionsTab;

import com.eldelor.eldelor.data.Category;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.fragments.ListFragment;
import com.eldelor.eldelor.views.myViews.QuestionCategoryView;

public class QuestionCategoriesFragment extends ListFragment {
    /**
     * Each object is cast to Category, so the objects class set in initialArguments must stay
     * Category.
     */
    @Override
    public MyView getView(Object object) {
        return new QuestionCategoryView(getContext(), (Category) object);
    }

    @Override
    public void initialArguments() {
        setUrl("categories/");
        setColumnCount(1);
        setObjectsClass(Category.class);
    }

    @Override
    public void setFragment() {
    }

    @Override
    public void postActions() {
    }
}
