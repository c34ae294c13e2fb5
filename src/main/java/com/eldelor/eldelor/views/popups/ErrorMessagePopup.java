/*
 * Reuses message_popup_layout with its cancel button hidden, so the message shows with one OK
 * button, and a click on that button dismisses the dialog.
 */
package com.eldelor.eldelor.views.popups;

import android.view.View;
import android.widget.TextView;

import com.eldelor.eldelor.R;

/**
 * A message with an OK button that closes it.
 */
public class ErrorMessagePopup extends PopupView implements View.OnClickListener {

    public ErrorMessagePopup(View root, int message) {
        super(root, R.layout.message_popup_layout);
        ((TextView) findViewById(R.id.popup_message)).setText(message);
        findViewById(R.id.popup_cancel).setVisibility(View.GONE);
        findViewById(R.id.popup_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        close();
    }
}
