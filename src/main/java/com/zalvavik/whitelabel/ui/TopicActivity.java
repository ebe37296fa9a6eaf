/*
 * Hosts the topic's header list fragment in the content container, scoped to the topic id. The
 * options menu opens the topic's comments, asks the fragment for its category dialog, or sends a
 * reset request through the API. The reply to a reset is handled by ResetHandler, which refreshes
 * that fragment. allowReset travels in the parameter bundle and is saved with the instance state,
 * while whether reset is enabled at all is read from a bool resource.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

import java.lang.ref.WeakReference;

/**
 * A topic: its progress, rewards and challenges; its menu has the topic's comments, the
 * category picker and the reset of the user's progress.
 */
public class TopicActivity extends GTListActivity {
    private static final String KEY_ALLOW_RESET = "topic.allowReset";
    protected boolean allowReset;

    public static Bundle generateParameterBundle(String topicId, boolean allowReset) {
        // The topic becomes a GAME-scope list whose scope id is the topic id; getTopicId reads it
        // back.
        Bundle bundle = GTListActivity.generateParameterBundle(APIConnector.ListScope.GAME, topicId);
        bundle.putBoolean(KEY_ALLOW_RESET, allowReset);
        return bundle;
    }

    @Override
    protected boolean unpackParamBundle(Bundle params) {
        super.unpackParamBundle(params);
        // False when the bundle lacks the key.
        allowReset = params.getBoolean(KEY_ALLOW_RESET);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_ALLOW_RESET, allowReset);
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
        showFragment(fm, TopicHeaderListFragment.newInstance(null));
    }

    public boolean isResetEnabled() {
        // Read from resources on every call, separately from allowReset, which comes with the
        // launch bundle.
        return getResources().getBoolean(R.bool.setting_topic_reset_enabled);
    }

    public boolean isAllowReset() {
        return allowReset;
    }

    public String getTopicId() {
        return getScopeId();
    }

    private TopicHeaderListFragment getListFragment() {
        // Returns null when the content container holds nothing or a fragment of another type, so
        // callers check before using the result.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        return fragment instanceof TopicHeaderListFragment ? (TopicHeaderListFragment) fragment : null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.option_topic_comments) {
            gotoActivity(CommentListActivity.class, CommentListActivity.generateParameterBundle(APIConnector.ListScope.GAME, getTopicId()));
            return true;
        } else if (id == R.id.option_challenge_categories && getListFragment() != null) {
            getListFragment().showCategoriesDialog();
            return true;
        } else if (id == R.id.option_reset_topic) {
            // The reply goes to a ResetHandler for this activity; the API is built with an empty
            // projection array.
            new API(new ResetHandler(this), new String[0]).doResetTopic(getTopicId());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the list once the server has reset the topic.
     */
    private static class ResetHandler extends PauseHandler {
        /**
         * Weak, so a reset still in progress doesn't keep a closed activity in memory; get()
         * returns null once the activity has been collected.
         */
        private final WeakReference<TopicActivity> activity;

        ResetHandler(TopicActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected void processMessage(Message msg) {
            MultiMap result = (MultiMap) msg.getData().getSerializable("result");
            TopicActivity topic = activity.get();
            // Refreshes only when the activity is still alive, the reply has code 200 and the list
            // fragment is still shown; any other reply is dropped silently.
            if (topic != null && result != null && result.getInt(C.api.keyName.code) == 200 && topic.getListFragment() != null) {
                topic.getListFragment().refresh();
            }
        }

        @Override
        protected boolean storeMessage(Message msg) {
            // Always false here, whereas the FollowHandler in UserListFragment returns true.
            return false;
        }
    }
}
