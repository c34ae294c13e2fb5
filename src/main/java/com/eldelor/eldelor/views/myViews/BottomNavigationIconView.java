/*
 * Fills an existing navigation-icon layout with an image and a title from resource IDs, and dims
 * or restores the whole item.
 */
package com.eldelor.eldelor.views.myViews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.views.baseViews.MyView;

public class BottomNavigationIconView extends MyView {

    public BottomNavigationIconView(View rootView, int imageID, int titleID) {
        super(rootView);
        ImageView icon = (ImageView) findViewById(R.id.bottom_navigation_icon_image);
        TextView title = (TextView) findViewById(R.id.bottom_navigation_icon_title);
        icon.setImageDrawable(getDrawable(imageID));
        title.setText(titleID);
    }

    /**
     * Full opacity marks the item as colored; otherwise the root view is drawn at half opacity.
     */
    public void setColored(boolean colored) {
        if (colored)
            getRootView().setAlpha(1);
        else
            getRootView().setAlpha((float) 0.5);
    }
}
