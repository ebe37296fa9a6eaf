/*
 * Shows the leaderboard pager in team mode, either for one team or, in group mode, for the groups,
 * always scoped to the bundle that App holds as current when the bundle is built. teamId and
 * groupMode travel in the parameter bundle, are read back in unpackParamBundle, are saved with the
 * instance state and are passed to LeaderboardTeamPagerFragment.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * A team's standing among the current bundle's teams (or, in group mode, the groups' standing).
 */
public class TeamProfileActivity extends GTListActivity {
    private static final String KEY_TEAM_ID = "team.teamId";
    private static final String KEY_GROUP_MODE = "team.groupMode";
    private String teamId;
    private boolean groupMode;

    public static Bundle generateParameterBundle(String teamId) {
        // App.getBundleId() is read at build time, so the scope is whichever bundle is current
        // when the caller builds the parameter bundle.
        Bundle bundle = GTListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, String.valueOf(App.getBundleId()));
        bundle.putString(KEY_TEAM_ID, teamId);
        return bundle;
    }

    public static Bundle generateGroupParameterBundle() {
        // Group mode has no team, so teamId is null.
        Bundle bundle = generateParameterBundle(null);
        bundle.putBoolean(KEY_GROUP_MODE, true);
        return bundle;
    }

    @Override
    protected boolean unpackParamBundle(Bundle params) {
        super.unpackParamBundle(params);
        teamId = params.getString(KEY_TEAM_ID);
        // False when the key is missing, as in a bundle from generateParameterBundle.
        groupMode = params.getBoolean(KEY_GROUP_MODE);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TEAM_ID, teamId);
        outState.putBoolean(KEY_GROUP_MODE, groupMode);
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
        showFragment(fm, new LeaderboardTeamPagerFragment().inTeamMode(true).withTeamId(teamId).inGroupMode(groupMode));
    }
}
