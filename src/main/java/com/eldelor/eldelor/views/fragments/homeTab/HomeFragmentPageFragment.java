/*
 * Shows one ad as a pager page. It loads the ad's image with Picasso and, when the ad has a link,
 * opens that link in an ACTION_VIEW intent on tap. All other lifecycle hooks do nothing.
 */
package com.eldelor.eldelor.views.fragments.homeTab;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Ad;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeFragmentPageFragment extends MyFragment {
    /**
     * Argument key for the serializable Ad this page shows.
     */
    static final String AD = "ad";
    private Ad ad;

    @Override
    public int getLayoutID() {
        return R.layout.home_fragment_page_fragment_layout;
    }

    @Override
    public void initialViews() {
        // Reads the ad field, so the arguments must already have been read into it by
        // initialArguments.
        ImageView imageView = (ImageView) findViewById(R.id.ad_fragment_image);
        // The literal text "null" is treated as missing, the same as null or empty. In that case
        // the ImageView is left as the layout defines it.
        if (ad.image != null && !ad.image.isEmpty() && !ad.image.equals("null")) {
            Picasso.with(getContext()).load(ad.image).into(imageView);
        }
        // The same three-way check applies to the link; with no link the image gets no click
        // listener at all.
        if (ad.uri != null && !ad.uri.isEmpty() && !ad.uri.equals("null")) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.uri));
                    getContext().startActivity(browserIntent);
                }
            });
        }
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void setFragment() {

    }

    @Override
    public void postActions() {

    }

    @Override
    public void initialArguments() {
        ad = (Ad) getArguments().getSerializable(AD);
    }

    @Override
    public void fetch() {

    }

    @Override
    public void itemSelected(int position) {

    }

    @Override
    public ArrayList<String> getOptions() {
        return null;
    }
}
