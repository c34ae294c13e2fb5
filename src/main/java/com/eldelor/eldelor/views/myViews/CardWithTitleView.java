/*
 * Fills a titled card from the given image, title and text, and hides the whole card when there is
 * no text to show.
 */
package com.eldelor.eldelor.views.myViews;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.views.baseViews.MyView;

public class CardWithTitleView extends MyView {
    public CardWithTitleView(View view, Drawable image, String title, String text) {
        super(view);
        ImageView titleImage = (ImageView) findViewById(R.id.card_view_icon);
        TextView titleText = (TextView) findViewById(R.id.card_view_title);
        TextView text_ = (TextView) findViewById(R.id.card_view_text);
        // A null or empty text hides the card and leaves the image and title untouched; any other
        // text makes the card visible first.
        if (text == null || text.equals("")) {
            setVisible(false);
        } else {
            setVisible(true);
            titleImage.setImageDrawable(image);
            titleText.setText(title);
            text_.setText(text);
        }

    }
}
