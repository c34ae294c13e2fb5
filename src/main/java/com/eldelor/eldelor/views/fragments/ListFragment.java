/*
 * Fragment that fetches a list from url as objectsClass and lays out each item, made by its own
 * getView, in rows of columnCount equal-width cells, with a loader and an empty view. fetch clears
 * the list and sends the request, onSuccess fills the rows or shows the empty view, and onFailure
 * shows the status on the loader, where a tap fetches again. url, objectsClass and columnCount
 * must be set before fetch.
 */
package com.eldelor.eldelor.views.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.controller.Request;
import com.eldelor.eldelor.controller.Requester;
import com.eldelor.eldelor.views.baseViews.ModelView;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.myViews.LoadingView;

import java.util.ArrayList;

public abstract class ListFragment extends MyFragment implements Requester.ListWaiter, ModelView {
    private LinearLayout list;
    private LoadingView loading;
    private View empty;
    private String url;
    private Class objectsClass;
    /**
     * Must be set before items arrive. With the default 0, the first item sends the row counter to
     * -1 and it never comes back to 0, so every item goes into one row.
     */
    private int columnCount;
    private LinearLayout rowLinearLayout;
    private int emptyPlacesInRow;


    public LinearLayout getList() {
        return list;
    }

    @Override
    public int getLayoutID() {
        return R.layout.loading_list_view_layout;
    }

    @Override
    public void initialViews() {
        list = (LinearLayout) findViewById(R.id.loading_list_view_list);
        loading = new LoadingView(findViewById(R.id.loading_list_view_loading));
        empty = findViewById(R.id.loading_list_view_empty);
    }

    /**
     * Hook that runs on each successful response, empty or not, before any items are laid out.
     */
    protected void setViews() {

    }

    @Override
    public void setListeners() {

    }

    /**
     * 0 keeps the empty view's default message.
     */
    public int emptyMessageResID() {
        return 0;
    }

    public void setObjectsClass(Class objectsClass) {
        this.objectsClass = objectsClass;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    @Override
    public void fetch() {
        loading.setState(LoadingView.LOADING);
        list.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        // Views are cleared and the row counter reset before each fetch, so a refetch starts new
        // rows instead of adding to old ones.
        list.removeAllViews();
        emptyPlacesInRow = 0;
        // This fragment is the waiter, so results come back to its onSuccess and onFailure.
        Request request = new Request(Request.GET, url, objectsClass, this);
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
    public void onSuccess(int statusCode, int id, ArrayList<Object> result) {
        loading.setState(LoadingView.DONE);
        setViews();
        if (result.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
            int emptyMessageID = emptyMessageResID();
            if (emptyMessageID != 0) {
                // The empty layout must contain a TextView with this id, or the cast and setText
                // fail.
                TextView emptyMessage = (TextView) empty.findViewById(R.id.empty_list_message);
                emptyMessage.setText(emptyMessageID);
                emptyMessage.setVisibility(View.VISIBLE);
            }
            list.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            for (Object object : result) {
                // With columnCount 2, five items give three rows; the last has one cell at half
                // width, because the weight sum stays 2.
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
                LinearLayout linearLayout = new LinearLayout(getContext());
                // Width 0 with weight 1 lets the row split its width evenly among the cells.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                params.weight = 1;
                linearLayout.setLayoutParams(params);
                linearLayout.addView(view.getRootView());
                rowLinearLayout.addView(linearLayout);
                emptyPlacesInRow--;
            }
        }
    }

    @Override
    public void onFailure(int statusCode, int id) {
        loading.setState(statusCode);
        list.setVisibility(View.GONE);
        loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetch();
            }
        });
    }

    public void setPadding(int dimenID) {
        // Converts the dimension resource to whole pixels and pads all four sides equally.
        int padding = getContext().getResources().getDimensionPixelSize(dimenID);
        list.setPadding(padding, padding, padding, padding);
    }
}
