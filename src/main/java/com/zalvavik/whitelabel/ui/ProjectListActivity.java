/*
 * Lists projects for a scope and an optional type, narrowed by keywords that come either from the
 * parameter bundle or from a system search. A search intent carries the query and, in its app
 * data, the scope of the screen it started from. It can arrive in onCreate or later in
 * onNewIntent, which then refreshes the list fragment in place. Keywords and type are saved with
 * the instance state.
 */
package com.zalvavik.whitelabel.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * The projects of a scope, or of a type; a search narrows them by keywords.
 */
public class ProjectListActivity extends GTListActivity {
    private static final String KEY_KEYWORDS = "keywords";
    private static final String KEY_TYPE = "type";
    protected String keywords;
    protected String type;

    public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String scopeId, String keywords, String type) {
        Bundle bundle = GTListActivity.generateParameterBundle(scopeType, scopeId);
        bundle.putString(KEY_KEYWORDS, keywords);
        bundle.putString(KEY_TYPE, type);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the keywords and scope from a search are in place before
        // the layout, and any fragment it declares, is created.
        handleIntent(getIntent());
        setContentView(R.layout.project_list);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // The refresh happens only when frgProjectList holds a ProjectListFragment; otherwise the
        // fields change and nothing is refreshed.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frgProjectList);
        if (fragment instanceof ProjectListFragment) {
            ((ProjectListFragment) fragment).refresh();
        }
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            keywords = intent.getStringExtra(SearchManager.QUERY);
            // the scope of the screen that the search started from (MainActivity's master)
            Bundle scope = intent.getBundleExtra(SearchManager.APP_DATA);
            if (scope != null) {
                // Only the base scope is taken from the app data, so the keywords and type fields
                // here keep their values, including the query just read.
                super.unpackParamBundle(scope);
            }
        }
    }

    @Override
    protected boolean unpackParamBundle(Bundle params) {
        super.unpackParamBundle(params);
        // Keeps the current keywords when the bundle has no keyword entry, for example keywords
        // already set from a search.
        keywords = params.getString(KEY_KEYWORDS, keywords);
        type = params.getString(KEY_TYPE);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_KEYWORDS, keywords);
        outState.putString(KEY_TYPE, type);
    }

    public String getType() {
        return type;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
}
