/*
 * Shows one question thread as a list row: the first question supplies the title and category,
 * while the last question decides whether the row appears pending or answered. Clicking the row
 * opens an edit form for the last question while it is unanswered, or a view of the whole thread
 * once it is answered. The list must hold at least one question, since the constructor reads both
 * ends.
 */
package com.eldelor.eldelor.views.myViews;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Question;
import com.eldelor.eldelor.data.QuestionList;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.fragments.homeTab.UserQuestionEditForm;
import com.eldelor.eldelor.views.fragments.homeTab.UserQuestionShowFragment;
import com.eldelor.eldelor.views.inheritedViews.FontHelper;
import com.squareup.picasso.Picasso;

public class ClientQuestionListItemView extends MyView implements View.OnClickListener {

    /**
     * Passed whole to the show fragment when the thread is answered.
     */
    private QuestionList questionList;

    /**
     * Last question of the thread; its answer field drives both the row's look and the click
     * target.
     */
    private Question last;

    public ClientQuestionListItemView(Context context, QuestionList questionList) {
        super(context, R.layout.client_question_list_item_view_layout);
        this.questionList = questionList;
        this.last = questionList.question_list.get(questionList.question_list.size() - 1);
        Question first = questionList.question_list.get(0);
        TextView time = (TextView) findViewById(R.id.client_question_list_item_time);
        // An answer counts as missing when it is null, empty or the literal string "null"; onClick
        // repeats this same test on the same object.
        if (last.answer == null || last.answer.isEmpty() || last.answer.equals("null")) {
            View pendingContainer = findViewById(R.id.client_question_list_item_pending_container);
            TextView pendingText = (TextView) findViewById(R.id.client_question_list_item_pending_text);
            pendingContainer.setVisibility(View.VISIBLE);
            pendingText.setTypeface(FontHelper.getInstance(getContext()).getPersianTextTypeface(Typeface.BOLD));
            // The time view is reused as an action label: edit while pending, see-answer once
            // answered.
            time.setText(R.string.edit_string);
        } else {
            View answeredContainer = findViewById(R.id.client_question_list_item_answered_container);
            TextView answeredText = (TextView) findViewById(R.id.client_question_list_item_answered_text);
            answeredContainer.setVisibility(View.VISIBLE);
            answeredText.setTypeface(FontHelper.getInstance(getContext()).getPersianTextTypeface(Typeface.BOLD));
            time.setText(R.string.see_answer);
        }
        setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.client_question_list_item_title);
        title.setText(first.title);
        ImageView categoryIcon = (ImageView) findViewById(R.id.client_question_list_item_category_image);
        TextView categoryName = (TextView) findViewById(R.id.client_question_list_item_category_name);
        // Without a category the row shows the other-category label and leaves the icon as laid
        // out; with one, the icon is loaded through Picasso only when the image URL is non-empty
        // and not "null".
        if (first.category != null) {
            if (first.category.image != null
                    && !first.category.image.isEmpty()
                    && !first.category.image.equals("null")) {
                Picasso.with(getContext()).load(first.category.image)
                        .into(categoryIcon);
            }
            categoryName.setText(first.category.name);
        } else {
            categoryName.setText(R.string.other_category);
        }
    }

    @Override
    public void onClick(View view) {
        if (last.answer == null || last.answer.isEmpty() || last.answer.equals("null")) {
            MyFragment fragment = new UserQuestionEditForm();
            Bundle args = new Bundle();
            // The edit form gets only the last question, while the answered branch passes the
            // whole list.
            args.putSerializable("question", last);
            fragment.setArguments(args);
            addFragment(fragment);
        } else {
            MyFragment fragment = new UserQuestionShowFragment();
            Bundle args = new Bundle();
            args.putSerializable("questionList", questionList);
            fragment.setArguments(args);
            addFragment(fragment);
        }
    }
}
