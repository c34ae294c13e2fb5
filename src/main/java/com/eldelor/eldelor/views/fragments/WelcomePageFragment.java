/*
 * Shows one welcome page whose text and image are picked from its page argument. initialArguments
 * reverses the argument as 6 - n, so argument 0 shows page 6 and argument 6 shows page 0.
 * initialViews then sets the matching string and drawable, and a result outside 0 to 6 leaves the
 * layout's defaults.
 */
package com.eldelor.eldelor.views.fragments;

import android.widget.ImageView;
import android.widget.TextView;

import com.eldelor.eldelor.R;

import java.util.ArrayList;

public class WelcomePageFragment extends MyFragment {
    public final static String PAGE = "page";
    /**
     * Page index after the reversal, expected to be 0 to 6.
     */
    private int page;

    /**
     * Left empty so these pages, used as child pages, never call getEldelorActivity().setFragment.
     */
    @Override
    public void setFragment() {

    }

    @Override
    public int getLayoutID() {
        return R.layout.welcome_page_fragment_layout;
    }

    @Override
    public void initialViews() {
        TextView textView = (TextView) findViewById(R.id.welcome_page_text);
        ImageView imageView = (ImageView) findViewById(R.id.welcome_page_image);
        switch (page) {
            case 0:
                textView.setText(R.string.welcome_page_text_0);
                imageView.setImageDrawable(getDrawable(R.drawable.welcome_page_icon_0));
                break;
            case 1:
                textView.setText(R.string.welcome_page_text_1);
                imageView.setImageDrawable(getDrawable(R.drawable.welcome_page_icon_1));
                break;
            case 2:
                textView.setText(R.string.welcome_page_text_2);
                imageView.setImageDrawable(getDrawable(R.drawable.welcome_page_icon_2));
                break;
            case 3:
                textView.setText(R.string.welcome_page_text_3);
                imageView.setImageDrawable(getDrawable(R.drawable.welcome_page_icon_3));
                break;
            case 4:
                textView.setText(R.string.welcome_page_text_4);
                imageView.setImageDrawable(getDrawable(R.drawable.welcome_page_icon_4));
                break;
            case 5:
                textView.setText(R.string.welcome_page_text_5);
                imageView.setImageDrawable(getDrawable(R.drawable.welcome_page_icon_5));
                break;
            case 6:
                textView.setText(R.string.welcome_page_text_6);
                imageView.setImageDrawable(getDrawable(R.drawable.welcome_page_icon_6));
                break;
        }
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void postActions() {

    }

    @Override
    public void initialArguments() {
        // The arguments must be set: a missing bundle throws NullPointerException, and a missing
        // key reads 0, which shows page 6.
        page = 6 - getArguments().getInt(PAGE);
    }

    @Override
    public void fetch() {

    }

    @Override
    public void itemSelected(int itemID) {

    }

    @Override
    public ArrayList<String> getOptions() {
        return null;
    }
}
