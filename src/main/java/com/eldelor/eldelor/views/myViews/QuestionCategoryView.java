/*
 * Shows a question Category as a header with its icon and bold name, followed by one
 * QuestionSubCategoryView row for each Procedure in category.procedures. The rows are stacked in
 * question_category_list. This view has no click handling; each sub-category row handles its own
 * taps.
 */
package com.eldelor.eldelor.views.myViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Category;
import com.eldelor.eldelor.data.Procedure;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.inheritedViews.FontHelper;
import com.squareup.picasso.Picasso;

@SuppressLint("ViewConstructor")
public class QuestionCategoryView extends MyView
{

    public QuestionCategoryView(Context context, Category category)
    {
        super(context, R.layout.question_category_layout);

        ImageView icon = (ImageView) findViewById(R.id.question_category_icon);
        TextView title = (TextView) findViewById(R.id.question_category_title);
        title.setTypeface(FontHelper.getInstance(getContext()).getPersianTextTypeface(Typeface.BOLD));

        LinearLayout list = (LinearLayout) findViewById(R.id.question_category_list);

        // Uses the same guard against null, empty or literal "null" URLs as the other category
        // views before handing the URL to Picasso.
        if (category.image != null && !category.image.isEmpty() && !category.image.equals("null"))
            Picasso.with(getContext()).load(category.image).into(icon);

        title.setText(category.name);

        // category.procedures must be non-null, and an empty list leaves only the header. Each
        // row's root view is appended in list order.
        for (Procedure subCategory : category.procedures)
            list.addView(new QuestionSubCategoryView(getContext(), subCategory).getRootView());
    }
}
