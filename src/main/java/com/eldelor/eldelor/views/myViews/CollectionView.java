/*
 * Shows one law collection as a clickable row; a click logs the collection id and opens either its
 * rules or its sub-collections.
 */
package com.eldelor.eldelor.views.myViews;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldelor.eldelor.EldelorActivity;
import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Collection;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.fragments.lawsTab.CollectionFragment;
import com.eldelor.eldelor.views.fragments.lawsTab.RulesFragment;

public class CollectionView extends MyView implements View.OnClickListener {
    private static final String TAG_ID = "id";

    private static final String LOG_TAG = "collection";
    private Collection collection;
    /**
     * Cleaned display title, also passed as the parent body to the rules fragment.
     */
    private String title;

    public CollectionView(Context context, Collection collection) {
        super(context, R.layout.collection_view_layout);
        this.collection = collection;
        TextView title = (TextView) findViewById(R.id.collection_view_title);
        // A missing title (null, empty or the literal "null") falls back to type and number, e.g.
        // type "Chapter" with n 3 gives "Chapter 3"; newlines are then stripped so the title has
        // no line breaks.
        if (collection.title != null && !collection.title.isEmpty() && !collection.title.equals("null"))
            this.title = collection.title;
        else
            this.title = collection.type + " " + collection.n;
        if (this.title.contains("\n"))
            this.title = this.title.replace("\n", "");
        title.setText(this.title);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Bundle reportBundle = new Bundle();
        // The context must be an EldelorActivity for the logging cast to succeed.
        reportBundle.putInt(TAG_ID, collection.id);
        ((EldelorActivity) getContext()).logEvent(LOG_TAG, reportBundle);
        // has_rule picks the leaf case: the rules fragment gets both the parent id and the title,
        // while a nested collection list gets only the parent id.
        if (collection.has_rule) {
            MyFragment rulesFragment = new RulesFragment();
            Bundle args = new Bundle();
            args.putInt("parent id", collection.id);
            args.putString("parent body", title);
            rulesFragment.setArguments(args);
            addFragment(rulesFragment);
        } else {
            MyFragment collectionFragment = new CollectionFragment();
            Bundle args = new Bundle();
            args.putInt("parent id", collection.id);
            collectionFragment.setArguments(args);
            addFragment(collectionFragment);
        }
    }
}
