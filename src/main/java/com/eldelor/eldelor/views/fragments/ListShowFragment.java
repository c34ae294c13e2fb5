/*
 * Lays out a list passed in through setObjectsList, with no network fetch, in rows of columnCount
 * cells made by its own getView. setObjectsList and setColumnCount must be called before
 * initialViews, which builds every row at once.
 */
package com.eldelor.eldelor.views.fragments;

import android.widget.LinearLayout;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.views.baseViews.ModelView;
import com.eldelor.eldelor.views.baseViews.MyView;

import java.util.ArrayList;

public abstract class ListShowFragment extends MyFragment implements ModelView {
    private LinearLayout list;
    private ArrayList<Object> objects;

    private int columnCount;
    private LinearLayout rowLinearLayout;
    private int emptyPlacesInRow;

    @Override
    public int getLayoutID() {
        return R.layout.list_view_layout;
    }

    @Override
    public void initialViews() {
        list = (LinearLayout) findViewById(R.id.list_view_list);
        // setViews runs before any row is built, so a subclass can set things up there first.
        setViews();

        // objects must be set before this point; a null list throws here.
        for (Object object : objects) {
            if (emptyPlacesInRow == 0) {
                rowLinearLayout = new LinearLayout(getContext());
                rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rowLinearLayout.setWeightSum(columnCount);
                rowLinearLayout.setLayoutParams(params);
                list.addView(rowLinearLayout);
                emptyPlacesInRow = columnCount;
            }

            MyView view = getView(object);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            // Unlike ListFragment, the weighted params are set directly on the item's root view,
            // replacing any layout params it had, with no wrapper layout.
            view.getRootView().setLayoutParams(params);
            rowLinearLayout.addView(view.getRootView());
            emptyPlacesInRow--;
        }
    }

    public void setPadding(int dimenID) {
        int padding = getResources().getDimensionPixelSize(dimenID);
        list.setPadding(padding, padding, padding, padding);
    }

    public LinearLayout getList() {
        return list;
    }

    public void setViews() {

    }

    @Override
    public void setListeners() {

    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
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

    public void setObjectsList(ArrayList<Object> objects) {
        this.objects = objects;
    }
}
