/*
 * Renders courts and stations as a vertical list of place rows, filled only when finishedLoading
 * is called with the two loaded lists. Each call first clears the list container, then adds courts
 * before stations, stamping each place with its pin icon. Its lifecycle hooks are all empty.
 */
package com.eldelor.eldelor.views.fragments.proceduresTab;

import android.widget.LinearLayout;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Place;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.myViews.PlaceListView;

import java.util.ArrayList;

public class CityListFragment extends MyFragment {
    @Override
    public int getLayoutID() {
        return R.layout.city_list_fragment;
    }

    @Override
    public void initialViews() {}

    @Override
    public void setListeners() {}

    @Override
    protected void setFragment() {

    }

    @Override
    public void postActions() {}

    @Override
    public void initialArguments() {}

    @Override
    public void fetch() {}

    @Override
    public void itemSelected(int pos) {}

    @Override
    public ArrayList<String> getOptions() {
        return null;
    }

    /**
     * Either list may be null or empty and is then skipped, so with both empty the container ends
     * up empty. A later call replaces the earlier rows.
     */
    void finishedLoading(ArrayList<Place> courtList, ArrayList<Place> stationList) {
        LinearLayout list = (LinearLayout) findViewById(R.id.city_list_list);
        list.removeAllViews();

        if(courtList != null && !courtList.isEmpty()) {
            addPlaces(courtList, R.drawable.icon_basic_10_court);
        }

        if(stationList != null && !stationList.isEmpty()) {
            addPlaces(stationList, R.drawable.icon_basic_11_station);
        }
    }

    private void addPlaces(ArrayList<Place> placeList, int iconResID) {
        LinearLayout list = (LinearLayout) findViewById(R.id.city_list_list);

        for(Place place : placeList) {
            // The icon id is written onto the passed Place object itself, not a copy.
            place.pinResID = iconResID;
            PlaceListView placeListView = new PlaceListView(getContext(), place);
            list.addView(placeListView.getRootView());
        }
    }
}
