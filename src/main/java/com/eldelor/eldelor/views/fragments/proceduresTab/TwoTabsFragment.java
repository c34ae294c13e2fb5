/*
 * Shows the places of one city in two tabs, a map at index 0 and a list at index 1, both fed by
 * one shared pair of court and station lists. fetch loads all cities, finishedLoading picks the
 * first one, and onSelect then requests that city's courts and stations. Only when both answers
 * are in are the two lists handed to the map and list fragments together. The city picker popup
 * opened from itemSelected reports back through onSelect, so a new choice repeats the same two
 * requests. Tab switches and city choices are both logged under one event name with the tab index
 * and city id.
 */
package com.eldelor.eldelor.views.fragments.proceduresTab;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.controller.Request;
import com.eldelor.eldelor.controller.Requester;
import com.eldelor.eldelor.data.City;
import com.eldelor.eldelor.data.Model;
import com.eldelor.eldelor.data.Place;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.inheritedViews.FontHelper;
import com.eldelor.eldelor.views.myViews.LoadingView;
import com.eldelor.eldelor.views.popups.SelectListPopupView;
import com.eldelor.eldelor.views.popups.SelectPopupView;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

public class TwoTabsFragment extends MyFragment implements SelectPopupView.OnSelectListener {
    /**
     * Both child fragments are created once in initialViews and kept here so the response
     * callbacks can push data into them directly.
     */
    private CityListFragment listFragment;
    private CityMapFragment cityMapFragment;

    /*
    Models:
    cities [no argument]
    courts + stations [city_id argument]
     */
    private ArrayList<Model> cities;
    /**
     * Rebuilt from scratch on each response; the pair is read only once responseCount reaches 2,
     * so a half-filled pair is never handed to the tabs.
     */
    private ArrayList<Place> courts, stations;
    /**
     * Currently chosen city; null until the first onSelect, which is why logOnPageSelected skips
     * logging before the cities arrive.
     */
    private City city;

    /**
     * Shown one at a time: the content is GONE while loading or after a failure, and VISIBLE only
     * after the cities arrive.
     */
    private LoadingView loadingView;
    private View contentView;

    /**
     * Number of successful responses for the current city: 0 right after onSelect, 2 once both the
     * courts and the stations requests have succeeded.
     */
    private int responseCount;

    public TwoTabsFragment() {
    }

    MultipleTabFragmentAdapter adapter;
    private ArrayList<MyFragment> fragments;

    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;

    @Override
    public int getLayoutID() {
        return R.layout.two_tabs_fragment_layout;
    }

