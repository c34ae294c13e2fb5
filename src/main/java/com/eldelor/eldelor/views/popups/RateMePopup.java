package com.eldelor.eldelor.views.popups;

import android.preference.PreferenceManager;
import android.view.View;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.views.fragments.homeTab.NewHomeFragment;

/**
 * Asks for a rating. Rating opens rateUrl and stops the question for good; "later" only closes it.
 */
public class RateMePopup extends LinkPopupView {

    public RateMePopup(View root, String rateUrl) {
        super(root, R.string.rate_me_message, R.string.rate_me, rateUrl);
    }

    @Override
    void onOpen() {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putBoolean(NewHomeFragment.RATE_ME_DO_NOT_SHOW, true).apply();
    }
}
