/*
 * Exercises the Ask tab end to end under Robolectric. Each test first calls startAsk, which logs a
 * user in and fills the shared main, ask and list fields, so it must run before anything else. The
 * tests then drive the screen with clicks, text input and synthetic touches. They check both the
 * RecyclerView and the server's own data, read back through api. Replies arrive asynchronously, so
 * positive checks poll with Screens.waitFor, and negative checks use a short waitFor that is
 * expected to time out.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.eowise.recyclerview.stickyheaders.HeaderStore;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldebex.fragment.NewQuestionFragment;
import com.peldebex.fragment.ProfileFragment;
import com.peldebex.fragment.SelectCityFragment;
import com.peldebex.helper.UiHelper;
import com.peldebex.model.UserLocation;
import com.peldebex.model.UserProfileShort;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AskFeedTest extends AskTestCase {

    /**
     * Collects the "content" string of every question in a JSON array, in array order. It throws
     * if the element is not an array or if a question has no content.
     */
    private static List<String> contents(JsonElement questions) {
        List<String> out = new ArrayList<>();
        for (JsonElement q : questions.getAsJsonArray()) {
            out.add(q.getAsJsonObject().get("content").getAsString());
        }
        return out;
    }

    /**
     * Posts count questions as Bob, all located in Paris, France, and numbers them "Question 1" to
     * "Question count" so each text is distinct. A count of 0 posts nothing.
     */
    private void postQuestions(int count) throws Exception {
        String bob = tokenOf(BOB);
        for (int i = 1; i <= count; i++) {
            JsonObject q = new JsonObject();
            q.addProperty("content", "Question " + i);
            q.addProperty("country", "France");
            q.addProperty("city", "Paris");
            api("POST", "/qns", bob, q);
        }
    }

    /**
     * Jumps to the adapter's last position and idles briefly so the list's scroll handling sees
     * the end and can ask for the next page. The list must have at least one row.
     */
    private void scrollToEnd() {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(10);
    }

    @Test
    public void feedRefreshesOnPullAndPagesUntilMetaHasNoNextPage() throws Exception {
        // The seeded data holds three questions, and the Tokyo one is among them.
        startAsk(Screens.ALICE);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(Screens.texts(main).contains("Is Tokyo expensive for students?"));

        // This brings the total to 12, but the refreshed first page holds only 10 of them, so the
        // other 2 must come from a second page.
        postQuestions(9);
        pullToRefresh((SwipeRefreshLayout) view(main, R.id.swipe_refresh_container));
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 10, 10000));

        // the progress shows only until the reply is handled, which may already be within scrollToEnd's idling
        scrollToEnd();
        // Reaching the end loads page 2, which holds the remaining 2 questions: 10 + 2 = 12 rows,
        // with the loading spinner hidden again.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 12, 10000));
        assertFalse(ask.getView().findViewById(R.id.progress_loading_more).isShown());

        // page 2 said there is no next page: the end of the list asks for nothing more
        postQuestions(1);
        scrollToEnd();
        // The oldest seeded question is still the last visible row.
        assertTrue(Screens.texts(main).contains("Where can I find good ramen in Paris?"));
        assertFalse(ask.getView().findViewById(R.id.progress_loading_more).isShown());
        // This waitFor must time out: a 13th question exists, yet the count stays at 12 for a full
        // second.
        assertFalse(Screens.waitFor(() -> list.getAdapter().getItemCount() != 12, 1000));
    }

    @Test
    public void anEmptyNextPageEndsPaging() throws Exception {
        // Together with the three seeded questions this makes 11, one more than the first page of
        // 10 holds.
        postQuestions(8);
        startAsk(Screens.ALICE);
        assertEquals(10, list.getAdapter().getItemCount());
        // the 11th question is gone before the user reaches the end: page 2 comes back empty
        api("DELETE", "/qns/q1", tokenOf(BOB), null);
        scrollToEnd();
        // A hidden spinner shows that the empty page 2 reply has been handled; no rows are added.
        assertTrue(Screens.waitFor(() -> !ask.getView().findViewById(R.id.progress_loading_more).isShown(), 10000));
        assertEquals(10, list.getAdapter().getItemCount());

        // New questions now exist, yet reaching the end again must not show the spinner, because
        // paging has ended for good.
        postQuestions(3);
        scrollToEnd();
        assertFalse(ask.getView().findViewById(R.id.progress_loading_more).isShown());
    }

    @Test
    public void archiveShowsOwnQuestionsAndFavouritesUnderHeadersWithNewAnswerBadge() throws Exception {
        startAsk(Screens.ALICE);
        // The archive tab holds two rows: Alice's own question and one favourite.
        view(main, R.id.btn_ask_archive).performClick();
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 2, 10000));
        idle(10);

        // The sticky-header decoration keeps its HeaderStore in a private field named
        // "headerStore", read here by reflection. Renaming that field breaks this test.
        Field field = list.getItemDecorationAt(0).getClass().getDeclaredField("headerStore");
        field.setAccessible(true);
        HeaderStore headers = (HeaderStore) field.get(list.getItemDecorationAt(0));
        List<String> shown = new ArrayList<>();
        // For each visible row, records its section title if the row starts a section, then its
        // text, then "answered" or "-" for the badge. This gives one flat list that can be
        // compared in a single step.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (headers.isHeader(list.getChildViewHolder(row))) {
                shown.add(((TextView) headers.getHeaderViewByItem(list.getChildViewHolder(row))
                        .findViewById(R.id.tv_section_title)).getText().toString());
            }
            shown.add(((TextView) row.findViewById(R.id.tv_question_item_content)).getText().toString());
            shown.add(row.findViewById(R.id.img_question_badge_answered).getVisibility() == View.VISIBLE
                    ? "answered" : "-");
        }
        // Expected order: the my-questions header, the Tokyo question without a badge, the
        // favourites header, then the ramen question with the answered badge.
        assertEquals(List.of(main.getString(R.string.ask_section_my_questions), "Is Tokyo expensive for students?", "-",
                main.getString(R.string.ask_section_my_favourites), "Where can I find good ramen in Paris?",
                "answered"), shown);
        assertTrue(view(main, R.id.btn_ask_archive).isSelected());
        assertFalse(view(main, R.id.btn_ask_feed).isSelected());
    }

    @Test
    public void archiveBadgeGoesOnceTheNewAnswerHasBeenSeen() throws Exception {
        startAsk(Screens.ALICE);
        view(main, R.id.btn_ask_archive).performClick();
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 2, 10000));
        idle(10);
        // Adapter position 1 is the favourite, and it carries the new-answer badge.
        View favourite = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(favourite.findViewById(R.id.img_question_badge_answered).isShown());

        // Tapping the row's background starts the detail screen. The test builds that intent into
        // a real SubFragmentActivity so the detail loads, and settle waits for its requests so the
        // answer counts as seen.
        favourite.findViewById(R.id.v_item_bg_grey_blur).performClick();
        ActivityController<SubFragmentActivity> detail = Robolectric.buildActivity(SubFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        assertTrue(settle());
        // The detail is paused before returning to the main screen.
        detail.pause();

        // A refresh fetches the archive again, and the badge on the favourite must now be gone.
        pullToRefresh((SwipeRefreshLayout) view(main, R.id.swipe_refresh_container));
        assertTrue(settle());
        idle(10);
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.img_question_badge_answered).isShown());
    }

    @Test
    public void searchFiltersTheListAndTheGreyOverlayRestoresIt() throws Exception {
        startAsk(Screens.ALICE);
        // Opening search shows the grey overlay and hides the screen title.
        view(main, R.id.view_search_overlay).performClick();
        View grey = view(main, R.id.search_box_grey_overlay);
        assertTrue(grey.isShown());
        assertFalse(view(main, R.id.screen_title).isShown());

        TextView input = (TextView) view(main, R.id.txt_search_input);
        // Upper-case "TOKYO" still finds the Tokyo question, so matching ignores case. Typing
        // something hides the grey overlay.
        input.setText("TOKYO");
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000));
        assertTrue(Screens.texts(main).contains("Is Tokyo expensive for students?"));
        assertFalse(grey.isShown());

        // Clearing the query brings back all three rows and the grey overlay.
        input.setText("");
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 3, 5000));
        assertTrue(grey.isShown());
        // Tapping the grey overlay leaves search: the input hides and the title returns.
        grey.performClick();
        assertFalse(grey.isShown());
        assertFalse(input.isShown());
        assertTrue(view(main, R.id.screen_title).isShown());
        // The action bar is checked only after idling for a second.
        idle(1000);
        assertTrue(main.getActionBar().isShowing());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void searchMatchesPosterNameQuestionTextAndCountry() throws Exception {
        startAsk(Screens.ALICE);
        view(main, R.id.view_search_overlay).performClick();
        TextView input = (TextView) view(main, R.id.txt_search_input);
        // Each pair is a query and the single question it must find. "lee" matches a poster's
        // name, "day trip" matches question text, and "japan" matches a country. The query is also
        // the failure message.
        String[][] cases = {{"lee", "Where can I find good ramen in Paris?"}, {"day trip", "Best day trip from London?"},
                {"japan", "Is Tokyo expensive for students?"}};
        for (String[] c : cases) {
            input.setText(c[0]);
            assertTrue(c[0], Screens.waitFor(() -> list.getAdapter().getItemCount() == 1
                    && Screens.texts(main).contains(c[1]), 5000));
        }
        // A query that matches nothing empties the list.
        input.setText("nowhere");
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 0, 5000));
        // the X leaves the search with the whole list
        view(main, R.id.iv_cancel_search).performClick();
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 3, 5000));
    }

    /**
     * Sets the text of the screen's txt_input field. The post button's enabled state reacts to
     * this text.
     */
    private static void type(Activity activity, String text) {
        ((TextView) activity.findViewById(R.id.txt_input)).setText(text);
    }

    @Test
    public void newQuestionForAPickedCityShowsInTheFeed() throws Exception {
        startAsk(Screens.ALICE);
        // The right action-bar icon opens the new-question screen. Its post button starts
        // disabled.
        view(main, R.id.iv_right_actionbar).performClick();
        Activity newQuestion = open(main, NewQuestionFragment.class);
        View post = newQuestion.findViewById(R.id.tv_right_actionbar);
        assertFalse(post.isEnabled());

        newQuestion.findViewById(R.id.btn_new_question_select_city).performClick();
        Activity cities = open(newQuestion, SelectCityFragment.class);
        assertTrue(Screens.waitFor(() -> Screens.texts(cities).contains("Berlin, Germany"), 10000));
        // Once the picker's list has loaded, the application caches 10 locations.
        assertEquals(10, TrippleApplication.getLocations().size());
        RecyclerView rows = (RecyclerView) cities.findViewById(R.id.search_box_recycler_view);
        // The list scrolls to its tenth entry so that row is laid out. The loop then clicks
        // whichever visible row reads "Zürich, Switzerland".
        rows.scrollToPosition(9);
        idle(10);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("Zürich, Switzerland".equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_item_content)).getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
        // Picking a city finishes the picker, and deliverResult passes its result to the
        // new-question screen, which shows the city on its button.
        assertTrue(cities.isFinishing());
        deliverResult(newQuestion, cities);
        assertEquals("Zürich, Switzerland", ((TextView) newQuestion.findViewById(R.id.btn_new_question_select_city)).getText().toString());

        // The text is padded with blanks on both sides. The stored content checked below has no
        // padding, so it is trimmed before it is sent.
        type(newQuestion, "  Where to swim in Zürich?  ");
        assertTrue(post.isEnabled());
        post.performClick();
        assertTrue(Screens.waitFor(newQuestion::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(newQuestion).getResultCode());

        // The new-question screen's OK result goes back to the main screen, which reloads the
        // feed: 3 + 1 = 4 rows.
        deliverResult(main, newQuestion);
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 4, 10000));
        assertTrue(Screens.texts(main).contains("Where to swim in Zürich?"));
        // The server is asked without a token, and the new question is the first entry in its
        // list.
        JsonObject stored = JsonParser.parseString(api("GET", "/qns", null, null)).getAsJsonObject().getAsJsonArray("qns")
                .get(0).getAsJsonObject();
        assertEquals("Where to swim in Zürich?", stored.get("content").getAsString());
        assertEquals("Zürich", stored.getAsJsonObject("location").get("city").getAsString());
    }

    @Test
    public void cityPickerShowsTheSavedListAtOnce() throws Exception {
        startAsk(Screens.ALICE);
        view(main, R.id.iv_right_actionbar).performClick();
        Activity newQuestion = open(main, NewQuestionFragment.class);
        newQuestion.findViewById(R.id.btn_new_question_select_city).performClick();
        Activity first = open(newQuestion, SelectCityFragment.class);
        assertTrue(Screens.waitFor(() -> Screens.texts(first).contains("Berlin, Germany"), 10000));

        // a new process keeps only what was saved
        Field cache = TrippleApplication.class.getDeclaredField("mLocations");
        // Setting the static cache to null empties it.
        cache.setAccessible(true);
        cache.set(null, null);
        // The dialog count is recorded before the picker opens a second time. An unchanged count
        // afterwards shows that the list appeared from saved storage without any loading dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        newQuestion.findViewById(R.id.btn_new_question_select_city).performClick();
        Activity second = open(newQuestion, SelectCityFragment.class);
        assertTrue(Screens.texts(second).contains("Berlin, Germany"));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void newQuestionNeedsTextAndACity() throws Exception {
        startAsk(Screens.ALICE);
        view(main, R.id.iv_right_actionbar).performClick();
        Activity newQuestion = open(main, NewQuestionFragment.class);
        View post = newQuestion.findViewById(R.id.tv_right_actionbar);

        // text but no city
        type(newQuestion, "Where to swim?");
        assertFalse(post.isEnabled());
        // Clicking a disabled post button must do nothing.
        post.performClick();
        // a city but only blanks
        Intent city = new Intent().putExtra(UiHelper.DATA_BUNDLE,
                new Gson().fromJson("{\"city\":\"Berlin\",\"country\":\"Germany\"}", UserLocation.class));
        // A UserLocation parsed from JSON is handed straight to the fragment's onActivityResult,
        // the same way a picked city would arrive, so no picker screen is needed.
        fragment(newQuestion).onActivityResult(2, Activity.RESULT_OK, city);
        type(newQuestion, "   ");
        assertFalse(post.isEnabled());
        post.performClick();

        // This wait must time out. The server still holds only its three seeded questions.
        assertFalse(Screens.waitFor(newQuestion::isFinishing, 1000));
        assertEquals(3, JsonParser.parseString(api("GET", "/qns", null, null)).getAsJsonObject().getAsJsonArray("qns").size());
    }

    /** A finger dragged from right to left over the row, in screen coordinates. */
    private void swipeLeft(int position) {
        // Index position is a child index among laid-out rows, not an adapter position. The finger
        // goes down at 80% of the row's width, vertically centred, then makes ten moves 30 px
        // apart, 10 ms apart. It lifts 300 px left of where it started at 120 ms. Events enter
        // through the decor view so normal touch routing lets the row's swipe handling take them.
        View row = list.getChildAt(position);
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        float y = at[1] + row.getHeight() / 2f;
        float x = at[0] + row.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        View root = main.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
        idle(1000);
    }

    @Test
    public void swipingAnOwnQuestionRevealsDeleteWhichRemovesIt() throws Exception {
        startAsk(Screens.ALICE);
        View own = list.getChildAt(0);
        assertEquals("Is Tokyo expensive for students?",
                ((TextView) own.findViewById(R.id.tv_question_item_content)).getText().toString());
        swipeLeft(0);
        // After the swipe, the own row's slidable view rests left by exactly the delete button's
        // width, within half a pixel.
        assertEquals(-main.getResources().getDimension(R.dimen.ask_item_view_delete_width),
                own.findViewById(R.id.view_slidable).getTranslationX(), 0.5f);

        // Delete removes the row from the list and the question from the server.
        own.findViewById(R.id.btn_question_delete).performClick();
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 2, 10000));
        assertFalse(Screens.texts(main).contains("Is Tokyo expensive for students?"));
        assertFalse(contents(JsonParser.parseString(api("GET", "/qns", null, null)).getAsJsonObject().get("qns"))
                .contains("Is Tokyo expensive for students?"));
    }

    @Test
    public void othersQuestionsDoNotSwipe() throws Exception {
        startAsk(Screens.ALICE);
        // Row 1 is another user's question, so its slidable view stays at zero translation.
        swipeLeft(1);
        assertEquals(0f, list.getChildAt(1).findViewById(R.id.view_slidable).getTranslationX(), 0f);
    }

    @Test
    public void deletingAQuestionTheServerNoLongerHasKeepsTheRowAndSaysWhy() throws Exception {
        startAsk(Screens.ALICE);
        // The server drops q3, the question in row 0, before the app's delete request arrives.
        api("DELETE", "/qns/q3", null, null);
        swipeLeft(0);
        list.getChildAt(0).findViewById(R.id.btn_question_delete).performClick();
        assertTrue(Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        // The toast repeats the server's not-found message, the row stays, and the loading dialog
        // has been dismissed.
        assertEquals("Not found: q3", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingTheAppDuringADeleteTakesItsLoadingDialogDown() throws Exception {
        startAsk(Screens.ALICE);
        swipeLeft(0);
        list.getChildAt(0).findViewById(R.id.btn_question_delete).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // A loading dialog is showing while the delete is in flight.
        assertTrue(loading.isShowing());
        // Home, then back to the app: the delete in flight is dropped
        mainController.pause().stop().restart().start().resume();
        assertFalse(loading.isShowing());
    }

    @Test
    public void posterAvatarOpensTheirProfile() throws Exception {
        startAsk(Screens.ALICE);
        // Row 1's avatar belongs to poster u3. The started intent must name ProfileFragment and
        // carry that user's short profile.
        list.getChildAt(1).findViewById(R.id.view_custom_avatar).performClick();
        Intent profile = shadowOf(main).peekNextStartedActivity();
        assertEquals(ProfileFragment.class.getName(), profile.getStringExtra(UiHelper.ACTIVITY_FRAGMENT_CLASS));
        assertEquals("u3", ((UserProfileShort) profile.getParcelableExtra(UiHelper.DATA_BUNDLE)).getId());
        Activity screen = open(main, ProfileFragment.class);
        // The profile screen then loads that user's bio from the server.
        assertTrue(Screens.waitFor(() -> Screens.texts(screen).contains("Hiking and street food."), 10000));
    }
}
