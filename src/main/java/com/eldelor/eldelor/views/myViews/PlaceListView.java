/*
 * Shows one Place as a list row with its name in bold, its address and its pin icon, and the view
 * acts as its own click listener. A tap logs an analytics event for the place and then opens a
 * PlaceDetailsFragment that carries the place as an argument.
 */
package com.eldelor.eldelor.views.myViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelor.eldelor.EldelorActivity;
import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Place;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.fragments.homeTab.PlaceDetailsFragment;
import com.eldelor.eldelor.views.inheritedViews.FontHelper;

@SuppressLint("ViewConstructor")
public class PlaceListView extends MyView implements View.OnClickListener
{

    /**
     * Kept for onClick, which uses it twice: its id goes into the logged event and the whole
     * object is the "place" argument.
     */
    private Place place;

    public PlaceListView(Context context, Place place)
    {
        super(context, R.layout.place_list_view_layout);
        this.place = place;

        TextView textView = (TextView) findViewById(R.id.place_call_out_name);
        textView.setText(place.name);
        // The bold face comes from the FontHelper instance for this view's context.
        textView.setTypeface(FontHelper.getInstance(getContext()).getPersianTextTypeface(Typeface.BOLD));

        TextView des = (TextView) findViewById(R.id.place_call_out_description);
        des.setText(place.address);

        ImageView icon = (ImageView) findViewById(R.id.place_list_view_icon);
        // place.pinResID must be a valid drawable id for getDrawable.
        icon.setImageDrawable(getDrawable(place.pinResID));

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Logs "place_details" with the place id and from = TAG_FROM_LIST. The cast requires this
        // view's context to be an EldelorActivity, otherwise it throws ClassCastException.
        Bundle reportsBundle = new Bundle();
        reportsBundle.putInt("id", place.id);
        reportsBundle.putInt("from", PlaceDetailsFragment.TAG_FROM_LIST);
        ((EldelorActivity) getContext()).logEvent("place_details",reportsBundle);

        MyFragment placeDetailsFragment = new PlaceDetailsFragment();
        Bundle args = new Bundle();
        // The Place is put into the arguments as a Serializable under "place", and
        // PlaceDetailsFragment must read it under that key.
        args.putSerializable("place", place);
        placeDetailsFragment.setArguments(args);
        addFragment(placeDetailsFragment);
    }
}
