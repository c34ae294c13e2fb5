/*
 * Hosts the app's screen: a toolbar plus a TabbedView that swaps MyFragment screens, and a
 * Requester that sends network calls with stored credentials. onCreate loads the saved access
 * token and type into the Requester header before any request, then shows the content container
 * and builds the toolbar and tabs. Back presses from the system or the toolbar go to TabbedView,
 * which can call handleOSBack to leave. When authentication fails, it tries a refresh grant with
 * the stored refresh token or opens the login form; a good refresh reaches loginDone, which saves
 * the tokens and uploads the Firebase registration ID if it differs from the one last sent. The
 * token and registration preference keys share their string values with FFAndroidFireBaseID, so
 * both read and write the same default SharedPreferences entries.
 */
package com.eldelor.eldelor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.eldelor.eldelor.controller.Request;
import com.eldelor.eldelor.controller.RequestParams;
import com.eldelor.eldelor.controller.Requester;
import com.eldelor.eldelor.data.Token;
import com.eldelor.eldelor.views.baseViews.NewCustomToolbar;
import com.eldelor.eldelor.views.baseViews.TabbedView;
import com.eldelor.eldelor.views.fragments.LoginFormFragment;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EldelorActivity extends FragmentActivity implements View.OnClickListener ,Requester.ResponseWaiter,RequesterInitializer,Requester.ObjectWaiter{

    /**
     * Preference key for the last registration ID the server accepted with 201; loginDone compares
     * against it to skip a repeat upload.
     */
    public final    static String SEND_REGISTRATION_ID          = "send_registration_id";
    public static final String UNPAID_REQUEST_REF_ID = "unpaid request ref id";
    private NewCustomToolbar toolbar;
    private TabbedView tabbedView;


    public static final String UNPAID_REQUEST = "unpaid request";
    public static final String UNPAID_REQUEST_BODY = "unpaid request body";
    public static final String UNPAID_REQUEST_CATEGORY = "unpaid request category";
    public static final String UNPAID_REQUEST_CATEGORY_NAME = "unpaid request category name";
    public static final String UNPAID_REQUEST_TYPE = "unpaid request type";
    public static final String TOKEN_TYPE = "token_type";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    /**
     * Preference key for an ID whose upload did not get a 201; loginDone sends it ahead of the
     * current Firebase token.
     */
    public final static String PENDING_REGISTRATION_ID        = "pending_registration_id";

    private FirebaseAnalytics mFirebaseAnalytics;
    private Requester requester;
    /**
     * ID of the outstanding refresh request, set in authenticationFailure; the callbacks compare
     * requestID with it to route responses.
     */
    private int requestIdRefreshToken;
    /**
     * ID of the latest device upload, set in loginDone.
     */
    private int requestIdRegistrationID;
    /**
     * The ID sent by the latest upload; onSuccess stores this field, so it must already hold the
     * sent value when the response arrives, as loginDone ensures.
     */
    private String newRegistrationID;

    /**
     * Only valid after onCreate has created mFirebaseAnalytics.
     */
    public void logEvent(String actionName, Bundle bundle){
        mFirebaseAnalytics.logEvent(actionName, bundle);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eldelor_activity_layout);

        mFirebaseAnalytics =  FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.setMinimumSessionDuration(1000);

        requester = new Requester();
        // Registers this activity as the RequesterInitializer, supplying getContext and
        // authenticationFailure.
        requester.initialRequester(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String accessToken = preferences.getString(EldelorActivity.ACCESS_TOKEN, null);
        String tokenType = preferences.getString(EldelorActivity.TOKEN_TYPE, null);
        // The header is set only when both values are stored; on a first launch requests go out
        // without it.
        if (accessToken != null && tokenType != null) {
            requester.setHeader(accessToken, tokenType);
        }

        // Lets the layout extend under the status bar; the toolbar receives the status bar height
        // below.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        View beforeLoadingView = findViewById(R.id.main_activity_loading);
        View afterLoadingView = findViewById(R.id.main_activity_data_container);
        // Only views present in the container at this point get the keyboard-hiding touch
        // listener.
        setupUI(afterLoadingView);
        beforeLoadingView.setVisibility(View.GONE);
        afterLoadingView.setVisibility(View.VISIBLE);
        toolbar = new NewCustomToolbar(findViewById(R.id.toolbar_container), getStatusBarHeight());
        toolbar.setOnBackClickListener(this);
        LinearLayout mainPageLayout = (LinearLayout) findViewById(R.id.activity_main);
        getLayoutInflater().inflate(R.layout.main_page_layout, mainPageLayout);
        // Built last; onBackPressed, addFragment and handleBack all dereference tabbedView.
        tabbedView = new TabbedView(this, R.id.content_container, R.id.bottom_navigation_tabs_list);
    }



    /**
     * Looks up the platform's status_bar_height dimension by name; if the identifier is not found
     * (0), it returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so views inflated from it get its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    public void onBackPressed() {
        // Back goes to TabbedView instead of finishing the activity; handleOSBack is the way to
        // the default behaviour.
        tabbedView.handleBack();
    }
    public void handleOSBack() {
        super.onBackPressed();
    }


    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void setTitle(int resId) {
        toolbar.setTitle(resId);
    }

    /**
     * Passes the shown fragment to the toolbar and hides the bottom tab list while the fragment
     * reports isLocked, showing it otherwise.
     */
    public void setFragment(MyFragment fragment) {
        toolbar.setFragment(fragment);
        View bottom = findViewById(R.id.bottom_navigation_tabs_list);
        if (fragment.isLocked()) {
            bottom.setVisibility(View.GONE);
        } else {
            bottom.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onClick(View v) {
        // onCreate registers this listener only on the toolbar back button, so any click here acts
        // as a back press.
        onBackPressed();
    }

    public void addFragment(MyFragment fragment) {
        tabbedView.addFragment(fragment);
    }


    /**
     * With no focused view, nothing is hidden.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    public static void showSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            imm.showSoftInput(activity.getCurrentFocus(), 0);
        }
    }


    /**
     * Recurses through the whole view tree, adding the listener to every view except EditText
     * fields, containers included.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(EldelorActivity.this);
                    // Returning false leaves the touch unconsumed, so the view's own click and
                    // scroll handling still runs.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    public void handleBack() {
        tabbedView.handleBack();
    }

    public void handleBack(boolean needRefresh) {
        tabbedView.handleBack(needRefresh);
    }

    public TabbedView getTabbedView() {
        return tabbedView;
    }



    /**
     * Pushes a new LoginFormFragment onto the tabbed view on every call.
     */
    private void openLoginPage() {
        MyFragment loginFormFragment = new LoginFormFragment();
        tabbedView.addFragment(loginFormFragment);
    }

    @Override
    public void onSuccess(int status, int requestID){
        // Every response to the device upload ends up here, because onFailure forwards to this
        // method. A 201 stores the ID as sent and drops the pending one. Any other status stores
        // it as pending for the next login.
        if(requestID == requestIdRegistrationID){
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            if (status == 201) {
                editor.putString(SEND_REGISTRATION_ID, newRegistrationID);
                editor.remove(PENDING_REGISTRATION_ID);
                editor.apply();
            } else {
                editor.putString(PENDING_REGISTRATION_ID, newRegistrationID);
                editor.apply();
            }
        }
    }

    @Override
    public void onFailure(int status, int requestID){
        // A failed refresh sends the user to log in; a failed device upload is routed through
        // onSuccess so its ID is kept as pending.
        if(requestID == requestIdRefreshToken){
            openLoginPage();
        }else if(requestID == requestIdRegistrationID ){
            onSuccess(status,requestID);
        }
    }

    @Override
    public void authenticationFailure(){
        // The rejected header is cleared first, so requests go without it until loginDone installs
        // a new one.
        requester.clearHeader();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String refreshToken =  preferences.getString(REFRESH_TOKEN,null);
        if(refreshToken == null){
            openLoginPage();
        }else{
            RequestParams requestParams = new RequestParams();
            requestParams.put("refresh_token",refreshToken);
            requestParams.put("client_id","YOUR_CLIENT_ID");
            requestParams.put("client_secret",
                    "YOUR_CLIENT_SECRET");
            requestParams.put("grant_type","refresh_token");
            // Token.class makes the parsed Token arrive in onSuccess(int, int, Object); the
            // request is marked not authenticated, matching the cleared header.
            Request request = new Request(Request.POST, "client/token/", Token.class,this,requestParams);
            request.setAuthenticated(false);
            requestIdRefreshToken = request.getID();
            requester.request(request);
        }
    }

    @Override
    public Context getContext(){
        return this;
    }

    @Override
    public void onSuccess(int status, int requestID, Object object){
        // A refresh answered with 200 logs in silently, with no back press; any other status opens
        // the login form.
        if(requestID == requestIdRefreshToken){
            if(status == 200){
                Token token = (Token)object;

                loginDone(token,true);
            }else{
                openLoginPage();
            }
        }
    }

    /**
     * Saves the three token fields, installs the header, then picks an ID to upload: a pending one
     * wins over the current Firebase token. The upload is skipped when that ID is null or equals
     * the sent one. Example: pending null, sent "A", Firebase token "B" posts "B"; with token "A"
     * nothing is sent.
     */
    public void loginDone(Token token,boolean isSilence) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(EldelorActivity.ACCESS_TOKEN, token.access_token);
        editor.putString(EldelorActivity.REFRESH_TOKEN, token.refresh_token);
        editor.putString(EldelorActivity.TOKEN_TYPE, token.token_type);
        editor.apply();
        // Set before the upload below, so the add_device request carries the new token.
        requester.setHeader(token.access_token, token.token_type);

        String oldRegistrationID = preferences.getString(SEND_REGISTRATION_ID, null);
        String pendingRegistrationID = preferences.getString(PENDING_REGISTRATION_ID, null);
        if (pendingRegistrationID != null) {
            newRegistrationID = pendingRegistrationID;
        } else {
            newRegistrationID = FirebaseInstanceId.getInstance().getToken();
        }
        if (newRegistrationID != null) {
            if (!newRegistrationID.equals(oldRegistrationID)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("registration_id", newRegistrationID);
                requestParams.put("platform", "Android");
                Request request = new Request(Request.POST, "client/add_device/", null, this, requestParams);
                requestIdRegistrationID = request.getID();
                request(request);
            }
        }
        // When not silent, one back press goes through TabbedView.
        if(!isSilence){
            onBackPressed();
        }
    }



    public void request(Request request){
        requester.request(request);
    }

    public void setVersion(int version){
        requester.setVersion(version);
    }

    public void setActionBarLoading(boolean loading) {
        toolbar.setLoading(loading);
    }



}
