/*
 * Drives a single completion from start to end: BundleBuilder packs the launch extras, onCreate
 * builds one check box or radio button per quiz option, and onClick joins the checked option ids
 * and sends them through API. The reply comes back on CompleteHandler, which calls completed;
 * failure shows a message and re-enables submit, success raises ChallengeCompleteEvent and
 * finishes with RESULT_OK. The params bundle is the one state kept across recreation.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.broadcast.events.ChallengeCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.type.ChallengeType;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Completes a challenge: its title, a choice among its options where the type has them, and a
 * submit that sends the completion to the server. On success ChallengeCompleteEvent is raised
 * and the screen closes with RESULT_OK.
 */
public class CompleteChallengeActivity extends GTActivity implements View.OnClickListener {
    /**
     * Every extra key carries the "complete." prefix so that putAll into the saved state cannot
     * clash with the keys the base class saves.
     */
    private static final String KEY_ID = "complete.challengeId";
    private static final String KEY_TITLE = "complete.title";
    private static final String KEY_IMAGE = "complete.image";
    private static final String KEY_FOOTNOTE = "complete.footnote";
    private static final String KEY_MULTI_SELECT = "complete.quizMultiSelect";
    private static final String KEY_OPTIONS = "complete.quizOptions";
    private static final String KEY_FIELDS = "complete.multiFields";
    private static final String KEY_TYPE = "complete.type";
    private static final String KEY_MEDIAS = "complete.medias";
    private static final String KEY_NO_PHOTO = "complete.noPhoto";
    private static final String KEY_VIDEO_LIMIT = "complete.videoLimit";
    /**
     * Keys inside each option map: the id is sent to the server and the title is shown on screen.
     */
    private static final String OPTION_ID = "option_id";
    private static final String OPTION_TITLE = "option_title";

    private String challengeId;
    private Bundle params;
    /**
     * Filled in onCreate, read in onClick; stays empty when the challenge type has no options.
     */
    private final List<CompoundButton> choices = new ArrayList<>();

    @Override
    protected boolean unpackParamBundle(Bundle params) {
        this.params = params;
        challengeId = params.getString(KEY_ID);
        // Without a challenge id the bundle is refused.
        return challengeId != null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards against a refused bundle, so nothing is laid out and no listener is set.
        if (params == null || challengeId == null) {
            return;
        }
        setContentView(R.layout.complete_challenge_activity);
        ((TextView) findViewById(R.id.txtCompleteTitle)).setText(params.getString(KEY_TITLE));
        ChallengeType type = (ChallengeType) params.getSerializable(KEY_TYPE);
        List<MultiMap> options = (List<MultiMap>) params.getSerializable(KEY_OPTIONS);
        LinearLayout optionsView = findViewById(R.id.lltCompleteOptions);
        boolean multiSelect = params.getBoolean(KEY_MULTI_SELECT);
        RadioGroup group = new RadioGroup(this);
        optionsView.addView(group);
        // Options appear only when the type has them and a list was supplied; otherwise choices
        // stays empty and the submit sends an empty answer string.
        for (int i = 0; type != null && type.isOptions() && options != null && i < options.size(); i++) {
            CompoundButton choice = multiSelect ? new android.widget.CheckBox(this) : new RadioButton(this);
            choice.setText(options.get(i).getString(OPTION_TITLE));
            choice.setTag(options.get(i).getString(OPTION_ID));
            // Each button needs its own id for the RadioGroup to keep exactly one checked.
            choice.setId(View.generateViewId());
            (multiSelect ? optionsView : group).addView(choice);
            choices.add(choice);
        }
        findViewById(R.id.btnCompleteSubmit).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (params != null) {
            // The whole launch bundle is copied so that every key the screen was opened with
            // survives recreation.
            outState.putAll(params);
        }
    }

