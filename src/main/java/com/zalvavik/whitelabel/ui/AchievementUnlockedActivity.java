/*
 * Holds the name, text and large image of a reward the user just unlocked, read from the launch
 * extras, and shows them through an AchievementUnlockedFragment, which can read them back through
 * the getters.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.gtbase.GTActivity;

/**
 * Shows a reward that the user just unlocked (extras "name", "descriptionAfter", "imageLarge").
 */
public class AchievementUnlockedActivity extends GTActivity {
    private String name;
    private String descriptionAfter;
    private String imageLarge;

    @Override
    protected boolean unpackParamBundle(Bundle params) {
        name = params.getString("name");
        descriptionAfter = params.getString("descriptionAfter");
        imageLarge = params.getString("imageLarge");
        // Always accepts the bundle: a missing extra leaves its field null instead of refusing to
        // open.
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys that unpackParamBundle reads, so the three values can be
        // restored from the saved state.
        outState.putString("name", name);
        outState.putString("descriptionAfter", descriptionAfter);
        outState.putString("imageLarge", imageLarge);
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
        showFragment(fm, new AchievementUnlockedFragment());
    }

    public String getName() {
        return name;
    }

    public String getDescriptionAfter() {
        return descriptionAfter;
    }

    public String getImageLarge() {
        return imageLarge;
    }
}
