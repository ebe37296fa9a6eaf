/*
 * Covers the entry screen. MainActivity lists the bundles, sends a user with no session to the
 * SAML sign-in page, and leads into project search. The search test plugs in SearchDialog, a
 * Robolectric shadow of SearchManager that keeps the app data the screen hands to startSearch. The
 * test then builds the ACTION_SEARCH intent a search dialog would send, addressed to the activity
 * named by the default_searchable metadata. App and AppSession hold the chosen bundle and the
 * signed-in user, which the tests read after acting.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ScreenTest;
import com.zalvavik.whitelabel.StandIn;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.session.AppSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

public class ProjectListTest extends ScreenTest {
    @Test
    public void mainActivityListsTheBundlesAndATapOpensTheBundleHome() {
        // MainActivity is built through Robolectric directly rather than through open, so its list
        // is found and waited on by hand.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvList);
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // getView with a null convertView inflates a fresh view for row 1, so its title can be
        // read.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Green Week", ((TextView) row.findViewById(R.id.txtProjectTitle)).getText().toString());

        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicListActivity.class.getName(), next.getComponent().getClassName());
        // Tapping Green Week sets the app-wide bundle id to 2 and marks it as private, and
        // TopicListActivity is started.
        assertEquals(2, App.getBundleId());
        assertTrue(App.isInPrivateBundle());
    }

    @Test
    public void withoutASessionTheAppOpensTheSignInPageWhoseAnswerSignsIn() throws Exception {
        // Clearing the session before launch makes MainActivity start the sign-in popup with the
        // SAMLLOGIN flag set.
        AppSession.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopupWebviewActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("SAMLLOGIN", false));
        PopupWebviewActivity page = follow(signIn);
        // standIn.server.signIn(2) gives the page URL that completes sign-in for user 2. The page
        // then starts MainActivity again, and the session holds that user's name.
        page.onPageFinished(standIn.server.signIn(2));
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Grace Hopper", AppSession.curUserName(false));
    }

    /**
     * The system's search dialog, which this host lacks: keeps what the screen hands it.
     */
    @Implements(SearchManager.class)
    public static class SearchDialog extends ShadowSearchManager {
        /**
         * Static, so the test can read what the last startSearch call received after the menu
         * click returns.
         */
        static Bundle appData;

        @Implementation
        protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity,
                                   Bundle appSearchData, boolean globalSearch) {
            // Only the app data bundle is kept. The test supplies its own query when it builds the
            // search intent.
            appData = appSearchData;
        }
    }

    @Test
    @Config(shadows = SearchDialog.class)
    public void mainActivitySearchListsTheMatchingProjectsAndAFurtherSearchReachesTheSameScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.option_search_projects);
        // The metadata value is appended to the package name to form the class name of the
        // activity that receives searches.
        String searchable = main.getPackageManager().getActivityInfo(main.getComponentName(), PackageManager.GET_META_DATA)
                .metaData.getString("android.app.default_searchable");
        // APP_DATA passes back the bundle the screen gave to startSearch, as a real search dialog
        // would.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "green").putExtra(SearchManager.APP_DATA, SearchDialog.appData)
                .setClassName(main, main.getPackageName() + searchable);
        ProjectListActivity activity = follow(search);
        listOf(activity, 1);
        assertEquals("Results for \"green\"", ((TextView) activity.findViewById(R.id.txtSearchQuery)).getText().toString());

        // A second search reaches the same ProjectListActivity through onNewIntent, and the
        // singleTop launch mode asserted below allows this.
        activity.onNewIntent(search.putExtra(SearchManager.QUERY, "zzz"));
        TextView empty = activity.findViewById(R.id.txtEmpty);
        // The text of the empty view is the wait condition, since an empty result gives no rows to
        // count.
        StandIn.idleUntil(() -> empty.getText().toString().equals(activity.getString(R.string.txt_empty_search_projects)));
        assertEquals("Results for \"zzz\"", ((TextView) activity.findViewById(R.id.txtSearchQuery)).getText().toString());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, main.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode);
    }
}
