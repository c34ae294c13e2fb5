/*
 * Binds a home-screen tile to an icon and a bold title, and routes clicks to an inner clickable
 * view rather than the root.
 */
package com.eldelor.eldelor.views.myViews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.inheritedViews.FontHelper;

public class HomeFragmentItemView extends MyView {

    private View clickableView;

    public HomeFragmentItemView(View rootView, int iconID, int titleID) {
        super(rootView);
        clickableView = findViewById(R.id.home_fragment_clickable_view);
        ImageView icon = (ImageView) findViewById(R.id.home_fragment_item_icon);
        TextView title = (TextView) findViewById(R.id.home_fragment_item_text);
        icon.setImageDrawable(getDrawable(iconID));
        // The title is resolved from its resource ID to a string before FontHelper makes the view
        // bold.
        String titleText = getString(titleID);
        FontHelper.setBold(title);
        title.setText(titleText);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickableView.setOnClickListener(listener);
    }

    public View getClickableView() {
        return clickableView;
    }
}
