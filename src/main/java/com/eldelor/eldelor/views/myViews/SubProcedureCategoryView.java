/*
 * Builds a tile from procedure_category_view_layout that shows a procedure's name in FontHelper's
 * bold Persian typeface and, when there is one, its image. The procedure is kept in a field so
 * that a tap can pass it as a Serializable argument to a new ProcedureShowFragment, which
 * addFragment then shows.
 */
package com.eldelor.eldelor.views.myViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Procedure;
import com.eldelor.eldelor.views.baseViews.MyView;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.fragments.proceduresTab.ProcedureShowFragment;
import com.eldelor.eldelor.views.inheritedViews.FontHelper;
import com.squareup.picasso.Picasso;

/**
 * Tile for one procedure of a category. Tapping it opens that procedure.
 */
@SuppressLint("ViewConstructor")
public class SubProcedureCategoryView extends MyView implements View.OnClickListener {

    private Procedure procedure;

    public SubProcedureCategoryView(Context context, Procedure procedure) {
        super(context, R.layout.procedure_category_view_layout);
        this.procedure = procedure;

        ImageView image = (ImageView) findViewById(R.id.procedure_category_image);
        TextView textView = (TextView) findViewById(R.id.procedure_category_title);
        textView.setTypeface(FontHelper.getInstance(getContext()).getPersianTextTypeface(Typeface.BOLD));

        // The image loads only when the address is non-null, non-empty and not the text "null".
        // Otherwise no load starts and the image view keeps what the layout gives it.
        if (procedure.image != null && !procedure.image.isEmpty() && !procedure.image.equals("null"))
            Picasso.with(getContext()).load(procedure.image).into(image);

        textView.setText(procedure.name);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tap builds a new fragment, so two taps add two fragments.
        MyFragment procedureShow = new ProcedureShowFragment();
        Bundle args = new Bundle();
        args.putSerializable(ProcedureShowFragment.PROCEDURE, procedure);
        procedureShow.setArguments(args);
        addFragment(procedureShow);
    }
}
