/*
 * Binds challenge rows from maps keyed by the challenge-list projection, showing the title, the
 * points and marks for done and bookmarked. Each row's overflow button opens an option menu whose
 * choice goes to the target fragment together with the row position. While the adapter is
 * subscribed, a ChallengeCompleteEvent marks the matching rows as claimed and redraws the list.
 * setChallengeBookmarked lets the fragment record a bookmark change in the same way.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.broadcast.events.ChallengeCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTActivity;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;

import java.util.List;

/**
 * Challenge rows: title, points and whether done; the overflow button offers bookmarking,
 * challenging a friend, sharing and reporting to the list fragment.
 */
public class ChallengeAdapter extends GTListAdapter {
    public static final String ID, TITLE, DESCRIPTION, IMAGE, TYPE_ID, POINTS, BOOKMARKED, CLAIMED,
            CHALLENGE_REFERRAL, ADMIN_TO_CLAIM, LOCKED, EXPIRED;

    static {
        // Keys are taken in array order, so this sequence must match projection_get_challenge_list
        // entry for entry; a new column has to be added here in the same position.
        ProjectionList projection = new ProjectionList(R.array.projection_get_challenge_list);
        ID = projection.getNext();
        TITLE = projection.getNext();
        DESCRIPTION = projection.getNext();
        IMAGE = projection.getNext();
        TYPE_ID = projection.getNext();
        POINTS = projection.getNext();
        BOOKMARKED = projection.getNext();
        CLAIMED = projection.getNext();
        CHALLENGE_REFERRAL = projection.getNext();
        ADMIN_TO_CLAIM = projection.getNext();
        LOCKED = projection.getNext();
        EXPIRED = projection.getNext();
    }

    private final Fragment optionTarget;
    /**
     * Ids are compared as strings: String.valueOf turns an event id such as 17 into "17" to match
     * the ID entry. Every matching row is marked, and the list is redrawn even when no row
     * matched.
     */
    private final LocalEventReceiver<ChallengeCompleteEvent> completeReceiver = new LocalEventReceiver<ChallengeCompleteEvent>() {
        @Override
        public void onEvent(ChallengeCompleteEvent event) {
            for (MultiMap item : items) {
                if (String.valueOf(event.getChallengeId()).equals(item.getString(ID))) {
                    item.putBoolean(CLAIMED, true);
                }
            }
            notifyDataSetChanged();
        }
    };

    public ChallengeAdapter(Context context, int layoutResId, List<MultiMap> items, String[] projection, Fragment optionTarget) {
        super(context, layoutResId, items, projection);
        this.optionTarget = optionTarget;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        MultiMap item = items.get(position);
        ((TextView) ViewHolder.get(convertView, R.id.txtChallengeTitle)).setText(item.getString(TITLE));
        TextView points = ViewHolder.get(convertView, R.id.txtChallengePoints);
        // Points above zero show as, for example, "25 " followed by the points_lowercase string;
        // zero or a negative value leaves the field empty.
        points.setText(item.getInt(POINTS) > 0 ? item.getInt(POINTS) + " " + res.getString(R.string.points_lowercase) : "");
        ViewHolder.get(convertView, R.id.imgChallengeDone).setVisibility(item.getBoolean(CLAIMED) ? View.VISIBLE : View.GONE);
        ViewHolder.get(convertView, R.id.imgChallengeBookmarked).setVisibility(item.getBoolean(BOOKMARKED) ? View.VISIBLE : View.GONE);
        // The listener is set on every bind, so a recycled row's button opens the options for its
        // current position.
        ViewHolder.get(convertView, R.id.btnChallengeOverflow).setOnClickListener(v -> showOptions(position));
        return convertView;
    }

    private void showOptions(int position) {
        MultiMap item = items.get(position);
        OptionMenuDialogFragment.OptionMenuBuilder options = OptionMenuDialogFragment.OptionMenuBuilder.newInstance().title(item.getString(TITLE));
        // Exactly one of bookmark and unbookmark is offered, chosen by the row's current
        // BOOKMARKED value.
        if (item.getBoolean(BOOKMARKED)) {
            options.addOption(R.id.option_challenge_unbookmark, res.getString(R.string.option_challenge_unbookmark));
        } else {
            options.addOption(R.id.option_challenge_bookmark, res.getString(R.string.option_challenge_bookmark));
        }
        // Challenging a friend is offered only when the row has a referral value, sharing only
        // when App has sharing enabled, and report is always offered last.
        if (item.getString(CHALLENGE_REFERRAL) != null) {
            options.addOption(R.id.option_challenge_friend, res.getString(R.string.option_challenge_friend));
        }
        if (App.isSharingEnabled()) {
            options.addOption(R.id.option_challenge_share, res.getString(R.string.option_challenge_share));
        }
        options.addOption(R.id.option_challenge_report, res.getString(R.string.option_challenge_report));
        // The dialog carries the row position and is tied to optionTarget with request code 1. The
        // context must be a GTActivity, or the cast on the next line throws ClassCastException.
        OptionMenuDialogFragment dialog = OptionMenuDialogFragment.newInstance(options, position);
        dialog.setTargetFragment(optionTarget, 1);
        ((GTActivity) context).showDialog(dialog);
    }

    public void setChallengeBookmarked(int position, boolean bookmarked) {
        MultiMap item = getItemMap(position);
        // When getItemMap returns null, nothing changes and nothing is redrawn.
        if (item != null) {
            item.putBoolean(BOOKMARKED, bookmarked);
            notifyDataSetChanged();
        }
    }

    @Override
    public void subscribeToEvents() {
        // Pair this with unsubscribeFromEvents, which passes the same receiver instance; until
        // then, every completion event updates these rows.
        LocalEventBus.getInstance(context).subscribe(ChallengeCompleteEvent.class, completeReceiver);
    }

    @Override
    public void unsubscribeFromEvents() {
        LocalEventBus.getInstance(context).unsubscribe(completeReceiver);
    }
}
