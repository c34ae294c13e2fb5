/*
 * Turns onCreateView into a fixed sequence of hooks for subclasses and forwards shared work to the
 * hosting EldelorActivity. The view is inflated once and kept. A returning fragment reuses it and
 * skips initialArguments, initialViews and setListeners, while setFragment and postActions run on
 * every onCreateView. fetch is posted 200 ms after each onCreateView but runs only while the
 * shouldFetch flag is set, which happens on first creation or through shouldFetch().
 */
package com.eldelor.eldelor.views.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldelor.eldelor.EldelorActivity;
import com.eldelor.eldelor.controller.Request;
import com.eldelor.eldelor.views.baseViews.TabbedView;

import java.util.ArrayList;

public abstract class MyFragment extends Fragment {
    private View rootView;
    private Context context;
    private EldelorActivity activity;
    private LayoutInflater inflater;
    private Bundle savedInstanceState;
    /**
     * Cleared just before fetch runs, so each setting of the flag leads to at most one fetch.
     */
    private boolean shouldFetch;

    public abstract int getLayoutID();

    public abstract void initialViews();

    public abstract void setListeners();

    public abstract void postActions();

    public abstract void initialArguments();

    public abstract void fetch();

    public abstract ArrayList<String> getOptions();

    public abstract void itemSelected(int itemID);

    /**
     * Subclasses override this to report a locked state; LoginFormFragment stays locked until a
     * login succeeds.
     */
    public boolean isLocked() {
        return false;
    }

    public boolean noToolbar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One-time setup: later calls return the cached rootView instead of building the hierarchy
        // again.
        if (rootView == null) {
            shouldFetch = true;
            this.inflater = inflater;
            this.savedInstanceState = savedInstanceState;
            rootView = inflater.inflate(getLayoutID(), container, false);
            context = rootView.getContext();
            // The cast requires an EldelorActivity host; any other activity causes a
            // ClassCastException here.
            activity = (EldelorActivity) getActivity();
            // initialArguments runs before initialViews so views can use values read from
            // arguments, as WelcomePageFragment does with its page.
            initialArguments();
            initialViews();
            setListeners();
            getEldelorActivity().setupUI(rootView);
        }
        setFragment();
        postActions();
        getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shouldFetch) {
                    shouldFetch = false;
                    fetch();
                }
            }
        }, 200);
        return rootView;
    }

    protected void setFragment() {
        getEldelorActivity().setFragment(this);
    }

    public EldelorActivity getEldelorActivity() {
        return activity;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Valid only after onCreateView has inflated rootView; earlier calls throw
     * NullPointerException.
     */
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Returns the inflated view's context, which is null before the first onCreateView.
     */
    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Inflates with no parent, so the layout params of the XML root are not applied.
     */
    public View inflate(int layoutID) {
        return inflater.inflate(layoutID, null, false);
    }

    public String getStringFromResources(int resID) {
        return context.getString(resID);
    }

    public Drawable getDrawable(int drawableID) {
        return ContextCompat.getDrawable(context, drawableID);
    }

    public Bundle getSavedInstanceState() {
        return savedInstanceState;
    }

    public void addFragment(MyFragment fragment) {
        getEldelorActivity().addFragment(fragment);
    }

    public void handleBack() {
        getEldelorActivity().handleBack();
    }

    public void handleBack(boolean shouldFetch) {
        getEldelorActivity().handleBack(shouldFetch);
    }

    /**
     * The next onCreateView then schedules fetch again.
     */
    public void shouldFetch() {
        shouldFetch = true;
    }

    public TabbedView getTabbedView() {
        return getEldelorActivity().getTabbedView();
    }

    public void request(Request request) {
        getEldelorActivity().request(request);
    }
}
