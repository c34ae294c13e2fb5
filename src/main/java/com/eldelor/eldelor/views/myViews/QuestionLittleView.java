/*
 * Shows a compact question row with its title and, when present, a human-readable date. A tap
 * opens a QuestionShowFragment that receives the whole question as its argument.
 */
package com.eldelor.eldelor.views.myViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Question;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.fragments.questionsTab.QuestionShowFragment;
import com.eldelor.eldelor.views.inheritedViews.FormatHelper;

@SuppressLint("ViewConstructor")
public class QuestionLittleView extends MyView implements View.OnClickListener
{

    /**
     * Kept so onClick can pass the full question to the detail fragment.
     */
    private Question question;

    public QuestionLittleView(Context context, Question question)
    {
        super(context, R.layout.question_view_layout);
        this.question = question;

        TextView textView = (TextView) findViewById(R.id.question_view_text);
        TextView dateView = (TextView) findViewById(R.id.question_view_date);
        textView.setText(question.title);

        // The date view is left as inflated when the date is null, empty or the text "null", so
        // FormatHelper.getHumanDate only receives real values.
        if (question.date != null && !question.date.equals("null") && !question.date.isEmpty())
            dateView.setText(FormatHelper.getHumanDate(question.date));

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        MyFragment questionShow = new QuestionShowFragment();
        Bundle args = new Bundle();
        // The question goes in as a Serializable under "question", the key QuestionShowFragment
        // must read.
        args.putSerializable("question", question);
        questionShow.setArguments(args);
        addFragment(questionShow);
    }
}
