/*
 * Fills a two-text layout with a title and a body. It either inflates list_title_layout from a
 * context or binds to an existing root view, and both paths then look up list_title_title and
 * list_title_body.
 */
package com.eldelor.eldelor.views.myViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.views.baseViews.MyView;

@SuppressLint("ViewConstructor")
public class ListTitleView extends MyView
{

    public ListTitleView(Context context, String title, String body)
    {
        super(context, R.layout.list_title_layout);
        TextView titleView = (TextView) findViewById(R.id.list_title_title);
        TextView bodyView = (TextView) findViewById(R.id.list_title_body);
        titleView.setText(title);
        bodyView.setText(body);
    }

    /**
     * Binds to an already built view instead of inflating one, so rootView must already contain
     * both text ids.
     */
    public ListTitleView(View rootView, String title, String body)
    {
        super(rootView);
        TextView titleView = (TextView) findViewById(R.id.list_title_title);
        TextView bodyView = (TextView) findViewById(R.id.list_title_body);
        titleView.setText(title);
        bodyView.setText(body);
    }
}
