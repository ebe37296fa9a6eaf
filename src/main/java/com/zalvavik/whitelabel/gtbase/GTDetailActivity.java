/*
 * Gives a screen the identity of one object. generateParameterBundle writes the id and the special
 * flag under private keys. unpackParamBundle reads them back from the intent, or from the saved
 * state that onSaveInstanceState writes under the same keys.
 */
package com.zalvavik.whitelabel.gtbase;

import android.os.Bundle;

/**
 * A screen about one object, given by its id (or, with the special flag, an object that the
 * screen finds in its own way, such as a challenge's bonus form).
 */
public abstract class GTDetailActivity extends GTActivity {
    private static final String KEY_OBJECT_ID = "detail.objectId";
    private static final String KEY_SPECIAL = "detail.special";
    protected String objectId;
    protected boolean special;

    public static Bundle generateParameterBundle(String objectId) {
        return generateParameterBundle(objectId, false);
    }

    /**
     * The keys must match the ones unpackParamBundle reads. Build the intent extras only through
     * this method.
     */
    public static Bundle generateParameterBundle(String objectId, boolean special) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_OBJECT_ID, objectId);
        bundle.putBoolean(KEY_SPECIAL, special);
        return bundle;
    }

    public String getObjectId() {
        return objectId;
    }

    @Override
    protected boolean unpackParamBundle(Bundle params) {
        // Missing keys give a null id and special false. The method always returns true, so a
        // detail screen is never refused and closed for lack of an id.
        objectId = params.getString(KEY_OBJECT_ID);
        special = params.getBoolean(KEY_SPECIAL);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same keys so that GTActivity.onCreate can unpack them from the saved
        // state after recreation.
        outState.putString(KEY_OBJECT_ID, objectId);
        outState.putBoolean(KEY_SPECIAL, special);
    }
}
