package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * The completions of a scope, optionally within a second scope (a user's in a topic, say). The
 * list itself is not part of this app yet: the screen shows what it is about.
 */
public class CompletionListActivity extends GTListActivity {
    private static final String KEY_SECOND_TYPE = "completions.secondScopeType";
    private static final String KEY_SECOND_ID = "completions.secondScopeId";
    private static final String KEY_PHOTOS = "completions.photosOnly";

    public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String scopeId,
                                                 APIConnector.ListScope secondScopeType, String secondScopeId, boolean photosOnly) {
        Bundle bundle = generateParameterBundle(scopeType, scopeId);
        bundle.putString(KEY_SECOND_TYPE, secondScopeType.name());
        bundle.putString(KEY_SECOND_ID, secondScopeId);
        bundle.putBoolean(KEY_PHOTOS, photosOnly);
        return bundle;
    }

    private Bundle params;

    protected int getTitleResId() {
        return R.string.title_completions_short;
    }

    @Override
    protected boolean unpackParamBundle(Bundle params) {
        this.params = params;
        return super.unpackParamBundle(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getTitleResId());
        setContentView(R.layout.scope_activity);
        String scope = getScopeType() + " " + getScopeId();
        if (params.getString(KEY_SECOND_TYPE) != null) {
            scope += ", " + params.getString(KEY_SECOND_TYPE) + " " + params.getString(KEY_SECOND_ID);
        }
        ((TextView) findViewById(R.id.txtScope)).setText(getString(getTitleResId()) + ": " + scope);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putAll(params);
    }
}
