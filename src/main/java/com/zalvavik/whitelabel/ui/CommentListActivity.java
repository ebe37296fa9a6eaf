/*
 * A list screen titled as comments whose layout comes from comment_list_activity.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * The comments of a challenge, topic or completion, under the comment they answer.
 */
public class CommentListActivity extends GTListActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_comments);
        // The title is set after the base onCreate, then the whole layout is replaced by this one.
        setContentView(R.layout.comment_list_activity);
    }
}
