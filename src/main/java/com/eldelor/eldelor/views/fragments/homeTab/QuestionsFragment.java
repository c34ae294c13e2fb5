/*
 * Hosts two tabs in a ViewPager driven by a PagerSlidingTabStrip: a question form at index 0 and
 * the question categories at index 1. initialViews builds the page list and shows the content at
 * once, since nothing is fetched. postActions attaches the adapter to the pager and the strip,
 * sets the font, size and title, and opens on index 1. It also logs every page selection as an
 * analytics event carrying the tab index.
 */
package com.eldelor.eldelor.views.fragments.homeTab;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.fragments.questionsTab.QuestionCategoriesFragment;
import com.eldelor.eldelor.views.inheritedViews.FontHelper;
import com.eldelor.eldelor.views.myViews.LoadingView;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

public class QuestionsFragment extends MyFragment {
    /**
     * Class constants
     */
    private static final String LOG_TAG = "questions";
    private static final String TAG_TAB = "tab";
    /**
     * Views
     */
    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;
    /**
     * Adapter
     */
    MultipleTabFragmentAdapter adapter;
    /**
     * Data
     */
    private ArrayList<MyFragment> fragments;

    @Override
    public int getLayoutID() {
        return R.layout.two_tabs_fragment_layout;
    }

    @Override
    public void initialViews() {
        LoadingView loadingView = new LoadingView(findViewById(R.id.two_fragments_loading));
        View content = findViewById(R.id.two_fragments_content);
        // Order matters: index 0 must be the question form and index 1 the categories, to match
        // the titles from getTitle.
        fragments = new ArrayList<>();
        fragments.add(new UserQuestionEditForm());
        fragments.add(new QuestionCategoriesFragment());
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.over_view_tab_strip);
        viewPager = (ViewPager) findViewById(R.id.over_view_view_pager);
        // With no data to load, the loading view goes straight to DONE.
        loadingView.setState(LoadingView.DONE);
        content.setVisibility(View.VISIBLE);
    }

    public String getTitle(int position) {
        // Only position 0 gets the add-question title; every other position gets the
        // questions-list title.
        if (position == 0)
            return getStringFromResources(R.string.add_question);
        else
            return getStringFromResources(R.string.questions_list);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void postActions() {
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        adapter = new MultipleTabFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        // The listener goes on the strip, which is already bound to the pager. Each selected page
        // is logged.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                logPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabStrip.setTextSize(40);
        // Opens on the categories page, index 1, rather than the form.
        viewPager.setCurrentItem(1);
        tabStrip.setTypeface(FontHelper.getInstance(getContext()).getPersianTextTypeface(Typeface.NORMAL),
                Typeface.NORMAL);
        // app bar methods
        getEldelorActivity().setTitle(R.string.tab_questions);
    }

    private void logPageSelected(int position) {
        Bundle bundle = new Bundle();
        // The event is named LOG_TAG ("questions") and stores the selected index under "tab".
        bundle.putInt(TAG_TAB, position);
        getEldelorActivity().logEvent(LOG_TAG, bundle);
    }

    @Override
    public void initialArguments() {

    }

    @Override
    public void fetch() {

    }

    @Override
    public void itemSelected(int id) {

    }

    @Override
    public ArrayList<String> getOptions() {
        return null;
    }

    /**
     * MyFragment Inner classes
     */
    private class MultipleTabFragmentAdapter extends FragmentPagerAdapter {
        /**
         * The same list instance that the outer fragment built in initialViews.
         */
        private ArrayList<MyFragment> fragments;

        MultipleTabFragmentAdapter(FragmentManager fragmentManager , ArrayList<MyFragment> fragments) {
            super(fragmentManager);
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

        // return title for each tab(fragment) for use in PagerTabStrip and PagerTitleStrip
        @Override
        public CharSequence getPageTitle(int position) {
            return QuestionsFragment.this.getTitle(position);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // A NullPointerException thrown by the base finishUpdate is caught and printed to
            // standard output instead of propagating.
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }
    }
}
