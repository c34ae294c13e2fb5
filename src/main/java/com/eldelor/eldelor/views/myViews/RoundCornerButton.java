package com.eldelor.eldelor.views.myViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.squareup.picasso.Picasso;

/**
 * A button with an icon and a label that can show a loading state instead of its label.
 */
public class RoundCornerButton extends MyView {
    private ImageView icon;
    private TextView text;
    private View loading;

    /**
     * Binds a round_corner_button_layout that is already in a layout.
     */
    public RoundCornerButton(View root, int iconRes, int textRes) {
        super(root);
        initialViews();
        icon.setImageDrawable(getDrawable(iconRes));
        text.setText(textRes);
    }

    public RoundCornerButton(Context context, Drawable icon, String text) {
        super(context, R.layout.round_corner_button_layout);
        initialViews();
        this.icon.setImageDrawable(icon);
        this.text.setText(text);
    }

    /**
     * The icon is loaded from iconUrl when it is a usable address; otherwise there is none.
     */
    public RoundCornerButton(Context context, String iconUrl, String text) {
        super(context, R.layout.round_corner_button_layout);
        initialViews();
        if (iconUrl != null && !iconUrl.isEmpty() && !iconUrl.equals("null"))
            Picasso.with(context).load(iconUrl).into(icon);
        else
            icon.setVisibility(View.GONE);
        this.text.setText(text);
    }

    private void initialViews() {
        icon = (ImageView) findViewById(R.id.round_corner_button_icon);
        text = (TextView) findViewById(R.id.round_corner_button_text);
        loading = findViewById(R.id.round_corner_button_loading);
    }

    public void setText(int textRes) {
        text.setText(textRes);
    }

    /**
     * While loading the label gives way to a progress bar and taps are ignored.
     */
    public void setLoading(boolean isLoading) {
        loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        text.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        getRootView().setEnabled(!isLoading);
    }
}
