/*
 * Shows one procedure Category as an image and a bold name, with the image loaded by Picasso. A
 * tap logs the category id under the event name LOG_TAG and then opens a ProceduresListFragment
 * with the category as its argument.
 */
package com.eldelor.eldelor.views.myViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelor.eldelor.EldelorActivity;
import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Category;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.fragments.proceduresTab.ProceduresListFragment;
import com.eldelor.eldelor.views.inheritedViews.FontHelper;
import com.squareup.picasso.Picasso;

@SuppressLint("ViewConstructor")
public class ProcedureCategoryView extends MyView implements View.OnClickListener
{

    private Category category;

    /**
     * The event name and bundle key that onClick uses for the analytics log.
     */
    private static final String LOG_TAG = "procedure_cat";
    private static final String TAG_ID = "id";

    public ProcedureCategoryView(Context context, Category category)
    {
        super(context, R.layout.procedure_category_view_layout);

        this.category = category;

        ImageView image = (ImageView) findViewById(R.id.procedure_category_image);
        TextView textView = (TextView) findViewById(R.id.procedure_category_title);
        textView.setTypeface(FontHelper.getInstance(getContext()).getPersianTextTypeface(Typeface.BOLD));


        // The load is skipped when the URL is null, empty or the literal text "null", leaving the
        // ImageView as inflated. Otherwise Picasso loads the image into it asynchronously.
        if (category.image != null && !category.image.isEmpty() && !category.image.equals("null"))
            Picasso.with(getContext()).load(category.image).into(image);

        textView.setText(category.name);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        Bundle reportBundle = new Bundle();
        reportBundle.putInt(TAG_ID, category.id);
        ((EldelorActivity) getContext()).logEvent(LOG_TAG, reportBundle);

        MyFragment subList = new ProceduresListFragment();
        Bundle args = new Bundle();
        // The category goes in as a Serializable under "CATEGORY", and ProceduresListFragment must
        // read that key.
        args.putSerializable("CATEGORY", category);
        subList.setArguments(args);
        addFragment(subList);
    }
}
