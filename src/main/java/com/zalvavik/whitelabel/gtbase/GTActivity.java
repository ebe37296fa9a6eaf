/*
 * Sets out the steps every screen takes. onCreate unpacks the parameters from the saved state or
 * the intent; if they are refused, the screen closes before any fragment is set up. Then
 * setupFragments runs. The session check comes after creation or on every resume, depending on
 * delaySessionCheck. It opens the sign-in popup through gotoActivity when no user is signed in.
 * Subclasses change the steps by overriding the hooks unpackParamBundle, setupFragments and
 * getAnalyticsScreenName.
 */
package com.zalvavik.whitelabel.gtbase;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.PopupWebviewActivity;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.util.URLUtil;

import java.util.HashMap;

/**
 * Base of the app's screens: unpacks the screen's parameters (from the saved state or the
 * intent's extras; a screen whose parameters are refused closes), sets up its fragments, checks
 * that a user is signed in, and opens other screens.
 */
public abstract class GTActivity extends AppCompatActivity {
    /**
     * When false, the session is checked once, after creation. When true, it is checked on every
     * resume, for example after returning from another screen.
     */
    protected boolean delaySessionCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the saved state wins over the intent. Subclasses write their
        // parameters into it under the same keys in onSaveInstanceState.
        Bundle params = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // A missing bundle becomes an empty one, so an unpackParamBundle override never gets null.
        // It reads defaults instead.
        if (!unpackParamBundle(params == null ? new Bundle() : params)) {
            LogUtil.log(getClass().getSimpleName(), "parameters refused");
            finish();
            // Returning here skips setupFragments, so a refused screen never builds its content.
            return;
        }
        setupFragments(getSupportFragmentManager());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!delaySessionCheck) {
            checkSession();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This clears the popup flag when any screen resumes. checkSession may then open the
        // sign-in page again.
        App.setPopupVisible(false);
        if (getAnalyticsScreenName() != null) {
            LogUtil.log("Analytics", "screen " + getAnalyticsScreenName());
        }
        if (delaySessionCheck) {
            checkSession();
        }
    }

    /**
     * Without a signed-in user, opens the sign-in page (the server's SAML page) once.
     */
    protected void checkSession() {
        // The popup flag stops a second sign-in page from opening while one is up. isFinishing
        // stops one from opening for a screen that is closing.
        if (AppSession.isLoggedIn() || App.isPopupVisible() || isFinishing()) {
            return;
        }
        Bundle bundle = new Bundle();
        // An empty map means the sign-in URL carries no query parameters.
        bundle.putString("url", URLUtil.buildUrl(getString(R.string.web_url_scheme), getString(R.string.web_url_domain),
                getString(R.string.web_url_action_sign_in), new HashMap<String, Object>()));
        bundle.putBoolean("SAMLLOGIN", true);
        gotoActivity(PopupWebviewActivity.class, bundle);
    }

    protected boolean unpackParamBundle(Bundle params) {
        return true;
    }

    protected void setupFragments(FragmentManager fm) {
    }

    /**
     * Shows the fragment as the screen's content, unless a restored one is there already.
     */
    protected void showFragment(FragmentManager fm, Fragment fragment) {
        if (fm.findFragmentById(android.R.id.content) == null) {
            // After recreation, the FragmentManager has already restored the old fragment, so
            // adding another would stack a copy. commitNow adds the fragment at once, so it exists
            // when this returns.
            fm.beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }

    protected String getAnalyticsScreenName() {
        return null;
    }

    public String[] getStringArray(int arrayResId) {
        return getResources().getStringArray(arrayResId);
    }

    public void showDialog(DialogFragment dialog) {
        dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
    }

    public void gotoActivity(Class<?> cls, Bundle params) {
        Intent intent = new Intent(this, cls);
        if (params != null) {
            // With null params, the intent carries no extras. The new screen's unpackParamBundle
            // then sees an empty bundle.
            intent.putExtras(params);
        }
        startActivity(intent);
    }
}
