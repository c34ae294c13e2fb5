/*
 * Shows one client request as a list row: type label and icon, category, relative date, pending or
 * answered badge, body and an optional status line. Only pending requests get a click listener,
 * which opens the matching edit form and logs an analytics event through EldelorActivity, so the
 * context must be that activity.
 */
package com.eldelor.eldelor.views.myViews;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelor.eldelor.EldelorActivity;
import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Request;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.fragments.homeTab.UserConsultRequestEditFragment;
import com.eldelor.eldelor.views.fragments.homeTab.UserLawyerRequestEditFragment;
import com.eldelor.eldelor.views.inheritedViews.FontHelper;
import com.eldelor.eldelor.views.inheritedViews.FormatHelper;
import com.squareup.picasso.Picasso;

public class ClientRequestListItemView extends MyView implements View.OnClickListener {
    private Request request;

    public ClientRequestListItemView(Context context, Request request) {
        super(context, R.layout.client_request_list_item_view_layout);
        this.request = request;
        ImageView typeIcon = (ImageView) findViewById(R.id.client_request_list_item_type_icon);
        TextView type = (TextView) findViewById(R.id.client_request_list_item_type);
        // Type 1 is a lawyer request; types 2 and 3 share the consult icon with different labels;
        // any other value leaves the layout defaults.
        switch (request.type) {
            case 1:
                type.setText(R.string.request_lawyer);
                typeIcon.setImageDrawable(getDrawable(R.drawable.icon_home_00_lawyer));
                break;
            case 2:
                type.setText(R.string.request_telephone);
                typeIcon.setImageDrawable(getDrawable(R.drawable.icon_home_01_consult));
                break;
            case 3:
                type.setText(R.string.request_telegram);
                typeIcon.setImageDrawable(getDrawable(R.drawable.icon_home_01_consult));
                break;
        }
        // The category views keep their layout defaults when the request has no category; the
        // image loads only for a usable URL.
        if (request.category != null) {
            ImageView categoryImage = (ImageView) findViewById(R.id.client_request_list_item_category_icon);
            TextView categoryTitle = (TextView) findViewById(R.id.client_request_list_item_category_title);
            if (request.category.image != null && !request.category.image.equals("null") && !request.category.image.isEmpty())
                Picasso.with(getContext()).load(request.category.image).into(categoryImage);
            categoryTitle.setText(request.category.name);
            FontHelper.setBold(categoryTitle);
        }
        TextView time = (TextView) findViewById(R.id.client_request_list_item_date);
        // request.date must be in the count-and-unit form that getHumanDate parses, otherwise that
        // call throws.
        time.setText(FormatHelper.getHumanDate(request.date));
        TextView state = (TextView) findViewById(R.id.client_request_list_state);
        CardView stateContainer = (CardView) findViewById(R.id.client_request_list_state_container);
        FontHelper.setBold(state);
        // Answered requests get no listener, so onClick only runs for pending ones.
        if (!request.is_done) {
            state.setText(R.string.pending);
            // Pending uses the secondary color and answered the primary color.
            stateContainer.setCardBackgroundColor(getContext().getResources().getColor(R.color.color_secondary));
            setOnClickListener(this);
        } else {
            state.setText(R.string.answered);
            stateContainer.setCardBackgroundColor(getContext().getResources().getColor(R.color.color_primary));
        }
        TextView body = (TextView) findViewById(R.id.client_request_list_body);
        body.setText(request.body);
        View statusContainer = findViewById(R.id.client_request_list_status_container);
        // A missing status, including the literal "null", removes the status row with GONE so it
        // takes no space.
        if (request.status == null || request.status.isEmpty() || request.status.equals("null")) {
            statusContainer.setVisibility(View.GONE);
        } else {
            TextView statusText = (TextView) findViewById(R.id.client_request_list_status);
            statusText.setText(request.status);
        }
    }

    @Override
    public void onClick(View view) {
        MyFragment toPush = null;
        Bundle args = new Bundle();
        Bundle reportBundle = new Bundle();
        // Types 2 and 3 both open the consult edit form; each branch records in the analytics
        // bundle where the form was opened from and passes the request itself as the argument.
        switch (request.type) {
            case 1:
                toPush = new UserLawyerRequestEditFragment();
                reportBundle.putInt("from", UserLawyerRequestEditFragment.TAG_FROM_CLIENT_LIST);
                ((EldelorActivity) getContext()).logEvent("lawyer_form", reportBundle);
                args.putSerializable("request", request);
                break;
            case 2:
            case 3:
                toPush = new UserConsultRequestEditFragment();
                reportBundle.putInt("from", UserConsultRequestEditFragment.TAG_FROM_CLIENT_LIST);
                ((EldelorActivity) getContext()).logEvent("consult_form", reportBundle);
                args.putSerializable("request", request);
                break;
        }
        // toPush is set only by the three cases above.
        assert toPush != null;
        toPush.setArguments(args);
        addFragment(toPush);
    }
}
