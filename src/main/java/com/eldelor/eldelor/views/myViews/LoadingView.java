/*
 * Shows either a loading indicator or a failure panel, switching between them through setState.
 * Both constructors bind the same child ids through initialViews, so any layout given must hold
 * the failure panel, its button and both failure texts. Listeners passed to setOnClickListener go
 * to the failure button, so the caller decides what a tap means for the current failure.
 */
package com.eldelor.eldelor.views.myViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.controller.Requester;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.inheritedViews.FontHelper;

@SuppressLint("ViewConstructor")
public class LoadingView extends MyView
{

    /**
     * These two panels are toggled as a pair, so whenever the whole view is shown exactly one of
     * them is visible.
     */
    private View loadingView, failureView;
    private RoundCornerButton failureButton;
    private TextView failureTextBody;

    public static final int LOADING = 1;
    public static final int DONE = 2;
    public static final int NOT_SUPPORTED = 3;

    public LoadingView(View rootView)
    {
        super(rootView);

        initialViews();
    }

    private void initialViews()
    {
        loadingView = findViewById(R.id.loading_view_loading);

        TextView loadingText = (TextView) findViewById(R.id.loading_view_text_loading);

        failureView = findViewById(R.id.loading_view_failed);

        // The button starts with the retry label. setState changes it to the download label for
        // NOT_SUPPORTED and restores retry for every other failure.
        failureButton = new RoundCornerButton(findViewById(R.id.loading_view_reload), R.drawable.icon_basic_12_reload,
                R.string.retry);

        TextView failureTextTitle = (TextView) findViewById(R.id.loading_view_text_failed_title);
        failureTextBody = (TextView) findViewById(R.id.loading_view_text_failed_body);

        // loadingText is the only child checked for null, so a layout may omit it. The failure
        // texts are bolded without a check.
        if (loadingText != null)
            FontHelper.setBold(loadingText);

        FontHelper.setBold(failureTextBody);
        FontHelper.setBold(failureTextTitle);
    }

    public LoadingView(Context context, int resourceId)
    {
        super(context, resourceId);

        initialViews();
    }

    /**
     * DONE hides the whole view. Any value other than DONE, LOADING or NOT_SUPPORTED is treated as
     * a failure: Requester.NO_CONNECTION shows the internet message and any other value shows the
     * server message.
     */
    public void setState(int state)
    {
        if (state == DONE)
            setVisible(false);
        else
        {
            if (state == LOADING)
            {
                // INVISIBLE rather than GONE keeps the hidden panel's space in the layout, so
                // switching states does not resize the view.
                loadingView.setVisibility(View.VISIBLE);
                failureView.setVisibility(View.INVISIBLE);
            }
            else
            {
                loadingView.setVisibility(View.INVISIBLE);
                failureView.setVisibility(View.VISIBLE);

                if (state == LoadingView.NOT_SUPPORTED)
                {
                    failureButton.setText(R.string.new_version_download);
                    failureTextBody.setText(R.string.connection_failed_not_supported);
                }
                else
                {
                    failureButton.setText(R.string.retry);

                    if (state == Requester.NO_CONNECTION)
                        failureTextBody.setText(R.string.connection_failed_internet);
                    else
                        failureTextBody.setText(R.string.connection_failed_server);
                }
            }

            // Visibility is restored for every state except DONE, so a view hidden by DONE
            // reappears on the next LOADING or failure call.
            setVisible(true);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener)
    {
        // Overridden so the listener reaches only the failure button and not the view itself.
        failureButton.setOnClickListener(listener);
    }
}
