/*
 * Shows one procedure's details, fetched fresh by id from "procedures/<id>/", and offers buttons
 * that start a lawyer or consultation request for it. The procedure passed in the arguments
 * supplies the id and title. fetch hides the content behind a loading view, and onSuccess fills up
 * to three title cards, hiding any with no text. onFailure shows the error state and lets the user
 * tap to retry. The time from postActions to onDestroyView is logged once, together with the
 * procedure id.
 */
package com.eldelor.eldelor.views.fragments.proceduresTab;

import android.os.Bundle;
import android.view.View;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.controller.Request;
import com.eldelor.eldelor.controller.Requester;
import com.eldelor.eldelor.data.Procedure;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.fragments.homeTab.UserConsultRequestEditFragment;
import com.eldelor.eldelor.views.fragments.homeTab.UserLawyerRequestEditFragment;
import com.eldelor.eldelor.views.myViews.CardWithTitleView;
import com.eldelor.eldelor.views.myViews.HomeFragmentItemView;
import com.eldelor.eldelor.views.myViews.LoadingView;

import java.util.ArrayList;

public class ProcedureShowFragment extends MyFragment implements Requester.ObjectWaiter, View.OnClickListener {
    private static final String LOG_TAG = "procedure_show";

    public static final String PROCEDURE = "PROCEDURE";
    private static final String TAG_ID = "id";
    private static final String TAG_TIME = "time";

    /**
     * These wrap the two request buttons; onClick compares the tapped view against their clickable
     * views.
     */
    private HomeFragmentItemView requestLawyer, requestConsult;
    /**
     * This is hidden when the fetched procedure does not allow requests.
     */
    private View asRequestContainer;

    private View contentView;
    private LoadingView loading;

    private View definitionView, ducsView, wayView;
    /**
     * This holds the procedure from the arguments. onSuccess uses a separate local for the fetched
     * copy, so this field keeps the argument's values and is what the request screens receive.
     */
    private Procedure procedure;

    private long startTime = 0;
    /**
     * This flag makes the duration be logged at most once per postActions.
     */
    private boolean shouldCalculate;

    @Override
    public int getLayoutID() {
        return R.layout.procedure_show_layout;
    }

    @Override
    public void initialArguments() {
        // The arguments must hold a Procedure under PROCEDURE, since later steps read its id and
        // name.
        procedure = (Procedure)getArguments().getSerializable(PROCEDURE);
    }

    @Override
    public void initialViews() {
        contentView = findViewById(R.id.procedure_show_content_container);
        loading = new LoadingView(findViewById(R.id.procedure_show_loading));

        asRequestContainer = findViewById(R.id.procedure_show_as_request_container);
        requestLawyer = new HomeFragmentItemView(findViewById(R.id.procedure_show_request_lawyer),
                R.drawable.icon_home_00_lawyer, R.string.lawyer_request);
        requestConsult = new HomeFragmentItemView(findViewById(R.id.procedure_show_request_consult),
                R.drawable.icon_home_01_consult, R.string.consult);

        definitionView = findViewById(R.id.procedure_show_definition_view);
        ducsView = findViewById(R.id.procedure_show_ducs_view);
        wayView = findViewById(R.id.procedure_show_way_view);
    }

    @Override
    public void setListeners() {
        requestLawyer.setOnClickListener(this);
        requestConsult.setOnClickListener(this);
    }

    @Override
    public void postActions() {
        // Timing starts here. For example, postActions at 10,000 ms and destroy at 25,500 ms log a
        // time of 15,500.
        startTime = System.currentTimeMillis();
        shouldCalculate = true;
        getEldelorActivity().setTitle(getStringFromResources(R.string.procedure) + ": " + procedure.name);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(shouldCalculate) {
            shouldCalculate = false;

            long endTime = System.currentTimeMillis();
            long diff = endTime - startTime;

            Bundle bundle = new Bundle();
            bundle.putLong(TAG_TIME, diff);
            bundle.putLong(TAG_ID, procedure.id);

            getEldelorActivity().logEvent(LOG_TAG, bundle);
        }
    }

    @Override
    public void fetch() {
        contentView.setVisibility(View.GONE);
        loading.setState(LoadingView.LOADING);

        // This fragment is passed as the waiter, so onSuccess or onFailure receives the result,
        // with the body parsed as a Procedure.
        Request request = new Request(Request.GET, "procedures/" + procedure.id + "/", Procedure.class, this);
        request(request);
    }

    @Override
    public void itemSelected(int pos) {

    }

    @Override
    public ArrayList<String> getOptions() {
        return null;
    }

    @Override
    public void onSuccess(int statusCode, int id, Object result) {
        contentView.setVisibility(View.VISIBLE);
        loading.setState(LoadingView.DONE);

        Procedure procedure = (Procedure) result;
        // When as_request is false, both request buttons are hidden; when it is true, the
        // container keeps its layout visibility.
        if(!procedure.as_request)
            asRequestContainer.setVisibility(View.GONE);

        // Each text field counts as empty when it is null, an empty string, or the literal text
        // "null", and its card is then hidden. Otherwise the card is bound with an icon, a title
        // and the text.
        if(procedure.definition == null || procedure.definition.isEmpty() || procedure.definition.equals("null"))
            definitionView.setVisibility(View.GONE);
        else
            new CardWithTitleView(definitionView,
                    getDrawable(R.drawable.icon_basic_08_info),
                    getStringFromResources(R.string.definition),
                    procedure.definition);

        if(procedure.ducs == null || procedure.ducs.isEmpty() || procedure.ducs.equals("null"))
            ducsView.setVisibility(View.GONE);
        else
            new CardWithTitleView(ducsView,
                    getDrawable(R.drawable.icon_basic_03_case),
                    getStringFromResources(R.string.ducs),
                    procedure.ducs);

        if(procedure.way == null || procedure.way.isEmpty() || procedure.way.equals("null"))
            wayView.setVisibility(View.GONE);
        else
            new CardWithTitleView(wayView,
                    getDrawable(R.drawable.icon_basic_16_arrow),
                    getStringFromResources(R.string.way),
                    procedure.way);
    }

    @Override
    public void onFailure(int statusCode, int id) {
        // The failure status is handed to the loading view. Tapping it retries the whole fetch.
        loading.setState(statusCode);

        contentView.setVisibility(View.GONE);
        loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetch();
            }
        });
    }

    /**
     * Both branches log which form opens, with a tag marking this procedure screen as the source.
     * They then push the form fragment with the argument procedure under "procedure". Any other
     * view does nothing.
     */
    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();

        Bundle reportsBundle = new Bundle();
        // Which form opens is decided by comparing the tapped view, by identity, against each
        // wrapper's clickable view.
        if(view == requestLawyer.getClickableView()) {
            reportsBundle.putInt("from", UserLawyerRequestEditFragment.TAG_FROM_PROCEDURE);
            getEldelorActivity().logEvent("lawyer_form", reportsBundle);

            MyFragment fragment = new UserLawyerRequestEditFragment();
            bundle.putSerializable("procedure", procedure);

            fragment.setArguments(bundle);
            addFragment(fragment);
        }

        else if(view == requestConsult.getClickableView()) {
            reportsBundle.putInt("from", UserConsultRequestEditFragment.TAG_FROM_PROCEDURE);
            getEldelorActivity().logEvent("consult_form", reportsBundle);

            MyFragment fragment = new UserConsultRequestEditFragment();
            bundle.putSerializable("procedure", procedure);

            fragment.setArguments(bundle);
            addFragment(fragment);
        }
    }
}
