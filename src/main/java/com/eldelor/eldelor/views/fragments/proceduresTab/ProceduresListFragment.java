/*
 * Shows the procedures of one category in a three-column grid with a help title. The procedures
 * come from the category passed in the arguments, not from a network request. initialArguments
 * copies them into an Object list for ListShowFragment, and getView draws each one as a
 * sub-category view.
 */
package com.eldelor.eldelor.views.fragments.proceduresTab;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Category;
import com.eldelor.eldelor.data.Procedure;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.fragments.ListShowFragment;
import com.eldelor.eldelor.views.myViews.ListTitleView;
import com.eldelor.eldelor.views.myViews.SubProcedureCategoryView;

import java.util.ArrayList;

public class ProceduresListFragment extends ListShowFragment {
    public static final String CATEGORY = "CATEGORY";

    private Category category;


    @Override
    public MyView getView(Object obj) {
        return new SubProcedureCategoryView(getContext(), (Procedure) obj);
    }

    @Override
    public void postActions() {
        getEldelorActivity().setTitle(getStringFromResources(R.string.procedure) + ": " + category.name);
    }

    @Override
    public void initialArguments() {
        category = (Category)getArguments().getSerializable(CATEGORY);
        setColumnCount(3);

        ArrayList<Object> objects = new ArrayList<>();
        // Each procedure is copied into a list of Object, the element type setObjectsList takes,
        // keeping the category's order.
        for(Procedure procedure : category.procedures) {
            objects.add(procedure);
        }
        setObjectsList(objects);
    }

    @Override
    public void setViews() {
        setPadding(R.dimen.padding_s);
        // The help text is a fixed string, then the category name, then a second fixed string. The
        // category must already be set from the arguments.
        getList().addView(new ListTitleView(getContext(),
                getStringFromResources(R.string.help),
                "\u062f\u0631\u0628\u0627\u0631\u0647 \u0627\u0645\u0648\u0631 " + category.name + " \u0686\u0647 \u0645\u06cc \u062e\u0648\u0627\u0647\u06cc\u062f \u0628\u062f\u0627\u0646\u06cc\u062f\u061f").getRootView());
    }
}
