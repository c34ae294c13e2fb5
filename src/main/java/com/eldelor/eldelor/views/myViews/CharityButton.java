/*
 * Binds an existing charity-button layout to an icon, a title and a description, each given as a
 * resource ID and set once in the constructor; the class keeps no other state.
 */
package com.eldelor.eldelor.views.myViews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.views.baseViews.MyView;

public class CharityButton extends MyView {

    public CharityButton(View rootView, int iconID, int titleID, int descriptionID) {
        super(rootView);
        ImageView icon = (ImageView) findViewById(R.id.charity_button_image);
        TextView title = (TextView) findViewById(R.id.charity_button_title);
        TextView description = (TextView) findViewById(R.id.charity_button_description);
        icon.setImageDrawable(getDrawable(iconID));
        title.setText(titleID);
        description.setText(descriptionID);
    }
}
