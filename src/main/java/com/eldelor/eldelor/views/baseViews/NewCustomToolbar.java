/*
 * Wraps an inflated toolbar layout and refits it for each fragment shown: setFragment hides or
 * shows the bar, resets the loading sign and rebuilds the option buttons, each of which reports
 * its position back to the fragment through itemSelected. The other setters change the title, the
 * loading sign and the back action without touching the options.
 */
package com.eldelor.eldelor.views.baseViews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.views.fragments.MyFragment;

import java.util.ArrayList;

/**
 * The bar above the content: back button, title, a loading sign and one button for each option
 * of the shown fragment. It is hidden for fragments that want no toolbar.
 */
public class NewCustomToolbar {
    private final View container;
    private final TextView title;
    private final View back;
    private final View loading;
    private final ViewGroup options;

    public NewCustomToolbar(View toolbarContainer, int statusBarHeight) {
        container = toolbarContainer;
        // The top padding keeps the bar's content below the status bar of the given height.
        container.setPadding(0, statusBarHeight, 0, 0);
        title = (TextView) container.findViewById(R.id.toolbar_title);
        back = container.findViewById(R.id.toolbar_back);
        loading = container.findViewById(R.id.toolbar_loading);
        options = (ViewGroup) container.findViewById(R.id.toolbar_options);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitle(int textRes) {
        title.setText(textRes);
    }

    public void setLoading(boolean isLoading) {
        loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    public void setFragment(final MyFragment fragment) {
        container.setVisibility(fragment.noToolbar() ? View.GONE : View.VISIBLE);
        // A new fragment starts with the loading sign off, whatever the previous one left.
        setLoading(false);
        // Buttons of the previous fragment are removed first, so a fragment with null options
        // shows none.
        options.removeAllViews();
        ArrayList<String> names = fragment.getOptions();
        if (names == null)
            return;
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        for (int i = 0; i < names.size(); i++) {
            TextView option = (TextView) inflater.inflate(R.layout.toolbar_option_layout, options, false);
            option.setText(optionText(names.get(i)));
            final int index = i;
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is the option's position in getOptions, e.g. 1 for city in the
                    // list add, city.
                    fragment.itemSelected(index);
                }
            });
            options.addView(option);
        }
    }

    private static int optionText(String name) {
        switch (name) {
            case "add":
                return R.string.option_add;
            case "city":
                return R.string.option_city;
            default:
                // Any other name throws while the toolbar is being built.
                throw new IllegalArgumentException("unknown toolbar option " + name);
        }
    }
}
