/*
 * Fills the charity page with one inflated button per ROWS entry, in the array's order, and sets
 * the activity title; it loads nothing, so fetch and the other hooks are empty and the toolbar
 * gets no options.
 */
package com.eldelor.eldelor.views.fragments.homeTab;

import android.view.View;
import android.widget.LinearLayout;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.myViews.CharityButton;

import java.util.ArrayList;

/**
 * The charity page: the ways of giving, one CharityButton each.
 */
public class CharityFragment extends MyFragment {
    /**
     * Each row is icon, title and description, in the order the CharityButton constructor takes
     * them.
     */
    private static final int[][] ROWS = {
            {R.drawable.icon_home_03_charity, R.string.charity_prisoners, R.string.charity_prisoners_description},
            {R.drawable.icon_home_01_consult, R.string.charity_consult, R.string.charity_consult_description},
            {R.drawable.icon_home_00_lawyer, R.string.charity_lawyer, R.string.charity_lawyer_description}};

    @Override
    public int getLayoutID() {
        return R.layout.charity_fragment_layout;
    }

    @Override
    public void initialViews() {
        // The buttons are appended after whatever the layout already puts in charity_list.
        LinearLayout list = (LinearLayout) findViewById(R.id.charity_list);
        for (int[] row : ROWS) {
            View button = inflate(R.layout.charity_button_layout);
            new CharityButton(button, row[0], row[1], row[2]);
            list.addView(button);
        }
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void postActions() {
        getEldelorActivity().setTitle(R.string.charity);
    }

    @Override
    public void initialArguments() {
    }

    @Override
    public void fetch() {
    }

    @Override
    public ArrayList<String> getOptions() {
        // Null makes NewCustomToolbar show no option buttons.
        return null;
    }

    @Override
    public void itemSelected(int itemID) {
    }
}
