/*
 * Checks ChallengeProfileActivity against the StandIn server's challenges, each opened by id and
 * treated as loaded once its title shows. The tests cover voting, quiz and poll results, and the
 * sections for the completion message, submissions, location and locked challenges. They also
 * cover accepting and completing, the options menu, the neighbour links and the bonus challenge.
 * Actions are checked through the intents the screen starts, read with next(), and through the
 * toasts and dialogs that Robolectric's shadows record.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ScreenTest;
import com.zalvavik.whitelabel.StandIn;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.session.AppSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ChallengeProfileTest extends ScreenTest {
    /**
     * Waits until the title view shows the given title, taken as the sign that the challenge's
     * answer has been applied.
     */
    private ChallengeProfileActivity profile(String id, String title) {
        ChallengeProfileActivity activity = open(ChallengeProfileActivity.class, ChallengeProfileActivity.generateParameterBundle(id));
        StandIn.idleUntil(() -> title.equals(text(activity.getWindow().getDecorView(), R.id.txtChallengeProfileTitle)));
        return activity;
    }

    private static boolean shown(ChallengeProfileActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the resource id the button's drawable was created from, so vote states can be
     * compared as R.drawable ids.
     */
    private static int image(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void infoVotesToggleThroughTheServerWithPointsAndAnUnlockedReward() {
        ChallengeProfileActivity activity = profile("105", "Read the history");
        ImageButton vote = activity.findViewById(R.id.btnChallengeProfileVote);
        TextView votes = activity.findViewById(R.id.txtChallengeProfileVotesCount);
        assertEquals("4", votes.getText().toString());
        assertEquals(R.drawable.challenge_btn_vote, image(vote));

        // The click goes through the server, and the count changing from 4 to 5 is the sign that
        // its answer arrived.
        vote.performClick();
        StandIn.idleUntil(() -> votes.getText().toString().equals("5"));
        assertEquals(R.drawable.challenge_btn_voted, image(vote));
        assertEquals("+1", text(activity.getWindow().getDecorView(), R.id.txtActionPoints));
        // Moves the looper's clock on by three seconds so work the screen posted with a delay can
        // run. The unlocked screen for the Historian reward is then started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent unlocked = next(activity);
        assertEquals(AchievementUnlockedActivity.class.getName(), unlocked.getComponent().getClassName());
        assertEquals("Historian", unlocked.getStringExtra("name"));

        // A second click takes the vote back, returning the count to 4 and the plain vote image.
        vote.performClick();
        StandIn.idleUntil(() -> votes.getText().toString().equals("4"));
        assertEquals(R.drawable.challenge_btn_vote, image(vote));
        // both states are drawn as the image: no voted background is left under it
        assertTrue(vote.getBackground() == null || shadowOf(vote.getBackground()).getCreatedFromResId() != R.drawable.challenge_btn_voted);
    }

    @Test
    public void claimedQuizAndPollShowTheirResults() {
        ChallengeProfileActivity quiz = profile("103", "City quiz");
        assertEquals("2", text(quiz.getWindow().getDecorView(), R.id.txtChallengeProfileQuizCorrect));
        assertEquals("1", text(quiz.getWindow().getDecorView(), R.id.txtChallengeProfileQuizWrong));
        // The claimed quiz shows 2 right and 1 wrong answers, the right answer in the progress
        // text, and Completed on the claim button.
        assertTrue(text(quiz.getWindow().getDecorView(), R.id.txtChallengeProfileQuizProgress).startsWith("The right answer: 1066"));
        assertEquals("Completed", text(quiz.getWindow().getDecorView(), R.id.btnChallengeProfileClaim));

        ChallengeProfileActivity poll = profile("117", "Greenest habit");
        ViewGroup breakdown = poll.findViewById(R.id.ltChallengeProfileQuizBreakdownSection);
        assertEquals(2, breakdown.getChildCount());
        assertEquals("Cycling", text(breakdown.getChildAt(0), R.id.txtQuizBreakdownTitle));
        // Only the digits of the count text are compared, so the surrounding wording does not
        // matter.
        assertEquals("1", text(breakdown.getChildAt(0), R.id.txtQuizBreakdownCount).replaceAll("\\D", ""));
        assertEquals("2", text(breakdown.getChildAt(1), R.id.txtQuizBreakdownCount).replaceAll("\\D", ""));
        // Calling onResume again reloads the screen as a return from another screen would. settle
        // is used because no change is expected, and the two rows must not be added a second time.
        poll.getSupportFragmentManager().findFragmentById(android.R.id.content).onResume(); // back from another screen
        StandIn.settle();
        assertEquals(2, breakdown.getChildCount());
    }

    @Test
    public void sectionsForCompletionMessageLocationSubmissionsAndLockedChallenges() {
        ChallengeProfileActivity fountain = profile("101", "Visit the fountain");
        assertEquals("Lovely, isn't it?", text(fountain.getWindow().getDecorView(), R.id.txtChallengeProfileCompletionMessage));
        assertTrue(shown(fountain, R.id.ltChallengeProfileSubmissionsSection));
        fountain.findViewById(R.id.ltChallengeProfileSubmissionsSection).performClick();
        Intent submissions = next(fountain);
        assertEquals(CompletionListActivity.class.getName(), submissions.getComponent().getClassName());
        // The submissions section opens the completion list scoped to the challenge. The
        // own-submissions section passes the signed-in user's id as its second scope.
        assertEquals("CHALLENGE", submissions.getStringExtra("list.scopeType"));
        fountain.findViewById(R.id.ltChallengeProfileMySubmissionsSection).performClick();
        assertEquals(AppSession.curUserId(), next(fountain).getStringExtra("completions.secondScopeId"));

        ChallengeProfileActivity tower = profile("110", "Meet at the tower");
        // Challenge 110 has a location, so its section shows, and tapping the overlay opens the
        // map with the latitude passed as a string.
        assertTrue(shown(tower, R.id.ltChallengeProfileLocationSection));
        // its media entry has no type
        assertTrue(shadowOf((WebView) tower.findViewById(R.id.webChallengeMedia)).getLastLoadedUrl().endsWith("/pages/tower"));
        tower.findViewById(R.id.ltChallengeProfileLocationOverlay).performClick();
        Intent map = next(tower);
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("51.5081", map.getStringExtra("map.latitude"));

        // Opened without waiting for a title. The locked layout appearing is the sign of loading,
        // and the general section stays hidden.
        ChallengeProfileActivity courtyard = open(ChallengeProfileActivity.class, ChallengeProfileActivity.generateParameterBundle("112"));
        StandIn.idleUntil(() -> shown(courtyard, R.id.ltChallengeProfileLocked));
        assertEquals(View.GONE, courtyard.findViewById(R.id.ltChallengeProfileGeneral).getVisibility());

        // The server refuses challenge 113 with 403, so the screen shows the locked toast and
        // finishes.
        ChallengeProfileActivity gate = open(ChallengeProfileActivity.class, ChallengeProfileActivity.generateParameterBundle("113"));
        StandIn.idleUntil(gate::isFinishing);
        assertEquals("This challenge is locked.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acceptThenCompleteAndTheTypesThatCompleteElsewhere() {
        ChallengeProfileActivity key = profile("106", "Find the secret word");
        assertTrue(shown(key, R.id.btnChallengeProfileAccept));
        // Accepting 106 swaps the accept button for claim and opens the completion screen with the
        // title. A fresh profile still shows claim, so the acceptance was stored on the server.
        key.findViewById(R.id.btnChallengeProfileAccept).performClick();
        assertTrue(shown(key, R.id.btnChallengeProfileClaim));
        Intent complete = next(key);
        assertEquals(CompleteChallengeActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals("Find the secret word", complete.getStringExtra("complete.title"));
        ChallengeProfileActivity again = profile("106", "Find the secret word");
        assertTrue(shown(again, R.id.btnChallengeProfileClaim));

        ChallengeProfileActivity qr = profile("107", "Scan the plaque");
        // Accepting the QR challenge opens the scanner directly.
        qr.findViewById(R.id.btnChallengeProfileAccept).performClick();
        assertEquals(QrScannerActivity.class.getName(), next(qr).getComponent().getClassName());

        // For the steps challenge and the admin-completed challenge, accept only shows a dialog
        // with the given title and starts no screen, so next returns null.
        for (String[] other : new String[][]{{"108", "Walk ten thousand steps", "Completed elsewhere"}, {"109", "Volunteer at the market", "Admin only"}}) {
            ChallengeProfileActivity activity = profile(other[0], other[1]);
            activity.findViewById(R.id.btnChallengeProfileAccept).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(other[2], shadowOf(dialog).getTitle().toString());
            assertEquals(null, next(activity));
        }
    }

    @Test
    public void menuCommentsImageAndNeighbours() {
        ChallengeProfileActivity film = profile("111", "Watch the city film");
        // The expand-media option is waited for as the sign that the menu reflects the loaded
        // challenge. Bookmarking then switches the menu to the unbookmark option once the server
        // replies.
        StandIn.idleUntil(() -> shadowOf(film).getOptionsMenu().findItem(R.id.option_challenge_expand_media).isVisible());
        assertTrue(shadowOf(film).getOptionsMenu().findItem(R.id.option_challenge_bookmark).isVisible());
        shadowOf(film).clickMenuItem(R.id.option_challenge_bookmark);
        StandIn.idleUntil(() -> shadowOf(film).getOptionsMenu().findItem(R.id.option_challenge_unbookmark).isVisible());
        shadowOf(film).clickMenuItem(R.id.option_challenge_friend);
        // The friend option's URL ends with the current session key.
        assertTrue(next(film).getStringExtra("url").endsWith("&session_key=" + AppSession.curSessionKey()));
        shadowOf(film).clickMenuItem(R.id.option_challenge_expand_media);
        Intent media = next(film);
        // Challenge 111's media opens as a video, the report URL names object 111, and share goes
        // through a chooser.
        assertTrue(media.getBooleanExtra("ISVIDEO", false));
        shadowOf(film).clickMenuItem(R.id.option_challenge_report);
        assertTrue(next(film).getStringExtra("url").contains("object_id=111"));
        shadowOf(film).clickMenuItem(R.id.option_challenge_share);
        assertEquals(Intent.ACTION_CHOOSER, next(film).getAction());

        ChallengeProfileActivity quiz = profile("103", "City quiz");
        // Comment, image and next-neighbour taps on the quiz each start a screen: comments scoped
        // to 103, the media preview, and profile 104, which also finishes the quiz screen.
        quiz.findViewById(R.id.btnChallengeProfileComment).performClick();
        Intent comments = next(quiz);
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("103", comments.getStringExtra("list.scopeId"));
        quiz.findViewById(R.id.imgChallengeProfile).performClick();
        assertEquals(MediaPreviewActivity.class.getName(), next(quiz).getComponent().getClassName());
        quiz.findViewById(R.id.ivNextChallenge).performClick();
        assertEquals("104", next(quiz).getStringExtra("detail.objectId"));
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void bonusChallengeLoadsThroughItsOwnCallOrClosesWhenThereIsNone() {
        // In bundle 1 the bonus call loads challenge 105, Read the history.
        ChallengeProfileActivity bonus = open(ChallengeProfileActivity.class, ChallengeProfileActivity.generateBonusParameterBundle());
        StandIn.idleUntil(() -> "Read the history".equals(text(bonus.getWindow().getDecorView(), R.id.txtChallengeProfileTitle)));

        // Bundle 2 has no bonus challenge, so the screen shows the unavailable toast and finishes.
        App.setBundleId(2);
        ChallengeProfileActivity none = open(ChallengeProfileActivity.class, ChallengeProfileActivity.generateBonusParameterBundle());
        StandIn.idleUntil(none::isFinishing);
        assertEquals(none.getString(R.string.txt_failure_unavailable_bonuschallenge), ShadowToast.getTextOfLatestToast());
        assertNotNull(none);
    }
}