    @Override
    public void onClick(View v) {
        StringBuilder answers = new StringBuilder();
        for (CompoundButton choice : choices) {
            if (choice.isChecked()) {
                // Ids are joined in display order with commas: checking the first and third of
                // options "a", "b", "c" gives "a,c".
                answers.append(answers.length() > 0 ? "," : "").append(choice.getTag());
            }
        }
        // When options exist at least one must be chosen; a challenge without options submits ""
        // directly.
        if (!choices.isEmpty() && answers.length() == 0) {
            App.toastMsg(getString(R.string.txt_complete_choose));
            return;
        }
        // Disabled until the reply arrives so a second tap cannot send a second completion; each
        // failure path turns it back on.
        v.setEnabled(false);
        new API(new CompleteHandler(this), getStringArray(R.array.projection_complete_challenge))
                .doCompleteChallenge(challengeId, answers.toString());
    }

    private void completed(MultiMap result) {
        // Any code other than 200 counts as failure, and the server's error text is shown.
        if (result.getInt(C.api.keyName.code) != 200) {
            App.toastMsg(result.getString(C.api.keyName.error));
            findViewById(R.id.btnCompleteSubmit).setEnabled(true);
            return;
        }
        if (result.getInt("actionPoints") > 0) {
            // A reply with 5 action points shows "+5 " followed by the localised word for points;
            // zero or less shows nothing.
            App.toastMsg("+" + result.getInt("actionPoints") + " " + getString(R.string.points_lowercase));
        }
        // Raised before finishing so listeners know which challenge was done and whether it had
        // expired.
        LocalEventBus.getInstance(getApplicationContext()).raiseEvent(new ChallengeCompleteEvent(challengeId, result.getBoolean("expired")));
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Holds the screen weakly so a reply that arrives late does not keep a finished activity
     * alive; a collected screen makes the reply a no-op.
     */
    private static class CompleteHandler extends PauseHandler {
        private final WeakReference<CompleteChallengeActivity> activity;

        CompleteHandler(CompleteChallengeActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected void processMessage(Message msg) {
            CompleteChallengeActivity screen = activity.get();
            if (screen == null) {
                return;
            }
            // A missing "result" is treated as a connection failure.
            MultiMap result = (MultiMap) msg.getData().getSerializable("result");
            if (result != null) {
                screen.completed(result);
            } else {
                App.toastMsg(C.exception.connection.msg.userfriendly);
                screen.findViewById(R.id.btnCompleteSubmit).setEnabled(true);
            }
        }

        @Override
        protected boolean storeMessage(Message msg) {
            // Returns true for every message.
            return true;
        }
    }

    /**
     * Assembles the launch bundle under this class's keys; build returns the same bundle, so later
     * builder calls still change it.
     */
    public static class BundleBuilder {
        private final Bundle bundle = new Bundle();

        public BundleBuilder(String challengeId) {
            bundle.putString(KEY_ID, challengeId);
        }

        public BundleBuilder title(String title) {
            bundle.putString(KEY_TITLE, title);
            return this;
        }

        public BundleBuilder image(String image) {
            bundle.putString(KEY_IMAGE, image);
            return this;
        }

        public BundleBuilder footnote(String footnote) {
            bundle.putString(KEY_FOOTNOTE, footnote);
            return this;
        }

        public BundleBuilder quizMultiSelect(boolean multiSelect) {
            bundle.putBoolean(KEY_MULTI_SELECT, multiSelect);
            return this;
        }

        public BundleBuilder quizOptions(List<MultiMap> options) {
            // Copied into an ArrayList so the value stored is Serializable whatever list was
            // passed; null stays null.
            bundle.putSerializable(KEY_OPTIONS, options == null ? null : new ArrayList<>(options));
            return this;
        }

        public BundleBuilder multiFields(List<MultiMap> fields) {
            bundle.putSerializable(KEY_FIELDS, fields == null ? null : new ArrayList<>(fields));
            return this;
        }

        public BundleBuilder type(ChallengeType type) {
            bundle.putSerializable(KEY_TYPE, type);
            return this;
        }

        public BundleBuilder medias(List<MultiMap> medias) {
            bundle.putSerializable(KEY_MEDIAS, medias == null ? null : (Serializable) new ArrayList<>(medias));
            return this;
        }

        public BundleBuilder noPhoto(boolean noPhoto) {
            bundle.putBoolean(KEY_NO_PHOTO, noPhoto);
            return this;
        }

        public BundleBuilder videoLimit(int videoLimit) {
            bundle.putInt(KEY_VIDEO_LIMIT, videoLimit);
            return this;
        }

        public Bundle build() {
            return bundle;
        }
    }
}
