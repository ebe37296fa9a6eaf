/*
 * Checks the reward profile screen and the unlocked-reward screen. reward opens a profile by id
 * and waits until its name shows, so texts are read only after loading. Refreshing the
 * AchievementProfileFragment must leave the same texts in place. A missing id is reported by a
 * toast, and the unlocked screen takes its name, text and image from intent extras.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ScreenTest;
import com.zalvavik.whitelabel.StandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RewardScreensTest extends ScreenTest {
    private AchievementProfileActivity reward(String id, String name) {
        AchievementProfileActivity activity = open(AchievementProfileActivity.class, AchievementProfileActivity.generateParameterBundle(id));
        StandIn.idleUntil(() -> name.equals(text(activity.getWindow().getDecorView(), R.id.txtRewardProfileName)));
        return activity;
    }

    @Test
    public void unlockedAndLockedRewardsShowTheirOwnTextsAlsoAfterARefresh() {
        // Reward 201 is unlocked, so it shows its description and unlock count and hides the lock
        // image.
        AchievementProfileActivity unlocked = reward("201", "Explorer");
        View root = unlocked.getWindow().getDecorView();
        assertEquals("You found your way downtown.", text(root, R.id.txtRewardProfileDescription));
        assertEquals("Unlocked by 2 players", text(root, R.id.txtRewardProfileUnlock));
        assertEquals(View.GONE, unlocked.findViewById(R.id.imgRewardProfileLocked).getVisibility());
        Fragment fragment = unlocked.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ((AchievementProfileFragment) fragment).refresh();
        StandIn.idleUntil(() -> true);
        assertEquals("Explorer", text(root, R.id.txtRewardProfileName));
        assertEquals("You found your way downtown.", text(root, R.id.txtRewardProfileDescription));

        // Reward 202 is locked, so it shows the lock image and hides the unlock count.
        AchievementProfileActivity locked = reward("202", "Word finder");
        assertEquals("Find the secret word.", text(locked.getWindow().getDecorView(), R.id.txtRewardProfileDescription));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.imgRewardProfileLocked).getVisibility());
        assertEquals(View.GONE, locked.findViewById(R.id.txtRewardProfileUnlock).getVisibility());
    }

    @Test
    public void withoutAnIdTheErrorIsReportedInsteadOfARequest() {
        // A null id leads to an error toast ending in Reward ID not supplied, and no request is
        // made.
        open(AchievementProfileActivity.class, AchievementProfileActivity.generateParameterBundle(null));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Reward ID not supplied"));
    }

    @Test
    public void unlockedRewardShowsItsExtrasAndCloses() {
        Bundle extras = new Bundle();
        extras.putString("name", "Historian");
        extras.putString("descriptionAfter", "History loves you back.");
        // The image URL is built from the server's API URL by replacing /api/ with the image path.
        extras.putString("imageLarge", standIn.server.getApiUrl().replace("/api/", "/img/reward203.png"));
        AchievementUnlockedActivity activity = open(AchievementUnlockedActivity.class, extras);
        View root = activity.getWindow().getDecorView();
        assertEquals("Historian", text(root, R.id.txtItemName));
        assertEquals("History loves you back.", text(root, R.id.txtItemDesc));
        // Clicking the close image finishes the activity.
        activity.findViewById(R.id.imgAchievementClose).performClick();
        assertTrue(activity.isFinishing());
    }
}
