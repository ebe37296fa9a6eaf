/*
 * Shows a quiz result whose name, description and image URL come straight from the parameter
 * bundle under the public TAG_ keys. The bundle is kept whole, as it arrived, and is written back
 * intact on save, so no entry is lost when the activity is recreated.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTActivity;
import com.zalvavik.whitelabel.util.DisplayUtil;

/**
 * The result of a personality quiz: the tag's name, description and image.
 */
public class PersonalityQuizResultActivity extends GTActivity {
    public static final String TAG_NAME = "personality.tagName";
    public static final String TAG_DESCRIPTION = "personality.tagDescription";
    public static final String TAG_IMAGE = "personality.tagImage";
    private Bundle params;

    @Override
    protected boolean unpackParamBundle(Bundle params) {
        this.params = params;
        // Always true: no key is required here, and the whole bundle is kept.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.txt_claimfeedback_personality_quiz);
        setContentView(R.layout.personality_quiz_result_activity);
        ((TextView) findViewById(R.id.txtTagName)).setText(params.getString(TAG_NAME));
        ((TextView) findViewById(R.id.txtTagDescription)).setText(params.getString(TAG_DESCRIPTION));
        DisplayUtil.bindUrlImage((ImageView) findViewById(R.id.imgTag), params.getString(TAG_IMAGE), R.drawable.placeholder_reward_loading, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies every entry of the kept bundle, including keys this class never reads.
        outState.putAll(params);
    }
}
