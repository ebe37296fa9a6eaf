package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.R;

/**
 * The rewards of a scope (a bundle, a topic or a user). The list itself is not part of this app
 * yet: the screen shows what it is about.
 */
public class AchievementListActivity extends CompletionListActivity {
    @Override
    protected int getTitleResId() {
        return R.string.title_rewards_store;
    }
}
