/*
 * Lists teams for a scope, optionally filtered by search keywords, and offers a menu entry to
 * create a team once that is enabled. Keywords come from a search intent at creation or on a new
 * intent, from the parameter bundle, or from saved state. A new intent also refreshes the list
 * fragment, which reads the keywords through getKeywords. A receiver registered in onCreate and
 * unregistered in onDestroy listens for the team-create-enabled action, sets addTeamEnabled and
 * rebuilds the options menu. The menu's new-team item opens a web popup whose URL carries the
 * session key and project id.
 */
package com.zalvavik.whitelabel.ui;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;
import com.zalvavik.whitelabel.util.URLUtil;

import java.util.HashMap;

/**
 * Shows a team list.
 */
public class TeamListActivity extends GTListActivity {
  private static final String KEY_KEYWORDS = "keywords";
  /**
   * Null means no search; the fragment uses this to choose its empty text and whether to show the
   * query banner.
   */
  protected String keywords = null;

  private Menu menu;
  private AddTeamToggle addTeamToggle;
  /**
   * Only the receiver changes this, and only from false to true, so once shown the new-team item
   * stays for the life of the activity.
   */
  private boolean addTeamEnabled = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handleIntent(getIntent());

    addTeamToggle = new AddTeamToggle();
    IntentFilter addTeamFilter = new IntentFilter("com.zalvavik.TEAM_CREATE_ENABLED");
    // Registered per instance; onDestroy must unregister it to balance this call.
    registerReceiver(addTeamToggle, addTeamFilter);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
    // Keywords are updated before the refresh, so a reload that reads getKeywords sees the new
    // query.
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frgTeamList);
    if (fragment instanceof TeamListFragment) {
      ((TeamListFragment) fragment).refresh();
    }
  }

  private void handleIntent(Intent intent) {
    // Other actions leave keywords unchanged, so an earlier query persists across non-search
    // intents.
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      keywords = intent.getStringExtra(SearchManager.QUERY);
    }
  }

  public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String scopeId, String keywords) {
    // Stored under the same key onSaveInstanceState uses, so a single unpack path serves both; a
    // null keywords argument is stored and unpacks back to null.
    Bundle result = GTListActivity.generateParameterBundle(scopeType, scopeId);
    result.putString(KEY_KEYWORDS, keywords);
    return result;
  }

  @Override
  protected boolean unpackParamBundle(Bundle savedInstanceState) {
    // If the key is absent, keywords keeps whatever handleIntent or an earlier unpack set.
    if (!super.unpackParamBundle(savedInstanceState)) {
      return false;
    } else if (savedInstanceState.containsKey(KEY_KEYWORDS)) {
      keywords = savedInstanceState.getString(KEY_KEYWORDS);
      return true;
    } else {
      return true;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    // Unregistered before super.onDestroy, pairing with the registration in onCreate.
    if (addTeamToggle != null)
      unregisterReceiver(addTeamToggle);
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // Each item is inflated only when its condition holds: search by a constant setting, new team
    // by the broadcast flag.
    boolean result = C.optionsMenu.allowTeamSearch;
    if (result) {
      getMenuInflater().inflate(R.menu.menu_search_teams, menu);
    }
    if (addTeamEnabled) {
      getMenuInflater().inflate(R.menu.menu_new_team, menu);
    }

    // The "new team" item comes back with every rebuild of the menu once the receiver has enabled
    // it.
    this.menu = menu;
    // Returning false when neither item applies means no options menu is shown.
    return result || addTeamEnabled;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.option_search_teams) {
      // Starts the framework search UI; a search intent delivered back to this activity sets
      // keywords through handleIntent.
      onSearchRequested();
      return true;
    } else if (item.getItemId() == R.id.option_new_team) {
      Bundle bundle = new Bundle();
      HashMap<String, Object> parentParams = new HashMap<String, Object>();
      String title = "Team Invitation";
      bundle.putString("title", title);
      // Pass Session Key
      parentParams.put(getString(R.string.webapi_url_param_session_key), AppSession.curSessionKey());
      // Pass Project Id
      parentParams.put(getString(R.string.webapi_url_param_project_id), App.getBundleId());

      // Scheme, domain and create action come from string resources; the session key and project
      // id become query parameters.
      String url = URLUtil.buildUrl(getString(R.string.web_url_https), getString(R.string.web_url_domain),
          getString(R.string.web_url_action_team_create), parentParams);


      bundle.putString("url", url);
      bundle.putBoolean("TEAMCREATE", true);

      gotoActivity(PopupWebviewActivity.class, bundle);
      return true;
    }
    return super.onOptionsItemSelected(item);


  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (keywords != null) {
      outState.putString(KEY_KEYWORDS, keywords);
    }
  }

  @Override
  protected void setupFragments(FragmentManager fm) {
    super.setupFragments(fm);
    // The layout is set after super.setupFragments; onNewIntent looks up the fragment frgTeamList
    // in it.
    setContentView(R.layout.team_list);
  }

  @Override
  public void onListItemSelected(MultiMap listItem) throws NegligentParentException {
    // team list fragment handles selection automatically, so the parent
    // activity has a duty to override in undesired cases (if any)
    throw new NegligentParentException();
  }

  /**
   * TeamListFragment reads this to filter its API request, choose empty text and show the query
   * banner.
   */
  public String getKeywords() {
    return keywords;
  }

  public void setKeywords(String keywords) {
    this.keywords = keywords;
  }

  private class AddTeamToggle extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      Bundle data = intent.getExtras();
      // A missing extra reads as false. Only the first true broadcast calls invalidateOptionsMenu,
      // so repeated broadcasts don't rebuild the menu.
      if (data.getBoolean("addTeamEnabled") && !addTeamEnabled) {
        addTeamEnabled = true;
        invalidateOptionsMenu();
      }

    }

  }

}
