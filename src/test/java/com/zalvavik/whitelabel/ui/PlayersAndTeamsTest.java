/*
 * Exercises the players list and the teams list for bundle 1, whose scope bundleScope builds for
 * each test. The players test follows a user and waits for the button to come back. The team tests
 * drive search through onNewIntent, a reload through the team-created broadcast, the saved state,
 * and the new-team menu entry offered to a player without a team. Rows are read only after listOf
 * has waited for the expected count.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ScreenTest;
import com.zalvavik.whitelabel.StandIn;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

import org.junit.Test;

public class PlayersAndTeamsTest extends ScreenTest {
    private static android.os.Bundle bundleScope() {
        return GTListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, "1");
    }

    @Test
    public void playersShowTheirPointsAndFollowThroughTheServer() {
        // Row 0 is the signed-in player, whose follow button is invisible. The other rows show
        // Follow or Following as the server reports it.
        UserListActivity activity = open(UserListActivity.class, bundleScope());
        ListView list = listOf(activity, 4);
        assertEquals("Grace Hopper", text(row(list, 1), R.id.txtUserFollowName));
        assertEquals("205 points", text(row(list, 1), R.id.txtUserFollowPoints));
        assertEquals("Following", text(row(list, 2), R.id.btUserFollow));
        assertEquals("Follow", text(row(list, 1), R.id.btUserFollow));
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.btUserFollow).getVisibility());

        row(list, 1).findViewById(R.id.btUserFollow).performClick();
        // The button is hidden while the follow request runs, and it comes back as Following once
        // the answer has arrived.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.btUserFollow).getVisibility());
        StandIn.idleUntil(() -> "Following".equals(text(row(list, 1), R.id.btUserFollow)));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btUserFollow).getVisibility());

        // Tapping row 3 opens that user's profile, with id 4 in list.scopeId.
        list.performItemClick(row(list, 3), 3, 3);
        Intent profile = next(activity);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("4", profile.getStringExtra("list.scopeId"));
    }

    @Test
    public void teamsListSearchAndOpen() throws Exception {
        TeamListActivity activity = open(TeamListActivity.class, bundleScope());
        ListView list = listOf(activity, 3);
        assertEquals("Red Rockets", text(row(list, 0), R.id.txtTeamName));
        // The player signed in by default gets no new-team option.
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.option_new_team));
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals("2", next(activity).getStringExtra("team.teamId"));

        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "whale");
        // onNewIntent is called directly, as happens when a search arrives while this singleTop
        // screen is already on top. The launch mode is checked at the end.
        activity.onNewIntent(search);
        listOf(activity, 1);
        assertEquals("Results for \"whale\"", text(activity.getWindow().getDecorView(), R.id.txtSearchQuery));
        // the search stays for a reload and in the saved state
        list.setAdapter(null);
        activity.sendBroadcast(new Intent("com.zalvavik.TEAM_CREATED").putExtra("teamCreated", true));
        listOf(activity, 1);
        android.os.Bundle state = new android.os.Bundle();
        activity.onSaveInstanceState(state);
        // The current query is saved under the key keywords, so it can survive a recreate.
        assertEquals("whale", state.getString("keywords"));
        activity.onNewIntent(search.putExtra(SearchManager.QUERY, "zzz"));
        // No team matches zzz, so the list is empty and the empty view shows the search message.
        listOf(activity, 0);
        assertEquals(activity.getString(R.string.txt_empty_search_teams), text(activity.getWindow().getDecorView(), R.id.txtEmpty));
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode);
    }

    @Test
    public void aPlayerWithoutATeamGetsNewTeamOnceAndACreatedTeamRefreshesTheList() throws Exception {
        // signIn(4) switches the session to player 4, who belongs to no team.
        standIn.signIn(4);
        TeamListActivity activity = open(TeamListActivity.class, bundleScope());
        ListView list = listOf(activity, 3);
        // The new-team entry appears only once the player's team state has loaded.
        StandIn.idleUntil(() -> shadowOf(activity).getOptionsMenu().findItem(R.id.option_new_team) != null);
        // Rebuilding the menu and then counting exactly two items shows that the entry is not
        // added a second time.
        activity.invalidateOptionsMenu();
        StandIn.idleUntil(() -> true);
        assertEquals(2, shadowOf(activity).getOptionsMenu().size());

        shadowOf(activity).clickMenuItem(R.id.option_new_team);
        Intent create = next(activity);
        assertEquals(PopupWebviewActivity.class.getName(), create.getComponent().getClassName());
        PopupWebviewActivity popup = follow(create);
        // The adapter is cleared before the popup finishes, so the listOf below waits for a real
        // refresh caused by the created team.
        list.setAdapter(null);
        // A finished page URL ending in ?created=true tells the popup the team was made, and the
        // popup then finishes.
        popup.onPageFinished(create.getStringExtra("url") + "?created=true");
        StandIn.idleUntil(popup::isFinishing);
        listOf(activity, 3);
    }
}
