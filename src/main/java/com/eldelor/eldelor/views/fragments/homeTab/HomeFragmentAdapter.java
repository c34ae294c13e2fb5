package com.eldelor.eldelor.views.fragments.homeTab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.eldelor.eldelor.data.Ad;

import java.util.List;

/**
 * One HomeFragmentPageFragment per ad, in reverse order: the last page shows the first ad, and
 * the pager starts there.
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter {
    private final List<Ad> ads;

    public HomeFragmentAdapter(FragmentManager fragmentManager, List<Ad> ads) {
        super(fragmentManager);
        this.ads = ads;
    }

    @Override
    public Fragment getItem(int position) {
        HomeFragmentPageFragment page = new HomeFragmentPageFragment();
        Bundle args = new Bundle();
        args.putSerializable(HomeFragmentPageFragment.AD, ads.get(ads.size() - 1 - position));
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return ads.size();
    }
}
