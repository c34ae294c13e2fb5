package com.eldelor.eldelor.views.baseViews;

import android.view.View;
import android.view.ViewGroup;

import com.eldelor.eldelor.EldelorActivity;
import com.eldelor.eldelor.R;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.fragments.homeTab.NewHomeFragment;
import com.eldelor.eldelor.views.fragments.lawsTab.CollectionFragment;
import com.eldelor.eldelor.views.fragments.proceduresTab.ProcedureCategoriesFragment;
import com.eldelor.eldelor.views.fragments.proceduresTab.TwoTabsFragment;
import com.eldelor.eldelor.views.myViews.BottomNavigationIconView;

import java.util.ArrayList;

/**
 * The bottom tabs: home, procedures, laws and courts. Each tab keeps its own stack of fragments,
 * and the top of the current tab's stack is shown in the content container.
 */
public class TabbedView {
    private static final int HOME = 0;
    private static final int[] ICONS = {R.drawable.icon_home_00_lawyer, R.drawable.icon_basic_03_case,
            R.drawable.icon_basic_04_description, R.drawable.icon_basic_10_court};
    private static final int[] TITLES = {R.string.tab_home, R.string.procedure, R.string.laws,
            R.string.tab_courts};

    private final EldelorActivity activity;
    private final int contentContainerId;
    private final ArrayList<ArrayList<MyFragment>> stacks = new ArrayList<>();
    private final ArrayList<BottomNavigationIconView> icons = new ArrayList<>();
    private int currentTab;

    public TabbedView(EldelorActivity activity, int contentContainerId, int tabsListId) {
        this.activity = activity;
        this.contentContainerId = contentContainerId;
        MyFragment[] roots = {new NewHomeFragment(), new ProcedureCategoriesFragment(),
                new CollectionFragment(), new TwoTabsFragment()};
        ViewGroup tabsList = (ViewGroup) activity.findViewById(tabsListId);
        for (int i = 0; i < roots.length; i++) {
            ArrayList<MyFragment> stack = new ArrayList<>();
            stack.add(roots[i]);
            stacks.add(stack);
            View tab = activity.getLayoutInflater().inflate(R.layout.bottom_navigation_icon_layout, tabsList, false);
            tabsList.addView(tab);
            icons.add(new BottomNavigationIconView(tab, ICONS[i], TITLES[i]));
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        selectTab(HOME);
    }

    public void selectTab(int index) {
        currentTab = index;
        for (int i = 0; i < icons.size(); i++)
            icons.get(i).setColored(i == index);
        show(top());
    }

    public void addFragment(MyFragment fragment) {
        stacks.get(currentTab).add(fragment);
        show(fragment);
    }

    public void handleBack() {
        handleBack(false);
    }

    /**
     * Pops the current tab's top and shows the fragment below it, which fetches again when
     * needRefresh is set or when it is still locked (it has not loaded yet). A tab's root steps
     * back to home, and home's root leaves the app. A locked fragment is not left.
     */
    public void handleBack(boolean needRefresh) {
        ArrayList<MyFragment> stack = stacks.get(currentTab);
        if (top().isLocked())
            return;
        if (stack.size() > 1) {
            stack.remove(stack.size() - 1);
            if (needRefresh || top().isLocked())
                top().shouldFetch();
            show(top());
        } else if (currentTab != HOME) {
            selectTab(HOME);
        } else {
            activity.handleOSBack();
        }
    }

    private MyFragment top() {
        ArrayList<MyFragment> stack = stacks.get(currentTab);
        return stack.get(stack.size() - 1);
    }

    private void show(MyFragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(contentContainerId, fragment)
                .commitAllowingStateLoss();
    }
}
