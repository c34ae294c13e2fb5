/*
 * Lists law collections in one column, each drawn as a collection view. The list comes from
 * "collections/" or, when a parent id is passed, from that parent's sub-path. Only the root list
 * is timed: postActions records a start time, and onDestroyView logs the elapsed milliseconds once
 * under the "laws" event.
 */
package com.eldelor.eldelor.views.fragments.lawsTab;

import android.os.Bundle;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Collection;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.fragments.ListFragment;
import com.eldelor.eldelor.views.myViews.CollectionView;

public class CollectionFragment extends ListFragment {
    private static final String LOG_TAG = "laws";

    public static final String PARENT_ID = "parent id";

    private static final String TAG_TIME = "time";

    private long startTime = 0;
    /**
     * This flag is cleared after the first log, so one display gives at most one timing event.
     */
    private boolean shouldCalculate;
    /**
     * This is true only when initialArguments finds no parent id argument.
     */
    private boolean isRoot;

    @Override
    public MyView getView(Object obj) {
        return new CollectionView(getContext(), (Collection) obj);
    }

    @Override
    public void postActions() {
        getEldelorActivity().setTitle(R.string.laws);
        if(isRoot) {
            startTime = System.currentTimeMillis();
            shouldCalculate = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(isRoot && shouldCalculate) {
            shouldCalculate = false;

            long endTime = System.currentTimeMillis();
            long diff = endTime - startTime;

            Bundle bundle = new Bundle();
            bundle.putLong(TAG_TIME, diff);

            getEldelorActivity().logEvent(LOG_TAG, bundle);
        }
    }

    @Override
    public void initialArguments() {
        String url = "collections/";
        // For example, PARENT_ID 7 gives "collections/7/". Missing arguments or a missing key give
        // "collections/" and mark the list as the root.
        if (getArguments() != null && getArguments().containsKey(PARENT_ID)) {
            int id = getArguments().getInt(PARENT_ID);
            url += id + "/";
        } else {
            isRoot = true;
        }

        setColumnCount(1);
        setObjectsClass(Collection.class);
        setUrl(url);
    }
}
