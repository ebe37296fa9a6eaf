/*
 * Checks ChallengeListActivity against the StandIn server. The bookmarks list shows user 1's two
 * bookmarks and shrinks as each one is removed through the row's overflow dialog. A search lists
 * the challenges whose titles match the key.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ScreenTest;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.ui.adapter.ChallengeAdapter;

import org.junit.Test;

public class ChallengeListTest extends ScreenTest {
    @Test
    public void bookmarksListTheUsersBookmarksAndUnbookmarkingRemovesTheRow() {
        ChallengeListActivity activity = open(ChallengeListActivity.class, ChallengeListActivity.generateBookmarksBundle());
        ListView list = listOf(activity, 2);
        assertEquals("Favourite park", ((MultiMap) list.getAdapter().getItem(0)).getString(ChallengeAdapter.TITLE));
        row(list, 0).findViewById(R.id.btnChallengeOverflow).performClick();
        choose(activity.getString(R.string.option_challenge_unbookmark));
        assertEquals(1, list.getAdapter().getCount());
        // A second screen opened at this point loads only one bookmark, so the removal reached the
        // server. list still belongs to the first screen.
        listOf(open(ChallengeListActivity.class, ChallengeListActivity.generateBookmarksBundle()), 1);
        row(list, 0).findViewById(R.id.btnChallengeOverflow).performClick();
        choose(activity.getString(R.string.option_challenge_unbookmark));
        // With no rows left, the first screen shows the empty-challenges text, and its menu has no
        // topic comments option.
        assertEquals(activity.getString(R.string.txt_empty_challenges), text(activity.getWindow().getDecorView(), R.id.txtEmpty));
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.option_topic_comments));
    }

    @Test
    public void searchListsTheChallengesWhoseTitlesMatch() {
        Bundle search = new Bundle();
        // The upper-case key still finds City quiz, so the title match ignores case.
        search.putString("searchKey", "QUIZ");
        ListView list = listOf(open(ChallengeListActivity.class, search), 1);
        assertEquals("City quiz", ((MultiMap) list.getAdapter().getItem(0)).getString(ChallengeAdapter.TITLE));
    }
}
