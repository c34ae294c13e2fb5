package com.eldelor.eldelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.eldelor.eldelor.views.fragments.LoginFormFragment;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The login page that the sign-in gate opens: register, activate, log in and the forgotten password.
 */
public class LoginTest extends AppTestBase {
    private static final String PHONE = "09121112233";

    @Test
    public void registerValidatesThenShowsServerErrorThenCodeResendAndActivationLogsIn() {
        register("09120000009", "secret123");
        openLoginPage();
        click(R.id.welcome_fragment_register_button);
        submit();
        assertTrue(showsText("وارد کردن فیلد زیر الزامی است."));
        type("علی", "رضایی", "0912000000", "short");
        submit();
        assertTrue(showsText("شماره تلفن همراه باید 11رقم باشد."));
        assertTrue(showsText("طول گذرواژه باید حداقل 8 کاراکتر باشد."));
        assertEquals(1, countRequests("POST client/register/")); // the stand-in's own, above

        // The server refuses a phone number that exists: the failure shows on the register form.
        type(null, null, "09120000009", "password1");
        submit();
        waitFor("register failure", () -> showsText(string(R.string.register_failed)));

        type(null, null, PHONE);
        submit();
        waitForView(R.id.welcome_fragment_code_again_button);
        assertEquals(string(R.string.sms_send), ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, fields().get(0).getText().toString());
        // Resend: a new code, so the first one no longer activates.
        String firstCode = backend.getSmsCode(PHONE);
        click(R.id.welcome_fragment_code_again_button);
        waitFor("resend", () -> string(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        String secondCode = backend.getSmsCode(PHONE);
        type(null, firstCode.equals(secondCode) ? "000000" : firstCode);
        submit();
        waitFor("code failure", () -> showsText(string(R.string.code_failed)));

        type(null, secondCode);
        submit();
        // Activation knows the password from the register form, so it logs in by itself.
        waitFor("login page left", () -> activity.findViewById(R.id.welcome_fragment_form_container) == null);
        assertNotNull(preferences().getString(EldelorActivity.ACCESS_TOKEN, null));
        assertNull(preferences().getString(LoginFormFragment.USER_NAME, null));
        assertHomeLoadedAgain();
    }

    @Test
    public void refusedLoginStaysThenLoginStoresTokensUploadsDeviceAndStepsBack() {
        register(PHONE, "secret123");
        openLoginPage();
        click(R.id.welcome_fragment_login_button);
        submit();
        type(PHONE, "wrong-password");
        submit();
        waitFor("login failure", () -> showsText(string(R.string.invalid_user_name_or_password)));
        assertEquals(1, countRequests("POST client/token/")); // the empty form sent nothing
        assertEquals(2, fields().size());

        type(null, "secret123");
        submit();
        waitFor("device upload", () -> preferences().getString(EldelorActivity.SEND_REGISTRATION_ID, null) != null);
        String deviceId = FirebaseInstanceId.getInstance().getToken();
        assertEquals(deviceId, preferences().getString(EldelorActivity.SEND_REGISTRATION_ID, null));
        // client/add_device/ wants the stored token: the header is set.
        assertEquals(List.of(deviceId), backend.getDevices(PHONE));
        assertEquals("Bearer", preferences().getString(EldelorActivity.TOKEN_TYPE, null));
        // Stepped back onto home.
        assertNull(activity.findViewById(R.id.welcome_fragment_form_container));
        assertHomeLoadedAgain();
    }

    @Test
    public void forgottenPasswordUnknownNumberMismatchWrongCodeThenNewPasswordLogsIn() {
        register(PHONE, "secret123");
        openLoginPage();
        click(R.id.welcome_fragment_login_button);
        type("09129999999");
        click(R.id.welcome_fragment_forget_password_button);
        // 203: the number is unknown, back on the login form with the failure.
        waitFor("unknown number", () -> showsText(string(R.string.invalid_user_name_or_password)));
        assertEquals(2, fields().size());

        type(PHONE);
        click(R.id.welcome_fragment_forget_password_button);
        waitFor("forget form", () -> fields().size() == 4);
        assertEquals(PHONE, fields().get(0).getText().toString());
        String code = backend.getSmsCode(PHONE);
        String wrong = code.equals("000000") ? "111111" : "000000";
        // The new password must equal its repeat.
        type(null, wrong, "newsecret1", "newsecret2");
        submit();
        assertTrue(showsText("تکرار گذرواژه معتبر نیست."));
        assertEquals(2, countRequests("POST forget_password/"));
        type(null, null, null, "newsecret1");
        submit();
        // A wrong code: the reset form stays, with the failure, and no login is tried.
        waitFor("wrong code", () -> countRequests("POST forget_password/") == 3 && fields().size() == 4);
        assertTrue(showsText(string(R.string.forget_password_title)));
        assertEquals(0, countRequests("POST client/token/"));

        type(null, code);
        submit();
        waitFor("login page left", () -> activity.findViewById(R.id.welcome_fragment_form_container) == null);
        assertNotNull(preferences().getString(EldelorActivity.ACCESS_TOKEN, null));
    }

    // No stored tokens: the home fetch gets 401 and the gate opens the locked page on its pager.
    private void openLoginPage() {
        launch();
        waitForView(R.id.welcome_fragment_welcome_view);
        idle(300); // the page's fetch, 200 ms after its view, picks the welcome state
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_navigation_tabs_list).getVisibility());
        ViewPager pager = activity.findViewById(R.id.welcome_fragment_welcome_view_pager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(6, pager.getCurrentItem());
        ViewGroup dots = activity.findViewById(R.id.welcome_fragment_welcome_tabs_container);
        assertEquals(7, dots.getChildCount());
        assertTrue(showsText(string(R.string.welcome_page_text_0)));
    }

    // Home's first fetch got the 401 that opened the page: back on it, it fetches again and unlocks.
    private void assertHomeLoadedAgain() {
        waitForView(R.id.home_fragment_content);
        assertEquals(2, countRequests("GET client/profile_data/"));
        assertTrue(isShown(activity.findViewById(R.id.bottom_navigation_tabs_list)));
    }

    // The shown text fields of the form, in order.
    private List<EditText> fields() {
        return views(R.id.form_text_field_edit);
    }

    // null leaves a field as it is.
    private void type(String... values) {
        List<EditText> fields = fields();
        for (int i = 0; i < values.length; i++)
            if (values[i] != null)
                fields.get(i).setText(values[i]);
    }

    private void submit() {
        List<View> buttons = views(R.id.form_submit);
        assertEquals(1, buttons.size());
        buttons.get(0).performClick();
        idle(300);
    }
}
