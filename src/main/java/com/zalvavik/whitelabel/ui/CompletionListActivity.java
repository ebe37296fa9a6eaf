/*
 * Lists completions for a scope, optionally narrowed by a second scope and to photos only.
 * generateParameterBundle adds these extras to the base scope bundle, unpackParamBundle keeps the
 * bundle, and CompletionListFragment reads the values back through the getters when it requests
 * data. The bundle is written whole into the saved state so all of it comes back on recreation.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * The completions of a scope, optionally within a second scope (a user's in a topic, say), and
 * only those with a photo when asked.
 */
public class CompletionListActivity extends GTListActivity {
    private static final String KEY_SECOND_TYPE = "completions.secondScopeType";
    private static final String KEY_SECOND_ID = "completions.secondScopeId";
    private static final String KEY_PHOTOS = "completions.photosOnly";

    public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String scopeId,
                                                 APIConnector.ListScope secondScopeType, String secondScopeId, boolean photosOnly) {
        Bundle bundle = generateParameterBundle(scopeType, scopeId);
        // Stored as the enum's name and turned back with valueOf in getSecondScopeType; null means
        // no second scope.
        bundle.putString(KEY_SECOND_TYPE, secondScopeType == null ? null : secondScopeType.name());
        bundle.putString(KEY_SECOND_ID, secondScopeId);
        bundle.putBoolean(KEY_PHOTOS, photosOnly);
        return bundle;
    }

    /**
     * Set in unpackParamBundle; the getters and onSaveInstanceState read it, so they assume that
     * call has happened first.
     */
    private Bundle params;

    @Override
    protected boolean unpackParamBundle(Bundle params) {
        this.params = params;
        return super.unpackParamBundle(params);
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
        // The photos-only view is titled as photos, any other as completions.
        setTitle(isPhotosOnly() ? R.string.option_photos : R.string.title_completions_short);
        showFragment(fm, new CompletionListFragment());
    }

    public APIConnector.ListScope getSecondScopeType() {
        String type = params.getString(KEY_SECOND_TYPE);
        return type == null ? null : APIConnector.ListScope.valueOf(type);
    }

    public String getSecondScopeId() {
        return params.getString(KEY_SECOND_ID);
    }

    public boolean isPhotosOnly() {
        return params.getBoolean(KEY_PHOTOS);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putAll(params);
    }
}
