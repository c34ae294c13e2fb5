/*
 * Checks how the app handles expired or unknown tokens through the launched activity, and drives
 * Requester directly against the test backend. The two UI tests write tokens into shared
 * preferences before launch. Afterwards they read the backend's request log to see whether a token
 * refresh was tried. The two Requester tests pass each Request through send, which attaches a
 * Recorder as its waiter and polls until a callback fills in call. The recorded string names the
 * callback and status, so each assertion checks which waiter method the Requester chose, while
 * Host counts authenticationFailure calls.
 */
package com.eldelor.eldelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.eldelor.eldelor.controller.Request;
import com.eldelor.eldelor.controller.RequestParams;
import com.eldelor.eldelor.controller.Requester;
import com.eldelor.eldelor.data.Category;
import com.eldelor.eldelor.data.Place;
import com.eldelor.eldelor.data.Question;
import com.eldelor.eldelor.data.Token;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class NetworkTest extends AppTestBase {

    @Test
    public void a401WithoutAUsableRefreshTokenOpensTheLockedLoginPage() {
        // No tokens at all: home's profile call is rejected and the login page opens.
        launch();
        // With nothing stored, the profile 401 ends on the login page without any token request
        // being sent.
        waitForView(R.id.welcome_fragment_login_button);
        // Hidden bottom tabs mean the user cannot leave the login page through a tab.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_navigation_tabs_list).getVisibility());
        assertFalse(backend.getRequestLog().contains("POST client/token/"));

        // A refresh token the backend does not know: the refresh is tried, fails, and login opens.
        preferences().edit().putString(EldelorActivity.ACCESS_TOKEN, "stale")
                .putString(EldelorActivity.TOKEN_TYPE, "Bearer")
                .putString(EldelorActivity.REFRESH_TOKEN, "unknown").commit();
        // This launch reads the preferences just written, so this time there is a refresh token to
        // try.
        launch();
        waitForView(R.id.welcome_fragment_login_button);
        // Unlike the first launch, the token endpoint was called, so the refresh was attempted
        // before login was shown.
        assertTrue(backend.getRequestLog().contains("POST client/token/"));
    }

    @Test
    public void aKnownRefreshTokenReplacesTheTokensSilently() {
        // signIn gives tokens the backend knows, and only the access token is spoiled afterwards.
        Token old = signIn("09120000002", "secret123");
        preferences().edit().putString(EldelorActivity.ACCESS_TOKEN, "stale").commit();
        launch();
        // Done once the stored refresh token differs from signIn's, meaning the refresh answer was
        // written back to preferences.
        waitFor("new tokens", () -> !old.refresh_token.equals(preferences().getString(EldelorActivity.REFRESH_TOKEN, null)));
        String access = preferences().getString(EldelorActivity.ACCESS_TOKEN, null);
        assertFalse("stale".equals(access) || old.access_token.equals(access));

        // The new header is in use: the device upload after the refresh is accepted, and a retry
        // on home loads it. No login page came up.
        waitFor("device upload", () -> backend.getDevices("09120000002").contains(FirebaseInstanceId.getInstance().getToken()));
        // The reload retries home's failed request, now with the new header.
        click(R.id.loading_view_reload);
        waitForView(R.id.home_fragment_content);
        assertFalse(isShown(activity.findViewById(R.id.welcome_fragment_login_button)));
    }

    @Test
    public void theRequesterHandsEachAnswerToTheWaiterByItsShape() throws Exception {
        Host host = new Host();
        Requester requester = new Requester();
        requester.initialRequester(host);

        // Category.class and a JSON array answer lead to the list callback, with every element
        // parsed as Category.
        Recorder list = send(requester, new Request(Request.GET, "categories/", Category.class, null));
        assertEquals("list 200", list.call);
        assertEquals(3, ((ArrayList<?>) list.result).size());
        assertEquals("خانواده", ((Category) ((ArrayList<?>) list.result).get(0)).name);

        // A single object answer goes to the object callback, parsed as Place.
        Recorder object = send(requester, new Request(Request.GET, "about_us/", Place.class, null));
        assertEquals("object 200", object.call);
        assertEquals(9, ((Place) object.result).id);

        // GET params go in the query string.
        RequestParams page = new RequestParams();
        page.put("page", 1);
        // The page-1 answer goes to the pagination callback, and the recorded " next" shows that
        // hasNext was true and hasPrevious false.
        Recorder paged = send(requester, new Request(Request.GET, "questions/2/", Question.class, null, page));
        assertEquals("page 200 next", paged.call);
        assertTrue(((Question) ((ArrayList<?>) paged.result).get(0)).title != null);

        // A form POST, sent without the header, parsed as the class it names.
        register("09120000003", "secret123");
        RequestParams login = new RequestParams();
        login.put("grant_type", "password");
        login.put("username", "09120000003");
        login.put("password", "secret123");
        Request tokenRequest = new Request(Request.POST, "client/token/", Token.class, null, login);
        // Keeps the Authorization header off the token request.
        tokenRequest.setAuthenticated(false);
        Token token = (Token) send(requester, tokenRequest).result;

        // A JSON POST with the Authorization header; no class: only the status.
        requester.setHeader(token.access_token, token.token_type);
        JSONObject body = new JSONObject().put("body", "متن").put("category", 1).put("no_need", false).put("type", 1);
        // With a null class the answer reaches the plain status callback, so created.result stays
        // null.
        Recorder created = send(requester, new Request(Request.POST, "client/requests/", null, null, body));
        assertEquals("response 201", created.call);
        // record took this flag inside the callback, so the answer was delivered on the main
        // looper.
        assertTrue(created.onMainThread);
        assertEquals(0, host.failures);
    }

    @Test
    public void theRequesterReportsFailuresAndA401OnAnAuthenticatedRequest() {
        Host host = new Host();
        Requester requester = new Requester();
        requester.initialRequester(host);

        // The backend has no collection 999, so the failure carries 404 and the id getID gives.
        Request missing = new Request(Request.GET, "collections/999/", Place.class, null);
        assertEquals("failure 404 " + missing.getID(), send(requester, missing).call);

        // A 401 on an unauthenticated request is not the host's concern; on an authenticated one it is.
        Request open = new Request(Request.GET, "client/profile_data/", null, null);
        open.setAuthenticated(false);
        assertEquals("failure 401 " + open.getID(), send(requester, open).call);
        assertEquals(0, host.failures);
        Request closed = new Request(Request.GET, "client/profile_data/", null, null);
        // Authenticated by default, so this 401 also calls the host's authenticationFailure.
        assertEquals("failure 401 " + closed.getID(), send(requester, closed).call);
        assertEquals(1, host.failures);

        // No server at all (the next test's @Before starts it again).
        backend.stop();
        Request away = new Request(Request.GET, "categories/", Category.class, null);
        // With no server the status is -1, and the host count stays at 1 because a connection
        // failure is not a 401.
        assertEquals("failure -1 " + away.getID(), send(requester, away).call);
        assertEquals(1, host.failures);
    }

    /**
     * Blocks until any of the recorder's callbacks has run; a later answer to the same recorder
     * would overwrite call and result.
     */
    private static Recorder send(Requester requester, Request request) {
        Recorder recorder = new Recorder();
        request.setWaiter(recorder);
        requester.request(request);
        waitFor("answer to " + request.getID(), () -> recorder.call != null);
        return recorder;
    }

    private static class Host implements RequesterInitializer {
        int failures;

        @Override
        public void authenticationFailure() {
            failures++;
        }

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }
    }

    /**
     * Every waiter kind at once, as FormFragment is: the answer's shape picks the call.
     */
    private static class Recorder implements Requester.ResponseWaiter, Requester.ObjectWaiter,
            Requester.ListWaiter, Requester.PaginationListWaiter {
        /**
         * Null until the first callback, which is what send polls on; for example "list 200", or
         * "failure 404 " followed by the id.
         */
        String call;
        Object result;
        boolean onMainThread;

        private void record(String call, Object result) {
            this.call = call;
            this.result = result;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onSuccess(int status, int id) {
            record("response " + status, null);
        }

        @Override
        public void onSuccess(int status, int id, Object result) {
            record("object " + status, result);
        }

        @Override
        public void onSuccess(int status, int id, ArrayList<Object> result) {
            record("list " + status, result);
        }

        @Override
        public void onSuccess(int status, int id, ArrayList<Object> result, boolean hasNext, boolean hasPrevious) {
            // hasNext true and hasPrevious false give "page 200 next"; both true give "page 200
            // next previous".
            record("page " + status + (hasNext ? " next" : "") + (hasPrevious ? " previous" : ""), result);
        }

        @Override
        public void onFailure(int status, int id) {
            record("failure " + status + " " + id, null);
        }
    }
}
