/*
 * Each test starts and resets the backend on the port taken from server_url, launches the
 * activity, and then moves the main looper forward with idle and waitFor while the backend answers
 * in real time. The helpers find and tap views by id or by shown text, searching the latest
 * showing dialog before the activity. post, call and signIn reach the backend directly to set up
 * users and stored tokens, and countRequests reads the backend's request log to check which calls
 * the app made.
 */
package com.eldelor.eldelor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldelor.eldelor.data.Token;
import com.eldelor.stubs.backend.BackendServer;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its users do: EldelorActivity under Robolectric, talking to the backend
 * stand-in from stubs/ at the server_url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer backend;
    protected EldelorActivity activity;

    @Before
    public void startBackend() {
        // The port comes from the same server_url the app calls, so the app and the backend meet
        // without any other setting.
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        backend = BackendServer.start(Uri.parse(url).getPort());
        // Reset before every test, so one test's data is not seen by the next.
        backend.reset();
    }

    @AfterClass
    public static void stopBackend() {
        // Null when no test ran in the class. Setting it to null afterwards keeps a stopped server
        // from being used again.
        if (backend != null)
            backend.stop();
        backend = null;
    }

    protected EldelorActivity launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), EldelorActivity.class));
    }

    protected EldelorActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        ActivityController<EldelorActivity> controller = Robolectric.buildActivity(EldelorActivity.class, intent).setup();
        activity = controller.get();
        // Runs 300 ms of the main looper, so the work the activity posted while starting has run
        // before the test looks at it.
        idle(300);
        return activity;
    }

    /**
     * Runs the main looper for the given time of the app's clock.
     */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the app's clock and the backend run until the condition holds.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // At most 400 rounds of 50 ms of app clock, 20 seconds in all, before the test fails.
        for (int i = 0; i < 400; i++) {
            idle(50);
            // The condition is checked only after the looper has run, so even a condition that is
            // already true costs one 50 ms step.
            if (condition.getAsBoolean())
                return;
            try {
                // Lets real time pass between rounds, because moving the looper's clock does not
                // wait for network answers; 400 rounds sleep at least 4 seconds in all.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected void waitForView(int id) {
        // activity.findViewById searches only the activity's window, so a view inside a dialog is
        // never found here.
        waitFor("view " + id, () -> isShown(activity.findViewById(id)));
    }

    protected static boolean isShown(View view) {
        // isShown also needs every ancestor to be visible and the view to be attached, so a view
        // in a hidden tab does not count.
        return view != null && view.isShown();
    }

    protected void click(int id) {
        View view = activity.findViewById(id);
        if (view == null)
            fail("no view " + id);
        view.performClick();
        // The 300 ms idle lets work posted by the click run before the test checks the result.
        idle(300);
    }

    /**
     * Taps the shown view whose text is the given one, in the activity or the open dialog.
     */
    protected void clickText(String text) {
        tapText(text);
        idle(300);
    }

    /**
     * As clickText, without running the app's clock after the tap.
     */
    protected void tapText(String text) {
        View view = findText(dialogOrActivityRoot(), text);
        if (view == null)
            fail("no text " + text);
        // A label inside a clickable row is not clickable itself, so the loop climbs to the
        // nearest clickable ancestor. If none is clickable, it stops at the window's top view and
        // clicks that.
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
    }

    protected View dialogOrActivityRoot() {
        // Only the most recent dialog is checked; an older dialog still showing beneath it is not
        // searched.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so isShowing decides whether its window or the
        // activity's window is searched.
        if (dialog != null && dialog.isShowing())
            return dialog.getWindow().getDecorView();
        return activity.getWindow().getDecorView();
    }

    protected static View findText(View root, String text) {
        // Only shown TextViews with exactly this text match, and buttons count because they are
        // TextViews. The search is depth first, so the first match in child order wins.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * The shown views with this id, in the activity's window.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> List<T> views(int id) {
        // Collects only from the activity's decor view, so views in dialogs are left out, and then
        // keeps the shown ones.
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        List<T> shown = new ArrayList<>();
        for (View view : found)
            if (view.isShown())
                shown.add((T) view);
        return shown;
    }

    /**
     * A depth-first walk that also adds the root itself when its id matches; the list keeps tree
     * order.
     */
    protected static void collect(View root, int id, List<View> found) {
        if (root.getId() == id)
            found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                collect(((ViewGroup) root).getChildAt(i), id, found);
    }

    /**
     * Waits until each shown image view with this id has the picture that Picasso fetched.
     */
    protected void waitForImages(int id) {
        waitFor("images " + id, () -> {
            List<ImageView> images = views(id);
            // An empty list counts as not done, so waiting on an id with no shown views always
            // times out.
            return !images.isEmpty() && images.stream().allMatch(image -> image.getDrawable() != null);
        });
    }

    protected boolean showsText(String text) {
        return findText(dialogOrActivityRoot(), text) != null;
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * A registered, activated user whose tokens are stored as a login would store them.
     */
    protected Token signIn(String phone, String password) {
        // Registration and activation come first, because the token call uses the same phone and
        // password.
        register(phone, password);
        // The answer is parsed into a Token with Gson, so its JSON names must match access_token,
        // token_type and refresh_token.
        Token token = new Gson().fromJson(post("client/token/", "grant_type", "password",
                "username", phone, "password", password), Token.class);
        // commit writes synchronously, so the tokens are stored before the test goes on to launch
        // the app.
        preferences().edit()
                .putString(EldelorActivity.ACCESS_TOKEN, token.access_token)
                .putString(EldelorActivity.TOKEN_TYPE, token.token_type)
                .putString(EldelorActivity.REFRESH_TOKEN, token.refresh_token)
                .commit();
        return token;
    }

    protected void register(String phone, String password) {
        post("client/register/", "first_name", "علی", "last_name", "رضایی", "phone_number", phone,
                "password", password);
        // The activation code is read from the backend's record of the SMS for this phone.
        post("client/activate/", "phone_number", phone, "code", backend.getSmsCode(phone));
    }

    /**
     * A form POST straight to the backend, outside the app; returns the answer's body.
     */
    protected static String post(String path, String... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are read two at a time, so keysAndValues must have an even length; an odd
            // length throws ArrayIndexOutOfBoundsException at i + 1. Only values are URL-encoded:
            // post(p, "a", "x y", "b", "1") sends a=x+y&b=1.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // The & goes between pairs only, never before the first pair.
                if (body.length() > 0)
                    body.append('&');
                body.append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            return call(path, null, "application/x-www-form-urlencoded", body.toString());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A call straight to the backend, outside the app: a GET when body is null, else a POST of the
     * body. authorization may be null. Returns the answer's body.
     */
    protected static String call(String path, String authorization, String contentType, String body) {
        try {
            String base = RuntimeEnvironment.getApplication().getString(R.string.server_url);
            // path is added straight after server_url with no separator, as in server_url +
            // "client/token/".
            HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
            if (authorization != null)
                connection.setRequestProperty("Authorization", authorization);
            // With no body the request uses the default method, GET, and sends no Content-Type.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request and waits for the answer.
            int status = connection.getResponseCode();
            // Statuses of 400 and above come back on the error stream, so the body of a failed
            // answer is returned too and the test can inspect it.
            try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            // Connection and I/O failures become unchecked exceptions, which fail the test.
            throw new IllegalStateException(e);
        }
    }

    protected static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * How often the backend saw this call, e.g. "GET categories/".
     */
    protected static long countRequests(String call) {
        // A log entry must match exactly, method and path including the trailing slash.
        return backend.getRequestLog().stream().filter(call::equals).count();
    }

    /**
     * Taps the bottom tab: 0 home, 1 procedures, 2 laws, 3 courts.
     */
    protected void openTab(int index) {
        ((ViewGroup) activity.findViewById(R.id.bottom_navigation_tabs_list)).getChildAt(index).performClick();
        // index is the tab's child position in the list; the 300 ms idle lets the new tab's screen
        // get set up.
        idle(300);
    }

    protected String toolbarTitle() {
        // Reads the toolbar text as it is right now, so after a navigation call idle or waitFor
        // first.
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }
}
