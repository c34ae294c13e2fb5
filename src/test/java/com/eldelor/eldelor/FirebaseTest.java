/*
 * Robolectric tests of push notifications, device-id upload, analytics and the app's bundled data
 * tables. A received push message must post exactly one notification that opens EldelorActivity. A
 * new instance id must reach the backend under the signed-in phone, even when the access token has
 * to be refreshed. An id that is refused is kept under PENDING_REGISTRATION_ID until a later login
 * sends it in place of the current one. The remaining tests check a category tap's analytics
 * event, the organ and petition asset tables, and FormatHelper's conversions; the two helpers at
 * the end trigger the refresh service and read the id the app last recorded as sent.
 */
package com.eldelor.eldelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;

import com.eldelor.eldelor.data.Condition;
import com.eldelor.eldelor.data.Injury;
import com.eldelor.eldelor.data.Model;
import com.eldelor.eldelor.data.Organ;
import com.eldelor.eldelor.data.Petition;
import com.eldelor.eldelor.views.inheritedViews.FormatHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * Push messages, the device-id service and analytics on the Firebase stand-in; the asset files.
 */
public class FirebaseTest extends AppTestBase {
    /**
     * One phone number shared by the device-id tests, so backend.getDevices can list every id
     * registered under it.
     */
    private static final String PHONE = "09123334455";

