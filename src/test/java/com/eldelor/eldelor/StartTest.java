/*
 * Signs in, launches the app and waits for the home tab's content, then checks the backend's
 * request log and the view tree for the profile-data fetch, four bottom tabs and three indicator
 * dots.
 */
package com.eldelor.eldelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startOpensTheHomeTabWithItsProfileData() {
        signIn("09120000001", "secret123");
        launch();
        waitForView(R.id.home_fragment_content);

        // The backend logs the path without its leading slash but with its trailing one.
        assertTrue(backend.getRequestLog().contains("GET client/profile_data/"));
        ViewGroup tabs = activity.findViewById(R.id.bottom_navigation_tabs_list);
        assertEquals(4, tabs.getChildCount());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // One indicator dot per ad of the profile data.
        ViewGroup dots = activity.findViewById(R.id.home_fragment_pager_tabs_container);
        assertEquals(3, dots.getChildCount());
    }
}
