/*
 * Drives a challenge's comment thread through the ScreenTest helpers: it opens the thread with a
 * CHALLENGE scope, types into the comment box, clicks post, and then waits with StandIn.idleUntil
 * until the list, the toasts and a challenge profile opened earlier show the server's answer.
 * thread returns only once the list holds the expected number of rows, so tests can read rows at
 * once. post only types and clicks, so each caller waits for the effects itself. The tests cover
 * blank and failing posts, a reward opened by a comment, and deleting one's own comment after a
 * confirm dialog.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ScreenTest;
import com.zalvavik.whitelabel.StandIn;
import com.zalvavik.whitelabel.api.APIConnector;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CommentThreadTest extends ScreenTest {
    /**
     * Opens the thread for challengeId and hands it back only after listOf has seen exactly rows
     * entries, so callers never read a half-loaded list.
     */
    private CommentListActivity thread(String challengeId, int rows) {
        CommentListActivity activity = open(CommentListActivity.class,
                CommentListActivity.generateParameterBundle(APIConnector.ListScope.CHALLENGE, challengeId));
        listOf(activity, rows);
        return activity;
    }

    /**
     * Sets the comment box and clicks post without waiting. The blank check answers at once, but a
     * post that reaches the server does not, so callers wait afterwards.
     */
    private void post(CommentListActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.etTypeComment)).setText(text);
        activity.findViewById(R.id.btPostComment).performClick();
    }

    @Test
    public void threadShowsItsCommentsAndPostingAddsOneThatTheProfileCounts() {
        // The profile is opened first and kept open, so the later post can be seen raising its
        // comment count from 0 to 1 without reopening it.
        ChallengeProfileActivity profile = open(ChallengeProfileActivity.class, ChallengeProfileActivity.generateParameterBundle("103"));
        View profileRoot = profile.getWindow().getDecorView();
        StandIn.idleUntil(() -> "0".equals(text(profileRoot, R.id.txtChallengeProfileCommentsCount)));

        CommentListActivity activity = thread("103", 0);
        View root = activity.getWindow().getDecorView();
        assertEquals("City quiz", text(root, R.id.txtMainCommentText));
        // Text of only spaces counts as blank. The toast is asserted with no wait, so this
        // rejection happens before any request is made.
        post(activity, "   ");
        assertEquals(activity.getString(R.string.txt_error_blank_comment), ShadowToast.getTextOfLatestToast());

        post(activity, "Easy one");
        // The cleared input box marks a successful post. Only after it clears are the list, the
        // action points and the profile's count read.
        StandIn.idleUntil(() -> text(root, R.id.etTypeComment).isEmpty());
        ListView list = listOf(activity, 1);
        assertEquals("Easy one", text(row(list, 0), R.id.txtCommentText));
        assertEquals("+2", text(root, R.id.txtActionPoints));
        assertEquals("1", text(profileRoot, R.id.txtChallengeProfileCommentsCount));

        // a post that fails keeps its text
        standIn.stop();
        // The toast count is taken before posting, so the wait below ends on a new toast and not
        // on the one left by the earlier blank post.
        int toasts = ShadowToast.shownToastCount();
        post(activity, "Lost?");
        StandIn.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Lost?", text(root, R.id.etTypeComment));
    }

    @Test
    public void aCommentThatUnlocksARewardOpensIt() {
        // Thread 101 starts with two comments. This post unlocks a reward, and awaitNext waits for
        // the started activity because the unlock only follows the post's answer.
        CommentListActivity activity = thread("101", 2);
        post(activity, "Again!");
        Intent unlocked = awaitNext(activity);
        assertEquals(AchievementUnlockedActivity.class.getName(), unlocked.getComponent().getClassName());
        assertEquals("Chatter", unlocked.getStringExtra("name"));
    }

    @Test
    public void ownCommentsAreDeletedAfterConfirmingAndNamesOpenProfiles() {
        CommentListActivity activity = thread("101", 2);
        ListView list = list(activity);
        View theirs = row(list, 0);
        // Row 0 is another user's comment, so its overflow button is gone. Row 1 is the signed-in
        // user's own comment and keeps the button.
        assertEquals(View.GONE, theirs.findViewById(R.id.btnCommentOverflow).getVisibility());
        theirs.findViewById(R.id.txtCommentUserName).performClick();
        Intent profile = next(activity);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The tapped author's user id is passed in the list.scopeId extra.
        assertEquals("2", profile.getStringExtra("list.scopeId"));

        row(list, 1).findViewById(R.id.btnCommentOverflow).performClick();
        // choose picks the overflow entry by its label. The comment is deleted only once the
        // positive button of the following confirm dialog is pressed.
        choose("Delete comment");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_delete_comment_confirm), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        listOf(activity, 1);
        // Reopening thread 101 and finding one row shows the deletion was kept by the server, not
        // only removed from the open screen's list.
        listOf(thread("101", 1), 1);
    }
}
