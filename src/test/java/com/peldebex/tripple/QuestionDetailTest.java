/*
 * Exercises the question detail screen of the Ask tab against the stub server. Each test opens a
 * question by scrolling the Ask feed until a row's content matches, clicking that row and taking
 * the detail activity it started. answers() and answerTexts() read the answer cards from the
 * detail's view tree, while storedAnswers() and the api calls check what the server ended up
 * holding. Screens opened from the detail, such as adding an answer or a profile, are followed
 * with open() and their results returned with deliverResult(), so the detail sees them as it would
 * on a device.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.widget.WebDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldebex.fragment.AddAnswerFragment;
import com.peldebex.fragment.ProfileFragment;
import com.peldebex.fragment.QuestionDetailFragment;
import com.peldebex.helper.UiHelper;
import com.peldebex.model.UserProfileShort;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Relies on AskTestCase for list, main, BOB and the startAsk, open, settle, idle, api and tokenOf
 * helpers used throughout.
 */
public class QuestionDetailTest extends AskTestCase {

    /**
     * The activity hosting QuestionDetailFragment in the current test, set by showQuestion; every
     * view lookup below goes through it.
     */
    private Activity detail;

    /** Taps the feed row of the question and waits for its answers. */
    private void openQuestion(String fbToken, String content) throws Exception {
        showQuestion(fbToken, content);
        // The test fails right here unless settle() returns true, so the answer assertions never
        // run before the question's requests are done.
        assertTrue(settle());
        idle(10);
    }

