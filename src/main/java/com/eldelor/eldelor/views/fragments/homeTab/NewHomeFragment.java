/*
 * Home screen. fetch loads the profile data, and finishedLoading either shows a not-supported
 * state or unlocks the screen and builds the ad pager with one tab view per ad. On that path it
 * also counts down the rate-me prompt, offers an update, and finishes a payment left pending by
 * ConsultPaymentInitFragment. That payment is read back from the same "unpaid request"
 * SharedPreferences keys and is either verified with ZarinPal from the launching intent's URI or
 * confirmed again from a stored reference ID. The side drawer is opened and closed with timed YoYo
 * animations that run the button and drawer animations one after the other.
 */
package com.eldelor.eldelor.views.fragments.homeTab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.controller.Requester;
import com.eldelor.eldelor.data.Procedure;
import com.eldelor.eldelor.data.ProfileData;
import com.eldelor.eldelor.data.Request;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.myViews.HomeFragmentItemView;
import com.eldelor.eldelor.views.myViews.LoadingView;
import com.eldelor.eldelor.views.myViews.WelcomeTabView;
import com.eldelor.eldelor.views.popups.PaymentDonePopupView;
import com.eldelor.eldelor.views.popups.PopupView;
import com.eldelor.eldelor.views.popups.RateMePopup;
import com.eldelor.eldelor.views.popups.SuggestUpdatePopupView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zarinpal.ewallets.purchase.OnCallbackVerificationPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import java.util.ArrayList;

