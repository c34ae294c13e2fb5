/*
 * Wraps one Android root view and gives helpers for strings, drawables, child lookups, inflation,
 * visibility and dp-to-pixel math. A MyView either wraps a view that already exists or inflates a
 * layout to be its root. Several helpers cast the Context to EldelorActivity and hand the work to
 * it: adding fragments, getting the tabbed view, sending requests and running setupUI on inflated
 * views.
 */
package com.eldelor.eldelor.views.baseViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldelor.eldelor.EldelorActivity;
import com.eldelor.eldelor.controller.Request;
import com.eldelor.eldelor.views.fragments.MyFragment;

public class MyView {
    private View rootView;
    private Context context;
    private LayoutInflater inflater;

    public MyView(View rootView) {
        this.rootView = rootView;
        // Context and inflater are taken from the wrapped view, so a null rootView throws here
        // even though setOnClickListener checks for null.
        context = rootView.getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        if (rootView != null) {
            rootView.setFocusable(true);
            rootView.setClickable(true);
            rootView.setOnClickListener(listener);
        }
    }

    public View getRootView() {
        return this.rootView;
    }

    public Context getContext() {
        return this.context;
    }

    public String getString(int id) {
        return getContext().getString(id);
    }

    public Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(getContext(), id);
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * The Context must be an EldelorActivity, or the cast throws. setupUI is applied to every view
     * inflated here.
     */
    public View inflate(int layoutID) {
        // With a null parent and attachToRoot false, the view is not attached to anything, and the
        // layout params on its XML root are not applied.
        View toReturn = inflater.inflate(layoutID, null, false);
        ((EldelorActivity) getContext()).setupUI(toReturn);
        return toReturn;
    }

    public View inflate(int layoutID, ViewGroup parent) {
        // The parent is used only to build the root's layout params; attachToRoot is false, so the
        // caller must still add the view.
        View toReturn = inflater.inflate(layoutID, parent, false);
        ((EldelorActivity) getContext()).setupUI(toReturn);
        return toReturn;
    }

    public void setVisible(boolean visible) {
        if (visible)
            rootView.setVisibility(View.VISIBLE);
        else
            rootView.setVisibility(View.GONE);
    }

    protected int dpToPx(float valueInDp) {
        // Multiplies by display density and truncates toward zero. For example, 10dp at density
        // 1.5 gives 15 px, and 3.3dp at density 2.0 gives 6 (6.6 truncated).
        return (int) (valueInDp * context.getResources().getDisplayMetrics().density);
    }

    protected void addFragment(MyFragment fragment) {
        ((EldelorActivity) getContext()).addFragment(fragment);
    }

    TabbedView getTabbedView() {
        return ((EldelorActivity) getContext()).getTabbedView();
    }

    /**
     * Context and inflater are set before inflate(), which needs both. The Context must be an
     * EldelorActivity because inflate casts it.
     */
    public MyView(Context context, int layoutID) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflate(layoutID);
    }

    /**
     * Sending is left to the activity. A Context that is not an EldelorActivity throws on the cast.
     */
    public void request(Request request) {
        ((EldelorActivity) getContext()).request(request);
    }
}
