/*
 * Carries a list screen's scope: an APIConnector.ListScope and an id, either of which may be null.
 * generateParameterBundle writes them; unpackParamBundle reads them from the intent or from the
 * saved state. The enum travels as its name.
 */
package com.zalvavik.whitelabel.gtbase;

import android.os.Bundle;

import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

/**
 * A screen that lists what belongs to a scope (a bundle, a topic, a user…) given by its type
 * and id; either may be absent.
 */
public abstract class GTListActivity extends GTActivity {
    private static final String KEY_SCOPE_TYPE = "list.scopeType";
    private static final String KEY_SCOPE_ID = "list.scopeId";
    protected APIConnector.ListScope scopeType;
    protected String scopeId;

    public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String scopeId) {
        Bundle bundle = new Bundle();
        if (scopeType != null) {
            // The enum is stored by its name. A null type writes no key, and reading it back then
            // gives null.
            bundle.putString(KEY_SCOPE_TYPE, scopeType.name());
        }
        bundle.putString(KEY_SCOPE_ID, scopeId);
        return bundle;
    }

    public APIConnector.ListScope getScopeType() {
        return scopeType;
    }

    public String getScopeId() {
        return scopeId;
    }

    /**
     * Called when the list fragment leaves a selection to its screen.
     */
    public void onListItemSelected(MultiMap listItem) throws NegligentParentException {
    }

    @Override
    protected boolean unpackParamBundle(Bundle params) {
        String type = params.getString(KEY_SCOPE_TYPE);
        // valueOf throws IllegalArgumentException for a name no longer in ListScope. Any name
        // written by generateParameterBundle reads back.
        scopeType = type == null ? null : APIConnector.ListScope.valueOf(type);
        scopeId = params.getString(KEY_SCOPE_ID);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved through the same builder as the intent, so the keys always match what
        // unpackParamBundle reads.
        outState.putAll(generateParameterBundle(scopeType, scopeId));
    }
}
