/*
 * Row adapter for the challenge rows of a ChallengeHeaderListFragment. It adds no behaviour to
 * ChallengeAdapter; it only narrows the listener parameter so that only that fragment can receive
 * the rows' options.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;

import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.ui.ChallengeHeaderListFragment;

import java.util.List;

/**
 * The challenge rows of a ChallengeHeaderListFragment, whose options go back to that fragment.
 */
public class ChallengeHeaderListAdapter extends ChallengeAdapter {
    public ChallengeHeaderListAdapter(Context context, int layoutResId, List<MultiMap> items, String[] projection,
                                      ChallengeHeaderListFragment listener) {
        super(context, layoutResId, items, projection, listener);
    }
}