public class NewHomeFragment extends MyFragment implements View.OnClickListener,
        Requester.ObjectWaiter {
    private static final String LOG_TAG_ABOUT_US = "about_us";
    private static final String LOG_TAG_CHARITY = "charity";
    private static final String LOG_TAG_PERSONAL_SETTINGS = "personal_settings";
    /**
     * Number of successful loads left before the rate-me popup appears; a missing value reads as
     * 1.
     */
    public static final String RATE_ME_COUNTER = "rate me counter";
    /**
     * When this preference is true the rate-me countdown and popup are skipped entirely.
     */
    public static final String RATE_ME_DO_NOT_SHOW = "show";
    private LoadingView loading;
    private View content;
    private ViewPager viewPager;
    private ArrayList<WelcomeTabView> tabs;
    private LinearLayout tabsContainer;
    private ProfileData data;
    /**
     * Set only after the tabs and adapter have been built, so postActions never touches a null
     * tabs list or data.
     */
    private boolean initialized;
    private HomeFragmentItemView lawyer;
    private HomeFragmentItemView consult;
    private HomeFragmentItemView question;
    private HomeFragmentItemView charity;
    private View aboutUs;
    private View personalInfo;
    private View myQuestions;
    private View myRequests;
    private View closeDrawer;
    private View drawer;
    private View drawerMask;
    private View openDrawer;

    @Override
    public boolean isLocked() {
        // Reports the lock flag, which stays true from initialViews until a successful load of
        // supported data.
        return isLocked;
    }

    private boolean isLocked;

    @Override
    public int getLayoutID() {
        return R.layout.new_home_fragment_layout;
    }

    @Override
    public void initialViews() {
        // Locked until finishedLoading finds the app version supported.
        isLocked = true;
        shouldFetch();
        loading = new LoadingView(findViewById(R.id.home_fragment_loading));
        content = findViewById(R.id.home_fragment_content);
        viewPager = (ViewPager) findViewById(R.id.home_fragment_view_pager);
        openDrawer = findViewById(R.id.home_fragment_drawer_open);
        tabsContainer = (LinearLayout) findViewById(R.id.home_fragment_pager_tabs_container);
        lawyer = new HomeFragmentItemView(findViewById(R.id.home_fragment_lawyer_view),
                R.drawable.icon_home_00_lawyer, R.string.lawyer_request);
        consult = new HomeFragmentItemView(findViewById(R.id.home_fragment_consult_view),
                R.drawable.icon_home_01_consult, R.string.consult);
        question = new HomeFragmentItemView(findViewById(R.id.home_fragment_question_view),
                R.drawable.icon_home_02_question, R.string.tab_questions);
        charity = new HomeFragmentItemView(findViewById(R.id.home_fragment_charity_view),
                R.drawable.icon_home_03_charity, R.string.charity);

        // Content and drawer are padded by the status bar height, because the screen draws under
        // it (noToolbar returns true).
        content.setPadding(0, getEldelorActivity().getStatusBarHeight(), 0, 0);

        drawer = findViewById(R.id.home_fragment_drawer);
        closeDrawer = findViewById(R.id.home_fragment_drawer_close);
        myRequests = findViewById(R.id.home_fragment_requests);
        myQuestions = findViewById(R.id.home_fragment_questions);
        personalInfo = findViewById(R.id.home_fragment_personal_info);
        aboutUs = findViewById(R.id.home_fragment_about_us);
        drawerMask = findViewById(R.id.home_fragment_drawer_mask);

        // A short slide-out at startup moves the drawer off-screen before the first openDrawer
        // slides it back in.
        YoYo.with(Techniques.SlideOutRight).duration(100).playOn(drawer);
        drawer.setPadding(0, getEldelorActivity().getStatusBarHeight(), 0, 0);
    }

    @Override
    public void setListeners() {
        openDrawer.setOnClickListener(this);
        lawyer.setOnClickListener(this);
        charity.setOnClickListener(this);
        question.setOnClickListener(this);
        consult.setOnClickListener(this);
        closeDrawer.setOnClickListener(this);
        myRequests.setOnClickListener(this);
        myQuestions.setOnClickListener(this);
        personalInfo.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        drawerMask.setOnClickListener(this);
    }

    private void finishedLoading() {
        // When is_supported is false, none of the setup below runs and the screen stays locked.
        if (data.is_supported) {
            isLocked = false;
            setFragment();
            getEldelorActivity().setVersion(data.version);
            loading.setState(LoadingView.DONE);
            content.setVisibility(View.VISIBLE);
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                    (getContext());
            boolean dontShow = sharedPreferences.getBoolean(RATE_ME_DO_NOT_SHOW, false);
            if (!dontShow) {
                // Example with the default of 1: the first load writes 0, and the next load reads
                // 0 and posts the popup. The popup then appears on every later load, because the
                // counter is no longer decremented once it reaches 0.
                int rateMe = sharedPreferences.getInt(RATE_ME_COUNTER, 1);
                if (rateMe <= 0) {
                    // Posted to the root view's queue so the popup is created after the view has
                    // finished its current pass.
                    getRootView().post(new Runnable() {
                        @Override
                        public void run() {
                            RateMePopup rateMePopup = new RateMePopup(getRootView(), data.rate_url);
                            rateMePopup.showAgain();
                        }
                    });
                } else {
                    rateMe--;
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt(RATE_ME_COUNTER, rateMe);
                    editor.apply();
                }
            }
            // Missing ads become an empty list, so the loop and the adapter both see zero pages
            // instead of null.
            if (data.ads == null) {
                data.ads = new ArrayList<>();
            }
            tabs = new ArrayList<>();
            // Cleared first so that a reload doesn't add a second set of tab views.
            tabsContainer.removeAllViews();
            for (int i = 0; i < data.ads.size(); i++) {
                WelcomeTabView tabView = new WelcomeTabView(getContext());
                tabs.add(tabView);
                tabsContainer.addView(tabView.getRootView());
            }
            setAdapter();
            initialized = true;
            boolean unPaidRequest = sharedPreferences.getBoolean("unpaid request", false);
            if (unPaidRequest) {
                // Rebuilds the Request that ConsultPaymentInitFragment saved before sending the
                // user to the gateway. Each missing key falls back to an empty string or 0.
                final Request request = new Request();
                request.body = sharedPreferences.getString("unpaid request body", "");
                request.type = sharedPreferences.getInt("unpaid request type", 0);
                request.category = new Procedure();
                request.category.name = sharedPreferences.getString("unpaid request category name", "");
                request.category.id = sharedPreferences.getInt("unpaid request category", 0);
                // This local Uri hides the ProfileData field named data until the end of this
                // block; data.version_url further down refers to the field again.
                Uri data = getEldelorActivity().getIntent().getData();
                // Without both Status and Authority on the intent data there is nothing to verify.
                // The popup is shown again only if an earlier verification stored a reference ID.
                if (data == null || data.getQueryParameter("Status") == null ||
                        data.getQueryParameter("Authority") == null) {
                    String refId = sharedPreferences.getString("unpaid request ref id", "");
                    if (!refId.isEmpty()) {
                        sendPay(request, refId);
                    }
                } else {
                    ZarinPal purchase = ZarinPal.getPurchase(getContext());
                    purchase.verificationPayment(data, new OnCallbackVerificationPaymentListener() {
                        @Override
                        public void onCallbackResultVerificationPayment(boolean isPaymentSuccess,
                                                                        String refID, PaymentRequest paymentRequest) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            if (isPaymentSuccess) {
                                // The reference ID is kept, so later launches without gateway
                                // parameters still show the confirmation.
                                editor.putString("unpaid request ref id", refID);
                                sendPay(request, refID);
                            } else {
                                // A failed verification clears the pending flag, so later loads
                                // stop trying to finish this payment.
                                editor.putBoolean("unpaid request", false);
                                Toast.makeText(getContext(), "پرداخت نا موفق", Toast.LENGTH_SHORT).show();
                            }
                            editor.apply();
                        }
                    });
                }
            }

            // Like the ad fields, the literal text "null" counts as no update URL.
            if (data.version_url != null && !data.version_url.isEmpty() &&
                    !data.version_url.equals("null")) {
                PopupView popupView = new SuggestUpdatePopupView(getRootView(), data.version_url);
                popupView.showAgain();
            }
        } else {
            loading.setState(LoadingView.NOT_SUPPORTED);
            loading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the unsupported state, tapping the loading view opens version_url from
                    // the profile data.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.version_url));
                    startActivity(intent);
                }
            });
        }
    }

    private void sendPay(Request request, String refID) {
        PopupView payDonePopupView = new PaymentDonePopupView(getRootView(), request, refID);
        payDonePopupView.showAgain();
    }

    @Override
    public void postActions() {
        // Skipped until the first successful load, since setAdapter needs tabs and data.ads.
        if (initialized) {
            setAdapter();
            closeDrawer();
        }
    }

    private void setAdapter() {
        // A new adapter is built over the child fragment manager each time, so returning to this
        // screen rebuilds the ad pages.
        HomeFragmentAdapter adapter = new HomeFragmentAdapter(getChildFragmentManager(), data.ads);
        viewPager.setAdapter(adapter);
        // The tab count is captured here, so the listener keeps using the tab list that existed
        // when the adapter was set.
        final int size = tabs.size();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // tabs are laid out in reverse order of the pages
                for (int i = 0; i < size; i++) {
                    // Example with 3 tabs: page 0 enables tab 2, and page 2 enables tab 0. Exactly
                    // one tab is enabled at a time.
                    tabs.get(i).setEnabled((size - 1 - i) == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts on the last page, which by the reverse mapping corresponds to tab 0.
        viewPager.setCurrentItem(size - 1);
    }

    @Override
    public void initialArguments() {

    }

    @Override
    public void fetch() {
        // The spinner is shown and the content hidden on every fetch, including retries from the
        // error state.
        loading.setState(LoadingView.LOADING);
        content.setVisibility(View.GONE);
        com.eldelor.eldelor.controller.Request request = new com.eldelor.eldelor.controller.Request(
                com.eldelor.eldelor.controller.Request.GET,
                "client/profile_data/", ProfileData.class, this);
        request(request);
    }

    @Override
    public void itemSelected(int position) {

    }

    @Override
    public ArrayList<String> getOptions() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Each branch compares against the clickable view that was registered in setListeners; the
        // card items are checked through getClickableView.
        if (v == openDrawer) {
            openDrawer();
        } else if (v == lawyer.getClickableView()) {
            Bundle reportBundle = new Bundle();
            // The log event records that the form was opened from the main page before the form
            // fragment is added.
            reportBundle.putInt("from", UserLawyerRequestEditFragment.TAG_FROM_MAIN_PAGE);
            getEldelorActivity().logEvent("lawyer_form", reportBundle);
            addFragment(new UserLawyerRequestEditFragment());
        } else if (v == charity.getClickableView()) {
            getEldelorActivity().logEvent(LOG_TAG_CHARITY, new Bundle());
            addFragment(new CharityFragment());
        } else if (v == question.getClickableView()) {
            addFragment(new QuestionsFragment());
        } else if (v == consult.getClickableView()) {
            Bundle reportBundle = new Bundle();
            reportBundle.putInt("from", UserConsultRequestEditFragment.TAG_FROM_MAIN_PAGE);
            getEldelorActivity().logEvent("consult_form", reportBundle);
            addFragment(new UserConsultRequestEditFragment());
        } else if (v == closeDrawer) {
            closeDrawer();
        } else if (v == myQuestions) {
            addFragment(new UserQuestionListFragment());
        } else if (v == myRequests) {
            addFragment(new UserRequestListFragment());
        } else if (v == personalInfo) {
            getEldelorActivity().logEvent(LOG_TAG_PERSONAL_SETTINGS, new Bundle());
            addFragment(new AccountFragment());
        } else if (v == aboutUs) {
            getEldelorActivity().logEvent(LOG_TAG_ABOUT_US, new Bundle());
            addFragment(new PlaceDetailsFragment());
        } else if (v == drawerMask) {
            closeDrawer();
        }
    }

    private void openDrawer() {
        // The mask is shown at once to catch outside taps. The drawer slides in only after the 100
        // ms zoom-out of the open button has finished.
        YoYo.with(Techniques.ZoomOut).duration(100).playOn(openDrawer);
        drawerMask.setVisibility(View.VISIBLE);
        getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.SlideInRight).duration(200).playOn(drawer);
                drawer.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    private void closeDrawer() {
        drawerMask.setVisibility(View.GONE);
        // The drawer is hidden only after its 200 ms slide-out has ended, and then the open button
        // zooms back in. The mask goes away first, so it can't trigger a second close.
        YoYo.with(Techniques.SlideOutRight).duration(200).playOn(drawer);
        getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawer.setVisibility(View.GONE);
                YoYo.with(Techniques.ZoomIn).duration(100).playOn(openDrawer);
            }
        }, 200);
    }

    @Override
    public void onSuccess(int statusCode, int id, Object object) {
        // Every reply goes to finishedLoading; the status code isn't checked here.
        data = (ProfileData) object;
        finishedLoading();
    }

    @Override
    public void onFailure(int statusCode, int id) {
        // The failure status drives the loading view, and tapping it reruns fetch.
        loading.setState(statusCode);
        content.setVisibility(View.GONE);
        loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetch();
            }
        });
    }

    @Override
    public boolean noToolbar() {
        return true;
    }
}
