/*
 * Drives the request and question forms and the user's own lists through the UI, then checks the
 * outcome both in the backend's request log and by reading the user's data from the backend
 * directly. signIn stores an Authorization value in token, which call, myRequests and myThreads
 * use, so it must run before them. Tests that need existing rows post them through call before
 * launch, so the lists load them on their first fetch. The form helpers reach fields by id through
 * views and by position, so type's index follows the order of the form's text fields.
 */
package com.eldelor.eldelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eldelor.eldelor.data.QuestionList;
import com.eldelor.eldelor.data.Request;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestsAndQuestionsTest extends AppTestBase {
    private static final String PHONE = "09120000007";
    /**
     * Token type and access token joined by a space, the form of an Authorization header value.
     */
    private String token;

    @Test
    public void lawyerRequestShowsRequiredErrorsThenPostsThePickedCategory() {
        openHome();
        tapTile(R.id.home_fragment_lawyer_view);
        waitForView(R.id.form_select_field_value);
        // Opening the lawyer form fetches procedures, which fill its select.
        assertTrue(backend.getRequestLog().contains("GET procedures/"));

        // Empty fields stop the submit, each with its error.
        click(R.id.form_submit);
        assertEquals(string(R.string.error_form), ShadowToast.getTextOfLatestToast());
        // Two empty required fields, the category select and the single text field, each show an
        // error.
        assertEquals(2, shownErrors());
        // Failed validation sends nothing to the backend.
        assertFalse(backend.getRequestLog().contains("POST client/requests/"));

        // The popup's pick reaches the form and clears its error; reopened, the pick is checked.
        pick("مطالبه مهریه");
        assertEquals("مطالبه مهریه", this.<TextView>views(R.id.form_select_field_value).get(0).getText().toString());
        // The pick clears the select's error, which leaves only the text field's error.
        assertEquals(1, shownErrors());
        openSelect();
        // Among the popup's rows, only the picked item's checkbox is visible.
        assertEquals(1, shownIn(dialogOrActivityRoot(), R.id.over_view_choice_checkbox));
        clickText("مطالبه مهریه");

        type(0, "وکیل برای مهریه");
        click(R.id.form_submit);
        // Reads the user's requests straight from the backend until the new one is there.
        waitFor("the request", () -> myRequests().length == 1);
        Request posted = myRequests()[0];
        assertEquals("وکیل برای مهریه", posted.body);
        // 2 is the id of the picked item, and type 1 marks a lawyer request, where a consult
        // carries type 2.
        assertEquals(2, posted.category.id);
        assertEquals(1, posted.type);
        assertTrue(posted.no_need);
        // After a successful submit the app goes back to home.
        waitForView(R.id.home_fragment_content);
    }

    @Test
    public void myRequestsOpenTheirEditFormsThenEditDeleteAndRefetch() {
        signIn();
        // Seeds one consult (type 2) and two lawyer requests (type 1) through the API before
        // launch.
        call("client/requests/", token, "application/json", "{\"body\":\"مشاوره چک\",\"category\":6,\"type\":2,\"ref_id\":\"77\"}");
        call("client/requests/", token, "application/json", "{\"body\":\"وکیل طلاق\",\"category\":1,\"type\":1}");
        String done = call("client/requests/", token, "application/json", "{\"body\":\"وکیل ملک\",\"category\":4,\"type\":1}");
        // Marks the third request done with a status text, using the id from its create answer.
        backend.finishRequest(new Gson().fromJson(done, Request.class).id, "وکیل معرفی شد");
        launch();
        openDrawerItem(R.id.home_fragment_requests);
        waitFor("the rows", () -> showsText("وکیل طلاق") && showsText("مشاوره چک"));
        assertTrue(showsText(string(R.string.request_telephone)) && showsText("چند لحظه پیش"));
        waitForImages(R.id.client_request_list_item_category_icon);

        // A done request shows its state and status, and opens no form.
        assertTrue(showsText(string(R.string.answered)) && showsText("وکیل معرفی شد"));
        clickText("وکیل ملک");
        // A done row opens no form, so the submit button stays hidden.
        assertFalse(isShown(activity.findViewById(R.id.form_submit)));

        // A pending consult opens the consult form.
        clickText("مشاوره چک");
        waitForView(R.id.form_submit);
        assertTrue(showsText(string(R.string.consult_type)));
        activity.onBackPressed();
        idle(300);

        clickText("وکیل طلاق");
        waitForView(R.id.form_submit);
        // The lawyer form has no consult-type field.
        assertFalse(showsText(string(R.string.consult_type)));
        // Refresh puts back the request's own values.
        type(0, "چیز دیگر");
        click(R.id.form_refresh);
        assertEquals("وکیل طلاق", this.<EditText>views(R.id.form_text_field_edit).get(0).getText().toString());
        type(0, "وکیل طلاق فوری");
        // Fetches of the list before the submit, so that the fetch the edit causes can be counted.
        int fetches = Collections.frequency(backend.getRequestLog(), "GET client/requests/");
        click(R.id.form_submit);
        waitFor("the edited row", () -> isShown(activity.findViewById(R.id.loading_list_view_list))
                && showsText("وکیل طلاق فوری"));
        // One more list fetch, and still three requests, so the submit changed the request rather
        // than adding another.
        assertEquals(fetches + 1, Collections.frequency(backend.getRequestLog(), "GET client/requests/"));
        assertEquals(3, myRequests().length);

        clickText("وکیل طلاق فوری");
        waitForView(R.id.form_delete);
        click(R.id.form_delete);
        waitFor("the list without it", () -> showsText("مشاوره چک") && !showsText("وکیل طلاق فوری"));
        assertEquals(2, myRequests().length);
        // The delete goes to its own endpoint by POST.
        assertTrue(backend.getRequestLog().contains("POST client/requests/delete/"));
    }

    @Test
    public void questionsPageAsksAndBrowsesCategoriesPagesAndOneQuestion() {
        openHome();
        tapTile(R.id.home_fragment_question_view);
        // Opens on the categories tab.
        waitFor("the categories", () -> showsText("مطالبه مهریه"));
        clickText("مطالبه مهریه");
        waitFor("both pages", () -> showsText("مهریه در عقد موقت"));
        // Two fetches of category 2's questions, one for each page.
        assertEquals(2, Collections.frequency(backend.getRequestLog(), "GET questions/2/"));
        clickText("مهریه عندالمطالبه");
        waitFor("the answer", () -> showsText("پس از عقد هر زمان."));
        assertTrue(backend.getRequestLog().contains("GET question/1/"));

        activity.onBackPressed();
        idle(300);
        // The first back leaves the question and the second its category's list, which reveals the
        // add button.
        activity.onBackPressed();
        idle(300);
        clickText(string(R.string.add_question));
        waitForView(R.id.form_select_field_value);
        click(R.id.form_submit);
        // Category, title and question are all required, so each shows an error.
        assertEquals(3, shownErrors());
        pick("چک برگشتی");
        type(0, "چک بی محل");
        type(1, "چه کنم؟");
        click(R.id.form_submit);
        waitFor("the question", () -> myThreads().length == 1);
        assertEquals("چک بی محل", myThreads()[0].question_list.get(0).title);
        assertEquals(6, myThreads()[0].question_list.get(0).category.id);
        assertEquals("چه کنم؟", myThreads()[0].question_list.get(0).question);
        waitForView(R.id.home_fragment_content);
    }

    @Test
    public void myQuestionsEditDeleteFollowUpAndAdd() {
        signIn();
        call("client/questions/", token, "application/json", "{\"title\":\"ارث\",\"category\":1,\"question\":\"سهم ارث؟\"}");
        call("client/questions/", token, "application/json", "{\"title\":\"مهر\",\"category\":2,\"question\":\"مهر چقدر؟\"}");
        // Answers one seeded question on the backend, and its answer text is later shown when the
        // "مهر" thread opens.
        backend.answerQuestion(1001, "۱۱۰ سکه");
        launch();
        openDrawerItem(R.id.home_fragment_questions);
        waitFor("the rows", () -> showsText("ارث") && showsText("مهر"));
        assertTrue(showsText(string(R.string.see_answer)));

        // A pending question opens its edit form.
        clickText("ارث");
        waitForView(R.id.form_submit);
        assertEquals("ارث", this.<EditText>views(R.id.form_text_field_edit).get(0).getText().toString());
        type(1, "سهم ارث دختر؟");
        click(R.id.form_submit);
        // Waits until the backend holds the new text for the edited thread.
        waitFor("the edit", () -> "سهم ارث دختر؟".equals(myThreads()[1].question_list.get(0).question));
        waitForView(R.id.loading_list_view_list);
        clickText("ارث");
        waitForView(R.id.form_delete);
        click(R.id.form_delete);
        waitFor("the list without it", () -> showsText("مهر") && !showsText("ارث"));
        assertEquals(1, myThreads().length);

        // The answered thread, and its follow-up with no title or category.
        clickText("مهر");
        waitFor("the answer", () -> showsText("۱۱۰ سکه"));
        click(R.id.question_show_add_button);
        waitForView(R.id.form_submit);
        // Only one text field is shown, and the select is hidden.
        assertEquals(1, shownIn(activity.getWindow().getDecorView(), R.id.form_text_field_edit));
        assertFalse(isShown(activity.findViewById(R.id.form_select_field_value)));
        type(0, "به نرخ روز؟");
        click(R.id.form_submit);
        // The follow-up joins the remaining thread's question_list and does not start a new
        // thread.
        waitFor("the follow-up", () -> myThreads()[0].question_list.size() == 2);
        waitFor("the list again", () -> showsText(string(R.string.edit_string)));

        // The toolbar's "add" opens a new question; the list is fetched again after it.
        clickText(string(R.string.option_add));
        waitForView(R.id.form_select_field_value);
        pick("کلاهبرداری");
        type(0, "کلاهبرداری اینترنتی");
        type(1, "کجا شکایت کنم؟");
        click(R.id.form_submit);
        // The new row appears once the list is fetched again.
        waitFor("the new row", () -> showsText("کلاهبرداری اینترنتی"));
    }

    private void openHome() {
        signIn();
        launch();
        waitForView(R.id.home_fragment_content);
    }

    /**
     * Keeps the Authorization value for the test's direct backend calls.
     */
    private void signIn() {
        com.eldelor.eldelor.data.Token signedIn = signIn(PHONE, "secret123");
        token = signedIn.token_type + " " + signedIn.access_token;
    }

    /**
     * Taps the tile's inner clickable view, then idles so the fragment change runs.
     */
    private void tapTile(int tile) {
        activity.findViewById(tile).findViewById(R.id.home_fragment_clickable_view).performClick();
        idle(300);
    }

    private void openDrawerItem(int item) {
        // The drawer button lives in home's content, so home must show first.
        waitForView(R.id.home_fragment_content);
        click(R.id.home_fragment_drawer_open);
        waitForView(item);
        click(item);
    }

    /**
     * Picks the item in the form's select field, through its popup.
     */
    private void pick(String item) {
        openSelect();
        clickText(item);
    }

    private void openSelect() {
        ((View) this.<View>views(R.id.form_select_field_value).get(0).getParent()).performClick();
        idle(300);
    }

    /**
     * Types into the form's index-th text field.
     */
    private void type(int index, String text) {
        this.<EditText>views(R.id.form_text_field_edit).get(index).setText(text);
    }

    private int shownErrors() {
        int count = 0;
        // Hidden error views stay in the layout for valid fields, so only the ones shown are
        // counted.
        for (TextView error : this.<TextView>views(R.id.form_field_errors))
            count += error.isShown() ? 1 : 0;
        return count;
    }

    private int shownIn(View root, int id) {
        List<View> found = new ArrayList<>();
        // Collects every view with this id under root, whether shown or not, so a popup's rows
        // outside the activity's tree can be reached through its own root.
        collect(root, id, found);
        int count = 0;
        for (View view : found)
            count += view.isShown() ? 1 : 0;
        return count;
    }

    private Request[] myRequests() {
        // A null content type and body make call a GET.
        return new Gson().fromJson(call("client/requests/", token, null, null), Request[].class);
    }

    private QuestionList[] myThreads() {
        // Each thread carries a question_list: the first question, then any follow-ups.
        return new Gson().fromJson(call("client/questions/", token, null, null), QuestionList[].class);
    }

    /**
     * The signed-in user's call straight to the backend: a GET, or a POST of the JSON body.
     */
}
