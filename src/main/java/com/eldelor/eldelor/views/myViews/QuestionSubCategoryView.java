/*
 * Shows one Procedure as a sub-category row inside a QuestionCategoryView, with its icon and name.
 * The class is package-private. A tap opens a QuestionsListFragment for that procedure.
 */
package com.eldelor.eldelor.views.myViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Procedure;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.fragments.questionsTab.QuestionsListFragment;
import com.squareup.picasso.Picasso;

@SuppressLint("ViewConstructor")
class QuestionSubCategoryView extends MyView implements View.OnClickListener
{

    /**
     * Stored for onClick, where it becomes the "SUB_CATEGORY" argument of the list fragment.
     */
    private Procedure subCategory;

    QuestionSubCategoryView(Context context, Procedure subCategory)
    {
        super(context, R.layout.question_sub_category_layout);
        this.subCategory = subCategory;

        ImageView icon = (ImageView) findViewById(R.id.question_sub_category_icon);
        TextView title = (TextView) findViewById(R.id.question_sub_category_title);

        // Skips Picasso when the image URL is null, empty or the text "null", so the icon stays as
        // inflated.
        if (subCategory.image != null && !subCategory.image.isEmpty() && !subCategory.image.equals("null"))
            Picasso.with(getContext()).load(subCategory.image).into(icon);

        title.setText(subCategory.name);

        // Each row listens to its own taps, so one category view can open a separate list for each
        // of its sub-categories.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        MyFragment questionsListFragment = new QuestionsListFragment();
        Bundle args = new Bundle();
        args.putSerializable("SUB_CATEGORY", subCategory);
        questionsListFragment.setArguments(args);
        addFragment(questionsListFragment);
    }
}
