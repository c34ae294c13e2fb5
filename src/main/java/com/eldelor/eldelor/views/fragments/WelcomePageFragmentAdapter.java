/*
 * Builds the welcome pager's pages on demand: each position becomes a new WelcomePageFragment
 * whose arguments carry that position under PAGE.
 */
package com.eldelor.eldelor.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The seven welcome pages; page i is a WelcomePageFragment with PAGE i.
 */
public class WelcomePageFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Fixed page count; the pager asks getItem only for positions below it.
     */
    private static final int PAGES = 7;

    public WelcomePageFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        WelcomePageFragment page = new WelcomePageFragment();
        Bundle args = new Bundle();
        // Positions run 0 to 6, as getCount returns PAGES.
        args.putInt(WelcomePageFragment.PAGE, position);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return PAGES;
    }
}
