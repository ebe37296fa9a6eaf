/*
 * Keeps one process-wide signed-in session and mirrors it into a private shared-preferences file
 * so that it survives a restart. getActiveSession lazily reads that file once and caches the
 * result in static state that every static accessor reads; clear wipes both the cache and the
 * file. An instance becomes active through webViewCompleteLogin, and only the active instance
 * writes itself back through save, so the setters on any other instance change memory alone. The
 * loaded flag decides whether the file is read again, so both clear and a new login set it.
 */
package com.zalvavik.whitelabel.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;

/**
 * The signed-in user's session, kept in shared preferences so that it survives a restart.
 */
public class AppSession {
    public enum SessionType {
        EMAIL, GUEST
    }

    private static final String PREFERENCES = "app.session";
    /**
     * The cached session; null means signed out, or not yet loaded if loaded is false.
     */
    private static AppSession activeSession;
    /**
     * Once true, the preferences are never read again, so later changes come only through this
     * class's own writes.
     */
    private static boolean loaded;

    private final SessionType type;
    private String userId;
    private String sessionKey;
    private String userName;
    private String userPhoto;
    private boolean registrationComplete;
    private boolean loginIntercept;

    public AppSession(SessionType type) {
        this.type = type;
    }

    public static synchronized AppSession getActiveSession() {
        // Loads at most once per process: a stored session exists only if "sessionKey" was
        // written, which save always does for the active session.
        if (!loaded) {
            loaded = true;
            SharedPreferences preferences = preferences();
            if (preferences.contains("sessionKey")) {
                // A missing "type" falls back to EMAIL; a stored name that matches no constant
                // makes valueOf throw.
                AppSession session = new AppSession(SessionType.valueOf(preferences.getString("type", SessionType.EMAIL.name())));
                session.userId = preferences.getString("userId", null);
                session.sessionKey = preferences.getString("sessionKey", null);
                session.userName = preferences.getString("userName", null);
                session.userPhoto = preferences.getString("userPhoto", null);
                session.registrationComplete = preferences.getBoolean("registrationComplete", false);
                session.loginIntercept = preferences.getBoolean("loginIntercept", false);
                activeSession = session;
            }
        }
        return activeSession;
    }

    /**
     * Signs out: forgets the active session here and in the preferences.
     */
    public static synchronized void clear() {
        activeSession = null;
        // Marked loaded so the next getActiveSession returns null straight away instead of reading
        // the file being cleared.
        loaded = true;
        preferences().edit().clear().apply();
    }

    public static String curUserId() {
        AppSession session = getActiveSession();
        return session == null ? null : session.userId;
    }

    public static String curSessionKey() {
        AppSession session = getActiveSession();
        return session == null ? null : session.sessionKey;
    }

    public static String curUserPhoto() {
        AppSession session = getActiveSession();
        return session == null ? null : session.userPhoto;
    }

    /**
     * @param firstNameOnly true for the first word of the name only
     */
    public static String curUserName(boolean firstNameOnly) {
        AppSession session = getActiveSession();
        if (session == null || session.userName == null) {
            return null;
        }
        // Trims, then splits on whitespace runs: "  Alpha Beta " gives "Alpha". A blank name trims
        // to "" and so returns "".
        return firstNameOnly ? session.userName.trim().split("\\s+")[0] : session.userName;
    }

    public static boolean isLoggedIn() {
        // Signed in means a session key is known; a session with a null key counts as signed out.
        return curSessionKey() != null;
    }

    public static void setTriggerAutoLogin(boolean trigger) {
        // Writes to App's general settings, not to this session's preferences, so clear leaves
        // this flag in place.
        App.getSettings().edit().putBoolean("triggerAutoLogin", trigger).apply();
    }

    /**
     * Takes the user id, session key, name and photo from the sign-in page's answer and makes
     * this the active session.
     */
    public void webViewCompleteLogin(MultiMap queryParams) {
        userId = queryParams.getString("user_id");
        sessionKey = queryParams.getString("session_key");
        userName = queryParams.getString("name");
        userPhoto = queryParams.getString("photo");
        // Locks on the class like getActiveSession and clear, so a concurrent lazy load cannot
        // overwrite this session afterwards.
        synchronized (AppSession.class) {
            activeSession = this;
            loaded = true;
        }
        // Must come after activeSession is set, because save writes nothing for an instance that
        // is not active.
        save();
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public boolean isRegistrationComplete() {
        return registrationComplete;
    }

    public void setRegistrationComplete(boolean registrationComplete) {
        this.registrationComplete = registrationComplete;
        // Persists at once when this is the active session; otherwise the change stays in memory
        // only.
        save();
    }

    public boolean isLoginIntercept() {
        return loginIntercept;
    }

    public void setLoginIntercept(boolean loginIntercept) {
        this.loginIntercept = loginIntercept;
        save();
    }

    private void save() {
        // An instance that is not the active one never overwrites the stored session.
        if (activeSession != this) {
            return;
        }
        preferences().edit()
                .putString("type", type.name())
                .putString("userId", userId)
                .putString("sessionKey", sessionKey)
                .putString("userName", userName)
                .putString("userPhoto", userPhoto)
                .putBoolean("registrationComplete", registrationComplete)
                .putBoolean("loginIntercept", loginIntercept)
                .apply();
    }

    private static SharedPreferences preferences() {
        return App.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
