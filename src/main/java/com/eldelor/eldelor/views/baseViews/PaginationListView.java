/*
 * Shows a paged, scrolling grid of server objects. loadData sends a GET built from the stored
 * params plus a page number. onSuccess appends that page's item views in rows of columnCount
 * equal-width cells. Scrolling to the very bottom calls loadData(false) for the next page, but
 * only while hasNext is set and no request is loading. loadData(true) resets the page counter, the
 * rows and the collected data before it sends. A failure shows its status on pageProgressBar, and
 * tapping that restarts from the first page.
 */
package com.eldelor.eldelor.views.baseViews;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.controller.Request;
import com.eldelor.eldelor.controller.RequestParams;
import com.eldelor.eldelor.controller.Requester;
import com.eldelor.eldelor.views.myViews.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;

public class PaginationListView extends MyView implements Requester.PaginationListWaiter {
    private ScrollView rootScroller;
    private LinearLayout promotionsContainer;
    private View progressBar;
    private LoadingView pageProgressBar;

    private Class objectsClass;
    private String url;
    private HashMap<String, Object> paramsMap;
    private ModelView modelView;

    /**
     * Next page number to request; a first load resets it to 1, and each successful page adds one.
     */
    private int toGetPage;
    private boolean hasNext;
    /**
     * Set when a request is sent and cleared in onSuccess; onScrollChange sends no request while
     * it is set.
     */
    private boolean loading;
    private View empty;
    /**
     * Cells left in the current row; 0 means the next item starts a new row.
     */
    private int emptyPlacesInRow;
    private LinearLayout rowLinearLayout;
    private int columnCount;
    /**
     * All objects received since the last first load, across every page.
     */
    private ArrayList<Object> data = new ArrayList<>();

    public PaginationListView(Context context, Class objectsClass, String url, HashMap<String, Object> paramsMap, ModelView modelView) {
        // The public constructor always lays items out in a single column.
        this(context, objectsClass, url, paramsMap, modelView, 1);
    }

    private PaginationListView(Context context, Class objectsClass, String url, HashMap<String, Object> paramsMap, ModelView modelView, int columns) {
        // super inflates the layout first, so initialViews below can find its children.
        super(context, R.layout.pagination_list_view_layout);
        this.paramsMap = paramsMap;
        this.objectsClass = objectsClass;
        this.url = url;
        this.modelView = modelView;
        this.columnCount = columns;
        emptyPlacesInRow = 0;
        // initialViews must run before setListeners, because the scroll listener is attached to
        // rootScroller, which is found there.
        initialViews();
        setListeners();
    }

    private void initialViews() {
        rootScroller = (ScrollView) findViewById(R.id.root_scroller);
        promotionsContainer = (LinearLayout) findViewById(R.id.promotions_list_container);
        progressBar = findViewById(R.id.progress_bar);
        pageProgressBar = new LoadingView(findViewById(R.id.page_progress_bar));
        pageProgressBar.setState(LoadingView.LOADING);
        empty = findViewById(R.id.pagination_list_empty);
        empty.setVisibility(View.GONE);
        // The empty view and the scroller both start hidden, so only the page loader shows until
        // the first response.
        rootScroller.setVisibility(View.GONE);
    }

    private void setListeners() {
        rootScroller.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                onScrollChange();
            }
        });
    }

    @Override
    public void onSuccess(int statusCode, int id, ArrayList<Object> result, boolean hasNext, boolean hasPrevious) {
        loading = false;
        progressBar.setVisibility(View.GONE);
        pageProgressBar.setState(LoadingView.DONE);
        rootScroller.setVisibility(View.VISIBLE);
        this.hasNext = hasNext;
        // The page number moves on only on success, so a page that fails is asked for again with
        // the same number.
        toGetPage++;
        // data is updated before setData, because setData picks the empty state from every page so
        // far, not just this one.
        data.addAll(result);
        setData(result);
        // Checks the scroll position right away, so the next page does not have to wait for the
        // next scroll event.
        onScrollChange();
    }

    @Override
    public void onFailure(int statusCode, int id) {
        empty.setVisibility(View.GONE);
        rootScroller.setVisibility(View.GONE);
        pageProgressBar.setState(statusCode);
        pageProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry is a first load: it clears the list and starts again at page 1.
                loadData(true);
            }
        });
    }

    public void setData(ArrayList<Object> result) {
        // An empty later page leaves the list visible as long as earlier pages had items.
        if (data.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
            rootScroller.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            rootScroller.setVisibility(View.VISIBLE);
        }
        for (Object object : result) {
            // Rows carry over between pages. With 3 columns, a page of 4 items gives one full row
            // and a row of 1; the next page's first 2 items fill that second row.
            if (emptyPlacesInRow == 0) {
                rowLinearLayout = new LinearLayout(getContext());
                rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The weight sum equals columnCount, and each cell has width 0 and weight 1, so a
                // cell takes 1/columnCount of the width even in an unfilled last row.
                rowLinearLayout.setWeightSum(columnCount);
                rowLinearLayout.setLayoutParams(params);
                promotionsContainer.addView(rowLinearLayout);
                emptyPlacesInRow = columnCount;
            }

            MyView view = modelView.getView(object);
            // The item's root is wrapped in a vertical LinearLayout that carries the weighted cell
            // params, so the item's own layout params are left as they are.
            LinearLayout linearLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(params);
            linearLayout.addView(view.getRootView());
            rowLinearLayout.addView(linearLayout);
            emptyPlacesInRow--;
        }
    }

    public void loadData(boolean firstLoad) {
        // A first load shows only the page loader; later loads keep the list on screen and show
        // the bottom progress bar.
        if (firstLoad) {
            pageProgressBar.setState(LoadingView.LOADING);
            rootScroller.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

        } else {
            pageProgressBar.setState(LoadingView.DONE);
            rootScroller.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        if (firstLoad) {
            toGetPage = 1;
            hasNext = true;
            emptyPlacesInRow = 0;
            promotionsContainer.removeAllViews();
            data.clear();
        }
        // Skipped once a page has reported no next page; a first load sets hasNext to true, so it
        // always sends.
        if (hasNext) {
            loading = true;
            RequestParams params = new RequestParams();
            for (String key : paramsMap.keySet())
                params.put(key, paramsMap.get(key).toString());
            params.put("page", toGetPage);
            // This view is the waiter, so the results come back to its onSuccess and onFailure.
            Request request = new Request(Request.GET, url, objectsClass, this, params);
            request(request);
        }
    }

    // Loads the next page once the scroller reaches the bottom of its content.
    private void onScrollChange() {
        final View view = rootScroller.getChildAt(rootScroller.getChildCount() - 1);
        if (view != null) {
            // diff is 0 only when the bottom of the last child lines up exactly with the bottom of
            // the visible area. For example, a child bottom of 1800, a scroller height of 600 and
            // scrollY 1200 give 0.
            int diff = view.getBottom() - (rootScroller.getHeight() + rootScroller.getScrollY());
            if (diff == 0 && !loading) {
                if (hasNext) {
                    loadData(false);
                }
            }
        }
    }

    public ArrayList<Object> getData() {
        // Returns the live list, so a caller who changes it changes this view's data.
        return data;
    }
}
