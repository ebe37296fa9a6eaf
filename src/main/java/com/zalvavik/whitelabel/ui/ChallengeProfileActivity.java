/*
 * Opens a challenge's detail screen with a ChallengeProfileFragment, either for a given challenge
 * id or, in bonus mode, with no id at all.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.gtbase.GTDetailActivity;

/**
 * A challenge, by its id, or the bundle's bonus challenge.
 */
public class ChallengeProfileActivity extends GTDetailActivity {
    public static Bundle generateBonusParameterBundle() {
        // Passes a null id with the special flag set, which isBonusChallenge later reports.
        return generateParameterBundle(null, true);
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
        showFragment(fm, new ChallengeProfileFragment());
    }

    public boolean isBonusChallenge() {
        // The inherited special flag doubles as the bonus-challenge marker.
        return special;
    }

    public void setABTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }
}
