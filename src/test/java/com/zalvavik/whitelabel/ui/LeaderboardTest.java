/*
 * Checks the leaderboard pager screens by reading the list on a ViewPager page as plain strings.
 * tab selects a page and lets it settle. It then gets that page's fragment from the adapter and
 * waits until its ListView has the expected number of rows. shownList returns the list of
 * whichever page is current, so it must follow a tab call for the page meant. The tests cover
 * three tabs of dated points for a bundle, a team's standing, and group standings whose rows open
 * nothing.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ScreenTest;
import com.zalvavik.whitelabel.StandIn;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.gtbase.GTPagerFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardTest extends ScreenTest {
    /**
     * The rows of a tab as "name points" ("|" for the separator), once loaded.
     */
    private static List<String> tab(FragmentActivity activity, int page, int rows) {
        // The GTPagerFragment sits in android.R.id.content, so it is looked up by that container
        // id.
        GTPagerFragment pager = (GTPagerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ViewPager viewPager = pager.getPager();
        viewPager.setCurrentItem(page);
        // A condition that is always true serves only to idle once, so the page change takes
        // effect before the adapter is asked for the page.
        StandIn.idleUntil(() -> true);
        // instantiateItem on the pager's adapter gives the fragment for that page, which is cast
        // to GTListFragment to reach its list.
        Fragment shown = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, page);
        ListView list = ((GTListFragment) shown).getListView();
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            View row = row(list, i);
            // A row whose ltScore layout is not visible is a separator and becomes "|". For tab 0
            // this gives four ranked rows, then "|", then the user's own row again.
            texts.add(row.findViewById(R.id.ltScore).getVisibility() == View.VISIBLE
                    ? text(row, R.id.txtScoreUserName) + " " + text(row, R.id.txtScorePoints) : "|");
        }
        return texts;
    }

    private static ListView shownList(FragmentActivity activity) {
        GTPagerFragment pager = (GTPagerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ViewPager viewPager = pager.getPager();
        // Uses getCurrentItem, so the result follows the page last set by tab.
        return ((GTListFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).getListView();
    }

    @Test
    public void threeTabsRankFromTheServersDatedPointsWithTheUsersOwnRow() {
        LeaderboardActivity activity = open(LeaderboardActivity.class, GTListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, "1"));
        // Ada Lovelace appears both as the second-ranked row and again after the separator as the
        // user's own row.
        assertEquals(List.of("Grace Hopper 205", "Ada Lovelace 120", "Alan Turing 90", "Linus Lee 10", "|", "Ada Lovelace 120"), tab(activity, 0, 6));
        ListView list = shownList(activity);
        // Only the first-place row shows the crown.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.imgScoreCrown).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.imgScoreCrown).getVisibility());
        // Position 4 is the separator, and the adapter reports it as disabled, so it cannot be
        // clicked.
        assertFalse(list.getAdapter().isEnabled(4));
        list.performItemClick(row(list, 2), 2, 2);
        Intent profile = next(activity);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Clicking row 2 opens that user's profile, with user id 3 passed as list.scopeId.
        assertEquals("3", profile.getStringExtra("list.scopeId"));

        // Tabs 1 and 2 give other points and row counts for the same players, and each ends with
        // the separator and the user's own row.
        assertEquals(List.of("Alan Turing 90", "Ada Lovelace 70", "Grace Hopper 5", "|", "Ada Lovelace 70"), tab(activity, 1, 5));
        assertEquals(List.of("Alan Turing 90", "Ada Lovelace 30", "|", "Ada Lovelace 30"), tab(activity, 2, 4));
    }

    @Test
    public void teamStandingShowsTheTeamsOwnRowAndGroupsAreNotClickable() {
        TeamProfileActivity team = open(TeamProfileActivity.class, TeamProfileActivity.generateParameterBundle("2"));
        // The team's own row, Blue Whales for team 2, follows the separator.
        assertEquals(List.of("Blue Whales 205", "Red Rockets 120", "Green Geckos 90", "|", "Blue Whales 205"), tab(team, 0, 5));
        ListView list = shownList(team);
        list.performItemClick(row(list, 1), 1, 1);
        // Clicking a team row opens that team and passes its id, here 1, as team.teamId.
        assertEquals("1", next(team).getStringExtra("team.teamId"));

        TeamProfileActivity groups = open(TeamProfileActivity.class, TeamProfileActivity.generateGroupParameterBundle());
        // Group standings have only the two ranked groups, with no separator and no own row.
        assertEquals(List.of("North 325", "South 90"), tab(groups, 0, 2));
        ListView groupList = shownList(groups);
        groupList.performItemClick(row(groupList, 0), 0, 0);
        // next returns null, which shows a tap on a group row starts no activity.
        assertNull(next(groups));
    }
}
