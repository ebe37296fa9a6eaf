/*
 * Shows a bundle's home as a vertical RecyclerView. It loads the bundle whose id is the host
 * activity's scope id, hands the result to TopicRecyclerAdapter, and then writes the player's
 * points into the adapter's home card. Clicks on every card come back to onClick, which tells them
 * apart by view id. From there it opens topics, sharing, another bundle's home, team and user
 * profiles, the topic picker dialog or a configured home button. The host must be a GTListActivity
 * with a numeric scope id, because onResume parses that id as the current App bundle.
 */
package com.zalvavik.whitelabel.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.adapter.TopicRecyclerAdapter;
import com.zalvavik.whitelabel.ui.adapter.TopicVerticalAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A bundle's home: loads the bundle with its topics, shows them through TopicRecyclerAdapter and
 * takes the taps of all its cards.
 */
public class TopicListFragment extends GTDataFragment {
    /**
     * These flags are read once, when the class loads, through App.getContext(), so a context must
     * be available by then. Because they are public and not final, other code can change them.
     */
    public static boolean SHOW_BTN_PLAYERS = setting(R.bool.setting_show_btn_players);
    public static boolean SHOW_BTN_ACTIVITY = setting(R.bool.setting_show_btn_activity);
    public static boolean SHOW_BTN_PHOTOS = setting(R.bool.setting_show_btn_photos);
    public static boolean SHOW_BTN_SCORE = setting(R.bool.setting_show_btn_score);
    public static boolean SHOW_BTN_REWARDS = setting(R.bool.setting_show_btn_rewards);
    public static boolean SHOW_BTN_BOOKMARKS = setting(R.bool.setting_show_btn_bookmarks);

    private RecyclerView recyclerView;
    private TopicRecyclerAdapter adapter;

