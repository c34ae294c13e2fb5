package com.eldelor.eldelor.views.popups;

import android.view.View;

import com.eldelor.eldelor.R;

/**
 * Suggests the new version: "download" opens versionUrl, "later" closes the popup.
 */
public class SuggestUpdatePopupView extends LinkPopupView {

    public SuggestUpdatePopupView(View root, String versionUrl) {
        super(root, R.string.update_message, R.string.new_version_download, versionUrl);
    }
}