    @Override
    public void initialViews() {
        loadingView = new LoadingView(findViewById(R.id.two_fragments_loading));
        contentView = findViewById(R.id.two_fragments_content);
        // The add order sets the tab order: the map fragment becomes page 0 and the list page 1,
        // which is what getTitle and setCurrentItem(1) assume.
        fragments = new ArrayList<>();
        fragments.add(cityMapFragment = new CityMapFragment());
        fragments.add(listFragment = new CityListFragment());

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.over_view_tab_strip);
        viewPager = (ViewPager) findViewById(R.id.over_view_view_pager);
    }

    public String getTitle(int index) {
        if (index == 0) {
            return getStringFromResources(R.string.map);
        } else {
            return getStringFromResources(R.string.list);
        }
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void postActions() {
        // Uses the child fragment manager because the pages are nested inside this fragment;
        // relies on the fragments list and the pager views already set up by initialViews.
        adapter = new MultipleTabFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        // Bind the tabs to the ViewPager
        tabStrip.setViewPager(viewPager);
        // PagerSlidingTabStrip installs its own page listener on the pager when bound, so page
        // events are received through the strip's delegate listener instead.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                logOnPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabStrip.setTextSize(40);
        tabStrip.setTypeface(FontHelper.getInstance(getContext()).getPersianTextTypeface(Typeface.NORMAL),
                Typeface.NORMAL);
        // Opens on the list tab (page 1) rather than the map.
        viewPager.setCurrentItem(1);
        getEldelorActivity().setTitle(R.string.tab_courts);
    }

    private static final String LOG_TAG = "places";
    private static final String TAG_TAB = "tab";
    private static final String TAG_ID = "id";

    /**
     * Logs the newly selected tab with the current city's id; does nothing before a city has been
     * chosen.
     */
    private void logOnPageSelected(int position) {
        if (city != null) {
            Bundle params = new Bundle();
            params.putInt(TAG_TAB, position);
            params.putInt(TAG_ID, city.id);
            getEldelorActivity().logEvent(LOG_TAG, params);
        }
    }

    /**
     * Serves the shared fragments list by index; the page count follows the list size and the
     * titles come from getTitle.
     */
    private class MultipleTabFragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<MyFragment> fragments;

        MultipleTabFragmentAdapter(FragmentManager fm, ArrayList<MyFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTitle(position);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // A NullPointerException from the base class's finishUpdate is caught and printed to
            // standard output, so the pager keeps running instead of crashing.
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }

        }

    }

    @Override
    public void initialArguments() {
    }

    @Override
    public void fetch() {
        getEldelorActivity().setActionBarLoading(true);
        loadingView.setState(LoadingView.LOADING);
        contentView.setVisibility(View.GONE);

        // On failure, the failure status becomes the loading view's state. Tapping the loading view
        // then retries the whole fetch.
        Request citiesRequest = new Request(Request.GET, "cities/", City.class,
                new Requester.ListWaiter() {
                    @Override
                    public void onSuccess(int statusCode, int id, ArrayList<Object> result) {
                        finishedLoading(result);
                    }

                    @Override
                    public void onFailure(int statusCode, int id) {
                        loadingView.setState(statusCode);
                        contentView.setVisibility(View.GONE);
                        loadingView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadingView.setState(LoadingView.LOADING);
                                fetch();
                            }
                        });
                    }
                });
        request(citiesRequest);
    }

    /**
     * Copies the untyped response into cities, casting each item to City, then shows the content
     * and selects the first city in response order, which starts the courts and stations requests.
     */
    private void finishedLoading(ArrayList<Object> result) {
        cities = new ArrayList<>();
        for (Object obj : result) {
            cities.add((City) obj);
        }
        getEldelorActivity().setActionBarLoading(false);
        loadingView.setState(LoadingView.DONE);
        contentView.setVisibility(View.VISIBLE);
        onSelect(cities.get(0));
    }

    @Override
    public void onSelect(Model model) {
        city = (City) model;
        // Logs the choice with the index of the tab currently showing and the city's id.
        Bundle params = new Bundle();
        params.putInt(TAG_TAB, viewPager.getCurrentItem());
        params.putInt(TAG_ID, city.id);
        getEldelorActivity().logEvent(LOG_TAG, params);
        // The counter is reset before the two requests go out, so the tabs are filled only after
        // both responses for this city have arrived, in either order. Answers for a city that is
        // no longer the chosen one are dropped.
        responseCount = 0;
        // The path is built from the city's id, e.g. id 5 gives courts/5/. Each callback compares
        // its captured model with the current city by reference.
        Request courtsRequest = new Request(Request.GET, "courts/" + city.id + "/", Place.class,
                new Requester.ListWaiter() {
                    @Override
                    public void onSuccess(int statusCode, int id, ArrayList<Object> result) {
                        if (model != city)
                            return;
                        courts = new ArrayList<>();
                        // The count is raised before the list is filled; whichever of the two
                        // responses arrives second sees 2 and pushes both lists to the tabs.
                        responseCount++;
                        for (Object obj : result) {
                            courts.add((Place) obj);
                        }
                        if (responseCount == 2) {
                            cityMapFragment.finishedLoading(courts, stations);
                            listFragment.finishedLoading(courts, stations);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, int id) {
                        if (model != city)
                            return;
                        // A failure hides the content and shows the status code; tapping retries
                        // with fetch, which reloads the city list and reselects the first city
                        // rather than the one that failed.
                        loadingView.setState(statusCode);
                        contentView.setVisibility(View.GONE);
                        loadingView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadingView.setState(LoadingView.LOADING);
                                fetch();
                            }
                        });
                    }
                });
        request(courtsRequest);

        Request stationsRequest = new Request(Request.GET, "stations/" + city.id + "/", Place.class,
                new Requester.ListWaiter() {
                    @Override
                    public void onSuccess(int statusCode, int id, ArrayList<Object> result) {
                        if (model != city)
                            return;
                        stations = new ArrayList<>();
                        responseCount++;
                        for (Object obj : result) {
                            stations.add((Place) obj);
                        }
                        if (responseCount == 2) {
                            cityMapFragment.finishedLoading(courts, stations);
                            listFragment.finishedLoading(courts, stations);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, int id) {
                        if (model != city)
                            return;
                        loadingView.setState(statusCode);
                        contentView.setVisibility(View.GONE);
                        loadingView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadingView.setState(LoadingView.LOADING);
                                fetch();
                            }
                        });
                    }
                });
        request(stationsRequest);
    }

    @Override
    public void itemSelected(int position) {
        // The position is ignored because getOptions offers only the one city option; the popup
        // gets the loaded cities and the current city, and reports a choice back to onSelect
        // through this listener.
        SelectListPopupView popupView = new SelectListPopupView(getRootView(), cities, city, this);
        popupView.showAgain();
    }

    @Override
    public ArrayList<String> getOptions() {
        ArrayList<String> toReturn = new ArrayList<>();
        toReturn.add("city");
        return toReturn;
    }
}
