/*
 * Robolectric tests open the topic list screen for a bundle and bind its RecyclerView cards
 * straight through the adapter. They check each card's text and which activity each tap starts,
 * with its extras. open must run first: it sets the app-wide bundle id, launches the screen and
 * fills the activity and topics fields that card and tap read. card binds a fresh holder for a
 * position, and tap clicks a view and takes the next started intent. Bundle 1 gives eight cards
 * with the home card at position 0; bundle 2 gives three cards with buttons set by the server.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ScreenTest;
import com.zalvavik.whitelabel.StandIn;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class TopicListTest extends ScreenTest {
    /**
     * Set by open, or directly in the lifecycle test; card and tap read them, so neither can run
     * before one of those.
     */
    private TopicListActivity activity;
    private RecyclerView topics;

    private void open(int bundleId) {
        // The id goes into App and, as a string, into the BUNDLE scope, so the screen and App
        // refer to the same bundle. For example, open(2) sets App to 2 and passes scope id "2".
        App.setBundleId(bundleId);
        activity = open(TopicListActivity.class, GTListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, String.valueOf(bundleId)));
        topics = activity.findViewById(R.id.rvTopics);
        // card calls getAdapter() and would fail on null, so the wait holds until the list has an
        // adapter.
        StandIn.idleUntil(() -> topics.getAdapter() != null);
    }

    /**
     * The card at a position, bound as the list binds it.
     */
    private View card(int position) {
        RecyclerView.Adapter adapter = topics.getAdapter();
        // Asking for the view type of this position gives the home card and the topic cards their
        // own layouts. Each call makes a new holder, so two card(3) calls return different views
        // and a click on one leaves the other untouched.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(topics, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private Intent tap(View view) {
        // performClick runs the listener at once. getNextStartedActivity removes and returns the
        // oldest started intent, or null if none, so each tap must start exactly one activity to
        // keep later taps lined up.
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private List<String> buttons(View home) {
        // Labels are read in row order, and every child is cast to Button, so any other child type
        // would throw ClassCastException.
        LinearLayout row = home.findViewById(R.id.lltHomeButtons);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            labels.add(((Button) row.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    @Test
    public void bundleHomeShowsItsCardsAndEachTapGoesWhereItShould() {
        open(1);
        // Bundle 1 lays out as home (0), a cover card (1), five topic cards in different states
        // (2–6) and a second cover card (7).
        assertEquals(8, topics.getAdapter().getItemCount());
        View home = card(0);
        assertEquals("Ada", text(home, R.id.txtHomeUserName));
        assertEquals(List.of("Teams", "Players", "Activity", "Photos", "Leaderboard", "Rewards", "Bookmarks"), buttons(home));
        assertEquals("City Explorer", text(card(1), R.id.txtGameListCoverTitle));

        View downtown = card(2);
        assertEquals("3 of 7 challenges", text(downtown, R.id.txtGameListProgressBarText));
        assertEquals("Continue", text(downtown, R.id.btnGameListCta));
        assertEquals("Locked", text(card(3), R.id.btnGameListCta));
        // A locked card's button has no listener at all, so tapping it starts nothing and would
        // leave tap's queue empty.
        assertFalse(card(3).findViewById(R.id.btnGameListCta).hasOnClickListeners());
        assertEquals("Expired", text(card(4), R.id.btnGameListCta));
        assertEquals("Completed", text(card(5), R.id.btnGameListCta));
        assertEquals("Start now", text(card(6), R.id.btnGameListCta));
        assertEquals("Green Week", text(card(7), R.id.txtGameListCoverTitle));

        Intent topic = tap(downtown.findViewById(R.id.btnGameListCta));
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("1", topic.getStringExtra("list.scopeId"));
        // Only the in-progress topic reached through its button is checked for allowReset being
        // true.
        assertTrue(topic.getBooleanExtra("topic.allowReset", false));
        // The title of card 6 also opens its topic, id 5, so the whole card is tappable and not
        // only its button.
        assertEquals("5", tap(card(6).findViewById(R.id.txtGameListTitle)).getStringExtra("list.scopeId"));
        // One holder is bound to position 2 and then rebound to 5. Topic 5 has no banner image,
        // yet the banner tap must still open topic 4 and not topic 1 from the first binding. A
        // listener left over from the earlier bind would fail this check.
        RecyclerView.ViewHolder reused = topics.getAdapter().createViewHolder(topics, topics.getAdapter().getItemViewType(2));
        topics.getAdapter().bindViewHolder(reused, 2);
        topics.getAdapter().bindViewHolder(reused, 5); // a topic without a banner image
        assertEquals("4", tap(reused.itemView.findViewById(R.id.imgGameListBanner)).getStringExtra("list.scopeId"));

        Intent share = tap(card(1).findViewById(R.id.btnShare));
        // Sharing returns a chooser that wraps the real send intent; the link text sits in that
        // inner intent.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("/bundle/1"));
        Intent showcase = tap(card(7).findViewById(R.id.btnShowcase));
        // The showcase button opens another topic list, scoped to bundle 2, on top of this one.
        assertEquals(TopicListActivity.class.getName(), showcase.getComponent().getClassName());
        assertEquals("2", showcase.getStringExtra("list.scopeId"));
        assertEquals(TeamProfileActivity.class.getName(), tap(home.findViewById(R.id.imgHomeTeamPhoto)).getComponent().getClassName());
        Intent me = tap(home.findViewById(R.id.ltHomeUserDetails));
        assertEquals(UserProfileActivity.class.getName(), me.getComponent().getClassName());
        assertEquals("1", me.getStringExtra("list.scopeId"));

        LinearLayout row = home.findViewById(R.id.lltHomeButtons);
        // screens[i] is the activity expected for button i. Activity and Photos (indexes 2 and 3)
        // both open CompletionListActivity; the next test tells them apart by the lists they show.
        String[] screens = {TeamListActivity.class.getName(), UserListActivity.class.getName(), CompletionListActivity.class.getName(),
                CompletionListActivity.class.getName(), LeaderboardActivity.class.getName(), AchievementListActivity.class.getName(),
                ChallengeListActivity.class.getName()};
        for (int i = 0; i < screens.length; i++) {
            Intent opened = tap(row.getChildAt(i));
            assertEquals(screens[i], opened.getComponent().getClassName());
        }
        // Button 6 was already popped inside the loop, so it is tapped again here to read its
        // bookmarks flag.
        assertTrue(tap(row.getChildAt(6)).getBooleanExtra("bookmarks", false));

        ((EditText) home.findViewById(R.id.txtChallengeSearch)).setText("quiz");
        Intent search = tap(home.findViewById(R.id.btnChallengeSearch));
        assertEquals(ChallengeListActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("quiz", search.getStringExtra("searchKey"));
    }

    @Test
    public void activityAndPhotosListTheBundlesCompletionsAndARowOpensItsChallenge() throws Exception {
        open(1);
        // Index 2 is Activity and index 3 is Photos in the seven default buttons.
        LinearLayout row = card(0).findViewById(R.id.lltHomeButtons);
        CompletionListActivity activity = follow(tap(row.getChildAt(2)));
        // The Activity list has 10 rows. Row 0 has no image, so its image view is GONE and not
        // just left empty.
        View newest = row(listOf(activity, 10), 0);
        assertEquals("Ada Lovelace", text(newest, R.id.txtTeamName));
        assertEquals("Pick a path", text(newest, R.id.txtTeamDescription));
        assertEquals(View.GONE, newest.findViewById(R.id.imgTeamImage).getVisibility());

        CompletionListActivity photos = follow(tap(row.getChildAt(3)));
        // Photos lists a single completion, and it does have an image.
        ListView list = listOf(photos, 1);
        assertEquals("Photograph the bridge", text(row(list, 0), R.id.txtTeamDescription));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.imgTeamImage).getVisibility());
        // Clicking the photo row opens that completion's detail with object id 102.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("102", next(photos).getStringExtra("detail.objectId"));

        // A user-and-topic scope with no completions must end on the empty-list text rather than
        // leave a blank list.
        CompletionListActivity none = follow(new Intent(activity, CompletionListActivity.class).putExtras(CompletionListActivity.generateParameterBundle(
                APIConnector.ListScope.USER, "1", APIConnector.ListScope.GAME, "5", false)));
        StandIn.idleUntil(() -> text(none.getWindow().getDecorView(), R.id.txtEmpty).equals(none.getString(R.string.txt_empty_list)));
    }

    @Test
    public void theHomeShowsThePlayersPointsAndIsTheCurrentBundleAgainAfterAShowcase() throws Exception {
        // A controller is built here instead of open so the test can pause and resume this screen.
        // App's bundle id is not set first, so the screen itself must set it.
        ActivityController<TopicListActivity> home = Robolectric.buildActivity(TopicListActivity.class, new Intent(App.getContext(),
                TopicListActivity.class).putExtras(GTListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, "1"))).setup();
        activity = home.get();
        topics = activity.findViewById(R.id.rvTopics);
        // The wait holds until a real laid-out card 0 shows the player's 120 points, not just a
        // card bound by card().
        StandIn.idleUntil(() -> topics.getChildCount() > 0 && text(topics.getChildAt(0), R.id.txtHomePoints).equals("120 points"));
        Intent showcase = tap(card(7).findViewById(R.id.btnShowcase));
        // Pausing before the showcase opens follows the real order, where the old screen pauses
        // before the new one starts.
        home.pause();
        follow(showcase);
        // The showcase list makes bundle 2 current. Resuming the home must switch App back to 1,
        // or later screens would work on the wrong bundle.
        assertEquals(2, App.getBundleId());
        home.resume();
        assertEquals(1, App.getBundleId());
    }

    @Test
    public void serverButtonsReplaceTheDefaultsAndACustomOneOpensItsPage() {
        open(2);
        View home = card(0);
        // Bundle 2's two server buttons replace all seven defaults; none of the defaults remain.
        assertEquals(List.of("Teams", "Guide"), buttons(home));
        // The team photo and the search row are both hidden for this bundle.
        assertEquals(View.GONE, home.findViewById(R.id.imgHomeTeamPhotoWrapper).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ltChallengeSearch).getVisibility());
        Intent page = tap(((LinearLayout) home.findViewById(R.id.lltHomeButtons)).getChildAt(1));
        assertEquals(SimpleWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/pages/guide"));
        // Bundle 2 has three cards in all, against eight for bundle 1.
        assertEquals(3, topics.getAdapter().getItemCount());
    }

    @Test
    public void verticalTopicListDisablesLockedAndExpiredTopics() {
        open(1);
        // The list-view toggle on the home card opens a dialog that lists the topics one below
        // another.
        card(0).findViewById(R.id.ltTopicListView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView list = dialog.getListView();
        // The five rows are topic cards 2–6 in the same order, so row 1 is the locked topic and
        // row 2 the expired one, and both are disabled.
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(list.getAdapter().isEnabled(0));
        assertFalse(list.getAdapter().isEnabled(1));
        assertFalse(list.getAdapter().isEnabled(2));
        View locked = list.getAdapter().getView(1, null, list);
        // The locked row carries a false clickable tag and shows its status cover over the item.
        assertEquals(Boolean.FALSE, locked.getTag(R.string.clickable));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.rltBItemStatusCover).getVisibility());

        // Row 4 is the "Start now" topic, whose id is 5.
        shadowOf(list).performItemClick(4);
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("5", topic.getStringExtra("list.scopeId"));
        // The null shows the row click started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
