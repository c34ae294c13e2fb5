/*
 * Shows a full question with its date, question text and answer. Unlike QuestionLittleView, the
 * date goes to FormatHelper.getHumanDate with no null, empty or "null" check, so question.date
 * must hold a value that method accepts.
 */
package com.eldelor.eldelor.views.myViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Question;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.inheritedViews.FormatHelper;

@SuppressLint("ViewConstructor")
public class QuestionView extends MyView
{

    public QuestionView(Context context, Question question)
    {
        super(context, R.layout.question_item_view_layout);

        TextView date = (TextView) findViewById(R.id.question_show_date);
        date.setText(FormatHelper.getHumanDate(question.date));

        TextView questionText = (TextView) findViewById(R.id.question_show_question);
        TextView answer = (TextView) findViewById(R.id.question_show_answer);
        questionText.setText(question.question);
        answer.setText(question.answer);
    }
}
