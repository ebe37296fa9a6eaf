/*
 * Robolectric tests of the player profile screen: another player's public profile with follow,
 * team, claims, rewards and report; the player's own profile with its language picker; and how the
 * header registers its team-joined receiver. profile opens a user and waits until the name is
 * shown. metas reads the text of each meta row in order. teamJoinedReceivers counts receivers
 * registered on the application for the team-joined action. The report option set through App
 * stays in force for the rest of a test.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ScreenTest;
import com.zalvavik.whitelabel.StandIn;
import com.zalvavik.whitelabel.component.App;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

public class UserProfileTest extends ScreenTest {
    private UserProfileActivity profile(String userId, String name) {
        UserProfileActivity activity = open(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(userId));
        // Waiting for the expected name means the profile data has arrived before any assertion
        // runs.
        StandIn.idleUntil(() -> name.equals(text(activity.getWindow().getDecorView(), R.id.txtUserProfileUserName)));
        return activity;
    }

    private static List<String> metas(UserProfileActivity activity) {
        ViewGroup metas = activity.findViewById(R.id.ltUserMeta);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < metas.getChildCount(); i++) {
            // Each child of the meta container is expected to contain a meta content view; the
            // texts are kept in child order.
            texts.add(text(metas.getChildAt(i), R.id.txtUserMetaContent));
        }
        return texts;
    }

    private static int teamJoinedReceivers() {
        int count = 0;
        // Every registered receiver is checked, so one left over from an earlier load would also
        // be counted.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction("com.zalvavik.TEAM_JOINED")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void anotherPlayersProfileFollowsThroughTheServerAndShowsWhatIsPublic() {
        UserProfileActivity activity = profile("2", "Grace Hopper");
        View root = activity.getWindow().getDecorView();
        assertEquals("205", text(root, R.id.txtUserProfilePoints));
        assertEquals("4", text(root, R.id.txtUserProfileClaims));
        // The extra section is hidden on another player's profile; the own-profile test reads its
        // exam result.
        assertEquals(View.GONE, activity.findViewById(R.id.ltUserExtra).getVisibility());
        assertEquals("Explorer", ((TextView) row(listOf(activity, 1), 0)).getText().toString());

        View follow = activity.findViewById(R.id.btUserFollowStatus);
        assertEquals("Follow", text(root, R.id.btUserFollowStatus));
        follow.performClick();
        // The wait also requires the button to be visible again, so it passes only when the button
        // is back on screen with its new label.
        StandIn.idleUntil(() -> "Following".equals(text(root, R.id.btUserFollowStatus)) && follow.getVisibility() == View.VISIBLE);
        follow.performClick();
        StandIn.idleUntil(() -> "Follow".equals(text(root, R.id.btUserFollowStatus)) && follow.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.ltUserTeam).performClick();
        Intent team = next(activity);
        assertEquals(TeamProfileActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("2", team.getStringExtra("team.teamId"));
        activity.findViewById(R.id.ltUserProfileClaims).performClick();
        // Tapping claims lists this player's completions, with BUNDLE as the second scope.
        assertEquals("BUNDLE", next(activity).getStringExtra("completions.secondScopeType"));
        activity.findViewById(R.id.txtSeeAllAchievements).performClick();
        Intent rewards = next(activity);
        assertEquals(AchievementListActivity.class.getName(), rewards.getComponent().getClassName());
        assertEquals("2", rewards.getStringExtra("list.scopeId"));

        activity.findViewById(R.id.btnProfileOverflow).performClick();
        choose(activity.getString(R.string.report_player));
        assertTrue(next(activity).getStringExtra("url").contains("enquiry_type=report-player"));
        App.setReportOption(activity.getResources().getInteger(R.integer.report_via_email));
        activity.findViewById(R.id.btnProfileOverflow).performClick();
        choose(activity.getString(R.string.report_player));
        // After the switch to email, the same menu entry returns a chooser whose inner intent has
        // the player-specific subject.
        assertEquals("Report of player 2", ((Intent) next(activity).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));

        // User 3 has one meta row; user 4 has no team, so the team row is GONE.
        assertEquals(List.of("Club: Runners"), metas(profile("3", "Alan Turing")));
        assertEquals(View.GONE, profile("4", "Linus Lee").findViewById(R.id.ltUserTeam).getVisibility());
        App.setReportOption(activity.getResources().getInteger(R.integer.report_disabled));
        // With reporting disabled, the overflow button is GONE even on another player's profile.
        assertEquals(View.GONE, profile("2", "Grace Hopper").findViewById(R.id.btnProfileOverflow).getVisibility());
    }

    @Test
    public void ownProfileHidesFollowAndReportAndItsLanguagePickerChangesTheAppsLanguage() {
        UserProfileActivity activity = profile("1", "Ada Lovelace");
        // On your own profile, both the follow row and the report menu are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rltUserFollowStatus).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnProfileOverflow).getVisibility());
        // The meta rows come out in display order, and each is labelled with its field name.
        assertEquals(List.of("City: London", "Phone: 555-0100"), metas(activity));
        assertEquals("Passed with 85%", text(activity.getWindow().getDecorView(), R.id.txUserExamResults));
        activity.findViewById(R.id.btnLanguageSelect).performClick();
        ListView languages = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertNotNull(languages);
        // The picker offers exactly two languages.
        assertEquals(2, languages.getAdapter().getCount());
        choose("Deutsch");
        // The language change reaches other screens: a new player list opens with its German
        // title.
        assertEquals("Spieler", open(UserListActivity.class, null).getTitle().toString());

        RuntimeEnvironment.setQualifiers("en"); // the app starts anew, in the system's language
        RuntimeEnvironment.getApplication().onCreate();
        // The German title is still shown after the application restarts, so the chosen language
        // persists.
        assertEquals("Spieler", open(UserListActivity.class, null).getTitle().toString());
        profile("1", "Ada Lovelace").findViewById(R.id.btnLanguageSelect).performClick();
        choose("English");
        // Choosing English again turns the titles back.
        assertEquals("Players", open(UserListActivity.class, null).getTitle().toString());
    }

    @Test
    public void eachHeaderRefreshLeavesOneTeamJoinedReceiver() {
        UserProfileActivity activity = profile("1", "Ada Lovelace");
        // The header fragment sits in the content container, and refresh is called on it directly
        // twice.
        UserProfileHeaderListFragment fragment = (UserProfileHeaderListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.refresh();
        StandIn.idleUntil(() -> true);
        fragment.refresh();
        StandIn.idleUntil(() -> true);
        // One receiver after the first load and two refreshes means each load replaces its
        // registration rather than adding another.
        assertEquals(1, teamJoinedReceivers());
    }
}
