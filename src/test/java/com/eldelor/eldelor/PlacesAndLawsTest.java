/*
 * Exercises the about-us page and the procedures, laws and courts tabs through the launched
 * activity, with each test starting on home after start. Assertions combine visible text, the
 * backend's request log and the intents the activity starts, read one at a time through
 * nextStarted. The helpers hide view lookups: count reads list rows or map pins, scrollToBottom
 * fires the scroll callback Robolectric skips, and pickCity goes through the toolbar's first
 * option. The last courts test steps the main looper by hand to prove the list and map never
 * disagree while a city's two lists arrive.
 */
package com.eldelor.eldelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class PlacesAndLawsTest extends AppTestBase {

    /**
     * Signs a user in on the backend, then waits for home's content so every test begins from the
     * same screen.
     */
    private void start() {
        signIn("09120000008", "secret123");
        launch();
        waitForView(R.id.home_fragment_content);
    }

    private void waitText(String text) {
        waitFor(text, () -> showsText(text));
    }

    /**
     * Robolectric hands back the oldest started intent and removes it from the queue, so
     * consecutive calls see consecutive intents.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The rows of a list, or the pins of a map (the stand-in's first child is their row); 0 before it is shown. */
    private int count(int id) {
        View view = activity.findViewById(id);
        if (view instanceof MapView)
            view = ((MapView) view).getChildAt(0);
        // Any view other than a map is cast to ViewGroup, so the id must name a container.
        return view == null ? 0 : ((ViewGroup) view).getChildCount();
    }

    /**
     * Scrolls the rule list to its bottom as a finger would. On a device the next frame's draw
     * then tells the tree's scroll listeners; Robolectric draws no frames, so that call is made here.
     */
    private void scrollToBottom() {
        ScrollView scroller = activity.findViewById(R.id.root_scroller);
        // Puts the child's bottom at the scroller's bottom edge: content ending at 2400 in an
        // 800-high scroller gives a scroll y of 1600.
        scroller.scrollTo(0, scroller.getChildAt(0).getBottom() - scroller.getHeight());
        // dispatchOnScrollChanged is not public API, hence the reflective call.
        ReflectionHelpers.callInstanceMethod(scroller.getViewTreeObserver(), "dispatchOnScrollChanged");
        // Gives the work started by the scroll listeners time to run before the test checks the
        // list.
        idle(300);
    }

    /**
     * Picks a city through the toolbar's city option, without waiting for its lists.
     */
    private void pickCity(String name) {
        ((ViewGroup) activity.findViewById(R.id.toolbar_options)).getChildAt(0).performClick();
        // The city option is expected at index 0 of the toolbar options, as on the courts tab, and
        // the name is tapped in the popup it opens.
        tapText(name);
    }

    @Test
    public void aboutUsShowsThePlaceDialsRoutesAndPinsIt() {
        start();
        // No connection: the failure and its retry show, and the retry loads the place.
        backend.stop();
        click(R.id.home_fragment_drawer_open);
        click(R.id.home_fragment_about_us);
        waitText(string(R.string.connection_failed_internet));
        // Restarting it before the retry lets that retry load the place.
        startBackend();
        clickText(string(R.string.retry));
        waitText("دفتر مرکزی");

        assertTrue(backend.getRequestLog().contains("GET about_us/"));
        assertEquals(string(R.string.about_us), toolbarTitle());
        assertTrue(showsText("تهران، خیابان ولیعصر، پلاک ۱۲۰۰"));
        assertTrue(showsText("خدمات حقوقی و مشاوره با وکیل"));
        assertTrue(showsText("تلگرام") && showsText("وب‌سایت"));

        // The number is tapped as shown, and the dial intent carries it as a tel: URI with the
        // plus moved to the front.
        clickText("989121234567+");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+989121234567", dial.getDataString());

        clickText(string(R.string.route));
        Intent route = nextStarted();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The destination is the place's latitude and longitude, with the spaces around the comma
        // exactly as the app writes them.
        assertEquals("http://maps.google.com/maps?daddr=35.7602 , 51.41", route.getDataString());

        // The about-us map holds a single pin, the place itself.
        assertEquals(1, count(R.id.place_details_map));
    }

    @Test
    public void proceduresTabOpensAProcedureAndItsRequestFormsWithItChosen() {
        start();
        openTab(1);
        waitText("خانواده");
        waitForImages(R.id.procedure_category_image);
        clickText("خانواده");
        waitText("طلاق توافقی");
        assertTrue(showsText("مطالبه مهریه") && showsText("حضانت فرزند"));
        clickText("طلاق توافقی");
        waitText("جدایی زن و شوهر با توافق.");
        assertTrue(backend.getRequestLog().contains("GET procedures/1/"));
        assertTrue(showsText("شناسنامه‌ها، سند ازدواج.") && showsText("ثبت درخواست، مشاوره و جلسه دادگاه."));

        // The tile's click is taken by its inner clickable view, so the click goes to that child
        // and not the tile.
        activity.findViewById(R.id.procedure_show_request_lawyer).findViewById(R.id.home_fragment_clickable_view).performClick();
        waitText(string(R.string.request_lawyer_form_title));
        // The procedure's title inside the form shows it arrived already chosen.
        waitText("طلاق توافقی");
        // Back returns to the procedure page, seen by its definition text, before the consult tile
        // is tried.
        activity.onBackPressed();
        waitText("جدایی زن و شوهر با توافق.");
        activity.findViewById(R.id.procedure_show_request_consult).findViewById(R.id.home_fragment_clickable_view).performClick();
        waitText(string(R.string.request_consult_form_title));
        waitText("طلاق توافقی");
    }

    @Test
    public void aProcedureThatIsNoRequestHidesItsButtonsAndEmptyCards() {
        start();
        openTab(1);
        waitText("املاک");
        clickText("املاک");
        waitText("تخلیه ملک استیجاری");
        clickText("تخلیه ملک استیجاری");
        // Waits on the request log, because this procedure's cards stay hidden and leave no text
        // to wait for.
        waitFor("procedure 5", () -> backend.getRequestLog().contains("GET procedures/5/"));
        // Once the content container shows, the answer has been applied, so the hidden checks
        // below are not made too early.
        waitForView(R.id.procedure_show_content_container);
        assertFalse(isShown(activity.findViewById(R.id.procedure_show_as_request_container)));
        assertFalse(isShown(activity.findViewById(R.id.procedure_show_definition_view)));
        assertFalse(isShown(activity.findViewById(R.id.procedure_show_ducs_view)));
        assertFalse(isShown(activity.findViewById(R.id.procedure_show_way_view)));
    }

    @Test
    public void lawsTabOpensSubCollectionsThenRulesWithNotesPageByPage() {
        start();
        openTab(2);
        waitText("قانون مدنی");
        clickText("قانون مدنی");
        waitText("در بیع");
        // A collection without a title is named by its type and number.
        clickText("فصل 2");
        waitText("مستأجر مالک منافع عین مستأجره می‌شود.");
        assertTrue(backend.getRequestLog().contains("GET collections/1/"));
        assertTrue(showsText("ماده 468"));
        assertTrue(showsText("در غیر این صورت اجاره باطل است."));

        // The first page and the one after it fill the list; the third waits for the bottom.
        waitText("موجر عیب عین مستأجره را رفع می‌کند.");
        // A full second idle shows the third page is not fetched until the list is scrolled.
        idle(1000);
        assertFalse(showsText("احکام اجاره حیوان نیز همین است."));
        scrollToBottom();
        waitText("احکام اجاره حیوان نیز همین است.");
        // Three fetches of collection 4: two pages that filled the list and one asked for at the
        // bottom.
        assertEquals(3, backend.getRequestLog().stream().filter("GET collections/4/"::equals).count());
    }

    @Test
    public void aCollectionWithRulesOpensThemTitledByIt() {
        start();
        openTab(2);
        waitText("قانون حمایت خانواده");
        clickText("قانون حمایت خانواده");
        waitText("ثبت نکاح دائم الزامی است.");
        assertTrue(showsText("نکاح موقت در موارد خاص."));
        assertEquals("قانون حمایت خانواده", toolbarTitle());
        // The last logged request is collection 2 itself, so its rules needed no further fetch.
        assertEquals("GET collections/2/", backend.getRequestLog().get(backend.getRequestLog().size() - 1));
    }

    @Test
    public void courtsTabListsTheCityPlacesTakesAnotherCityAndOpensAPlace() {
        start();
        openTab(3);
        waitText("مجتمع قضایی شهید بهشتی");
        assertTrue(showsText("کلانتری ۱۰۱ تجریش"));
        // Both the courts and the stations of the city fill this one list.
        assertEquals(4, count(R.id.city_list_list));
        // Opening the tab fetches the city list and both place lists of city 1.
        assertTrue(backend.getRequestLog().containsAll(List.of("GET cities/", "GET courts/1/", "GET stations/1/")));

        pickCity("مشهد");
        waitText("دادگستری کل خراسان رضوی");
        assertFalse(showsText("مجتمع قضایی شهید بهشتی"));
        assertEquals(4, count(R.id.city_list_list));
        // After a pick, the map has as many pins as the list has rows.
        assertEquals(4, count(R.id.city_map_view));

        clickText("کلانتری ۲۳ سجاد");
        waitText("بلوار سجاد");
        assertEquals(string(R.string.place_details), toolbarTitle());
        // The place page's map pins only that place.
        assertEquals(1, count(R.id.place_details_map));
    }

    @Test
    public void aCityWithNoPlacesEmptiesBothTabsAndAPickWhileAnotherLoadsShowsOnlyItsPlaces() {
        start();
        openTab(3);
        waitText("مجتمع قضایی شهید بهشتی");

        pickCity("کرج");
        // Karaj has no places, so the wait is on the row count rather than on any text.
        waitFor("no places", () -> count(R.id.city_list_list) == 0);
        assertEquals(0, count(R.id.city_map_view));

        // Tehran is picked while Mashhad's lists are still on their way: those are dropped.
        pickCity("مشهد");
        pickCity("تهران");
        waitFor("Tehran's places", () -> count(R.id.city_list_list) == 4
                && showsText("مجتمع قضایی شهید بهشتی") && showsText("کلانتری ۱۰۱ تجریش"));
        // Mashhad's answers have arrived by now, and the checks after the idle show they were
        // dropped rather than shown late.
        waitFor("Mashhad's answers", () -> countRequests("GET stations/2/") == 1 && countRequests("GET courts/2/") == 1);
        idle(500);
        assertEquals(4, count(R.id.city_list_list));
        assertFalse(showsText("دادگستری کل خراسان رضوی") || showsText("کلانتری ۲۳ سجاد"));
    }

    @Test
    public void courtsTabFillsMapAndListOnlyOnceBothListsArriveAndAPinOpensItsPlace() throws Exception {
        start();
        ((ViewGroup) activity.findViewById(R.id.bottom_navigation_tabs_list)).getChildAt(3).performClick();
        // One main-thread task at a time (each answer is one): both tabs stay empty until the
        // second list has come.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 3000 steps, stopping once the list has rows; when the looper is idle a 5 ms
        // sleep lets the backend's answers be posted.
        for (int i = 0; i < 3000 && count(R.id.city_list_list) == 0; i++) {
            if (looper.isIdle())
                Thread.sleep(5);
            looper.runOneTask();
            // After each single task the list and the map hold the same count, so both stay empty
            // or both fill in the same task.
            assertEquals(count(R.id.city_list_list), count(R.id.city_map_view));
        }
        assertEquals(4, count(R.id.city_list_list));

        clickText(string(R.string.map));
        MapView map = activity.findViewById(R.id.city_map_view);
        ArrayList<View> pins = new ArrayList<>();
        // Pins are found by a content description that carries the place name.
        map.findViewsWithText(pins, "مجتمع قضایی خانواده ونک", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        pins.get(0).performClick();
        // The call-out shows in the map; a tap on it opens the place.
        assertTrue(findText(map, "خیابان ملاصدرا") != null);
        ((ViewGroup) map.getChildAt(1)).getChildAt(0).performClick();
        idle(300);
        waitText("دعاوی خانوادگی");
        assertEquals(string(R.string.place_details), toolbarTitle());
        assertTrue(showsText("مجتمع قضایی خانواده ونک"));
    }
}
