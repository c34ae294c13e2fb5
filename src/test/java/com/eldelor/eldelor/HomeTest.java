/*
 * Robolectric tests of the signed-in home screen. They cover the ad pager and its indicator dots,
 * the drawer and tiles that swap fragments into content_container, the rate-me and new-version
 * dialogs, and the lock for an unsupported profile. They also cover the charity and personal-info
 * screens and the consult flow through ZarinPal's payment class. home() signs in once per test and
 * keeps the Token, so get() can query the backend with its authorization header. Whether a link
 * was opened is read from the next activity the shadow recorded as started, so each opened() call
 * consumes one intent. unpaid() clears the payment flag after every test.
 */
package com.eldelor.eldelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eldelor.eldelor.data.Token;
import com.eldelor.eldelor.views.fragments.homeTab.AccountFragment;
import com.eldelor.eldelor.views.fragments.homeTab.CharityFragment;
import com.eldelor.eldelor.views.fragments.homeTab.NewHomeFragment;
import com.eldelor.eldelor.views.fragments.homeTab.PlaceDetailsFragment;
import com.eldelor.eldelor.views.fragments.homeTab.QuestionsFragment;
import com.eldelor.eldelor.views.fragments.homeTab.UserConsultRequestEditFragment;
import com.eldelor.eldelor.views.fragments.homeTab.UserLawyerRequestEditFragment;
import com.eldelor.eldelor.views.fragments.homeTab.UserQuestionListFragment;
import com.eldelor.eldelor.views.fragments.homeTab.UserRequestListFragment;
import com.squareup.picasso.Picasso;
import com.zarinpal.ewallets.purchase.ZarinPal;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {
    /**
     * Set by the first home() call of a test and null before it; get() needs it set.
     */
    private Token token;

    @After
    public void unpaid() {
        // setPaidForTest is static, so a paid flag set by one test would otherwise carry into the
        // next.
        ZarinPal.setPaidForTest(false);
    }

    @Test
    public void adPagerShowsTheAdsInReverseStartingOnTheFirst() {
        // Picasso's one instance outlives a test: its memory may hold the image from an earlier one.
        Picasso.with(RuntimeEnvironment.getApplication()).invalidate(string(R.string.server_url) + "media/ad.png");
        home();
        ViewPager pager = activity.findViewById(R.id.home_fragment_view_pager);
        // Position 2 holds the first ad because the pages are in reverse order, so the pager
        // starts on the last page.
        assertEquals(2, pager.getCurrentItem());
        // Once Picasso has loaded the image, the request log must show that it was fetched from
        // the server, not served from Picasso's memory.
        waitForImages(R.id.ad_fragment_image);
        assertTrue(backend.getRequestLog().contains("GET media/ad.png"));
        // Page 2 lights dot 0, and below page 0 lights dot 2: the dots run opposite to the pages.
        assertEquals(0, litDot());
        page(pager, 2).performClick();
        // The page's ad opens its uri as a started activity.
        assertEquals("https://example.com/consult", opened());

        pager.setCurrentItem(0);
        // Gives the page change time to settle and recolour the dots before litDot reads them.
        idle(300);
        assertEquals(2, litDot());
        page(pager, 0).performClick(); // the third ad has no uri
        assertNull(opened());
    }

    @Test
    public void drawerAndTilesOpenTheirScreens() {
        home();
        View drawer = activity.findViewById(R.id.home_fragment_drawer);
        click(R.id.home_fragment_drawer_open);
        assertTrue(drawer.isShown());
        // The drawer closes from the mask here and from the close button just below.
        click(R.id.home_fragment_drawer_mask);
        assertFalse(drawer.isShown());
        click(R.id.home_fragment_drawer_open);
        click(R.id.home_fragment_drawer_close);
        assertFalse(drawer.isShown());

        // Each drawer entry's view id paired with the fragment class it must put in
        // content_container.
        Object[][] entries = {{R.id.home_fragment_requests, UserRequestListFragment.class},
                {R.id.home_fragment_questions, UserQuestionListFragment.class},
                {R.id.home_fragment_personal_info, AccountFragment.class},
                {R.id.home_fragment_about_us, PlaceDetailsFragment.class}};
        for (Object[] entry : entries) {
            click(R.id.home_fragment_drawer_open);
            click((Integer) entry[0]);
            assertEquals(entry[1], shown().getClass());
            // back() also asserts that home is shown again, so every entry starts from home.
            back();
            // Leaving an entry's screen must not leave the drawer open on home.
            assertFalse(drawer.isShown());
        }
        // Tiles have no ids here, so they are found by their label text.
        Object[][] tiles = {{R.string.lawyer_request, UserLawyerRequestEditFragment.class},
                {R.string.consult, UserConsultRequestEditFragment.class},
                {R.string.tab_questions, QuestionsFragment.class}, {R.string.charity, CharityFragment.class}};
        for (Object[] tile : tiles) {
            clickText(string((Integer) tile[0]));
            assertEquals(tile[1], shown().getClass());
            back();
        }
    }

    @Test
    public void rateMeShowsFromTheSecondLoadUntilTheUserRates() {
        home();
        // On the first load there is no dialog and the counter is written as 0; the getInt default
        // of 1 shows that a value was stored.
        assertFalse(dialogShown());
        assertEquals(0, preferences().getInt(NewHomeFragment.RATE_ME_COUNTER, 1));
        home();
        // The second load shows the rate-me message.
        assertTrue(showsText(string(R.string.rate_me_message)));
        clickText(string(R.string.later));
        assertFalse(dialogShown());
        // Later opens nothing, and the dialog comes back on the next load.
        assertNull(opened());
        home();
        clickText(string(R.string.rate_me));
        assertEquals("https://example.com/rate", opened());
        home();
        // After the user rates, later loads show no dialog.
        assertFalse(dialogShown());
    }

    @Test
    public void aNewVersionIsSuggested() {
        // A version_url in the profile data makes home suggest the update.
        backend.setProfileData("version_url", "https://example.com/app.apk");
        home();
        assertTrue(showsText(string(R.string.update_message)));
        clickText(string(R.string.new_version_download));
        assertEquals("https://example.com/app.apk", opened());
        // Download opens the apk link and dismisses the dialog.
        assertFalse(dialogShown());
    }

    @Test
    public void anUnsupportedProfileLocksThePage() {
        backend.setProfileData("is_supported", false);
        backend.setProfileData("version_url", "https://example.com/app.apk");
        // home() cannot be used here because it waits for home content, which stays hidden.
        signIn("09120000001", "secret123");
        launch();
        waitFor("not supported", () -> showsText(string(R.string.connection_failed_not_supported)));
        assertFalse(isShown(activity.findViewById(R.id.home_fragment_content)));
        assertFalse(isShown(activity.findViewById(R.id.bottom_navigation_tabs_list)));
        // Back on the locked page must not finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        clickText(string(R.string.new_version_download));
        assertEquals("https://example.com/app.apk", opened());
    }

    @Test
    public void charityScreenListsTheWaysOfGiving() {
        home();
        clickText(string(R.string.charity));
        assertTrue(shown() instanceof CharityFragment);
        // The charity list has one child for each of its three ways of giving.
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.charity_list)).getChildCount());
        assertTrue(showsText(string(R.string.charity_prisoners)));
        assertTrue(showsText(string(R.string.charity_lawyer_description)));
    }

    @Test
    public void personalInfoLoadsChangesAndShowsTheServersErrors() {
        home();
        click(R.id.home_fragment_drawer_open);
        click(R.id.home_fragment_personal_info);
        // Waiting on the last field's label makes sure the form is shown before its fields are
        // read.
        waitFor("user data", () -> showsText(string(R.string.new_password_repeat)));
        // The fields are prefilled from the server's user data.
        assertEquals("علی", edit(R.string.first_name).getText().toString());
        assertEquals("رضایی", edit(R.string.last_name).getText().toString());

        // First save: a bad email and a wrong old password must both be reported, while the
        // matching new passwords raise no error.
        edit(R.string.email).setText("bad");
        edit(R.string.password).setText("wrong-one");
        edit(R.string.new_password).setText("newsecret1");
        edit(R.string.new_password_repeat).setText("newsecret1");
        clickText(string(R.string.save));
        waitFor("errors", () -> showsText(string(R.string.old_password_wrong)));
        assertTrue(showsText(string(R.string.email_invalid)));
        assertFalse(showsText(string(R.string.new_password_invalid)));

        // Second save: the email and old password are now valid but the repeat differs, so only
        // the repeat error shows.
        edit(R.string.email).setText("ali@example.com");
        edit(R.string.password).setText("secret123");
        edit(R.string.new_password_repeat).setText("newsecret2");
        clickText(string(R.string.save));
        waitFor("errors", () -> showsText(string(R.string.new_password_invalid)));
        assertFalse(showsText(string(R.string.old_password_wrong)) || showsText(string(R.string.email_invalid)));

        // Third save: every field is valid and the first name is changed, so the screen returns
        // home with a success toast.
        edit(R.string.first_name).setText("رضا");
        edit(R.string.new_password_repeat).setText("newsecret1");
        clickText(string(R.string.save));
        waitFor("back home", () -> shown() instanceof NewHomeFragment);
        assertEquals(string(R.string.success), ShadowToast.getTextOfLatestToast());
        // The server now holds the new name and accepts the new password in a password grant.
        assertTrue(get("client/user_data/").contains("\"first_name\":\"رضا\""));
        assertTrue(post("client/token/", "grant_type", "password", "username", "09120000001",
                "password", "newsecret1").contains("access_token"));
    }

    @Test
    public void anUnpaidConsultIsNeitherSentNorStored() {
        // The paid flag is not set in this test, so starting the payment fails with the toast
        // below.
        openPayment();
        click(R.id.consult_payment_init_payment);
        assertEquals("برقراری ارتباط با سرور پرداخت موفق نبود، لطفا دوباره تلاش کنید.", ShadowToast.getTextOfLatestToast());
        assertNull(opened());
        // Nothing is stored for later posting, and the server holds no requests.
        assertFalse(preferences().contains(EldelorActivity.UNPAID_REQUEST));
        assertEquals("[]", get("client/requests/"));
    }

    @Test
    public void aPaidConsultIsPostedWhenTheGatewayReturns() {
        // Keeps the rate-me dialog from covering the payment screens.
        preferences().edit().putBoolean(NewHomeFragment.RATE_ME_DO_NOT_SHOW, true).commit();
        openPayment();
        ZarinPal.setPaidForTest(true);
        click(R.id.consult_payment_init_payment);
        // With the paid flag set, the gateway answers at once with a callback uri in the app's own
        // scheme.
        Intent gateway = shadowOf(activity).getNextStartedActivity();
        Uri uri = gateway.getData();
        assertEquals("eldelor://app", uri.getScheme() + "://" + uri.getHost());
        assertEquals("OK", uri.getQueryParameter("Status"));
        // Until the callback is handled, the request is only stored as unpaid and has not been
        // posted.
        assertTrue(preferences().getBoolean(EldelorActivity.UNPAID_REQUEST, false));
        assertEquals("[]", get("client/requests/"));

        // Relaunching with the callback uri as a view intent posts the stored request and removes
        // its stored keys.
        launch(new Intent(Intent.ACTION_VIEW, uri));
        waitFor("payment done", () -> showsText(string(R.string.payment_request_sent)));
        String requests = get("client/requests/");
        // The posted request carries the description typed into the form.
        assertTrue(requests, requests.contains("\"body\":\"طلاق با توافق همسر\"") && requests.contains("\"type\":3"));
        assertFalse(preferences().contains(EldelorActivity.UNPAID_REQUEST));
        assertFalse(preferences().contains(EldelorActivity.UNPAID_REQUEST_REF_ID));
    }

    @Test
    public void aRefusedPostKeepsTheStoredPaidRequest() {
        // A stored paid request whose category the server refuses.
        preferences().edit().putBoolean(NewHomeFragment.RATE_ME_DO_NOT_SHOW, true)
                .putBoolean(EldelorActivity.UNPAID_REQUEST, true)
                .putString(EldelorActivity.UNPAID_REQUEST_REF_ID, "1234567890")
                .putString(EldelorActivity.UNPAID_REQUEST_BODY, "متن")
                .putInt(EldelorActivity.UNPAID_REQUEST_TYPE, 2)
                .putInt(EldelorActivity.UNPAID_REQUEST_CATEGORY, 999).commit(); // unknown to the server
        // Loading home posts any stored paid request.
        home();
        waitFor("post failed", () -> showsText(string(R.string.payment_request_failed)));
        assertTrue(backend.getRequestLog().contains("POST client/requests/"));
        // After the refused post, the request and its ref id are both kept.
        assertTrue(preferences().getBoolean(EldelorActivity.UNPAID_REQUEST, false));
        assertEquals("1234567890", preferences().getString(EldelorActivity.UNPAID_REQUEST_REF_ID, null));
    }

    // The consult tile's form filled in (phone, then telegram: each shows its message), then paying.
    private void openPayment() {
        home();
        clickText(string(R.string.consult));
        waitFor("consult form", () -> showsText(string(R.string.consult_type)));
        // Each consult type's label paired with the message that choosing it must show; the loop
        // ends with telegram chosen.
        String[][] types = {{"مشاوره تلفنی", string(R.string.request_phone_message)},
                {"مشاوره از طریق تلگرام", string(R.string.request_telegram_message)}};
        for (String[] type : types) {
            clickText(string(R.string.consult_type));
            clickText(type[0]);
            assertTrue(showsText(type[1]));
            clickText(string(R.string.ok));
        }
        clickText(string(R.string.lawyer_category));
        clickText("طلاق توافقی");
        edit(R.string.lawyer_description).setText("طلاق با توافق همسر");
        clickText(string(R.string.submit_request));
        waitForView(R.id.consult_payment_init_content);
        // The payment screen shows the price for the chosen consult.
        assertEquals("20000 تومان", ((TextView) activity.findViewById(R.id.consult_payment_init_price)).getText());
    }

    private void home() {
        // Signs in only on the first call of a test; later calls reuse the token.
        if (token == null)
            token = signIn("09120000001", "secret123");
        launch();
        waitForView(R.id.home_fragment_content);
        // Lets work that is delayed after the content view run before the test checks the screen.
        idle(300);
    }

    private void back() {
        activity.onBackPressed();
        idle(300);
        // Every back step must land on home.
        assertTrue(shown() instanceof NewHomeFragment);
    }

    private String opened() {
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    private Fragment shown() {
        // The fragment currently in the activity's content container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    private View page(ViewPager pager, int position) {
        // A FragmentPagerAdapter tags each page's fragment android:switcher:<pager id>:<position>,
        // so a page is found by its position.
        return shown().getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId()
                + ":" + position).getView().findViewById(R.id.ad_fragment_image);
    }

    // The one indicator dot in the primary colour (-2 when several are).
    private int litDot() {
        ViewGroup dots = activity.findViewById(R.id.home_fragment_pager_tabs_container);
        int primary = activity.getResources().getColor(R.color.color_primary);
        int lit = -1;
        // -1 means no dot is lit; a second lit dot turns the result into -2. For example, dots 0
        // and 2 both lit gives -2.
        for (int i = 0; i < dots.getChildCount(); i++)
            if (hasColor(dots.getChildAt(i), primary))
                lit = lit == -1 ? i : -2;
        return lit;
    }

    /**
     * Searches the view and its descendants for a ColorDrawable background of exactly this colour,
     * since the colour may be set on a child of the dot.
     */
    private static boolean hasColor(View view, int color) {
        if (view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() == color)
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasColor(((ViewGroup) view).getChildAt(i), color))
                    return true;
        return false;
    }

    // The edit text of the shown form field with this title.
    private EditText edit(int title) {
        // The label's grandparent is the field's container, which holds its edit text.
        View field = (View) findText(activity.getWindow().getDecorView(), string(title)).getParent().getParent();
        return field.findViewById(R.id.form_text_field_edit);
    }

    private static boolean dialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Counts only a dialog that is still showing, since a dismissed dialog stays the latest
        // one.
        return dialog != null && dialog.isShowing();
    }

    private String get(String path) {
        // The authorization header is the token type, a space and the access token, for example
        // Bearer followed by the token.
        return call(path, token.token_type + " " + token.access_token, null, null);
    }
}
