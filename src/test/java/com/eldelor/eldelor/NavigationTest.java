package com.eldelor.eldelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

public class NavigationTest extends AppTestBase {
    private static final String FAMILY = "خانواده";
    private static final String DIVORCE = "طلاق توافقی";

    @Test
    public void eachTabKeepsItsOwnStack() {
        openProceduresOfFamily();

        openTab(2);
        waitFor("collections", () -> showsText("قانون مدنی"));
        assertEquals(string(R.string.laws), toolbarTitle());
        assertTrue(backend.getRequestLog().contains("GET collections/"));

        // Back on the procedures tab: its top is still the procedure list, not the grid.
        openTab(1);
        assertTrue(showsText(DIVORCE));
        assertFalse(showsText(FAMILY));

        openTab(0);
        waitForView(R.id.home_fragment_content);
    }

    @Test
    public void backPopsThenGoesHomeThenLeavesTheApp() {
        openProceduresOfFamily();

        // The toolbar's back pops to the grid, which keeps its list without fetching again.
        click(R.id.toolbar_back);
        waitFor("category grid", () -> showsText(FAMILY));
        assertEquals(1, countRequests("GET categories/"));

        // Back with a refresh makes the revealed fragment fetch again.
        clickText(FAMILY);
        activity.handleBack(true);
        waitFor("categories fetched again", () -> countRequests("GET categories/") == 2);

        // At a tab's root back goes home; at home's root it leaves the app.
        activity.onBackPressed();
        idle(300);
        waitForView(R.id.home_fragment_content);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnALockedPageDoesNotLeaveIt() {
        // Without tokens the login page opens, locked.
        launch();
        waitForView(R.id.welcome_fragment_login_button);
        activity.onBackPressed();
        idle(300);
        assertTrue(isShown(activity.findViewById(R.id.welcome_fragment_login_button)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theToolbarFollowsTheFragmentAndItsOptionCallsItemSelected() {
        signIn("09120000005", "secret123");
        launch();
        waitForView(R.id.home_fragment_content);
        // Home asks for no toolbar.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_container).getVisibility());

        openTab(3);
        waitFor("stations", () -> backend.getRequestLog().contains("GET stations/1/"));
        idle(300);
        assertTrue(isShown(activity.findViewById(R.id.toolbar_container)));
        assertEquals(string(R.string.tab_courts), toolbarTitle());
        ViewGroup options = activity.findViewById(R.id.toolbar_options);
        assertEquals(1, options.getChildCount());

        // The courts tab's only option (index 0) opens the city picker.
        clickText(string(R.string.option_city));
        assertTrue(showsText("مشهد"));
    }

    private void openProceduresOfFamily() {
        signIn("09120000004", "secret123");
        launch();
        waitForView(R.id.home_fragment_content);
        openTab(1);
        waitFor("category grid", () -> showsText(FAMILY));
        clickText(FAMILY);
        waitFor("procedure list", () -> showsText(DIVORCE));
    }
}
