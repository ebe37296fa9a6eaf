/*
 * Loads and shows a team list for the parent's scope and keywords, and signals when team creation
 * should be offered. getData asks the API for the list, and replies arrive on TeamHandler. The
 * handler passes errors to handleException and results to displayData. displayData broadcasts the
 * team-create-enabled action when the game allows it and TEAM_CREATED_IN_PROJECT is not true; the
 * activity's receiver consumes that broadcast. A team-created broadcast triggers refresh; its
 * receiver is registered with the hosting activity in onCreate and unregistered in onDestroy.
 */
package com.zalvavik.whitelabel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.TeamAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shows a team list.
 */
public class TeamListFragment extends GTListFragment {
  /**
   * Field names are read in order from a resource array, so the getNext calls must follow the
   * array's element order.
   */
  public final static String TEAM_CREATED_IN_PROJECT, GAME, TEAM_CREATE_ENABLED;

  static {
    ProjectionList pl = new ProjectionList(R.array.projection_get_team_create_enabled);
    TEAM_CREATED_IN_PROJECT = pl.getNext();
    GAME = pl.getNext();
    TEAM_CREATE_ENABLED = pl.getNext();
  }


  private TeamCreated teamCreated;
  /**
   * Built with the fragment so it already exists when onCreate hands it to the API.
   */
  private TeamHandler teamHandler = new TeamHandler(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    teamCreated = new TeamCreated();
    // The API is given teamHandler for replies and the extended projection from
    // getDataProjectionArray.
    api = new API(teamHandler, getDataProjectionArray());

    IntentFilter teamCreatedFilter = new IntentFilter("com.zalvavik.TEAM_CREATED");
    if (getActivity() != null)
      getActivity().registerReceiver(teamCreated, teamCreatedFilter);
  }

  @Override
  protected String[] getDataProjectionArray() {
    return getStringArray(R.array.projection_get_team_list_extra);
  }

  @Override
  protected String getDefaultEmptyText() {
    // Search-specific text is used only when the parent is a TeamListActivity with non-null
    // keywords; any other case gets the generic text.
    if (parent == null ||
        !(parent instanceof TeamListActivity) ||
        ((TeamListActivity) parent).getKeywords() == null) {
      return getString(R.string.txt_empty_teams);
    } else {
      return getString(R.string.txt_empty_search_teams);
    }
  }

  @Override
  protected String getDefaultLoadingText() {
    return getString(R.string.txt_loading);
  }

  @Override
  protected int getDefaultItemLimit() {
    return getResources().getInteger(R.integer.setting_itemlimit_default);
  }

  @Override
  protected boolean getData() {
    // super decides whether an update may proceed; only then is the query banner reset and a fetch
    // started.
    boolean canUpdate = super.getData();
    if (canUpdate) {
      resetQueryView();
      // Without a scope type no request is sent, but the banner is still reset and possibly
      // redisplayed below.
      if (listParent != null && listParent.getScopeType() != null) {
        String keywords = null;
        if (listParent instanceof TeamListActivity)
          keywords = ((TeamListActivity) listParent).getKeywords();

        // For any parent other than TeamListActivity, keywords stays null here.
        api.getTeamList(listParent.getScopeType(), listParent.getScopeId(), keywords);
      }
      // Shown after the reset above, so the banner always reflects the current keywords or stays
      // hidden when there are none.
      if (listParent instanceof TeamListActivity && ((TeamListActivity) listParent).getKeywords() != null) {
        displayQuery(((TeamListActivity) listParent).getKeywords());
      }
    }
    return canUpdate;
  }

  @Override
  protected GTListAdapter getNewAdapter(List<MultiMap> data) {
    if (getView() != null)
      getView().setBackgroundColor(getResources().getColor(R.color.team_list_bg_color));
    // The adapter gets the base team-list projection, while the API request uses the extended one.
    return new TeamAdapter(parent, R.layout.team_list_item, data, getStringArray(R.array.projection_get_team_list), this);
  }

  @Override
  public void displayData(MultiMap data) {
    super.displayData(data);
    // Without a GAME map in the result nothing is broadcast.
    MultiMap game = data.getMap(GAME);
    if (game != null) {
      // Missing keys count as false. For example, TEAM_CREATE_ENABLED true with
      // TEAM_CREATED_IN_PROJECT absent sends the broadcast, while both true sends nothing.
      boolean teamCreated = data.containsKey(TEAM_CREATED_IN_PROJECT) && data.getBoolean(TEAM_CREATED_IN_PROJECT);
      boolean addTeamEnabled = game.containsKey(TEAM_CREATE_ENABLED) && game.getBoolean(TEAM_CREATE_ENABLED);
      if (addTeamEnabled && !teamCreated) {
        Intent sendData = new Intent();
        sendData.setAction("com.zalvavik.TEAM_CREATE_ENABLED");
        // Always true here, since addTeamEnabled had to hold to reach this line.
        sendData.putExtra("addTeamEnabled", game.getBoolean(TEAM_CREATE_ENABLED));
        if (getActivity() != null)
          getActivity().sendBroadcast(sendData);
      }
    }
  }

  @Override
  protected void onListItemSelected(MultiMap objData) {
    gotoActivity(TeamProfileActivity.class, TeamProfileActivity.generateParameterBundle(objData.getString(TeamAdapter.ID)));
  }

  private void resetQueryView() {
    // The search-query text lives in the parent of the fragment's view, not inside it; if there is
    // no parent, nothing is changed.
    View parentView = (View) getView().getParent();
    if (parentView == null) {
      return;
    }
    View txtView = parentView.findViewById(R.id.txtSearchQuery);
    ComponentUtil.setVisibility(txtView, View.GONE);
  }

  private void displayQuery(String query) {
    View parentView = (View) getView().getParent();
    if (parentView == null) {
      return;
    }
    TextView txtView = parentView.findViewById(R.id.txtSearchQuery);
    if (txtView != null) {
      ComponentUtil.setVisibility(txtView, View.VISIBLE);
      // The query is substituted into the txt_search_results format string.
      ComponentUtil.setText(txtView, String.format(getString(R.string.txt_search_results), query));
    }
  }

  /**
   * Static, with a weak reference, so queued messages don't keep a destroyed fragment alive;
   * messages for a collected fragment are dropped.
   */
  public static class TeamHandler extends PauseHandler {
    private final WeakReference<TeamListFragment> wrUpdatable;

    public TeamHandler(TeamListFragment instance) {
      wrUpdatable = new WeakReference<>(instance);
    }

    @Override
    protected boolean storeMessage(Message msg) {
      return true;
    }

    @Override
    protected void processMessage(Message msg) {
      TeamListFragment instance = wrUpdatable.get();
      if (msg != null && msg.getData() != null
          && instance != null) {

        // Error and result are checked separately, so a message carrying both reports the error
        // first and then still displays the result.
        Exception error = (Exception) msg.getData().getSerializable("error");
        if (error != null) {
          // Handle error

          instance.handleException(error);
        }

        MultiMap result = (MultiMap) msg.getData().getSerializable("result");
        if (result != null) {
          instance.displayData(result);
        }
      }
    }
  }

  private class TeamCreated extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      Bundle data = intent.getExtras();
      // Only an explicit true "teamCreated" extra triggers a reload.
      if (data.getBoolean("teamCreated"))
        TeamListFragment.this.refresh();

    }

  }

  @Override
  public void onDestroy() {
    // The receiver is unregistered and the handler shut down before super.onDestroy runs.
    if (getActivity() != null && teamCreated != null)
      getActivity().unregisterReceiver(teamCreated);
    teamHandler.onDestroy();
    super.onDestroy();
  }

}
