/*
 * Inflates the layout with root's context and sets it as the content of a Dialog with no title.
 * Nothing shows until showAgain is called, and close dismisses that same dialog.
 */
package com.eldelor.eldelor.views.popups;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.eldelor.eldelor.views.baseViews.MyView;

/**
 * A layout shown in a dialog over the screen that holds root.
 */
public abstract class PopupView extends MyView {
    private final Dialog dialog;

    PopupView(View root, int layoutID) {
        super(root.getContext(), layoutID);
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getRootView());
    }

    public void showAgain() {
        dialog.show();
    }

    public void close() {
        dialog.dismiss();
    }
}
