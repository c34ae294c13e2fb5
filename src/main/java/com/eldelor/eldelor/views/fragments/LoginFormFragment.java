/*
 * Drives the sign-in screen as a small state machine: setState hides every panel and then shows
 * the one for the chosen state, and submit reads that same state to decide which form to validate
 * and which request to send. Each request stores its ID in a handler field, so the Requester
 * callbacks can route the reply to the matching *Done or activate handler. That handler either
 * moves to the next state or shows the failure and reopens the form. onFailure feeds known
 * requests back through onSuccess, so status-code checks live in one place, and isLocked stays
 * true until a login returns 200.
 */
package com.eldelor.eldelor.views.fragments;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.controller.Request;
import com.eldelor.eldelor.controller.RequestParams;
import com.eldelor.eldelor.controller.Requester;
import com.eldelor.eldelor.data.RegisterResponse;
import com.eldelor.eldelor.data.Token;
import com.eldelor.eldelor.views.inheritedViews.FontHelper;
import com.eldelor.eldelor.views.myViews.CodeView;
import com.eldelor.eldelor.views.myViews.LoadingView;
import com.eldelor.eldelor.views.myViews.LoginView;
import com.eldelor.eldelor.views.myViews.RegisterView;
import com.eldelor.eldelor.views.myViews.WelcomeTabView;

import java.util.ArrayList;

/**
 * Both onSuccess overloads are implemented: the one with an object handles register and login,
 * whose requests name a response class, and the two-argument one handles the requests that pass
 * null for it.
 */
