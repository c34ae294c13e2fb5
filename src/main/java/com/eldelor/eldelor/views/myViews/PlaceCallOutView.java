/*
 * Fills a callout layout with a Place's name in bold and its address as the description. The
 * more-info label is only bolded and keeps its text from the layout. There is no click handling
 * here, so taps are left to whatever hosts the view.
 */
package com.eldelor.eldelor.views.myViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Place;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.inheritedViews.FontHelper;

@SuppressLint("ViewConstructor")
public class PlaceCallOutView extends MyView
{

    public PlaceCallOutView(Context context, Place  place)
    {
        super(context, R.layout.place_call_out_view_layout);
        TextView textView = (TextView) findViewById(R.id.place_call_out_name);
        textView.setText(place.name);
        FontHelper.setBold(textView);

        TextView des = (TextView) findViewById(R.id.place_call_out_description);
        des.setText(place.address);

        TextView moreInfo = (TextView) findViewById(R.id.place_call_out_more_info);
        FontHelper.setBold(moreInfo);
    }
}