    @Test
    public void pushMessageShowsItsTitleAndBodyAndOpensTheApp() {
        // Built and created through Robolectric, so onMessageReceived runs with a real service
        // context; the message carries only the data keys title and body.
        Robolectric.buildService(NotificationReceiver.class).create().get()
                .onMessageReceived(new RemoteMessage(Map.of("title", "پاسخ سوال", "body", "وکیل پاسخ داد.")));

        // Robolectric's notification manager shadow records every posted notification, so a count
        // of 1 shows the message produced exactly one.
        List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("پاسخ سوال", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("وکیل پاسخ داد.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent is a PendingIntent; its shadow keeps the Intent it wraps, whose
        // component must be the main activity so that a tap opens the app.
        assertEquals(EldelorActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newDeviceIdIsUploadedAndA401RefreshesThroughToken() {
        signIn(PHONE, "secret123");
        // An earlier failed upload left a pending id: the accepted new one replaces it.
        preferences().edit().putString(EldelorActivity.PENDING_REGISTRATION_ID, "earlier").commit();
        // Deleting the instance id first makes getToken hand out a new id, so this id cannot be
        // one that an earlier test already sent.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        String first = FirebaseInstanceId.getInstance().getToken();
        // The upload can finish after onTokenRefresh returns, which is why the check below polls.
        refreshService();
        waitFor("upload", () -> first.equals(sent()));
        assertEquals(List.of(first), backend.getDevices(PHONE));
        // The accepted upload also clears the pending id seeded above.
        assertNull(preferences().getString(EldelorActivity.PENDING_REGISTRATION_ID, null));

        // A stale access token: the upload gets 401, the service refreshes through token/ and sends
        // again with the new header.
        preferences().edit().putString(EldelorActivity.ACCESS_TOKEN, "stale").commit();
        FirebaseInstanceId.getInstance().deleteInstanceId();
        String second = FirebaseInstanceId.getInstance().getToken();
        refreshService();
        waitFor("upload after refresh", () -> second.equals(sent()));
        // The request log shows the 401 was answered by a refresh through token/, not by dropping
        // the second id.
        assertTrue(backend.getRequestLog().contains("POST token/"));
        // Ids accumulate on the backend in upload order: the first is kept and the second is added
        // after it.
        assertEquals(List.of(first, second), backend.getDevices(PHONE));
    }

    @Test
    public void aFailedUploadStaysPendingUntilTheNextLogin() {
        // Not signed in: the upload is refused and no refresh token is stored.
        String pending = FirebaseInstanceId.getInstance().getToken();
        refreshService();
        // Without a sign-in the refused id lands in PENDING_REGISTRATION_ID, and sent() stays null
        // because nothing was accepted.
        waitFor("pending", () -> pending.equals(preferences().getString(EldelorActivity.PENDING_REGISTRATION_ID, null)));
        assertNull(sent());

        // The next login (here the app's silent one with the stored refresh token) sends the pending
        // id, not the install's newer one.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        // The install now has a different id, so seeing pending sent below can only come from the
        // stored value.
        assertNotEquals(pending, FirebaseInstanceId.getInstance().getToken());
        signIn(PHONE, "secret123");
        // Written after signIn, so the stale value is the token the launch finds.
        preferences().edit().putString(EldelorActivity.ACCESS_TOKEN, "stale").commit();
        launch();
        waitFor("pending sent", () -> pending.equals(sent()));
        assertEquals(List.of(pending), backend.getDevices(PHONE));

        // Sent, it is pending no more: the next login sends the install's current id.
        String current = FirebaseInstanceId.getInstance().getToken();
        // The same stale token again, so this launch also goes through a login that sends an id.
        preferences().edit().putString(EldelorActivity.ACCESS_TOKEN, "stale").commit();
        launch();
        waitFor("current sent", () -> current.equals(sent()));
        assertEquals(List.of(pending, current), backend.getDevices(PHONE));
    }

    @Test
    public void appEventsReachAnalytics() {
        signIn(PHONE, "secret123");
        launch();
        waitForView(R.id.home_fragment_content);
        // Counting first lets the check below ignore events logged during the launch itself.
        int before = FirebaseAnalytics.getLoggedEvents().size();
        ((ViewGroup) activity.findViewById(R.id.bottom_navigation_tabs_list)).getChildAt(1).performClick();
        waitFor("categories", () -> showsText("خانواده"));
        clickText("خانواده");

        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getLoggedEvents();
        assertTrue(events.size() > before);
        // The category tap must be the newest event, with an id param of 1 for the family
        // category.
        FirebaseAnalytics.Event tap = events.get(events.size() - 1);
        assertEquals("procedure_cat", tap.name);
        assertEquals(1, tap.params.getInt("id"));
    }

    @Test
    public void organTableAndPetitionsLoadAndGetForPriceUsesTheBracket() {
        Context context = RuntimeEnvironment.getApplication();
        // Reads the organ table from the app's assets.
        List<Model> organs = Organ.getOrgans(context);
        assertEquals(2, organs.size());
        // The second injury type of the first organ; its first condition is checked below.
        Injury eye = (Injury) ((Organ) organs.get(0)).types.get(1);
        Condition sight = (Condition) eye.conditions.get(0);
        // wergild_value is a floating value, so it is compared with a delta of 0.
        assertEquals(50, sight.wergild_value, 0);
        assertTrue(sight.is_expandable);
        assertEquals(5, sight.percentage_step);

        List<Model> petitions = Petition.getPetitions(context);
        assertEquals(3, petitions.size());
        Petition claim = (Petition) petitions.get(0);
        assertEquals(Petition.TYPE_PERCENTAGE, claim.type);
        // Percentage bracket (below 20 million): 2.5 percent.
        assertEquals("250,000", claim.getForPrice(10000000));
        // Fixed-price brackets: 500 thousand plus 1 percent from 20 million (inclusive) up to 200
        // million, then 3 million.
        assertEquals("700,000", claim.getForPrice(20000000));
        // 100,000,000 is in the 1-percent bracket: 500,000 + 1,000,000 = 1,500,000.
        assertEquals("1,500,000", claim.getForPrice(100000000));
        // At 200 million the flat fee applies: 3,000,000 rather than 500,000 + 2,000,000 =
        // 2,500,000.
        assertEquals("3,000,000", claim.getForPrice(200000000));
    }

    @Test
    public void formatHelperConvertsDigitsAndRelativeDates() {
        // Only the digits change; the space is kept as is.
        assertEquals("۰۹۱۲ ۳", FormatHelper.toPersianNumber("0912 3"));
        assertEquals("0912 3", FormatHelper.toEnglishNumber("۰۹۱۲ 3"));
        // A null input comes back as the string 0.
        assertEquals("0", FormatHelper.toEnglishNumber(null));
        assertEquals("", FormatHelper.toEnglishNumber("", 2));
        assertEquals("3 روز پیش", FormatHelper.getHumanDate("3 days ago"));
        // Zero minutes gives a just-now phrase instead of a count.
        assertEquals("چند لحظه پیش", FormatHelper.getHumanDate("0 minutes ago"));
    }

    private void refreshService() {
        // A fresh service on each call, with onTokenRefresh called directly as the instance-id
        // library would on a new id.
        Robolectric.buildService(FFAndroidFireBaseID.class).create().get().onTokenRefresh();
    }

    private static String sent() {
        // The id the app last recorded as accepted by the server, or null while none has been.
        return preferences().getString(EldelorActivity.SEND_REGISTRATION_ID, null);
    }
}
