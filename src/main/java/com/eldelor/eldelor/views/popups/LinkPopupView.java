/*
 * Fills message_popup_layout with a message, an open button labelled openText and a later button.
 * Both buttons share one click handler, which tells them apart by identity. Subclasses override
 * onOpen to act before the link starts.
 */
package com.eldelor.eldelor.views.popups;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldelor.eldelor.R;

/**
 * A message with a button that opens a link and a "later" button; either closes the popup.
 */
abstract class LinkPopupView extends PopupView implements View.OnClickListener {
    private final String url;
    private final Button open;

    LinkPopupView(View root, int message, int openText, String url) {
        super(root, R.layout.message_popup_layout);
        this.url = url;
        ((TextView) findViewById(R.id.popup_message)).setText(message);
        open = (Button) findViewById(R.id.popup_ok);
        open.setText(openText);
        open.setOnClickListener(this);
        Button later = (Button) findViewById(R.id.popup_cancel);
        later.setText(R.string.later);
        later.setOnClickListener(this);
    }

    /**
     * Runs before the link opens.
     */
    void onOpen() {
    }

    @Override
    public void onClick(View v) {
        if (v == open) {
            onOpen();
            // The link opens through an ACTION_VIEW intent for the parsed url, so the system picks
            // the app that handles it.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        // Runs for either button, after the link has been started.
        close();
    }
}