public class LoginFormFragment extends MyFragment implements View.OnClickListener, Requester.ObjectWaiter
        , Requester.ResponseWaiter {

    /**
     * STATE_LOGIN and STATE_LOGIN_FORGET_PASSWORD are also passed to loginView.setState, and submit
     * reads loginView.getState() == STATE_LOGIN back.
     */
    private static final int STATE_REGISTER = 0, STATE_CODE = 2,
            STATE_LOADING = 3, STATE_WELCOME = 4;
    public static final int STATE_LOGIN = 1, STATE_LOGIN_FORGET_PASSWORD = 5;
    /**
     * Preference key for a phone number awaiting activation; fetch opens the code form when it
     * holds a value, and a successful activation clears it by writing null.
     */
    public static final String USER_NAME = "not_activated_phone_number";
    private Button forgetPasswordButton, codeAgainButton;
    private View loginButton, registerButton, contentView, welcomeView, backButton;
    private RegisterView registerView;
    private LoginView loginView;
    private TextView titleText;
    private LoadingView loadingView;
    private CodeView codeView;
    private ArrayList<WelcomeTabView> tabs;
    /**
     * Each handlerID field holds the ID of the latest request of its kind, so a newer request of
     * the same kind replaces the older ID; state is the value last passed to setState and is read
     * by submit.
     */
    private int state, handlerIDRegister, handlerIDLogin, handlerIDForgetPassword, handlerIDActivate, handlerIDForgetPasswordRequest;
    /**
     * Reset to true in initialViews; only loginDone with status 200 clears it.
     */
    private boolean isLocked = true;

    @Override
    public int getLayoutID() {
        return R.layout.login_form_fragment_layout;
    }

    @Override
    public void initialViews() {
        isLocked = true;
        loadingView = new LoadingView(findViewById(R.id.welcome_fragment_loading_view));
        welcomeView = findViewById(R.id.welcome_fragment_welcome_view);
        TextView text = (TextView) findViewById(R.id.welcome_fragment_register_button_text);
        text.setTypeface(FontHelper.getInstance(getContext()).getPersianTextTypeface(Typeface.BOLD));
        registerButton = findViewById(R.id.welcome_fragment_register_button);
        text = (TextView) findViewById(R.id.welcome_fragment_login_button_text);
        text.setTypeface(FontHelper.getInstance(getContext()).getPersianTextTypeface(Typeface.BOLD));
        loginButton = findViewById(R.id.welcome_fragment_login_button);

        LinearLayout tabsList = (LinearLayout) findViewById(R.id.welcome_fragment_welcome_tabs_container);
        tabs = new ArrayList<>();
        WelcomeTabView tabView;
        // onPageSelected indexes all seven tabs, so this count and that loop must change together.
        for (int i = 0; i < 7; i++) {
            tabView = new WelcomeTabView(getContext());
            tabs.add(tabView);
            tabsList.addView(tabView.getRootView());
        }

        ViewPager welcomeViewPager = (ViewPager) findViewById(R.id.welcome_fragment_welcome_view_pager);
        WelcomePageFragmentAdapter adapter = new WelcomePageFragmentAdapter(getChildFragmentManager());
        welcomeViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < 7; i++) {
                    // Indicators run opposite to pager positions: position 6 lights tab 0 and
                    // position 0 lights tab 6.
                    tabs.get(i).setEnabled((6 - i) == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        welcomeViewPager.setAdapter(adapter);
        // Position 6 corresponds to tab 0 in the reversed indicator order.
        welcomeViewPager.setCurrentItem(6);

        // Top padding of the status bar height keeps the welcome content, and below the title bar,
        // clear of the status bar.
        welcomeView.setPadding(0, getEldelorActivity().getStatusBarHeight(), 0, 0);
        contentView = findViewById(R.id.welcome_fragment_content_container);
        View titleBar = findViewById(R.id.welcome_fragment_title_bar);
        titleBar.setPadding(0, getEldelorActivity().getStatusBarHeight(), 0, 0);
        titleText = (TextView) findViewById(R.id.welcome_fragment_title_text);
        titleText.setTypeface(FontHelper.getInstance(getContext()).getPersianTextTypeface(Typeface.BOLD));
        backButton = findViewById(R.id.welcome_fragment_back_button);
        forgetPasswordButton = (Button) findViewById(R.id.welcome_fragment_forget_password_button);
        codeAgainButton = (Button) findViewById(R.id.welcome_fragment_code_again_button);
        LinearLayout formFields = (LinearLayout) findViewById(R.id.welcome_fragment_form_container);
        // All three forms sit in one container from the start; setState decides which one is
        // visible.
        loginView = new LoginView(getContext(), this, forgetPasswordButton);
        registerView = new RegisterView(getContext(), this);
        codeView = new CodeView(getContext(), this, codeAgainButton);
        formFields.addView(loginView.getRootView());
        formFields.addView(registerView.getRootView());
        formFields.addView(codeView.getRootView());

    }

    @Override
    public void setListeners() {
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void postActions() {

    }

    @Override
    public boolean isLocked() {
        return isLocked;
    }

    @Override
    public boolean noToolbar() {
        return true;
    }

    @Override
    public void initialArguments() {

    }

    @Override
    public void fetch() {
        // A stored value sends the user straight to the code form with that number filled in;
        // without one the welcome pager is shown.
        String phone = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(USER_NAME, null);
        if (phone == null) {
            setState(STATE_WELCOME);
        } else {
            codeView.setPhoneNumber(phone);
            setState(STATE_CODE);
        }
    }

    @Override
    public void itemSelected(int position) {

    }

    /**
     * Starts a password reset for the phone number; the reply reaches the two-argument onSuccess,
     * where 200 opens the reset form, 203 returns to login with that status shown, and anything
     * else returns to login with a toast.
     */
    public void goToForgetPassword(String username) {
        RequestParams params = new RequestParams();
        params.put("phone_number", username);
        Request request = new Request(Request.POST, "forget_password/", null, this, params);
        request.setAuthenticated(false);
        handlerIDForgetPasswordRequest = request.getID();
        setState(STATE_LOADING);
        request(request);
    }

    @Override
    public ArrayList<String> getOptions() {
        return null;
    }

    /**
     * Everything is first reset to hidden, and the loading view to done, so states never overlap;
     * an unknown value leaves all panels hidden. The title is set only for form states, so welcome
     * and loading keep the previous title.
     */
    public void setState(int state) {
        this.state = state;
        loadingView.setState(LoadingView.DONE);
        contentView.setVisibility(View.GONE);
        welcomeView.setVisibility(View.GONE);
        loginView.setVisible(false);
        registerView.setVisible(false);
        codeView.setVisible(false);
        codeAgainButton.setVisibility(View.GONE);
        forgetPasswordButton.setVisibility(View.GONE);
        switch (state) {
            case STATE_LOADING:
                loadingView.setState(LoadingView.LOADING);
                break;
            case STATE_REGISTER:
                contentView.setVisibility(View.VISIBLE);
                registerView.setVisible(true);
                titleText.setText(R.string.register_form_title);
                break;
            case STATE_LOGIN:
                contentView.setVisibility(View.VISIBLE);
                loginView.setVisible(true);
                // Setting STATE_LOGIN here and STATE_LOGIN_FORGET_PASSWORD below is what submit uses
                // to choose between login and reset.
                loginView.setState(STATE_LOGIN);
                titleText.setText(R.string.login_form_title);
                forgetPasswordButton.setVisibility(View.VISIBLE);
                break;
            case STATE_LOGIN_FORGET_PASSWORD:
                contentView.setVisibility(View.VISIBLE);
                loginView.setVisible(true);
                loginView.setState(STATE_LOGIN_FORGET_PASSWORD);
                titleText.setText(R.string.forget_password_title);
                break;
            case STATE_CODE:
                contentView.setVisibility(View.VISIBLE);
                codeView.setVisible(true);
                titleText.setText(R.string.code);
                codeAgainButton.setVisibility(View.VISIBLE);
                break;
            case STATE_WELCOME:
                welcomeView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            setState(STATE_LOGIN);
        } else if (v == registerButton) {
            setState(STATE_REGISTER);
        } else if (v == backButton) {
            setState(STATE_WELCOME);
        }
    }

    /**
     * Reads the form for the current state and validates it with that form's own check; only a
     * valid form switches to loading and sends a request, so an invalid one leaves the state
     * unchanged. Loading and welcome do nothing here.
     */
    public void submit() {
        switch (state) {
            case STATE_REGISTER:
                String phone = registerView.getPhoneNumber();
                String password = registerView.getPassword();
                String firstName = registerView.getFirstName();
                String lastName = registerView.getLastName();
                String email = registerView.getEmail();
                if (registerView.isValid()) {
                    setState(STATE_LOADING);
                    register(firstName, lastName, phone, password, email);
                }
                break;
            case STATE_LOGIN:
            case STATE_LOGIN_FORGET_PASSWORD:
                String username = loginView.getPhoneNumber();
                // password reuses the variable declared in the register case, since all cases of a
                // switch share one scope.
                password = loginView.getPassword();
                String code = loginView.getCode();
                loginView.getPasswordRepeat();
                if (loginView.getState() == STATE_LOGIN) {
                    if (loginView.isValid()) {
                        setState(STATE_LOADING);
                        login(username, password);
                    }
                } else {
                    if (loginView.isValidForget()) {
                        setState(STATE_LOADING);
                        forgetPassword(username, password, code);
                    }
                }
                break;
            case STATE_CODE:
                String number = codeView.getPhoneNumber();
                String activationCode = codeView.getCode();
                if (codeView.isValid()) {
                    setState(STATE_LOADING);
                    activate(number, activationCode);
                }
                break;
        }
    }

    /**
     * Password-grant token request; the reply reaches the three-argument onSuccess, where 200
     * unlocks the fragment and passes the Token to the activity. It does not switch to loading
     * itself: submit does that first, and forgetDone and activate call it while still loading.
     */
    private void login(String username, String password) {
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        params.put("grant_type", "password");
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        Request request = new Request(Request.POST, "client/token/", Token.class, this, params);
        handlerIDLogin = request.getID();
        request.setAuthenticated(false);
        request(request);
    }

    /**
     * Any status other than 200, including an error forwarded by onFailure, is reported to the
     * login view and the login form is reopened.
     */
    public void loginDone(int statusCode) {
        if (statusCode == 200) {
            isLocked = false;
        } else {
            loginView.setLoginFailed(statusCode);
            setState(STATE_LOGIN);
        }
    }

    /**
     * After a successful reset the new password is still in the login view, so it logs in with it
     * directly; on failure the error is reported as 400 whatever the real code was.
     */
    public void forgetDone(boolean successfull) {
        if (successfull) {
            String username = loginView.getPhoneNumber();
            String password = loginView.getPassword();
            login(username, password);
        } else {
            loginView.setLoginFailed(400);
            setState(STATE_LOGIN_FORGET_PASSWORD);
        }
    }

    /**
     * 200 and 201 both count as success; the phone number and password are copied to the code view
     * so that activate can log in right after activation.
     */
    public void registerDone(int statusCode) {
        if (statusCode == 200 || statusCode == 201) {
            codeView.setPhoneNumber(registerView.getPhoneNumber());
            codeView.setPassword(registerView.getPassword());
            Toast.makeText(getContext(), R.string.sms_send, Toast.LENGTH_LONG).show();
            setState(STATE_CODE);
        } else {
            registerView.setRegisterFailed(statusCode);
            setState(STATE_REGISTER);
        }
    }

    /**
     * On success the pending-activation preference is cleared. It then logs in when the code view
     * holds a password, as after registering here; otherwise, as after fetch, which sets only the
     * phone number, it shows a toast and the login form.
     */
    public void activate(boolean successfull) {
        if (!successfull) {
            setState(STATE_CODE);
            codeView.setCodeFailed();
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(USER_NAME, null);
            editor.apply();
            String username = codeView.getPhoneNumber();
            String password = codeView.getPassword();
            if (password == null) {
                Toast toast = Toast.makeText(getContext(), R.string.activated, Toast.LENGTH_SHORT);
                toast.show();
                setState(STATE_LOGIN);
            } else {
                login(username, password);
            }
        }
    }

    @Override
    public void onSuccess(int statusCode, int handlerID) {
        if (handlerID == handlerIDForgetPasswordRequest) {
            if (statusCode == 200) {
                setState(STATE_LOGIN_FORGET_PASSWORD);
            } else if (statusCode == 203) {
                setState(STATE_LOGIN);
                loginView.setLoginFailed(statusCode);
            } else {
                setState(STATE_LOGIN);
                Toast toast = Toast.makeText(getContext(), R.string.failed, Toast.LENGTH_SHORT);
                toast.show();
            }
        } else if (handlerID == handlerIDActivate) {
            if (statusCode == 200) {
                activate(true);
            } else {
                activate(false);
            }
        } else if (handlerID == handlerIDForgetPassword) {
            if (statusCode == 200) {
                forgetDone(true);
            } else {
                forgetDone(false);
            }
        }
    }

    @Override
    public void onSuccess(int statusCode, int handlerID, Object object) {
        if (handlerID == handlerIDRegister) {
            registerDone(statusCode);
        } else if (handlerID == handlerIDLogin) {
            if (statusCode == 200) {
                // loginDone clears isLocked before the activity receives the token.
                Token token = (Token) object;
                loginDone(statusCode);
                getEldelorActivity().loginDone(token, false);

            } else {
                loginDone(statusCode);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, int handlerID) {
        if (handlerID == handlerIDForgetPasswordRequest) {
            onSuccess(statusCode, handlerID);
        } else if (handlerID == handlerIDRegister) {
            onSuccess(statusCode, handlerID, null);
        } else if (handlerID == handlerIDLogin) {
            onSuccess(statusCode, handlerID, null);
        } else if (handlerID == handlerIDForgetPassword) {
            onSuccess(statusCode, handlerID);
        } else if (handlerID == handlerIDActivate) {
            onSuccess(statusCode, handlerID);
        } else {
            loadingView.setState(statusCode);
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetch();
                }
            });
        }
    }

    /**
     * email is optional and is sent only when non-null; registerDone uses only the status code,
     * not the parsed RegisterResponse.
     */
    private void register(String firstName, String lastName, String phoneNumber, String password, String email) {
        RequestParams params = new RequestParams();
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("phone_number", phoneNumber);
        params.put("password", password);
        if (email != null) {
            params.put("email", email);
        }
        Request request = new Request(Request.POST, "client/register/", RegisterResponse.class, this, params);
        handlerIDRegister = request.getID();
        request.setAuthenticated(false);
        request(request);
    }

    /**
     * Same endpoint as goToForgetPassword, but it also sends the new password and the received
     * code; the reply reaches forgetDone, where only 200 counts as success.
     */
    public void forgetPassword(String username, String password, String code) {
        RequestParams params = new RequestParams();
        params.put("phone_number", username);
        params.put("password", password);
        params.put("code", code);
        Request request = new Request(Request.POST, "forget_password/", null, this, params);
        handlerIDForgetPassword = request.getID();
        request.setAuthenticated(false);
        request(request);
    }

    /**
     * The reply reaches activate(boolean), where only 200 counts as success.
     */
    private void activate(String phoneNumber, String code) {
        RequestParams params = new RequestParams();
        params.put("phone_number", phoneNumber);
        params.put("code", code);
        Request request = new Request(Request.POST, "client/activate/", null, this, params);
        handlerIDActivate = request.getID();
        request.setAuthenticated(false);
        request(request);
    }
}
