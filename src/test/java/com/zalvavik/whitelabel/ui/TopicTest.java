/*
 * Robolectric tests open a single topic screen and check its header, reward tiles, challenge list,
 * options menu, category filter, row overflow actions and reset. topic launches TopicActivity for
 * an id and waits until the list shows the given number of rows. fragment reaches the header-list
 * fragment so a test can call refresh or onResume directly. item reads a row's data as a MultiMap
 * keyed by ChallengeAdapter constants. Topic 1 has seven challenges and topic 5 has five.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ScreenTest;
import com.zalvavik.whitelabel.StandIn;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.adapter.ChallengeAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TopicTest extends ScreenTest {
    private TopicActivity topic(String id, int rows) {
        // The true flag goes with the reset option that the first test finds in the menu, so every
        // topic opened here can be reset.
        TopicActivity activity = open(TopicActivity.class, TopicActivity.generateParameterBundle(id, true));
        listOf(activity, rows);
        return activity;
    }

    private static TopicHeaderListFragment fragment(TopicActivity activity) {
        // The cast throws if any other fragment is placed in the content container.
        return (TopicHeaderListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private MultiMap item(ListView list, int position) {
        return (MultiMap) list.getAdapter().getItem(position);
    }

    @Test
    public void topicShowsProgressRewardsAndChallengesAndItsTapsOpenTheirScreens() throws Exception {
        TopicActivity activity = topic("1", 7);
        assertEquals("3 of 7 challenges", text(activity.getWindow().getDecorView(), R.id.txtGameProgressBarText));
        // 42 is 3 of 7 as a whole percentage with the fraction dropped: 3 × 100 / 7 = 42.86, shown
        // as 42.
        assertEquals(42, ((ProgressBar) activity.findViewById(R.id.lltProgressBar)).getProgress());
        assertEquals("Visit the fountain", item(list(activity), 0).getString(ChallengeAdapter.TITLE));

        // Reward 0 is earned, so its lock overlay is GONE; reward 1 shows its lock. With this few
        // rewards, view-more is INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgGameReward1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgGameRewardLocked0).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgGameRewardLocked1).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgGameRewardsViewMore).getVisibility());
        activity.findViewById(R.id.imgGameReward1).performClick();
        Intent reward = next(activity);
        assertEquals(AchievementProfileActivity.class.getName(), reward.getComponent().getClassName());
        assertEquals("202", reward.getStringExtra("detail.objectId"));

        // Tapping the progress bar lists this topic's completions, with GAME as the second scope.
        activity.findViewById(R.id.ltGameProgressBar).performClick();
        Intent completions = next(activity);
        assertEquals(CompletionListActivity.class.getName(), completions.getComponent().getClassName());
        assertEquals("GAME", completions.getStringExtra("completions.secondScopeType"));

        // The click goes to position 2, which must open challenge 103.
        list(activity).performItemClick(row(list(activity), 2), 2, 2);
        Intent challenge = next(activity);
        assertEquals(ChallengeProfileActivity.class.getName(), challenge.getComponent().getClassName());
        assertEquals("103", challenge.getStringExtra("detail.objectId"));

        Menu menu = shadowOf(activity).getOptionsMenu();
        // The reset option is in the menu because the topic was opened with reset allowed.
        assertNotNull(menu.findItem(R.id.option_reset_topic));
        shadowOf(activity).clickMenuItem(R.id.option_topic_comments);
        Intent comments = next(activity);
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("GAME", comments.getStringExtra("list.scopeType"));
    }

    @Test
    public void manyRewardsShowFourTilesAndViewMoreListsThemWithTheirLocks() throws Exception {
        TopicActivity activity = topic("5", 5);
        // Tile index 3 is visible, so topic 5 shows four tiles, indexes 0 to 3.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgGameReward3).getVisibility());
        activity.findViewById(R.id.imgGameRewardsViewMore).performClick();
        AchievementListActivity rewards = follow(next(activity));
        ListView list = listOf(rewards, 7);
        // Each reward row is a single TextView. Index 2 of getCompoundDrawables is the right-hand
        // drawable, set here for a locked reward.
        TextView historian = (TextView) row(list, 0);
        assertEquals("Historian", historian.getText().toString());
        assertNotNull(historian.getCompoundDrawables()[2]);
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("203", next(rewards).getStringExtra("detail.objectId"));

        // In user 1's own reward list the one reward has no right-hand drawable, so earned rewards
        // show no lock.
        ListView mine = listOf(open(AchievementListActivity.class, UserProfileActivity.generateParameterBundle("1")), 1);
        assertNull(((TextView) row(mine, 0)).getCompoundDrawables()[2]);
        AchievementListActivity none = open(AchievementListActivity.class, UserProfileActivity.generateParameterBundle("4"));
        // User 4 has no rewards, which must show the rewards-specific empty text and not the
        // generic one.
        StandIn.idleUntil(() -> text(none.getWindow().getDecorView(), R.id.txtEmpty).equals(none.getString(R.string.txt_empty_rewards)));

        // a reward earned meanwhile loses its lock when the topic reloads
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgGameRewardLocked0).getVisibility());
        // Voting on challenge 105 is the step expected to earn reward 0. Waiting for the count to
        // change from 4 to 5 makes sure the vote is recorded before the refresh.
        ChallengeProfileActivity history = open(ChallengeProfileActivity.class, ChallengeProfileActivity.generateParameterBundle("105"));
        StandIn.idleUntil(() -> "4".equals(text(history.getWindow().getDecorView(), R.id.txtChallengeProfileVotesCount)));
        history.findViewById(R.id.btnChallengeProfileVote).performClick();
        StandIn.idleUntil(() -> "5".equals(text(history.getWindow().getDecorView(), R.id.txtChallengeProfileVotesCount)));
        // Calling refresh on the fragment reloads the header without leaving the screen, and the
        // lock then disappears.
        fragment(activity).refresh();
        StandIn.idleUntil(() -> activity.findViewById(R.id.imgGameRewardLocked0).getVisibility() == View.GONE);
    }

    @Test
    public void personalityTopicShowsItsTagAndOpensTheResult() {
        TopicActivity activity = topic("4", 1);
        // A personality topic shows its result tag in the bar where the other topics show a
        // challenge count.
        assertEquals("Your personality The Navigator", text(activity.getWindow().getDecorView(), R.id.txtGameProgressBarText));
        activity.findViewById(R.id.ltGameProgressBar).performClick();
        Intent result = next(activity);
        assertEquals(PersonalityQuizResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen gets the description text unchanged, including the ampersand.
        assertEquals("You always know the way & the shortcuts.", result.getStringExtra(PersonalityQuizResultActivity.TAG_DESCRIPTION));

        // another topic opened on top leaves this one's progress as it was
        topic("1", 7);
        // Running onResume again must keep the personality tag and not take topic 1's "3 of 7".
        // The text expected after the resume is the tag alone.
        fragment(activity).onResume();
        assertEquals("The Navigator", text(activity.getWindow().getDecorView(), R.id.txtGameProgressBarText));
    }

    @Test
    public void categoriesFilterThroughTheServerAndAnEmptyFilterCanBeLeft() {
        TopicActivity activity = topic("1", 7);
        shadowOf(activity).clickMenuItem(R.id.option_challenge_categories);
        // Each choice reloads the list from the server. Culture leaves 3 of the 7 challenges and
        // Night life leaves none.
        choose("Culture");
        listOf(activity, 3);
        shadowOf(activity).clickMenuItem(R.id.option_challenge_categories);
        choose("Night life");
        listOf(activity, 0);
        // The categories option still works on an empty list, and All brings back all seven rows.
        shadowOf(activity).clickMenuItem(R.id.option_challenge_categories);
        choose("All");
        listOf(activity, 7);
    }

    @Test
    public void rowOptionsBookmarkShareReportAndChallengeAFriend() throws Exception {
        TopicActivity activity = topic("5", 5);
        ListView list = list(activity);
        row(list, 4).findViewById(R.id.btnChallengeOverflow).performClick();
        choose(activity.getString(R.string.option_challenge_bookmark));
        // Bookmarking updates the adapter's item for row 4 at once.
        assertTrue(item(list, 4).getBoolean(ChallengeAdapter.BOOKMARKED));
        ChallengeListActivity bookmarks = open(ChallengeListActivity.class, ChallengeListActivity.generateBookmarksBundle());
        // The bookmarks list then holds three challenges, counting the one just added.
        StandIn.idleUntil(() -> list(bookmarks).getAdapter() != null && list(bookmarks).getAdapter().getCount() == 3);

        row(list, 3).findViewById(R.id.btnChallengeOverflow).performClick();
        choose(activity.getString(R.string.option_challenge_friend));
        Intent friend = next(activity);
        assertEquals(PopupWebviewActivity.class.getName(), friend.getComponent().getClassName());
        // Challenge-a-friend opens a popup page for challenge 111 with the current session key at
        // the end of its URL.
        assertTrue(friend.getStringExtra("url").endsWith("/refer?challenge=111&session_key=" + AppSession.curSessionKey()));

        row(list, 0).findViewById(R.id.btnChallengeOverflow).performClick();
        choose(activity.getString(R.string.option_challenge_share));
        Intent share = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String link = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link.endsWith("/challenge/107"));
        Intent incoming = new Intent(Intent.ACTION_VIEW, Uri.parse(link.substring(link.indexOf("https://"))));
        assertEquals(URLHandlerActivity.class.getName(),
                activity.getPackageManager().resolveActivity(incoming, 0).activityInfo.name);
        URLHandlerActivity handler = Robolectric.buildActivity(URLHandlerActivity.class, incoming).setup().get();
        assertEquals("107", next(handler).getStringExtra("detail.objectId"));

        row(list, 0).findViewById(R.id.btnChallengeOverflow).performClick();
        choose(activity.getString(R.string.option_challenge_report));
        Intent inbox = next(activity);
        // With the default report option, reporting opens an inbox page whose URL names the report
        // type and the challenge.
        assertTrue(inbox.getStringExtra("url").contains("enquiry_type=report-challenge"));
        assertTrue(inbox.getStringExtra("url").contains("object_id=107"));

        // The report option is app-wide state, so every later report here goes by email.
        App.setReportOption(activity.getResources().getInteger(R.integer.report_via_email));
        row(list, 0).findViewById(R.id.btnChallengeOverflow).performClick();
        choose(activity.getString(R.string.option_challenge_report));
        // The email report comes wrapped in a chooser; the SENDTO intent and its subject are the
        // chooser's inner intent.
        Intent mail = ((Intent) next(activity).getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Report of challenge 107", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Sharing and reporting row 0 several times never changed its bookmark.
        assertFalse(item(list, 0).getBoolean(ChallengeAdapter.BOOKMARKED));
    }

    @Test
    public void resetClearsTheUsersProgressInTheTopic() {
        TopicActivity activity = topic("1", 7);
        shadowOf(activity).clickMenuItem(R.id.option_reset_topic);
        // After the reset the header drops to 0 done out of the same 7 challenges.
        StandIn.idleUntil(() -> text(activity.getWindow().getDecorView(), R.id.txtGameProgressBarText).equals("0 of 7 challenges"));
    }
}