    /** Taps the feed row of the question, whose requests are then on their way. */
    private void showQuestion(String fbToken, String content) throws Exception {
        startAsk(fbToken);
        // Rows are bound only while on screen, so each position is scrolled to and the looper
        // idled before its view holder is fetched; otherwise findViewHolderForAdapterPosition
        // would return null.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(10);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (content.equals(((TextView) row.findViewById(R.id.tv_question_item_content)).getText().toString())) {
                // The click goes to the row's grey blur background view; break stops at the first
                // match, the row nearest the top.
                row.findViewById(R.id.v_item_bg_grey_blur).performClick();
                break;
            }
        }
        detail = open(main, QuestionDetailFragment.class);
    }

    /** The answer cards, in the order the view holds them. */
    private List<View> answers() {
        // The ScrollView's single child holds the cards; children with id center_view are not
        // answers and are skipped, so indexes line up with answerTexts().
        ViewGroup cards = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.view_ask_question_detail_answers)).getChildAt(0);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (cards.getChildAt(i).getId() != R.id.center_view) {
                out.add(cards.getChildAt(i));
            }
        }
        return out;
    }

    private List<String> answerTexts() {
        List<String> out = new ArrayList<>();
        for (View card : answers()) {
            // Newlines become spaces so multi-line answers compare against one-line strings.
            out.add(((TextView) card.findViewById(R.id.tv_ask_answer_item_content)).getText().toString().replace('\n', ' '));
        }
        return out;
    }

    private View answer(String content) {
        // Matches the exact text; an unknown text gives index -1 and get throws, failing the test.
        return answers().get(answerTexts().indexOf(content));
    }

    private JsonElement storedAnswers(String question) {
        // Reads the question's answers from the server rather than the screen and returns the ans
        // member of the reply.
        return JsonParser.parseString(api("GET", "/qns/" + question + "/ans", null, null)).getAsJsonObject().get("ans");
    }

    private View star() {
        // The star is the right-hand action bar icon; selected means the question is among the
        // user's favourites.
        return detail.findViewById(R.id.iv_right_actionbar);
    }

    @Test
    public void questionShowsItsAnswersPagedAtTheBottom() throws Exception {
        String bob = tokenOf(BOB);
        for (int i = 1; i <= 10; i++) {
            JsonObject answer = new JsonObject();
            answer.addProperty("content", "Answer " + i);
            // Ten new answers from Bob on q2, which already has two seeded answers, twelve in all.
            api("POST", "/qns/q2/ans", bob, answer);
        }
        openQuestion(Screens.ALICE, "Best day trip from London?");
        assertTrue(Screens.texts(detail).contains("London"));
        assertTrue(Screens.texts(detail).contains("Best day trip from London?"));
        // Only the first page of ten shows, newest first, so Answer 10 leads.
        assertEquals(10, answers().size());
        assertEquals("Answer 10", answerTexts().get(0));

        ScrollView scroll = (ScrollView) detail.findViewById(R.id.view_ask_question_detail_answers);
        // Scrolling far past the end reaches the bottom and loads the next page, which holds the
        // two older seeded answers; Brighton is the oldest, at index 11.
        scroll.scrollTo(0, 100000);
        assertTrue(Screens.waitFor(() -> answers().size() == 12, 10000));
        assertEquals("Brighton if the sun is out.", answerTexts().get(11));
    }

    @Test
    public void starFavouritesAndUnfavouritesTheQuestion() throws Exception {
        openQuestion(Screens.ALICE, "Best day trip from London?");
        assertTrue(star().isShown());
        assertFalse(star().isSelected());

        star().performClick();
        assertTrue(Screens.waitFor(() -> star().isSelected(), 10000));
        // Favouriting confirms with an alert carrying the added_archive text and sets
        // RESULT_FAV_STATE_CHANGED, so the screen that opened the detail learns of the change.
        assertEquals(main.getString(R.string.added_archive),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(UiHelper.RESULT_FAV_STATE_CHANGED, shadowOf(detail).getResultCode());
        assertEquals("q2", JsonParser.parseString(api("GET", "/users/me/fav_qns", null, null)).getAsJsonArray().get(0)
                .getAsJsonObject().get("id").getAsString());

        // The confirmation is dismissed before the second click on the star.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        star().performClick();
        assertTrue(Screens.waitFor(() -> !star().isSelected(), 10000));
        // q2 was the first favourite after starring; after unstarring, one favourite remains, the
        // other one Alice already had.
        assertEquals(1, JsonParser.parseString(api("GET", "/users/me/fav_qns", null, null)).getAsJsonArray().size());
    }

    @Test
    public void ownQuestionHasNoStar() throws Exception {
        openQuestion(Screens.ALICE, "Is Tokyo expensive for students?");
        // Alice asked this question, so the star is hidden.
        assertFalse(star().isShown());
    }

    @Test
    public void answerGoesOnTopAndFavouritesTheQuestion() throws Exception {
        openQuestion(Screens.ALICE, "Best day trip from London?");
        detail.findViewById(R.id.btn_ask_question_detail_add_answer).performClick();
        // open() follows the add-answer click into the AddAnswerFragment screen, whose header
        // shows the question's place.
        Activity add = open(detail, AddAnswerFragment.class);
        assertTrue(Screens.texts(add).contains("London, United Kingdom"));
        ViewGroup activities = (ViewGroup) add.findViewById(R.id.view_activities);
        // The activity catalogue arrives asynchronously; eight chips mean it is in.
        assertTrue(Screens.waitFor(() -> activities.getChildCount() == 8, 10000));
        // The fifth chip is the one stored as activity 5 and shown as Outdoors below.
        activities.getChildAt(4).performClick();
        ((TextView) add.findViewById(R.id.txt_input)).setText("  Cambridge, by bike.  ");
        // Posting trims the surrounding spaces and finishes the add screen.
        add.findViewById(R.id.tv_right_actionbar).performClick();
        assertTrue(Screens.waitFor(add::isFinishing, 10000));

        // Hands the add screen's result back to the detail, which puts the new answer on top of
        // the two seeded ones.
        deliverResult(detail, add);
        assertEquals("Cambridge, by bike.", answerTexts().get(0));
        assertEquals(3, answers().size());
        assertTrue(Screens.texts(detail).contains("Outdoors"));
        JsonObject stored = storedAnswers("q2").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Cambridge, by bike.", stored.get("content").getAsString());
        assertEquals(5, stored.getAsJsonArray("activities").get(0).getAsInt());
        // answering someone else's question follows it
        assertTrue(Screens.waitFor(() -> star().isSelected(), 10000));
    }

    @Test
    public void answerNeedsAnActivityAndText() throws Exception {
        openQuestion(Screens.ALICE, "Best day trip from London?");
        detail.findViewById(R.id.btn_ask_question_detail_add_answer).performClick();
        Activity add = open(detail, AddAnswerFragment.class);
        ViewGroup activities = (ViewGroup) add.findViewById(R.id.view_activities);
        assertTrue(Screens.waitFor(() -> activities.getChildCount() == 8, 10000));
        View post = add.findViewById(R.id.tv_right_actionbar);

        ((TextView) add.findViewById(R.id.txt_input)).setText("Cambridge.");
        post.performClick();
        // Text without a chosen activity is refused first; with an activity chosen, empty text is
        // refused next.
        assertEquals(main.getString(R.string.choose_activity), ShadowToast.getTextOfLatestToast());
        activities.getChildAt(0).performClick();
        ((TextView) add.findViewById(R.id.txt_input)).setText("");
        post.performClick();
        assertEquals(main.getString(R.string.alert_enter_answer), ShadowToast.getTextOfLatestToast());

        // Neither attempt finishes the screen within a second, and the server still holds only the
        // two seeded answers.
        assertFalse(Screens.waitFor(add::isFinishing, 1000));
        assertEquals(2, storedAnswers("q2").getAsJsonArray().size());
    }

    @Test
    public void likeAndUnlikeAnAnswer() throws Exception {
        openQuestion(Screens.ALICE, "Best day trip from London?");
        TextView like = (TextView) answer("Brighton if the sun is out.").findViewById(R.id.tv_ask_answer_item_like);
        // The seed already has Alice liking the Brighton answer.
        assertTrue(like.isSelected());

        like.performClick();
        // The selection flips at once, before the server replies; the stored likes count follows
        // afterwards.
        assertFalse(like.isSelected());
        assertTrue(Screens.waitFor(() -> storedAnswers("q2").toString().contains("\"likes\":0"), 10000));
        like.performClick();
        assertTrue(like.isSelected());
        assertTrue(Screens.waitFor(() -> storedAnswers("q2").toString().contains("\"likes\":1,\"like_state\":true"), 10000));
    }

    @Test
    public void ownAnswerIsDeletedAfterTheConfirmPopup() throws Exception {
        openQuestion(Screens.ALICE, "Best day trip from London?");
        // The close icon is hidden on Brighton, another user's answer on a question Alice did not
        // ask.
        assertEquals(View.GONE, answer("Brighton if the sun is out.").findViewById(R.id.img_ask_answer_item_close).getVisibility());

        answer("Oxford, one hour by train.").findViewById(R.id.img_ask_answer_item_close).performClick();
        // The negative button cancels, so both answers stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals(2, answers().size());

        answer("Oxford, one hour by train.").findViewById(R.id.img_ask_answer_item_close).performClick();
        // Confirming deletes the answer on the server and removes its card.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> answers().size() == 1, 10000));
        assertEquals(List.of("Brighton if the sun is out."), answerTexts());
        assertEquals(1, storedAnswers("q2").getAsJsonArray().size());
    }

    @Test
    public void questionOwnerDeletesAnothersAnswer() throws Exception {
        openQuestion(BOB, "Where can I find good ramen in Paris?");
        answer("Try the ones on rue Sainte-Anne.").findViewById(R.id.img_ask_answer_item_close).performClick();
        // For the question's owner the close icon opens a list dialog instead of a confirm popup;
        // item 0 deletes the answer.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(Screens.waitFor(() -> answers().isEmpty(), 10000));
        // With no answers left, the empty-state invite shows.
        assertTrue(detail.findViewById(R.id.layout_question_detail_no_answer).isShown());
        assertEquals(0, storedAnswers("q1").getAsJsonArray().size());
    }

    @Test
    public void questionOwnerReportsTheAnswersUserAndTheAnswerGoes() throws Exception {
        JsonObject carols = new JsonObject();
        carols.addProperty("content", "Near Opera.");
        // Carol answers q1 first, so one answer remains after the report.
        api("POST", "/qns/q1/ans", tokenOf("fbtoken-carol-b70a26"), carols);
        openQuestion(BOB, "Where can I find good ramen in Paris?");
        answer("Try the ones on rue Sainte-Anne.").findViewById(R.id.img_ask_answer_item_close).performClick();
        // Item 1 reports the answer's author, and the reported answer is removed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // another answer's avatar is tapped while the report is on its way
        answer("Near Opera.").findViewById(R.id.img_ask_answer_item_avatar).performClick();
        assertTrue(Screens.waitFor(() -> answers().size() == 1, 10000));
        // The avatar tap during the report must not stop the removal; the toast names the reported
        // user through msg_report_success_format.
        assertEquals(String.format(main.getString(R.string.msg_report_success_format), "Alice"),
                ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Near Opera."), answerTexts());
        assertEquals(1, storedAnswers("q1").getAsJsonArray().size());
    }

    @Test
    public void avatarsOpenThePostersAndAnswerersProfiles() throws Exception {
        openQuestion(Screens.ALICE, "Best day trip from London?");
        detail.findViewById(R.id.view_custom_avatar).performClick();
        // The poster's avatar starts the generic fragment host with ProfileFragment and the short
        // profile of u3, who asked this question.
        Intent poster = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProfileFragment.class.getName(), poster.getStringExtra(UiHelper.ACTIVITY_FRAGMENT_CLASS));
        assertEquals("u3", ((UserProfileShort) poster.getParcelableExtra(UiHelper.DATA_BUNDLE)).getId());

        answer("Brighton if the sun is out.").findViewById(R.id.img_ask_answer_item_avatar).performClick();
        // peek leaves the intent queued, so open() can still follow it to the profile screen.
        Intent answerer = shadowOf(detail).peekNextStartedActivity();
        assertEquals("u2", ((UserProfileShort) answerer.getParcelableExtra(UiHelper.DATA_BUNDLE)).getId());
        Activity profile = open(detail, ProfileFragment.class);
        assertTrue(Screens.waitFor(() -> Screens.texts(profile).contains("Always hungry."), 10000));
        assertFalse(profile.findViewById(R.id.iv_profile_settings).isShown());   // not the signed-in user's
    }

    @Test
    public void everyAnswerShowsItsActivitiesWhenTheCatalogueComesAfterThem() throws Exception {
        showQuestion(Screens.ALICE, "Best day trip from London?");
        Thread.sleep(1000);   // the question and its answers are back before the screen handles either
        // Sleeping without idling lets every reply queue up; idle(0) then runs them all at once,
        // and the answers' activity names must still appear once the catalogue is in.
        idle(0);
        // Sightseeing, Culture and Beach are the activities of the two seeded answers.
        assertTrue(Screens.waitFor(() -> Screens.texts(detail).containsAll(List.of("Sightseeing", "Culture", "Beach")), 10000));
    }

    @Test
    public void questionWithoutAnswersInvitesFacebookFriends() throws Exception {
        openQuestion(Screens.ALICE, "Is Tokyo expensive for students?");
        View invite = detail.findViewById(R.id.layout_question_detail_no_answer);
        assertTrue(invite.isShown());
        assertTrue(answers().isEmpty());

        assertTrue(Screens.texts(detail).contains("No answers yet. Tap to invite friends."));

        invite.performClick();
        // Tapping the empty state opens Facebook's WebDialog for friend requests.
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Facebook's page reports the invitation sent
        WebView page = webView(dialog.getWindow().getDecorView());
        // Has the dialog's page redirect to the fbconnect success address with a request id, which
        // the dialog's client takes as completion and closes the dialog.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success?request=1234&to%5B0%5D=42");
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth-first search for the first WebView at or under the view, or null when there is none;
     * the loop condition checks instanceof before each cast, so a leaf view ends the loop at once.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
