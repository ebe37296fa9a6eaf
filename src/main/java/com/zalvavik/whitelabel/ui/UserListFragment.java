/*
 * Lists a bundle's players through FollowerAdapter, whose row views send taps to onClick with the
 * row position as the view tag. Tapping a follow button hides it and sends a follow request;
 * FollowHandler handles the reply and shows the button again in its new state. Any other tagged
 * tap opens the player's profile.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Message;
import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.FollowerAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The players of a bundle with their follow buttons; a row opens the player's profile.
 */
public class UserListFragment extends GTListFragment {
    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_user_list);
    }

    @Override
    protected boolean getData() {
        if (!super.getData()) {
            return false;
        }
        // With no host list activity, the list is requested with a null scope id.
        api.getUserList(listParent == null ? null : listParent.getScopeId());
        return true;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> items) {
        return new FollowerAdapter(parent, R.layout.user_follow_list_item, items, getDataProjectionArray(), this);
    }

    @Override
    protected void onListItemSelected(MultiMap item) {
        gotoActivity(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(item.getString(FollowerAdapter.ID)));
    }

    @Override
    public void onClick(View v) {
        // Views without an Integer tag, and taps made before an adapter exists, are ignored.
        if (!(v.getTag() instanceof Integer) || getTypedListAdapter() == null) {
            return;
        }
        int position = (Integer) v.getTag();
        FollowerAdapter adapter = (FollowerAdapter) getTypedListAdapter();
        MultiMap item = (MultiMap) adapter.getItem(position);
        if (v.getId() == R.id.btUserFollow) {
            adapter.hideFollowButton(position);
            // The reply goes to a FollowHandler holding this adapter and position, and the
            // projection_follow columns are requested.
            new API(new FollowHandler(adapter, position), getStringArray(R.array.projection_follow)).doFollow(item.getString(FollowerAdapter.ID));
        } else {
            onListItemSelected(item);
        }
    }

    /**
     * Shows the row's follow button again, flipped when the server followed or unfollowed.
     */
    private static class FollowHandler extends PauseHandler {
        private final WeakReference<FollowerAdapter> adapter;
        private final int position;

        FollowHandler(FollowerAdapter adapter, int position) {
            this.adapter = new WeakReference<>(adapter);
            this.position = position;
        }

        @Override
        protected void processMessage(Message msg) {
            MultiMap result = (MultiMap) msg.getData().getSerializable("result");
            // Weak, so a reply that arrives after the list is gone is dropped instead of updating
            // an adapter that is no longer shown.
            FollowerAdapter followers = adapter.get();
            if (followers != null) {
                // Any reply other than code 200, including no result at all, passes false.
                followers.updateFollowStatus(position, result != null && result.getInt(C.api.keyName.code) == 200);
            }
        }

        @Override
        protected boolean storeMessage(Message msg) {
            // Always true here, whereas ResetHandler in TopicActivity returns false.
            return true;
        }
    }
}
