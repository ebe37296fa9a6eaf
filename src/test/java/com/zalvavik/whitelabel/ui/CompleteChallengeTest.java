/*
 * Walks one challenge from its profile through the completion screen and back. The profile's
 * accept button starts CompleteChallengeActivity. Its submit is refused until an option is
 * checked, and a successful submit finishes it with RESULT_OK. The profile that stayed open is
 * then checked for its completed state and a raised claim count without being restarted, and a
 * newly opened profile shows that the server kept the claim.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ScreenTest;
import com.zalvavik.whitelabel.StandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CompleteChallengeTest extends ScreenTest {
    @Test
    public void completingOnTheServerMarksTheOpenProfileCompleted() throws Exception {
        ChallengeProfileActivity profile = open(ChallengeProfileActivity.class, ChallengeProfileActivity.generateParameterBundle("106"));
        View root = profile.getWindow().getDecorView();
        // Waiting for the title makes sure the profile's data has loaded before the claim count is
        // read.
        StandIn.idleUntil(() -> "Find the secret word".equals(text(root, R.id.txtChallengeProfileTitle)));
        assertEquals("0", text(root, R.id.txtChallengeProfileClaimsCount));
        profile.findViewById(R.id.btnChallengeProfileAccept).performClick();

        CompleteChallengeActivity complete = follow(next(profile));
        assertEquals("Find the secret word", text(complete.getWindow().getDecorView(), R.id.txtCompleteTitle));
        complete.findViewById(R.id.btnCompleteSubmit).performClick();
        // With no option checked, submit only shows a toast and the screen stays open.
        assertEquals(complete.getString(R.string.txt_complete_choose), ShadowToast.getTextOfLatestToast());
        assertFalse(complete.isFinishing());

        // The answers sit in a RadioGroup that is the first child of lltCompleteOptions. Checking
        // its first button, labelled river, picks that answer.
        RadioGroup options = (RadioGroup) ((LinearLayout) complete.findViewById(R.id.lltCompleteOptions)).getChildAt(0);
        assertEquals("river", ((CompoundButton) options.getChildAt(0)).getText().toString());
        ((CompoundButton) options.getChildAt(0)).setChecked(true);
        complete.findViewById(R.id.btnCompleteSubmit).performClick();
        // isFinishing turns true once the submit has gone through, so it is the wait condition
        // before the result code is read.
        StandIn.idleUntil(complete::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(complete).getResultCode());

        // The open profile is updated in place: the claim button reads Completed and is disabled,
        // the expired button stays hidden, and next returns null because no new activity starts.
        assertEquals("Completed", text(root, R.id.btnChallengeProfileClaim));
        assertFalse(profile.findViewById(R.id.btnChallengeProfileClaim).isEnabled());
        assertEquals("1", text(root, R.id.txtChallengeProfileClaimsCount));
        assertEquals(View.GONE, profile.findViewById(R.id.btnChallengeProfileExpired).getVisibility());
        assertNull(next(profile));

        // A fresh profile for 106 loads a claim count of 1 from the server, and its claim button
        // is visible there.
        ChallengeProfileActivity reloaded = open(ChallengeProfileActivity.class, ChallengeProfileActivity.generateParameterBundle("106"));
        StandIn.idleUntil(() -> "1".equals(text(reloaded.getWindow().getDecorView(), R.id.txtChallengeProfileClaimsCount)));
        assertTrue(reloaded.findViewById(R.id.btnChallengeProfileClaim).getVisibility() == View.VISIBLE);
    }
}
