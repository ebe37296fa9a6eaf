package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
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

public class ProjectListTest extends ScreenTest {
    @Test
    public void mainActivityListsTheBundlesAndATapOpensTheBundleHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvList);
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Green Week", ((TextView) row.findViewById(R.id.txtProjectTitle)).getText().toString());

        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, App.getBundleId());
        assertTrue(App.isInPrivateBundle());
    }

    @Test
    public void withoutASessionTheAppOpensTheSignInPageWhoseAnswerSignsIn() throws Exception {
        AppSession.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopupWebviewActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("SAMLLOGIN", false));
        PopupWebviewActivity page = follow(signIn);
        page.onPageFinished(standIn.server.signIn(2));
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Grace Hopper", AppSession.curUserName(false));
    }

    @Test
    public void searchShowsTheResultsLabelAndItsEmptyText() {
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz")
                .setClassName(App.getContext(), ProjectListActivity.class.getName())
                .putExtras(ProjectListActivity.generateParameterBundle(com.zalvavik.whitelabel.api.APIConnector.ListScope.MASTER, "1", null, null));
        ProjectListActivity activity = Robolectric.buildActivity(ProjectListActivity.class, search).setup().get();
        TextView empty = activity.findViewById(R.id.txtEmpty);
        StandIn.idleUntil(() -> empty.getText().toString().equals(activity.getString(R.string.txt_empty_search_projects)));
        assertEquals("Results for \"zzz\"", ((TextView) activity.findViewById(R.id.txtSearchQuery)).getText().toString());
    }
}
