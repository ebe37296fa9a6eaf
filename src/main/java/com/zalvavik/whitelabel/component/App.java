/*
 * Stores its context statically in onCreate, so every static method here needs onCreate to have
 * run. Changeable settings live in a private shared-preferences file and fall back to resource
 * defaults until a setter stores a value. Fixed settings read only resources. The bundle id and
 * the sharing, privacy and popup flags are plain static fields that return to their initial values
 * whenever the process starts.
 */
package com.zalvavik.whitelabel.component;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.util.LanguageUtil;
import com.zalvavik.whitelabel.util.LogUtil;

/**
 * The application: holds the context for code without one, the app's settings (defaults in
 * resources, kept in shared preferences once changed) and the state of the bundle being viewed.
 */
public class App extends Application {
    private static final String PREFERENCES = "app.settings";
    private static final String KEY_API_URL = "apiUrl";
    private static final String KEY_REPORT_OPTION = "reportOption";
    private static final String KEY_FORCE_LOGOUT = "forceLogout";
    private static final String KEY_LANGUAGE = "language";
    /**
     * Null until onCreate, so the static getters fail before then.
     */
    private static Context context;
    /**
     * Starts at 0, and API sends this as bundle_id.
     */
    private static int bundleId;
    /**
     * Sharing starts enabled on each process start.
     */
    private static boolean sharingEnabled = true;
    private static boolean inPrivateBundle;
    private static boolean popupVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Only a code saved by setLanguage is applied. Without one, the system locale stays.
        String language = getSettings().getString(KEY_LANGUAGE, null);
        if (language != null) {
            LanguageUtil.updateLocale(this, language);
        }
    }

    public static Context getContext() {
        return context;
    }

    public static SharedPreferences getSettings() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The web API's base URL, ending with a slash.
     */
    public static String getApiUrl() {
        // A stored URL wins over the resource. API appends the action directly, so without the
        // final slash "bundles" would fuse with the last path segment.
        return getSettings().getString(KEY_API_URL, context.getString(R.string.setting_api_url));
    }

    public static void setApiUrl(String url) {
        // apply writes to disk later, but the in-memory value changes at once, so the next
        // getApiUrl already sees it.
        getSettings().edit().putString(KEY_API_URL, url).apply();
    }

    public static boolean isMapsEnabled() {
        return context.getResources().getBoolean(R.bool.setting_maps_enabled);
    }

    public static int getReportOption() {
        // A stored option wins over the resource integer.
        return getSettings().getInt(KEY_REPORT_OPTION, context.getResources().getInteger(R.integer.setting_report_option));
    }

    public static void setReportOption(int option) {
        getSettings().edit().putInt(KEY_REPORT_OPTION, option).apply();
    }

    /**
     * Keeps the language code that the app starts in.
     */
    public static void setLanguage(String code) {
        getSettings().edit().putString(KEY_LANGUAGE, code).apply();
    }

    public static String getContactEmail() {
        // An empty resource string means no contact address, and null is returned.
        String email = context.getString(R.string.setting_contact_email);
        return email.isEmpty() ? null : email;
    }

    public static boolean isMaster() {
        return context.getResources().getBoolean(R.bool.setting_is_master);
    }

    public static int getMasterId() {
        return context.getResources().getInteger(R.integer.setting_master_id);
    }

    public static int getBundleId() {
        return bundleId;
    }

    public static void setBundleId(int id) {
        bundleId = id;
    }

    public static boolean isSharingEnabled() {
        return sharingEnabled;
    }

    public static void setSharingEnabled(boolean enabled) {
        sharingEnabled = enabled;
    }

    public static boolean isInPrivateBundle() {
        return inPrivateBundle;
    }

    public static void setIsInPrivateBundle(boolean isPrivate) {
        inPrivateBundle = isPrivate;
    }

    public static boolean isPopupVisible() {
        return popupVisible;
    }

    public static void setPopupVisible(boolean visible) {
        popupVisible = visible;
    }

    /**
     * Sets whether the next start must sign the user out first.
     */
    public static void forceLogoutToggle(Context caller, boolean forceLogout) {
        getSettings().edit().putBoolean(KEY_FORCE_LOGOUT, forceLogout).apply();
    }

    public static void toastMsg(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Analytics is a service this host lacks: the hit is logged.
     */
    public static void sendAnalyticsEventActionHit(int stringResId) {
        LogUtil.log("Analytics", context.getString(stringResId));
    }

    /**
     * Always logs, and String.valueOf turns a null message into "null". It toasts only when the
     * exception is not silent and should surface. APIException sets both.
     */
    public static void resolveException(GTException exception) {
        LogUtil.log(exception.getTypeMessage(), String.valueOf(exception.getMessage()));
        if (!exception.isSilent() && exception.shouldSurface()) {
            toastMsg(exception.getUserFriendlyMessage());
        }
    }
}
