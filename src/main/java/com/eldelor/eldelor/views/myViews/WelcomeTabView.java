/*
 * Inflates one dot and colours it with the primary colour when it is enabled and with the divider
 * colour when it is not.
 */
package com.eldelor.eldelor.views.myViews;

import android.content.Context;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.views.baseViews.MyView;

/**
 * One page-indicator dot; the dot of the current page is enabled.
 */
public class WelcomeTabView extends MyView {

    public WelcomeTabView(Context context) {
        super(context, R.layout.welcome_tab_view_layout);
        // Every new dot starts in the divider colour.
        setEnabled(false);
    }

    public void setEnabled(boolean enabled) {
        findViewById(R.id.welcome_tab_dot).setBackgroundColor(getContext().getResources()
                .getColor(enabled ? R.color.color_primary : R.color.color_divider));
    }
}
