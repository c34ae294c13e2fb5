package com.eldelor.eldelor.views.popups;

import android.view.View;

import com.eldelor.eldelor.data.Model;

/**
 * A popup that lets the user pick one model; the pick goes to the listener and closes it.
 */
public abstract class SelectPopupView extends PopupView {

    public interface OnSelectListener {
        void onSelect(Model model);
    }

    private final OnSelectListener listener;

    SelectPopupView(View root, int layoutID, OnSelectListener listener) {
        super(root, layoutID);
        this.listener = listener;
    }

    void select(Model model) {
        close();
        listener.onSelect(model);
    }
}