    private static boolean setting(int boolResId) {
        return App.getContext().getResources().getBoolean(boolResId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code with a vertical LinearLayoutManager; the adapter is attached only in
        // displayData.
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setId(R.id.rvTopics);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return recyclerView;
    }

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_bundle);
    }

    private String getBundleId() {
        // The cast requires the host to be a GTListActivity, and the id returned is that
        // activity's scope id.
        return ((GTListActivity) parent).getScopeId();
    }

    @Override
    protected boolean getData() {
        if (super.getData()) {
            api.getBundle(getBundleId(), null);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // the current bundle again after another bundle's home (a showcase's) closes
        App.setBundleId(Integer.parseInt(getBundleId()));
    }

    @Override
    public void displayData(MultiMap data) {
        super.displayData(data);
        int width = getResources().getDisplayMetrics().widthPixels;
        String[] projection = getDataProjectionArray();
        // The screen width is passed twice, as two size arguments. Each displayData call creates a
        // fresh adapter, so state held by an earlier adapter is dropped.
        adapter = new TopicRecyclerAdapter(getActivity(), data, projection, this, width, width, false, null);
        recyclerView.setAdapter(adapter);
        // the player's points in the bundle, under the key after those that the adapter reads,
        // go into the home card once it is bound
        final String points = data.getInt(projection[projection.length - 1]) + " " + getString(R.string.points_lowercase);
        // If the last projection column holds 120, the text reads "120 " followed by the
        // points_lowercase string. It is set only after the RecyclerView's layout pass, through
        // the adapter captured here.
        ComponentUtil.continueAfterLayout(recyclerView, () -> ComponentUtil.setText(adapter.getHomeUserPoints(), points));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each card keeps in view tags what it opens (a topic id, a share text, a bundle id or a
        // button index), depending on the view.
        if (id == R.id.btnGameListCta) {
            // Only a Boolean.TRUE tag allows the reset; null or any other value gives false.
            openTopic(String.valueOf(v.getTag(R.string.key_id)), Boolean.TRUE.equals(v.getTag(R.string.option_reset_topic)));
        } else if (id == R.id.txtGameListTitle || id == R.id.txtGameListDescription || id == R.id.imgGameListBanner) {
            openTopic(String.valueOf(v.getTag(R.id.key_id)), false);
        } else if (id == R.id.btnShare) {
            // The share text is the button's own tag, cast to String.
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, (String) v.getTag());
            startActivity(Intent.createChooser(share, getString(R.string.txt_sharing_challenge_chooser)));
        } else if (id == R.id.btnShowcase) {
            // Opens another home for the showcase bundle; when the user comes back, onResume sets
            // the current App bundle back to this one.
            gotoActivity(TopicListActivity.class, TopicListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, (String) v.getTag()));
        } else if (id == R.id.imgHomeTeamPhoto) {
            gotoActivity(TeamProfileActivity.class, TeamProfileActivity.generateParameterBundle(String.valueOf(v.getTag(R.id.key_id))));
        } else if (id == R.id.imgHomeUserPhoto || id == R.id.ltHomeUserDetails) {
            // Always opens the signed-in user's own profile, whichever of the two views was
            // tapped.
            gotoActivity(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(AppSession.curUserId()));
        } else if (id == R.id.ltTopicListView) {
            showTopicList();
        } else if (id == R.id.btnHomeButtons) {
            // The tag is an Integer index into adapter.getButtonData(), so displayData must
            // already have run; before that, adapter is null.
            openButton(adapter.getButtonData().get((Integer) v.getTag()));
        }
    }

    private void openTopic(String topicId, boolean allowReset) {
        gotoActivity(TopicActivity.class, TopicActivity.generateParameterBundle(topicId, allowReset));
    }

    private void openButton(MultiMap button) {
        // This scope is shared by the button types that open a list for this bundle.
        Bundle scope = GTListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, getBundleId());
        // A button that is not a default one opens its "ref" in a web screen titled with its
        // "text", whatever its type.
        if (!button.getBoolean("default")) {
            gotoActivity(SimpleWebActivity.class, SimpleWebActivity.generateParameterBundle(button.getString("ref"), button.getString("text")));
            return;
        }
        // String.valueOf turns a null type into "null", which reaches the default case and does
        // nothing instead of throwing in the switch.
        switch (String.valueOf(button.getString("type"))) {
            case "teams":
                gotoActivity(TeamListActivity.class, scope);
                break;
            case "players":
                gotoActivity(UserListActivity.class, scope);
                break;
            case "activity":
                gotoActivity(CompletionListActivity.class, scope);
                break;
            case "photos":
                // Photos open the same completion list as activity, but through that activity's
                // own parameter bundle, with its last argument set to true.
                gotoActivity(CompletionListActivity.class, CompletionListActivity.generateParameterBundle(
                        APIConnector.ListScope.BUNDLE, getBundleId(), null, null, true));
                break;
            case "leaderboard":
                gotoActivity(LeaderboardActivity.class, scope);
                break;
            case "rewards":
                gotoActivity(AchievementListActivity.class, scope);
                break;
            case "bookmarks":
                // Bookmarks take no bundle scope.
                gotoActivity(ChallengeListActivity.class, ChallengeListActivity.generateBookmarksBundle());
                break;
            default:
                break;
        }
    }

    /**
     * A dialog with all topics; locked and expired ones can't be opened.
     */
    private void showTopicList() {
        final List<String[]> topics = new ArrayList<>();
        // With no data or no list, the dialog opens empty.
        List<MultiMap> rows = data == null ? null : data.getList(getString(R.string.key_list));
        for (int i = 0; rows != null && i < rows.size(); i++) {
            MultiMap topic = rows.get(i);
            // A topic is locked when it is unlockable or private and the player hasn't joined it.
            // For example, a private topic that isn't joined or expired gets "LOCKED", while a
            // joined private topic gets "".
            boolean locked = (topic.getBoolean("unlockable") || topic.getBoolean("private")) && !topic.getBoolean("joined");
            // Expired takes precedence over locked, so an expired topic that is also locked is
            // marked "EXPIRED".
            String status = topic.getBoolean("expired") ? "EXPIRED" : locked ? "LOCKED" : "";
            // Each row holds id, title, banner and status in that order; the click handler reads
            // index 0 as the topic id.
            topics.add(new String[]{topic.getString("id"), topic.getString("title"), topic.getString("banner"), status});
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_topics)
                .setAdapter(new TopicVerticalAdapter(getActivity(), topics), (dialog, which) -> openTopic(topics.get(which)[0], false))
                .show();
    }
}
