/*
 * Shows one challenge's profile. It fetches the challenge, or the bundle's bonus challenge, and
 * draws the returned MultiMap. The string keys used to read that map are taken in
 * onActivityCreated. populateDataFromDataMap derives the type, points, image and embedded media
 * from the map before displayData shows or hides each section by ChallengeType. Taps in onClick
 * send vote or accept requests, or open other activities. A vote result comes back through
 * VoteChallengeHandler, which adjusts the vote count and may show a points popup or an achievement
 * screen. Two weakly held local event receivers, subscribed in onCreateView and removed in
 * onDestroy, refresh the claim state and comment count. Embedded media lives in an AdvancedWebView
 * that is loaded on resume and blanked on pause.
 */
package com.zalvavik.whitelabel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.api.exception.APIException;
import com.zalvavik.whitelabel.broadcast.events.ChallengeCompleteEvent;
import com.zalvavik.whitelabel.broadcast.events.ChallengeVoteCompleteEvent;
import com.zalvavik.whitelabel.broadcast.events.CommentCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.EventTrackingHandler;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.type.ChallengeType;
import com.zalvavik.whitelabel.component.view.TintableImageButton;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.adapter.ChallengeAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.ShareUtil;
import com.zalvavik.whitelabel.util.TextUtil;
import com.zalvavik.whitelabel.util.URLUtil;
import com.zalvavik.whitelabel.web.HttpTasker;
import com.zalvavik.whitelabel.web.PDFBrowser;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import im.delight.android.webview.AdvancedWebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class ChallengeProfileFragment extends GTDataFragment {
    /**
     * Media type names. They are compared case-insensitively with the first media entry's type, in
     * populateDataFromDataMap (toLowerCase().equals) and in loadVideoOrWeb (equalsIgnoreCase).
     */
    public static final String MEDIA_TYPE_VIMEO = "vimeo",
            MEDIA_TYPE_LOCAL = "video",
            MEDIA_TYPE_WEBSITE = "website",
            MEDIA_TYPE_PDF = "pdf";
    /**
     * Keys into the challenge MultiMap. They are static, so every instance shares them, and they
     * stay null until onActivityCreated assigns them. displayData, onOptionsItemSelected,
     * populateDataFromDataMap, the setters and the vote handling all read data through these keys,
     * so none of them may run before that assignment.
     */
    private static String ID,
            TITLE,
            CHALLENGE_TYPE,
            CHALLENGE_TYPE_ID,
            POINTS,
            IMG_LRG,
            IMG_MED,
            IMG_SML,
            IMG_TYPE,
            FOOTNOTE,
            COMPLETION_MESSAGE,
            LATITUDE,
            LONGITUDE,
            EXPIRED_AT,
            UPDATED_AT,
            CREATED_AT,
            CHALLENGE_REFERRAL,
            REPEAT,
            UNLOCKABLE,
            ADMIN_TO_CLAIM,
            LOCATION_ONLY,
            PHOTO_ONLY,
            CONFIRMATION,
            NO_PHOTO,
            EXPIRED,
            RATINGS,
            CLAIM_NO,
            COMMENT_NO,
            LIKE_NO,
            VIDEO_LIMIT,
            ACCEPTED,
            BOOKMARKED,
            CLAIMED,
            RATED_LIKE,
            CORRECT_ANSWER,
            NEXT_CHALLENGE,
            PREV_CHALLENGE,
            CLAIM_PHOTOS,
            CLAIM_PHOTOS_CLAIM_ID,
            CLAIM_PHOTOS_PHOTO_LRG,
            CLAIM_PHOTOS_PHOTO_MED,
            CLAIM_PHOTOS_PHOTO_SML,
            CLAIM_PHOTOS_PHOTO_TYPE,
            QUIZ_OPTIONS,
            QUIZ_OPTIONS_ID,
            QUIZ_OPTIONS_TITLE,
            QUIZ_OPTIONS_IMAGE,
            QUIZ_MULTI_SELECT,
            QUIZ_OPTIONS_ANSWER_NO,
            QUIZ_OPTIONS_ANSWERED,
            QUIZ_OPTIONS_CORRECT,
            CORRECT_ANSWER_NO,
            WRONG_ANSWER_NO,
            CORRECT_ANSWER_TITLE,
            FIELDS,
            FIELD_ID,
            FIELD_TITLE,
            FIELD_TYPE,
            FIELD_REQUIRED,
            FIELD_OPTIONS,
            FIELD_OPTION_ID,
            FIELD_OPTION_TITLE,
            MEDIAS,
            MEDIAS_URL,
            MEDIAS_TYPE;
    /**
     * currentVoteStatus mirrors whether the user has voted and is flipped by setChallengeVoted on
     * each successful vote. mediaIsVideo and mediaIsPdf come from the first media entry and decide
     * how media is loaded and how the expand option opens it. isPaused follows onResume and
     * onPause.
     */
    private boolean adminToClaim,
            currentVoteStatus,
            isPaused,
            mediaIsVideo,
            mediaIsPdf,
            quizMultiSelect,
            noPhoto;
    /**
     * These counts are loaded from data in displayData and then changed locally, without a reload:
     * votes by setChallengeVoted, comments by updateCommentCount. setChallengeAccepted and
     * setChallengeClaimed show the count plus one but leave the field itself unchanged. A
     * neighbour id of 0 means no next or previous challenge, and its arrow is hidden.
     */
    private int currentAccepts,
            currentClaims,
            currentComments,
            currentVotes,
            challengePoints,
            videoLimit,
            nextChallengeId,
            prevChallengeId,
            btnVoteResId,
            btnVotedResId;
    /**
     * Values derived by populateDataFromDataMap and displayData. objectId is the challenge id used
     * for every API call, list screen and event match. latitude and longitude stay strings until
     * the map callback parses them. The achievement fields are filled from a vote result before
     * moveToAchievement reads them.
     */
    private String challengeTitle,
            challengeImage,
            challengeFootnote,
            challengeReferral,
            latitude,
            longitude,
            objectId,
            mediaType,
            embedMedia,
            embedMediaNonSquare,
            achievementName,
            achievementImg,
            achievementDesc;
    /**
     * Cached inside data under "challengeTypeEnum". It selects which sections displayData shows
     * and where a claim is routed.
     */
    private ChallengeType challengeTypeObject;
    private byte[] gifBuffer;
    /**
     * Lists taken from data and handed as they are to CompleteChallengeActivity. Only the first
     * entry of medias drives the embedded media.
     */
    private List<MultiMap> quizOptions,
            multiFields,
            medias;
    /**
     * Created again on every onCreateView, so each view has its own pair on the bus.
     */
    private ChallengeCompleteEventReceiver challengeCompleteEventReceiver;
    private ChallengeCommentCompleteEventReceiver challengeCommentCompleteEventReceiver;
    /**
     * The handler of the latest vote request, kept so onDestroy can pass the destroy on to it.
     */
    private VoteChallengeHandler vch = null;
    /**
     * Taken from the layout by displayData once the challenge is not locked. Until then it is
     * null, and every lifecycle use checks for null first.
     */
    private AdvancedWebView webChallengeMedia;

    /**
     * Starts with no pending vote handler, no neighbouring challenges (id 0) and media not marked
     * as video.
     */
    public ChallengeProfileFragment() {
        this.vch = null;
        this.nextChallengeId = 0;
        this.prevChallengeId = 0;
        this.mediaIsVideo = false;
    }

    @Override
    protected String getAnalyticsScreenName() {
        // The analytics screen name comes from a string resource.
        return getString(R.string.analytics_key_view_challenge_profile);
    }

    /**
     * Opens AchievementUnlockedActivity using the three achievement fields. The bundle keys
     * "name", "imageLarge" and "descriptionAfter" are the same keys the vote result items carry.
     * If the setters were not called first, the bundle holds nulls.
     */
    protected void moveToAchievement() {
        Bundle options = new Bundle();
        options.putString("name", this.achievementName);
        options.putString("imageLarge", this.achievementImg);
        options.putString("descriptionAfter", this.achievementDesc);

        gotoActivity(AchievementUnlockedActivity.class, options);
    }

    /**
     * Overlays a "+N" popup on rootView, which must be a ViewGroup because of the casts. Any popup
     * already there is removed first, so at most one is attached. After 2000 ms the popup is
     * removed, and when isAchievement is true the achievement screen opens. For example,
     * actionPoints 15 with isAchievement false shows "+15" for two seconds and then nothing more.
     */
    protected void showPoints(final View rootView, final int actionPoints, final boolean isAchievement) {
        if (rootView.findViewById(R.id.popupActionPoints) != null)
            ((ViewGroup) rootView).removeView(rootView.findViewById(R.id.popupActionPoints));

        // Inflating with rootView as the root attaches the layout to it, which is why the popup
        // can be found by id on the next line.
        LayoutInflater.from(App.getContext()).inflate(R.layout.view_earned_action_points, (ViewGroup) rootView);

        final RelativeLayout popupActionPoints = rootView.findViewById(R.id.popupActionPoints);
        ((TextView) popupActionPoints.findViewById(R.id.txtActionPoints)).setText("+" + actionPoints);

        // new Handler() posts to the looper of the thread that calls showPoints.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hiding, removing or navigating may fail once the delay has passed. Any exception
                // is printed rather than allowed to escape the posted Runnable.
                try {
                    popupActionPoints.setVisibility(View.GONE);
                    ((ViewGroup) rootView).removeView(popupActionPoints);
                    if (isAchievement)
                        moveToAchievement();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 2000L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The super call runs first, and its returned view is replaced by this fragment's own
        // layout below.
        super.onCreateView(inflater, container, savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked for this fragment, and the
        // bookmark, share, media and friend items would not appear.
        setHasOptionsMenu(true);

        // A recreated view replaces the receivers of the one before.
        if (this.challengeCompleteEventReceiver != null) unsubscribeFromEvents();
        // Each receiver holds the fragment only through a WeakReference.
        this.challengeCompleteEventReceiver = new ChallengeCompleteEventReceiver(this);
        this.challengeCommentCompleteEventReceiver = new ChallengeCommentCompleteEventReceiver(this);
        // Subscribing goes through getActivity(), so the fragment must already be attached here.
        subscribeToEvents();

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.challenge_profile_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The keys are assigned here, before any data is drawn, because they are static and
        // shared.
        super.onActivityCreated(savedInstanceState);

        // Each key is the next value from fields.getNext(), so the order of these assignments must
        // match the order fields yields. Inserting or moving one line shifts every key after it to
        // the wrong value.
        ID = fields.getNext();
        TITLE = fields.getNext();
        CHALLENGE_TYPE = fields.getNext();
        CHALLENGE_TYPE_ID = fields.getNext();
        POINTS = fields.getNext();
        IMG_LRG = fields.getNext();
        IMG_MED = fields.getNext();
        IMG_SML = fields.getNext();
        IMG_TYPE = fields.getNext();
        FOOTNOTE = fields.getNext();
        COMPLETION_MESSAGE = fields.getNext();
        LATITUDE = fields.getNext();
        LONGITUDE = fields.getNext();
        EXPIRED_AT = fields.getNext();
        UPDATED_AT = fields.getNext();
        CREATED_AT = fields.getNext();
        CHALLENGE_REFERRAL = fields.getNext();
        REPEAT = fields.getNext();
        UNLOCKABLE = fields.getNext();
        ADMIN_TO_CLAIM = fields.getNext();
        LOCATION_ONLY = fields.getNext();
        PHOTO_ONLY = fields.getNext();
        CONFIRMATION = fields.getNext();
        NO_PHOTO = fields.getNext();
        EXPIRED = fields.getNext();
        RATINGS = fields.getNext();
        CLAIM_NO = fields.getNext();
        COMMENT_NO = fields.getNext();
        LIKE_NO = fields.getNext();
        VIDEO_LIMIT = fields.getNext();
        ACCEPTED = fields.getNext();
        BOOKMARKED = fields.getNext();
        CLAIMED = fields.getNext();
        RATED_LIKE = fields.getNext();
        CORRECT_ANSWER = fields.getNext();
        NEXT_CHALLENGE = fields.getNext();
        PREV_CHALLENGE = fields.getNext();
        CLAIM_PHOTOS = fields.getNext();
        CLAIM_PHOTOS_CLAIM_ID = fields.getNext();
        CLAIM_PHOTOS_PHOTO_LRG = fields.getNext();
        CLAIM_PHOTOS_PHOTO_MED = fields.getNext();
        CLAIM_PHOTOS_PHOTO_SML = fields.getNext();
        CLAIM_PHOTOS_PHOTO_TYPE = fields.getNext();
        QUIZ_OPTIONS = fields.getNext();
        QUIZ_OPTIONS_ID = fields.getNext();
        QUIZ_OPTIONS_TITLE = fields.getNext();
        QUIZ_OPTIONS_IMAGE = fields.getNext();
        QUIZ_MULTI_SELECT = fields.getNext();
        QUIZ_OPTIONS_ANSWER_NO = fields.getNext();
        QUIZ_OPTIONS_ANSWERED = fields.getNext();
        QUIZ_OPTIONS_CORRECT = fields.getNext();
        CORRECT_ANSWER_NO = fields.getNext();
        WRONG_ANSWER_NO = fields.getNext();
        CORRECT_ANSWER_TITLE = fields.getNext();
        FIELDS = fields.getNext();
        FIELD_ID = fields.getNext();
        FIELD_TITLE = fields.getNext();
        FIELD_TYPE = fields.getNext();
        FIELD_REQUIRED = fields.getNext();
        FIELD_OPTIONS = fields.getNext();
        FIELD_OPTION_ID = fields.getNext();
        FIELD_OPTION_TITLE = fields.getNext();
        MEDIAS = fields.getNext();
        MEDIAS_URL = fields.getNext();
        MEDIAS_TYPE = fields.getNext();
    }

    @Override
    protected String[] getDataProjectionArray() {
        // The projection array resource lists the columns requested for this profile.
        return this.getStringArray(R.array.projection_get_challenge_profile);
    }

    @Override
    protected boolean getData() {
        // A request is issued only when super.getData() returns true. The method returns true even
        // when it reports a missing id instead of sending a request.
        if (super.getData()) {
            // A bonus challenge needs no id here. displayData takes objectId from the result's ID
            // field.
            if (isBonusChallenge()) {
                api.getBundleBonusChallenge();
            } else {
                objectId = this.detailParent.getObjectId();
                // A null id never reaches the API. It is turned into an APIException and passed to
                // handleException.
                if (objectId != null) {
                    this.api.getChallenge(this.detailParent.getObjectId());
                } else {
                    handleException(new APIException(getClass() + ": Challenge ID not supplied"));
                }
            }
            return true;

        }
        return false;
    }

    @Override
    public void displayData(MultiMap data) {
        // The super call runs before anything else, and the rest of the method reads this.data
        // through populateDataFromDataMap as well as the parameter.
        super.displayData(data);
        if (isBonusChallenge()) {
            // For a bonus challenge objectId is not known until the result arrives. Voting,
            // comments and event matching all depend on it being set here.
            objectId = data.getString(ID);
        }

        View rootView = getView();
        // If the view is already gone, only the super call and objectId take effect, and nothing
        // is drawn.
        if (rootView == null) return;

        // Drawables for the not-voted and voted states, used here and by setChallengeVoted.
        btnVoteResId = R.drawable.challenge_btn_vote;
        btnVotedResId = R.drawable.challenge_btn_voted;

        // Null when data is null or has no referral. Null also hides the invite-friend menu group.
        challengeReferral = data == null ||
                data.get(CHALLENGE_REFERRAL) == null ?
                null : data.getString(CHALLENGE_REFERRAL);

        // Must run before the title and sections below, because it sets challengeTypeObject and
        // the derived image, points and media fields they use.
        populateDataFromDataMap();

        // The host must be a ChallengeProfileActivity, or this cast throws. The action bar title
        // is the text resource of the challenge type.
        final ChallengeProfileActivity activity = (ChallengeProfileActivity) getActivity();
        activity.setABTitle(getString(this.challengeTypeObject.getTextResourceId()));

        // An unlockable challenge stays locked until it is accepted
        View ltChallengeProfileLocked = rootView.findViewById(R.id.ltChallengeProfileLocked);
        View ltChallengeProfileGeneral = rootView.findViewById(R.id.ltChallengeProfileGeneral);
        if (ltChallengeProfileGeneral != null && ltChallengeProfileLocked != null) {
            // For example, UNLOCKABLE true with ACCEPTED false shows only the locked layout.
            // UNLOCKABLE false shows the general layout whatever ACCEPTED is.
            if (data.getBoolean(UNLOCKABLE) && !data.getBoolean(ACCEPTED)) {
                ltChallengeProfileGeneral.setVisibility(View.GONE);
                ltChallengeProfileLocked.setVisibility(View.VISIBLE);
            } else {
                ltChallengeProfileGeneral.setVisibility(View.VISIBLE);
                ltChallengeProfileLocked.setVisibility(View.GONE);
            }
        }

        // A locked challenge stops here. No content is bound, no media is loaded and the options
        // menu is not invalidated.
        if (data.getBoolean(UNLOCKABLE) && (!data.getBoolean(ACCEPTED)))
            return;

        final ImageView imgChallengeProfile = rootView.findViewById(R.id.imgChallengeProfile),
                imgChallengeProfileTypeIcon = rootView.findViewById(R.id.imgChallengeProfileTypeIcon),
                imgExpandMedia = rootView.findViewById(R.id.expand_image);
        final TextView txtChallengeAwardedPoints = rootView.findViewById(R.id.txtChallengeAwardedPoints);

        // Stored in a field, not a local, so onResume, onPause, onSaveInstanceState and onDestroy
        // can reach it.
        webChallengeMedia = rootView.findViewById(R.id.webChallengeMedia);
        final TextView txtChallengeProfileTitle = rootView.findViewById(R.id.txtChallengeProfileTitle),
                txtChallengeProfileCondition = rootView.findViewById(R.id.txtChallengeProfileCondition),
                txtChallengeProfileFootnote = rootView.findViewById(R.id.txtChallengeProfileFootnote),
                txtChallengeProfileCommentsCount = rootView.findViewById(R.id.txtChallengeProfileCommentsCount),
                txtChallengeProfileCommentsText = rootView.findViewById(R.id.txtChallengeProfileCommentsText),
                txtChallengeProfileVotesCount = rootView.findViewById(R.id.txtChallengeProfileVotesCount),
                txtChallengeProfileVotesText = rootView.findViewById(R.id.txtChallengeProfileVotesText),
                txtChallengeProfileAcceptsCount = rootView.findViewById(R.id.txtChallengeProfileAcceptsCount),
                txtChallengeProfileClaimsCount = rootView.findViewById(R.id.txtChallengeProfileClaimsCount);

        final View ltChallengeProfileVoteButton = rootView.findViewById(R.id.ltChallengeProfileVoteButton),
                ltChallengeProfileCTAButton = rootView.findViewById(R.id.ltChallengeProfileCTAButton);

        // Display challenge's main image
        if (imgChallengeProfile != null) {
            // challengeImage is null when the data has no large image. In that case the
            // placeholder drawable is shown.
            if (this.challengeImage != null) {
                DisplayUtil.bindUrlImage(imgChallengeProfile,
                        this.challengeImage, 0, getActivity());
            } else { // Drawable if no image given
                imgChallengeProfile.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_challenge_photo));
            }
            // A tap on the image goes to onClick, which opens the large image in
            // MediaPreviewActivity.
            imgChallengeProfile.setOnClickListener(this);
        }

        // Embedded media replaces the image with a web view
        if (this.webChallengeMedia != null && embedMedia != null) {
            // While the embedded media loads, the image shows a loading placeholder. The expand
            // icon is hidden because the media replaces the image.
            if (imgChallengeProfile != null) {
                DisplayUtil.bindResourceImage(imgChallengeProfile, R.drawable.placeholder_media_loading, 0, this.getContext());
            }
            imgExpandMedia.setVisibility(View.GONE);
            webChallengeMedia.setBackgroundColor(getResources().getColor(R.color.bpTransparent));
            webChallengeMedia.setVisibility(View.VISIBLE);
            FrameLayout surfaceParentWeb = rootView.findViewById(R.id.customWebViewContainer);
            // activateWebView returns the web view to use from now on, and the field is reassigned
            // to it. It receives the custom container, the action bar and the activity.
            this.webChallengeMedia = DisplayUtil.activateWebView(
                    this.webChallengeMedia,
                    surfaceParentWeb,
                    this.parent.getSupportActionBar(),
                    activity);

            // Loads either the PDF viewer URL or the direct URL, depending on mediaIsPdf.
            loadMedia();

        }

        if (imgChallengeProfileTypeIcon != null)
            imgChallengeProfileTypeIcon.setImageResource(this.challengeTypeObject.getIconResourceId());
        // The points badge is shown only for types other than POLL and INFO that have more than 0
        // points. Its text is set either way, so 0 points gives a hidden "+0".
        ComponentUtil.setVisibility(txtChallengeAwardedPoints, this.challengeTypeObject != ChallengeType.POLL && this.challengeTypeObject != ChallengeType.INFO && this.challengePoints > 0 ? View.VISIBLE : View.GONE);
        ComponentUtil.setText(txtChallengeAwardedPoints, "+" + this.challengePoints);
        if (txtChallengeProfileTitle != null) {
            TextUtil.setLinkableText(txtChallengeProfileTitle, this.challengeTitle);
        }
        if (txtChallengeProfileFootnote != null) {
            if (!TextUtils.isEmpty(this.challengeFootnote)) {
                TextUtil.setLinkableText(txtChallengeProfileFootnote, this.challengeFootnote);
            } else {
                txtChallengeProfileFootnote.setVisibility(View.GONE);
            }
        }

        if (txtChallengeProfileCommentsCount != null) {
            // The loaded count is kept so that updateCommentCount can add to it when a comment
            // event arrives.
            this.currentComments = data.getInt(COMMENT_NO);
            txtChallengeProfileCommentsCount.setText(String.valueOf(this.currentComments));
        }
        if (txtChallengeProfileCommentsText != null) {
            // The plural form is chosen from the same loaded comment count.
            txtChallengeProfileCommentsText.setText(
                    getResources().getQuantityString(R.plurals.txt_comments, data.getInt(COMMENT_NO)));
        }
        rootView.findViewById(R.id.btnChallengeProfileComment).setOnClickListener(this);

        // Show condition of whether this challenge repeatable
        // and displays votes if INFO
        if (this.challengeTypeObject == ChallengeType.INFO) {
            if (txtChallengeProfileCondition != null)
                txtChallengeProfileCondition.setVisibility(View.GONE);
            // An INFO challenge shows votes instead of accepts and claims, and it has no accept or
            // claim button.
            TextView txtChallengeProfileAcceptsText = rootView.findViewById(R.id.txtChallengeProfileAcceptsText),
                    txtChallengeProfileClaimsText = rootView.findViewById(R.id.txtChallengeProfileClaimsText);

            if (txtChallengeProfileAcceptsCount != null)
                txtChallengeProfileAcceptsCount.setVisibility(View.GONE);
            if (txtChallengeProfileClaimsCount != null)
                txtChallengeProfileClaimsCount.setVisibility(View.GONE);
            if (txtChallengeProfileAcceptsText != null)
                txtChallengeProfileAcceptsText.setVisibility(View.GONE);
            if (txtChallengeProfileClaimsText != null)
                txtChallengeProfileClaimsText.setVisibility(View.GONE);

            if (txtChallengeProfileVotesCount != null) {
                this.currentVotes = data.getInt(LIKE_NO);
                txtChallengeProfileVotesCount.setText(String.valueOf(this.currentVotes));
            }
            if (ltChallengeProfileCTAButton != null) {
                ltChallengeProfileCTAButton.setVisibility(View.GONE);
            }
            if (ltChallengeProfileVoteButton != null) {
                // The loaded vote state picks the drawable. setChallengeVoted later flips
                // currentVoteStatus after each successful vote.
                this.currentVoteStatus = data.getBoolean(RATED_LIKE);
                TintableImageButton btnChallengeProfileVote =
                        rootView.findViewById(R.id.btnChallengeProfileVote);
                if (this.currentVoteStatus) {
                    btnChallengeProfileVote.setImageDrawable(getResources().getDrawable(btnVotedResId));
                } else {
                    btnChallengeProfileVote.setImageDrawable(getResources().getDrawable(btnVoteResId));
                }
                btnChallengeProfileVote.setOnClickListener(this);
                ltChallengeProfileVoteButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Types other than INFO hide votes and show the repeat condition, the accept and claim
            // counts and the CTA buttons.
            if (txtChallengeProfileVotesCount != null)
                txtChallengeProfileVotesCount.setVisibility(View.GONE);
            if (txtChallengeProfileVotesText != null)
                txtChallengeProfileVotesText.setVisibility(View.GONE);

            if (txtChallengeProfileCondition != null) {
                if (data.getBoolean(REPEAT))
                    txtChallengeProfileCondition.setText(getResources().getString(R.string.txt_challenge_repeatable));
                else
                    txtChallengeProfileCondition.setText(getResources().getString(R.string.txt_challenge_nonrepeatable));
            }
            if (txtChallengeProfileAcceptsCount != null) {
                // The accepts count is read from the RATINGS key.
                this.currentAccepts = data.getInt(RATINGS);
                txtChallengeProfileAcceptsCount.setText(String.valueOf(this.currentAccepts));
            }
            if (txtChallengeProfileClaimsCount != null) {
                this.currentClaims = data.getInt(CLAIM_NO);
                txtChallengeProfileClaimsCount.setText(String.valueOf(this.currentClaims));
            }
            // The root view is passed explicitly so the buttons are found in the view being bound.
            updateCTAButton(data, this.challengeTypeObject, rootView);

            if (ltChallengeProfileVoteButton != null)
                ltChallengeProfileVoteButton.setVisibility(View.GONE);
        }

        // Display quiz stuff if challenge is quiz-type
        if (this.challengeTypeObject.isOptions()) {
            // Every options-based type gets the summary section. The parts inside it depend on the
            // exact type.
            View ltChallengeProfileQuizSummarySection = rootView.findViewById(R.id.ltChallengeProfileQuizSummarySection); // Whole section

            if (ltChallengeProfileQuizSummarySection != null) {
                View ltChallengeProfileQuizResultsSection = rootView.findViewById(R.id.ltChallengeProfileQuizResultsSection); // Correct, wrong section
                // The correct count is shown for QUIZ, QUIZREPEAT and KEY. The wrong count is
                // shown for the two quiz types only.
                if ((this.challengeTypeObject == ChallengeType.QUIZ || this.challengeTypeObject == ChallengeType.QUIZREPEAT ||
                        this.challengeTypeObject == ChallengeType.KEY) &&
                        ltChallengeProfileQuizResultsSection != null) { // only show results if it's a quiz or a key

                    TextView txtChallengeProfileQuizCorrect = rootView.findViewById(R.id.txtChallengeProfileQuizCorrect);

                    // Display at least Correct number
                    // When it comes to the wrong, however, that only applies to quiz-type
                    if (txtChallengeProfileQuizCorrect != null)
                        txtChallengeProfileQuizCorrect.setText(String.valueOf(data.getInt(CORRECT_ANSWER_NO)));
                    if (this.challengeTypeObject == ChallengeType.QUIZ || this.challengeTypeObject == ChallengeType.QUIZREPEAT) {
                        View ltChallengeProfileQuizWrong = rootView.findViewById(R.id.ltChallengeProfileQuizWrong);
                        TextView txtChallengeProfileQuizWrong = rootView.findViewById(R.id.txtChallengeProfileQuizWrong);

                        if (ltChallengeProfileQuizWrong != null && txtChallengeProfileQuizWrong != null) {
                            txtChallengeProfileQuizWrong.setText(String.valueOf(data.getInt(WRONG_ANSWER_NO)));
                            ltChallengeProfileQuizWrong.setVisibility(View.VISIBLE);
                        }
                    }

                    // Show the quiz result section
                    ltChallengeProfileQuizResultsSection.setVisibility(View.VISIBLE);
                }

                // The user's own result and the breakdown per option appear only after the
                // challenge is claimed.
                if (data.getBoolean(CLAIMED)) {

                    if (this.challengeTypeObject == ChallengeType.QUIZ || this.challengeTypeObject == ChallengeType.QUIZREPEAT) {
                        View lltChallengeProfileUserProgress = rootView.findViewById(R.id.lltChallengeProfileUserProgress);
                        // Collect containers
                        ImageView imgChallengeProfileUserPhoto = rootView.findViewById(R.id.imgChallengeProfileUserPhoto); // Pic
                        TextView txtChallengeProfileQuizProgress = rootView.findViewById(R.id.txtChallengeProfileQuizProgress); // Text

                        if (lltChallengeProfileUserProgress != null) {
                            if (imgChallengeProfileUserPhoto != null) { // Display image if found
                                DisplayUtil.bindUrlImage(imgChallengeProfileUserPhoto,
                                        AppSession.curUserPhoto(), 0, getActivity());
                                imgChallengeProfileUserPhoto.setClipToOutline(true);
                            }

                            if (txtChallengeProfileQuizProgress != null) {
                                // The progress text is the format string filled with the correct
                                // answer's title, followed by " " and the localised word for
                                // correct or wrong, and then "!".
                                String outputString = String.format(getResources().getString(R.string.txt_challenge_quiz_progress), data.getString(CORRECT_ANSWER_TITLE)); // Display answer too
                                if (data.getBoolean(CORRECT_ANSWER)) { // Output based on correctness
                                    outputString += (" " + getResources().getString(R.string.txt_challenge_quiz_correct) + "!");
                                } else {
                                    outputString += (" " + getResources().getString(R.string.txt_challenge_quiz_wrong) + "!");
                                }
                                txtChallengeProfileQuizProgress.setText(outputString);

                                lltChallengeProfileUserProgress.setVisibility(View.VISIBLE);
                            }
                        }

                    }


                    // Show the answer breakdown for each option
                    if (this.challengeTypeObject == ChallengeType.PREDICTION || this.challengeTypeObject == ChallengeType.POLL || this.challengeTypeObject == ChallengeType.CONFIRMATION) {
                        // A breakdown row is added for each option of a PREDICTION, POLL or
                        // CONFIRMATION challenge, provided both the option list and the section
                        // exist.
                        List<MultiMap> options = data.getList(QUIZ_OPTIONS);
                        ViewGroup ltChallengeProfileQuizBreakdownSection = rootView.findViewById(R.id.ltChallengeProfileQuizBreakdownSection);
                        if (options != null && ltChallengeProfileQuizBreakdownSection != null) {
                            // Rows of an earlier display (a reload on resume) are replaced.
                            ltChallengeProfileQuizBreakdownSection.removeAllViews();
                            MultiMap f;
                            int numberOfAnswered;
                            String title, imgUrl;
                            boolean isAnswered, correctAnswer;

                            // Each pass inflates one quiz_breakdown row into the section. The new
                            // row is the last child, which is how it is found. For example, three
                            // options give three rows in option order.
                            for (int i = 0; i < options.size(); i++) {
                                f = options.get(i);
                                // Collect containers
                                title = f.getString(QUIZ_OPTIONS_TITLE);
                                imgUrl = f.getString(QUIZ_OPTIONS_IMAGE);
                                numberOfAnswered = f.getInt(QUIZ_OPTIONS_ANSWER_NO);
                                isAnswered = f.getBoolean(QUIZ_OPTIONS_ANSWERED);
                                correctAnswer = f.getBoolean(QUIZ_OPTIONS_CORRECT);

                                // Inflate from quiz_breakdown
                                getActivity().getLayoutInflater().inflate(R.layout.quiz_breakdown, ltChallengeProfileQuizBreakdownSection);

                                // Grab last added layout (the inflated layout) and edit it
                                View layout = ltChallengeProfileQuizBreakdownSection.getChildAt(ltChallengeProfileQuizBreakdownSection.getChildCount() - 1);
                                if (layout != null) {
                                    // This id is looked up in rootView, not in the row. It decides
                                    // whether the user-photo part of every row is handled.
                                    View rltQuizBreakdownUserPhoto = rootView.findViewById(R.id.rltQuizBreakdownUserPhoto);
                                    // Collect containers
                                    TextView txtQuizBreakdownTitle = layout.findViewById(R.id.txtQuizBreakdownTitle);
                                    TextView txtQuizBreakdownCount = layout.findViewById(R.id.txtQuizBreakdownCount);

                                    // Set the option's image if there is one
                                    if (this.challengeTypeObject == ChallengeType.POLL || this.challengeTypeObject == ChallengeType.PREDICTION) {
                                        // An option image is shown only when the option has a
                                        // non-empty URL, and only for POLL and PREDICTION.
                                        if (imgUrl != null && !imgUrl.isEmpty()) {
                                            ImageView imgOptions = layout.findViewById(R.id.imgOptions);
                                            imgOptions.setClipToOutline(true);
                                            imgOptions.setVisibility(View.VISIBLE);
                                            DisplayUtil.bindUrlImage(imgOptions, imgUrl, 0, getActivity());
                                        }
                                    }

                                    // Show the logged-in user's answer (if there's any)
                                    if (rltQuizBreakdownUserPhoto != null) {

                                        // Only the row the user answered shows their photo. On
                                        // other rows the photo and mask are made INVISIBLE, so the
                                        // rows stay aligned.
                                        ImageView imgQuizBreakdownUserPhoto = layout.findViewById(R.id.imgQuizBreakdownUserPhoto),
                                                imgQuizBreakdownUserPhotoMask = layout.findViewById(R.id.imgQuizBreakdownUserPhotoMask);
                                        if (imgQuizBreakdownUserPhoto != null) {
                                            // Set photo only on the option the user answered
                                            if (isAnswered) {
                                                // AppSession.curUserPhoto() supplies the URL. A
                                                // placeholder of 0 is passed.
                                                DisplayUtil.bindUrlImage(imgQuizBreakdownUserPhoto,
                                                        AppSession.curUserPhoto(), 0, getActivity()); // Note no image/drawable to use if user has no photo
                                                ImageView imgQuizBreakdownUserPhotoCorrectMask = layout.findViewById(R.id.imgQuizBreakdownUserPhotoCorrectMask);
                                                if (correctAnswer && imgQuizBreakdownUserPhotoCorrectMask != null)
                                                    imgQuizBreakdownUserPhotoCorrectMask.setVisibility(View.VISIBLE);
                                            } else {
                                                imgQuizBreakdownUserPhoto.setVisibility(View.INVISIBLE);
                                                imgQuizBreakdownUserPhotoMask.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                        // Hide the correct checkmark unless it's the right answer (never shown for polls)
                                        if (!correctAnswer || this.challengeTypeObject == ChallengeType.POLL) {
                                            // The checkmark stays only on a correct option, and
                                            // never for POLL. For example, a PREDICTION option
                                            // with correct false loses its checkmark.
                                            ImageView imgQuizBreakdownCorrect = layout.findViewById(R.id.imgQuizBreakdownCorrect);
                                            if (imgQuizBreakdownCorrect != null) {
                                                imgQuizBreakdownCorrect.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                        // A correct option that the user also chose gets the
                                        // correct mask over their photo.
                                        if (correctAnswer && isAnswered) {
                                            ImageView imgQuizBreakdownUserPhotoCorrectMask = layout.findViewById(R.id.imgQuizBreakdownUserPhotoCorrectMask);
                                            if (imgQuizBreakdownUserPhotoCorrectMask != null)
                                                imgQuizBreakdownUserPhotoCorrectMask.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    if (txtQuizBreakdownTitle != null)
                                        txtQuizBreakdownTitle.setText(title);
                                    if (txtQuizBreakdownCount != null)
                                        txtQuizBreakdownCount.setText(String.valueOf(numberOfAnswered));
                                }
                            }

                            ltChallengeProfileQuizBreakdownSection.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            ltChallengeProfileQuizSummarySection.setVisibility(View.VISIBLE);
        }

        //Show completion message
        if ((data.getBoolean(CLAIMED)) && (!TextUtils.isEmpty(data.getString(COMPLETION_MESSAGE)))) {
            // Shown only when the challenge is claimed and the completion message is non-empty.
            // The message text may contain links.
            View ltChallengeProfileCompletionMessageSection = rootView.findViewById(R.id.ltChallengeProfileCompletionMessageSection);
            TextView txtChallengeProfileCompletionMessage =
                    rootView.findViewById(R.id.txtChallengeProfileCompletionMessage);
            if (ltChallengeProfileCompletionMessageSection != null && txtChallengeProfileCompletionMessage != null) {
                TextUtil.setLinkableText(txtChallengeProfileCompletionMessage, data.getString(COMPLETION_MESSAGE));
                ltChallengeProfileCompletionMessageSection.setVisibility(View.VISIBLE);
            }
        }

        //Show map
        if (App.isMapsEnabled() && !TextUtils.isEmpty(data.getString(LATITUDE)) && !TextUtils.isEmpty(data.getString(LONGITUDE))) {
            // The map appears only when maps are enabled in the app and both coordinates are
            // non-empty.
            View ltChallengeProfileLocationSection = rootView.findViewById(R.id.ltChallengeProfileLocationSection);
            if (ltChallengeProfileLocationSection != null) {

                SupportMapFragment frgChallengeProfileLocation = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.frgChallengeProfileLocation);

                // The coordinates are stored in fields because the map callback and the overlay
                // tap read them later.
                this.latitude = data.getString(LATITUDE);
                this.longitude = data.getString(LONGITUDE);

                if (frgChallengeProfileLocation != null && frgChallengeProfileLocation.getView() != null) {
                    // The map arrives asynchronously. The strings are parsed with
                    // Double.parseDouble inside the callback, a marker is added and the camera
                    // jumps to zoom level 18.
                    frgChallengeProfileLocation.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            double lat = Double.parseDouble(latitude);
                            double lng = Double.parseDouble(longitude);
                            LatLng nearbyLatLng = new LatLng(lat, lng);
                            googleMap.addMarker(new MarkerOptions().position(nearbyLatLng));
                            /* Move camera instantly */
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(nearbyLatLng, 18));
                        }
                    });
                }



                ltChallengeProfileLocationSection.setVisibility(View.VISIBLE);
                // A tap on the overlay opens MapViewActivity with the id and the coordinate
                // strings.
                View ltChallengeProfileLocationOverlay = rootView.findViewById(R.id.ltChallengeProfileLocationOverlay);
                if (ltChallengeProfileLocationOverlay != null) { ltChallengeProfileLocationOverlay.setOnClickListener(this); }
            }
        }

        // Display who claimed
        if (this.challengeTypeObject == ChallengeType.PHOTO || this.challengeTypeObject == ChallengeType.NORMAL
                || this.challengeTypeObject == ChallengeType.MULTIFIELD_PHOTO || this.challengeTypeObject == ChallengeType.MULTIFIELD ||
                this.challengeTypeObject == ChallengeType.VIDEO) {

            // Submissions appear for PHOTO, NORMAL, MULTIFIELD, MULTIFIELD_PHOTO and VIDEO.
            // Preview images are skipped for MULTIFIELD and when the claim count is 0.
            View ltChallengeProfileSubmissionsSection = rootView.findViewById(R.id.ltChallengeProfileSubmissionsSection);
            if (ltChallengeProfileSubmissionsSection != null) {
                int claimNo = data.getInt(CLAIM_NO);

                if (this.challengeTypeObject != ChallengeType.MULTIFIELD && (claimNo > 0)) {
                    View ltChallengeProfileSubmissionsPreviewImages = rootView.findViewById(R.id.ltChallengeProfileSubmissionsPreviewImages);
                    List<MultiMap> claims = data.getList(CLAIM_PHOTOS);

                    if (claims != null) {

                        if (claims.size() > 0) { // Only if at least one photo
                            ImageView[] imgArr = {
                                    rootView.findViewById(R.id.imgChallengeProfileClaimPreview1),
                                    rootView.findViewById(R.id.imgChallengeProfileClaimPreview2),
                                    rootView.findViewById(R.id.imgChallengeProfileClaimPreview3)
                            };

                            // At most three previews are shown. For example, five claim photos
                            // fill all three slots, while two fill the first two and leave the
                            // third as the layout has it.
                            int claimsToShow = Math.min(claims.size(), 3); // Always up to 3

                            for (int i = 0; i < claimsToShow; i++) {
                                String url = claims.get(i).getString(CLAIM_PHOTOS_PHOTO_SML);

                                // A claim without a small photo URL leaves its slot unbound.
                                if (!TextUtils.isEmpty(url)) {
                                    DisplayUtil.bindUrlImage(imgArr[i], url, 0, getActivity());
                                }
                            }
                            ltChallengeProfileSubmissionsPreviewImages.setVisibility(View.VISIBLE);
                        }
                    }
                }

                ltChallengeProfileSubmissionsSection.setVisibility(View.VISIBLE);
                ltChallengeProfileSubmissionsSection.setOnClickListener(this);
            }
        }

        //Handle keys separately
        if (this.challengeTypeObject == ChallengeType.KEY) {
            // A claimed KEY fills the same progress block that quizzes use, with the user avatar
            // placeholder when no photo loads.
            if (data.getBoolean(CLAIMED)) {
                View ltChallengeProfileQuizSummarySection = rootView.findViewById(R.id.ltChallengeProfileQuizSummarySection); // Whole section

                View lltChallengeProfileUserProgress = rootView.findViewById(R.id.lltChallengeProfileUserProgress);
                // Collect containers
                ImageView imgChallengeProfileUserPhoto = rootView.findViewById(R.id.imgChallengeProfileUserPhoto); // Pic
                TextView txtChallengeProfileQuizProgress = rootView.findViewById(R.id.txtChallengeProfileQuizProgress); // Text

                if (lltChallengeProfileUserProgress != null) {
                    if (imgChallengeProfileUserPhoto != null) // Display image if found
                        DisplayUtil.bindUrlImage(imgChallengeProfileUserPhoto,
                                AppSession.curUserPhoto(), R.drawable.placeholder_user_avatar, getActivity());

                    if (txtChallengeProfileQuizProgress != null) {
                        String outputString = String.format(getResources().getString(R.string.txt_challenge_quiz_progress), data.getString(CORRECT_ANSWER_TITLE)); // Display answer too
                        if (data.getBoolean(CORRECT_ANSWER)) { // Output based on correctness
                            outputString += (" " + getResources().getString(R.string.txt_challenge_quiz_correct) + "!");
                        } else {
                            outputString += (" " + getResources().getString(R.string.txt_challenge_quiz_wrong) + "!");
                        }
                        txtChallengeProfileQuizProgress.setText(outputString);

                        lltChallengeProfileUserProgress.setVisibility(View.VISIBLE);
                        ltChallengeProfileQuizSummarySection.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (data.getBoolean(CLAIMED) && !this.challengeTypeObject.isOptions()) { // Hide quiz summary section for other types except for keys and quizzes
            rootView.findViewById(R.id.ltChallengeProfileQuizSummarySection).setVisibility(View.GONE);
        } else if (data.getBoolean(CLAIMED) && this.challengeTypeObject.isOptions()) { // Hide user progress for options (except for quizzes)
            if (this.challengeTypeObject != ChallengeType.QUIZREPEAT && this.challengeTypeObject != ChallengeType.QUIZ) {
                rootView.findViewById(R.id.lltChallengeProfileUserProgress).setVisibility(View.GONE);
            }
        }

        // Display user's submissions
        if (this.challengeTypeObject == ChallengeType.NORMAL || this.challengeTypeObject == ChallengeType.MULTIFIELD ||
                this.challengeTypeObject == ChallengeType.MULTIFIELD_PHOTO || this.challengeTypeObject == ChallengeType.PHOTO ||
                this.challengeTypeObject == ChallengeType.VIDEO) {
            // The user's own submissions open as a list scoped to this challenge and the current
            // user's id.
            View ltChallengeProfileMySubmissionsSection = rootView.findViewById(R.id.ltChallengeProfileMySubmissionsSection);

            ltChallengeProfileMySubmissionsSection.setVisibility(View.VISIBLE);
            ltChallengeProfileMySubmissionsSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoActivity(CompletionListActivity.class,
                            CompletionListActivity.generateParameterBundle(
                                    APIConnector.ListScope.CHALLENGE, objectId, APIConnector.ListScope.USER, AppSession.curUserId(), false));
                }
            });
        }

        // For prev, next challenge
        this.nextChallengeId = data.getInt(NEXT_CHALLENGE);
        // The arrow for a neighbour id of 0 is hidden. Any other id gets a click listener that
        // opens that neighbour.
        this.prevChallengeId = data.getInt(PREV_CHALLENGE);
        ImageView ivNextChallenge = rootView.findViewById(R.id.ivNextChallenge);
        ImageView ivPrevChallenge = rootView.findViewById(R.id.ivPrevChallenge);
        if (this.nextChallengeId != 0) {
            ivNextChallenge.setOnClickListener(this);
        } else {
            ivNextChallenge.setVisibility(View.GONE);
        }
        if (this.prevChallengeId != 0) {
            ivPrevChallenge.setOnClickListener(this);
        } else {
            ivPrevChallenge.setVisibility(View.GONE);
        }

        // The menu is rebuilt so the bookmark, media and friend groups reflect the data just
        // loaded.
        parent.supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_challenge, menu);

        // Sharing is governed only by the app-wide option.
        menu.setGroupVisible(R.id.mnuGrp_menu_challenge_share, C.optionsMenu.allowSharing);

        // The two bookmark groups are mutually exclusive by BOOKMARKED. Both are hidden when data
        // is null or bookmarks are disabled.
        menu.setGroupVisible(R.id.mnuGrp_menu_challenge_bookmarked, (C.optionsMenu.allowBookmarks && this.data != null && this.data.getBoolean(BOOKMARKED)));
        menu.setGroupVisible(R.id.mnuGrp_menu_challenge_unbookmarked, (C.optionsMenu.allowBookmarks && this.data != null && !this.data.getBoolean(BOOKMARKED)));

        // show option only if media link exists
        menu.setGroupVisible(R.id.mnuGrp_menu_challenge_media, this.embedMedia != null);

        // show option only if referral link exists
        menu.setGroupVisible(R.id.mnuGrp_challenge_friend, this.challengeReferral != null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without data, the item is not handled here, and false is returned.
        if (this.data == null) {
            return false;
        }

        int id = item.getItemId();
        String itemId = this.data.getString(ID);
        boolean isBookmarked = this.data.getBoolean(BOOKMARKED);

        switch (id) {
            case R.id.option_challenge_bookmark:
            case R.id.option_challenge_unbookmark:
                // The local BOOKMARKED flag flips as soon as the request is sent, without waiting
                // for its result. Invalidating the menu then swaps the two groups.
                isBookmarked = !isBookmarked;
                App.sendAnalyticsEventActionHit(R.string.analytics_key_event_challenge_bookmark_start);
                new API(new EventTrackingHandler(
                        R.string.analytics_key_event_challenge_bookmark_finish), new String[0]).doBookmark(itemId, isBookmarked);
                // set new bookmark flag
                this.data.putBoolean(BOOKMARKED, isBookmarked);
                parent.supportInvalidateOptionsMenu();
                break;
            case R.id.option_challenge_report:
                Bundle params = new Bundle();
                params.putString("title", "New Enquiry");

                // URL
                HashMap<String, Object> urlParams = new HashMap<String, Object>();
                // The enquiry URL carries the session key, the enquiry type, the bundle id and
                // this challenge's id as parameters. URLUtil.buildUrl assembles it over https.
                urlParams.put(getString(R.string.webapi_url_param_session_key), AppSession.curSessionKey());
                urlParams.put(getString(R.string.web_url_param_enquiry_type), getString(R.string.web_report_challenge_enquiry_type));
                urlParams.put(getString(R.string.web_url_param_bundle_id), App.getBundleId());
                urlParams.put(getString(R.string.web_url_param_object_id), itemId);
                String url = URLUtil.buildUrl(getString(R.string.web_url_https),
                        getString(R.string.web_url_domain),
                        getString(R.string.web_url_action_new_enquiry),
                        urlParams);
                params.putBoolean("showActionBar", true);
                params.putString("url", url);

                gotoActivity(PopupWebviewActivity.class, params);
                break;
            case R.id.option_challenge_share:
                String eventTitle = this.data.getString(TITLE);
                // The share intent is built from the title and a challenge-profile web link for
                // this id, and shown in a chooser.
                startActivity(Intent.createChooser(ShareUtil.createShareIntent(
                        eventTitle,
                        URLHandlerActivity.WebLinkType.CHALLENGE_PROFILE, itemId),
                        getString(R.string.txt_sharing_challenge_chooser)));
                break;
            case R.id.option_challenge_expand_media:
                // A PDF is wrapped in the embedded document-viewer URL with the media URL encoded.
                // Any other media is passed unchanged. ISVIDEO and ISPDF tell the popup what it is
                // showing.
                String webToPdf = null;
                if (this.mediaIsPdf) {
                    webToPdf = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(this.embedMedia);
                }
                Bundle popupParams = new Bundle();
                popupParams.putString("title", "EMBEDDED MEDIA");
                popupParams.putBoolean("ISVIDEO", this.mediaIsVideo);
                popupParams.putBoolean("ISPDF", this.mediaIsPdf);
                popupParams.putString("url", webToPdf != null ? webToPdf : this.embedMedia);

                gotoActivity(PopupWebviewActivity.class, popupParams);
                break;
            case R.id.option_challenge_friend:
                Bundle friendParams = new Bundle();
                // The session key is appended after "&", so the referral link must already carry a
                // query string. For example, "…?ref=1" becomes "…?ref=1&<param>=<key>".
                String referral = this.challengeReferral + "&" + getString(R.string.webapi_url_param_session_key) + "=" + AppSession.curSessionKey();

                String title = getResources().getString(R.string.option_challenge_friend);
                friendParams.putString("title", title);
                friendParams.putString("url", referral);
                friendParams.putBoolean("showActionBar", true);

                gotoActivity(PopupWebviewActivity.class, friendParams);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    /**
     * Looks the buttons up in getView().
     */
    private void updateCTAButton(MultiMap data, ChallengeType challengeType) {
        updateCTAButton(data, challengeType, null);
    }

    /**
     * Shows exactly one CTA state. An expired challenge shows only the expired button. A live,
     * unaccepted challenge shows accept. A live, accepted challenge shows claim, which is disabled
     * with "completed" text once claimed. A non-claimable type hides the whole bar.
     */
    private void updateCTAButton(MultiMap data, ChallengeType challengeType, View root) {
        if (data == null) return;

        View v = (root == null) ? this.getView() : root;
        if (v == null) return;

        View ltChallengeProfileCTAButton = v.findViewById(R.id.ltChallengeProfileCTAButton);
        if (ltChallengeProfileCTAButton == null) return;

        // The bar is hidden first, so a non-claimable type ends hidden even if an earlier call
        // showed it.
        ltChallengeProfileCTAButton.setVisibility(View.GONE);

        if (!challengeType.isClaimable()) {
            return;
        } else {
            ltChallengeProfileCTAButton.setVisibility(View.VISIBLE);
        }

        TextView ctaAccept = v.findViewById(R.id.btnChallengeProfileAccept);
        TextView ctaClaim = v.findViewById(R.id.btnChallengeProfileClaim);
        TextView ctaExpired = v.findViewById(R.id.btnChallengeProfileExpired);

        ctaAccept.setOnClickListener(this);
        ctaClaim.setOnClickListener(this);

        if (ctaAccept == null || ctaClaim == null || ctaExpired == null) return;

        // hide all and only show those
        // that are needed based on challenge
        // status
        ctaAccept.setVisibility(View.GONE);
        // Every child is reset on each call, because setChallengeExpired re-runs this on the same
        // views.
        ctaClaim.setVisibility(View.GONE);
        ctaClaim.setEnabled(true);
        ctaExpired.setVisibility(View.GONE);
        ctaClaim.setText(R.string.txt_challenge_btn_claim_challenge);
        // For example, EXPIRED false, ACCEPTED true and CLAIMED true leave the claim button
        // visible, disabled and showing the completed text.
        boolean challengeNotExpired = !data.getBoolean(EXPIRED);
        boolean challengeNotAccepted = !data.getBoolean(ACCEPTED);
        if (challengeNotExpired) {
            // if NOT expired, handle accept and claim button
            if (challengeNotAccepted) {
                ctaAccept.setVisibility(View.VISIBLE);
            } else {
                ctaClaim.setVisibility(View.VISIBLE);
            }
            boolean challengeClaimed = data.getBoolean(CLAIMED);
            if (challengeClaimed) {
                ctaClaim.setText(R.string.txt_challenge_btn_challenge_completed);
                ctaClaim.setEnabled(false);
            }
        } else {
            // show only the expired button
            ctaExpired.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view.
        switch (v.getId()) {
            case R.id.btnChallengeProfileVote:
                // The button stays hidden until setChallengeVoted shows it again, which keeps a
                // second vote from being sent while one is pending.
                hideVoteButton();
                App.sendAnalyticsEventActionHit(R.string.analytics_key_event_challenge_vote_start);
                // The handler gets the window's root view, because showPoints inflates the popup
                // into it. It replaces any earlier handler kept for onDestroy.
                this.vch = new VoteChallengeHandler(this, v.getRootView());
                new API(this.vch, getStringArray(R.array.projection_vote))
                        .doVote(getString(R.string.type_challenge), objectId);
                break;

            case R.id.btnChallengeProfileComment:
                gotoActivity(CommentListActivity.class, CommentListActivity.generateParameterBundle(
                        APIConnector.ListScope.CHALLENGE, objectId));
                break;
            case R.id.btnChallengeProfileAccept:
            case R.id.btnChallengeProfileClaim:
                // Challenges of type API cannot be completed from the app
                if (this.challengeTypeObject == ChallengeType.API) {
                    // API-type challenges only show an information dialog. Neither accept nor
                    // claim proceeds.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.dialog_challenge_claim_api_title))
                            .setMessage(getResources().getString(R.string.dialog_challenge_claim_api))
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                            .show();
                    return;
                }

                // Challenges only an admin may complete
                boolean challengeAdminOnly = this.data.getBoolean(ChallengeAdapter.ADMIN_TO_CLAIM);
                // The admin-only flag is read with ChallengeAdapter's key, not with this class's
                // ADMIN_TO_CLAIM key.
                if (challengeAdminOnly) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.dialog_challenge_claim_admin_only_title))
                            .setIcon(R.drawable.launcher)
                            .setMessage(getResources().getString(R.string.dialog_challenge_claim_admin_only))
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .show();
                    return;
                }

                // Accept sends the request and switches the buttons right away. Execution then
                // continues into the same completion flow as claim.
                if (v.getId() == R.id.btnChallengeProfileAccept) {
                    App.sendAnalyticsEventActionHit(R.string.analytics_key_event_challenge_accept_start);

                    new API(new EventTrackingHandler(R.string.analytics_key_event_challenge_accept_finish), new String[0]).doAccept(objectId);
                    setChallengeAccepted();
                }

                // QR challenges open the scanner. Every other type opens CompleteChallengeActivity
                // with the challenge's title, image, footnote, quiz and field data, type, medias,
                // noPhoto and video limit. Each activity is opened with its own request code.
                if (this.challengeTypeObject == ChallengeType.QR) { // QR handled here
                    gotoActivity(QrScannerActivity.class, QrScannerActivity.generateParameterBundle(-1), true, 452);
                } else { // Other types let Activity handle
                    gotoActivity(CompleteChallengeActivity.class, new CompleteChallengeActivity.BundleBuilder(
                                    this.objectId)
                                    .title(this.challengeTitle)
                                    .image(this.challengeImage)
                                    .footnote(this.challengeFootnote)
                                    .quizMultiSelect(this.quizMultiSelect)
                                    .quizOptions(this.quizOptions)
                                    .multiFields(this.multiFields)
                                    .type(this.challengeTypeObject)
                                    .medias(this.medias)
                                    .noPhoto(this.noPhoto)
                                    .videoLimit(this.videoLimit)
                                    .build(),
                            true, 451);
                }
                break;

            case R.id.imgChallengeProfile:
                // With no data there is no large-image URL to preview.
                if (this.data == null) return;

                gotoActivity(MediaPreviewActivity.class,
                        new MediaPreviewActivity.ParameterBundleBuilder(
                                this.data.getString(IMG_LRG))
                                .mediaType(MediaPreviewActivity.MediaPreviewType.IMAGE).build());
                break;
            case R.id.ivNextChallenge:
                // The neighbour opens as a new profile, and this host finishes, so paging replaces
                // the screen instead of stacking one per step.
                gotoActivity(ChallengeProfileActivity.class,
                        ChallengeProfileActivity.generateParameterBundle(String.valueOf(this.nextChallengeId)));
                parent.finish();
                break;
            case R.id.ivPrevChallenge:
                gotoActivity(ChallengeProfileActivity.class,
                        ChallengeProfileActivity.generateParameterBundle(String.valueOf(this.prevChallengeId)));
                parent.finish();
                break;
            case R.id.ltChallengeProfileSubmissionsSection:
                // The submissions list is scoped to this challenge only.
                gotoActivity(CompletionListActivity.class,
                        CompletionListActivity.generateParameterBundle(
                                APIConnector.ListScope.CHALLENGE, objectId));
                break;
            case R.id.ltChallengeProfileLocationOverlay:
                // The coordinates are the strings stored when the map section was shown.
                gotoActivity(MapViewActivity.class,
                        MapViewActivity.generateParameterBundle(
                                objectId,
                                latitude,
                                longitude));
                break;
            case R.id.ltChallengeProfileMySubmissionsSection:
                gotoActivity(CompletionListActivity.class,
                        CompletionListActivity.generateParameterBundle(
                                APIConnector.ListScope.USER, objectId));
            default:
                break;
        }
    }

    private void populateDataFromDataMap() {
        // The type is derived from the type id, PHOTO_ONLY and CONFIRMATION only once per data
        // map. It is then stored back into data, so later calls reuse it.
        this.challengeTypeObject = (ChallengeType) this.data.get("challengeTypeEnum");
        if (this.challengeTypeObject == null) {
            this.challengeTypeObject = ChallengeType.from(
                    this.data.getInt(CHALLENGE_TYPE_ID),
                    this.data.getBoolean(PHOTO_ONLY),
                    this.data.getBoolean(CONFIRMATION));
            this.data.put("challengeTypeEnum", this.challengeTypeObject);
        }

        // Points fall back to the default resource only when POINTS is absent and the type is not
        // PERSONALITY_QUIZ, MULTIFIELD, MULTIFIELD_PHOTO or API. For example, a PHOTO challenge
        // without POINTS gets the default, while a MULTIFIELD one still goes through
        // data.getInt(POINTS).
        this.noPhoto = this.data.getBoolean(NO_PHOTO);
        // Use the default points when none are given, except for the types listed here
        this.challengePoints = !this.data.containsKey(POINTS) &&
                this.challengeTypeObject != ChallengeType.PERSONALITY_QUIZ &&
                this.challengeTypeObject != ChallengeType.MULTIFIELD &&
                this.challengeTypeObject != ChallengeType.MULTIFIELD_PHOTO &&
                this.challengeTypeObject != ChallengeType.API ?
                getResources().getInteger(R.integer.setting_challenge_default_points)
                : this.data.getInt(POINTS);
        this.challengeTitle = this.data.getString(TITLE);
        this.challengeFootnote = this.data.getString(FOOTNOTE);

        this.quizMultiSelect = this.data.getBoolean(QUIZ_MULTI_SELECT);
        this.quizOptions = this.data.getList(QUIZ_OPTIONS);
        this.multiFields = this.data.getList(FIELDS);
        this.videoLimit = this.data.getInt(VIDEO_LIMIT);
        this.medias = this.data.getList(MEDIAS);
        // Only the first media entry is used. The three steps below depend on this order: detect
        // PDF, drop website, rewrite the URL.
        if (this.medias != null
                && this.medias.size() > 0) {
            MultiMap videoObj = this.medias.get(0);
            if (videoObj != null) {
                this.mediaType = videoObj.getString(MEDIAS_TYPE);
                this.embedMedia = videoObj.getString(MEDIAS_URL);
                // A PDF is recognised by the type "pdf" or by ".pdf" anywhere in the URL, ignoring
                // case.
                this.mediaIsPdf = this.mediaType != null && this.mediaType.toLowerCase().equals(MEDIA_TYPE_PDF);
                if (!this.mediaIsPdf && this.embedMedia != null) {
                    this.mediaIsPdf = this.embedMedia.toLowerCase().contains(".pdf");
                }
                // A website that is not a PDF clears embedMedia, which hides the web view, the
                // expand option and any later loading.
                if (!this.mediaIsPdf && this.mediaType != null &&
                        (this.mediaType.toLowerCase().equals(MEDIA_TYPE_WEBSITE))) {
                    this.embedMedia = null;
                }

                // Vimeo links are also recognised by URL when the type is not vimeo
                if (this.mediaType != null &&
                        this.embedMedia != null &&
                        (this.mediaType.toLowerCase().equals(MEDIA_TYPE_VIMEO) ||
                                this.embedMedia.contains("https://vimeo.com"))) {
                    String videoId = this.embedMedia.substring(this.embedMedia.lastIndexOf('/') + 1);
                    this.embedMedia = "https://player.vimeo.com/video/" + videoId;
                    videoObj.putString(MEDIAS_URL, this.embedMedia);
                }

                if (this.mediaType != null &&
                        this.embedMedia != null &&
                        this.mediaType.toLowerCase().equals(MEDIA_TYPE_LOCAL)) {

                    // Prepend the web domain to relative URLs
                    if (!this.embedMedia.contains(C.connection.url.domain)) {
                        // A relative local video URL gets the web domain prepended. A URL that
                        // already contains the domain is left unchanged.
                        this.embedMedia = C.connection.url.webdomain + this.embedMedia;
                    }

                    // Append session key
                    if (!this.embedMedia.contains("session_key")) {
                        // The session key is appended after "&" unless the URL already names one.
                        this.embedMedia += "&session_key=" + AppSession.curSessionKey();
                    }

                    // Keep a non-square version of the URL when square display is requested
                    if (this.embedMedia.contains("display=square")) {
                        // The regex removes display=square together with its leading "&" or "?".
                        // For example, "…?id=7&display=square" gives the non-square URL "…?id=7".
                        this.embedMediaNonSquare = this.embedMedia.replaceAll("([&?])display=square", "");
                    } else {
                        this.embedMediaNonSquare = null;
                    }

                    // The rewritten URL is written back into the media entry, so
                    // CompleteChallengeActivity receives the same URL.
                    videoObj.putString(MEDIAS_URL, this.embedMedia);
                }

            }
        }

        // The medium image is preferred when a large image exists. For example, large set with
        // medium empty gives the large image. Large empty gives null even when medium is set.
        String imgLrg = this.data.getString(IMG_LRG),
                imgMed = this.data.getString(IMG_MED);
        if (!TextUtils.isEmpty(imgLrg)) {
            this.challengeImage = TextUtils.isEmpty(imgMed) ? imgLrg : imgMed;
        } else {
            this.challengeImage = null;
        }
    }

    /**
     * INVISIBLE, not GONE, keeps the vote layout from shifting while a vote is pending.
     */
    public void hideVoteButton() {
        View rootView = getView();
        if (rootView == null) return;

        rootView.findViewById(R.id.btnChallengeProfileVote).setVisibility(View.INVISIBLE);
    }

    /**
     * On success the vote state flips and the count moves by one. For example, 4 votes while not
     * voted becomes voted with 5, and voting again goes back to 4. The button is shown again
     * whatever the outcome.
     */
    public void setChallengeVoted(boolean success) {
        View rootView = getView();
        if (rootView == null) return;

        if (success) {
            ImageButton btnVote = rootView.findViewById(R.id.btnChallengeProfileVote);
            TextView txtVoteCount = rootView.findViewById(R.id.txtChallengeProfileVotesCount);

            this.currentVoteStatus = !this.currentVoteStatus;

            if (this.currentVoteStatus) {
                btnVote.setImageDrawable(getResources().getDrawable(btnVotedResId));
                this.currentVotes++;
            } else {
                btnVote.setImageDrawable(getResources().getDrawable(btnVoteResId));
                this.currentVotes--;
            }
            txtVoteCount.setText(String.valueOf(this.currentVotes));

            // The vote event is raised only after a successful toggle.
            raiseVoteCompleteEvent();
        }

        rootView.findViewById(R.id.btnChallengeProfileVote).setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the accept button for claim. The shown accepts count is currentAccepts plus one, while
     * the field itself stays as loaded.
     */
    public void setChallengeAccepted() {
        View rootView = getView();
        if (rootView == null) return;

        TextView ctaAccept = rootView.findViewById(R.id.btnChallengeProfileAccept);
        TextView ctaClaim = rootView.findViewById(R.id.btnChallengeProfileClaim);
        if (ctaAccept != null) {
            ctaAccept.setVisibility(View.GONE);
        }
        if (ctaClaim != null) {
            ctaClaim.setVisibility(View.VISIBLE);
        }

        TextView txtChallengeProfileAcceptsCount = rootView.findViewById(R.id.txtChallengeProfileAcceptsCount);
        txtChallengeProfileAcceptsCount.setText(String.valueOf(currentAccepts + 1));
    }

    /**
     * The count shown is the loaded claim count plus one. The claim button must be a Button, and
     * the count view must exist. The state is stored in data, so a later updateCTAButton on the
     * same data keeps it.
     */
    public void setChallengeClaimed() {
        View rootView = getView();
        if (rootView == null) return;
        if (this.data != null) {
            // Setting ACCEPTED along with CLAIMED sends updateCTAButton into the claim-button
            // branch, where it is then disabled, instead of the accept branch.
            this.data.putBoolean(ACCEPTED, true);
            this.data.putBoolean(CLAIMED, true);
        }

        Button btnChallengeClaim = rootView.findViewById(R.id.btnChallengeProfileClaim);
        btnChallengeClaim.setText(R.string.txt_challenge_btn_challenge_completed);
        btnChallengeClaim.setEnabled(false);

        TextView txtChallengeProfileClaimsCount = rootView.findViewById(R.id.txtChallengeProfileClaimsCount);
        txtChallengeProfileClaimsCount.setText(String.valueOf(currentClaims + 1));
    }

    /**
     * Stores the flag in data and redraws the CTA bar from data. With no data, nothing changes.
     */
    public void setChallengeExpired(boolean expired) {
        if (this.data == null) return;

        this.data.putBoolean(EXPIRED, expired);
        updateCTAButton(this.data, this.challengeTypeObject);
    }

    /**
     * Counts one more comment and shows the count.
     */
    public void updateCommentCount() {
        View rootView = getView();
        if (rootView == null) return;

        TextView txtChallengeProfileCommentsCount = rootView.findViewById(R.id.txtChallengeProfileCommentsCount);
        // The pre-increment stores and shows the new count. For example, 3 loaded comments become
        // 4 on the first event.
        txtChallengeProfileCommentsCount.setText(String.valueOf(++this.currentComments));
    }

    /**
     * Subscribed in onCreateView (replacing those of an earlier view) and released in onDestroy.
     * The receivers hold the fragment
     * weakly, so the bus alone does not keep it alive.
     */
    public void subscribeToEvents() {
        // Both subscriptions reach the bus through the activity's application context, so
        // getActivity() must be non-null here.
        LocalEventBus.getInstance(getActivity().getApplicationContext())
                .subscribe(ChallengeCompleteEvent.class, this.challengeCompleteEventReceiver);
        LocalEventBus.getInstance(getActivity().getApplicationContext())
                .subscribe(CommentCompleteEvent.class, this.challengeCommentCompleteEventReceiver);
    }

    /**
     * Removes both receivers. It runs before new receivers are created and in onDestroy, and it
     * also needs an attached activity.
     */
    public void unsubscribeFromEvents() {
        LocalEventBus.getInstance(getActivity().getApplicationContext())
                .unsubscribe(this.challengeCompleteEventReceiver);
        LocalEventBus.getInstance(getActivity().getApplicationContext())
                .unsubscribe(this.challengeCommentCompleteEventReceiver);
    }

    /**
     * Announces the vote on the local bus with this challenge's id.
     */
    private void raiseVoteCompleteEvent() {
        ChallengeVoteCompleteEvent event = new ChallengeVoteCompleteEvent(objectId);
        LocalEventBus.getInstance(getActivity().getApplicationContext())
                .raiseEvent(event);
    }

    /**
     * Non-PDF media is reloaded on every resume, because onPause replaced it with about:blank.
     * fetchNow is set back to true after super.onResume(); ChallengeCompleteEventReceiver clears
     * it.
     */
    @Override
    public void onResume() {
        isPaused = false;
        if (!this.mediaIsPdf) {
            loadMedia();
        }
        super.onResume();

        this.fetchNow = true;
    }

    /**
     * Non-PDF media is swapped for about:blank, which ends whatever page was playing. The cache is
     * cleared for every media type.
     */
    @Override
    public void onPause() {
        isPaused = true;
        if (!this.mediaIsPdf) {
            if (this.webChallengeMedia != null) this.webChallengeMedia.loadUrl("about:blank");
        }
        if (this.webChallengeMedia != null) this.webChallengeMedia.clearCache(true);
        super.onPause();
    }

    /**
     * The web view is taken out of its parent, which must be a RelativeLayout for the cast, before
     * it is destroyed. Then the pending vote handler is destroyed as well.
     */
    @Override
    public void onDestroy() {
        unsubscribeFromEvents();
        if (this.webChallengeMedia != null) {
            RelativeLayout coreView = (RelativeLayout) this.webChallengeMedia.getParent();
            coreView.removeView(this.webChallengeMedia);
            this.webChallengeMedia.destroy();
        }
        if (this.vch != null) this.vch.onDestroy();
        super.onDestroy();
    }

    /**
     * Reads the flag from the host activity. A host of any other type counts as not bonus.
     */
    private boolean isBonusChallenge() {
        return parent instanceof ChallengeProfileActivity &&
                ((ChallengeProfileActivity) parent).isBonusChallenge();
    }

    /**
     * A 500 on a bonus challenge shows a toast and closes the screen. A message containing "lock"
     * closes the screen and toasts the message. Everything else goes to the default handling.
     * message must be non-null for the contains check.
     */
    @Override
    public void handleAPIError(int responseCode, String message) {
        if (isBonusChallenge() &&
                responseCode == 500) { // 500 means the bonus challenge is not available
            App.toastMsg(getString(R.string.txt_failure_unavailable_bonuschallenge));
            parent.finish();
        } else if (message.contains("lock")) {
            // locked content: close the profile
            parent.finish();
            App.toastMsg(message);
        } else {
            super.handleAPIError(responseCode, message);
        }
    }

    /**
     * Requests the URL through APIConnector.httpRequest with byte[] declared as the response type.
     */
    private void loadGif(String url) {
        APIConnector.httpRequest(url, null, false, new HttpTasker.HttpResponseListener<byte[]>() {
            @Override
            public Class<byte[]> getResponseType() {
                return byte[].class;
            }

            @Override
            public void onHttpResponse(byte[] o, Exception exception) {
            }
        }, null);
    }

    /**
     * PDF media goes through the document viewer, and everything else loads directly.
     */
    private void loadMedia() {
        if (this.mediaIsPdf) {
            loadPdf();
        } else {
            loadVideoOrWeb();
        }
    }

    private void loadVideoOrWeb() {
        if (webChallengeMedia != null) {
            if (!TextUtils.isEmpty(embedMedia)) {
                // A media entry may come without a type.
                if (MEDIA_TYPE_VIMEO.equalsIgnoreCase(mediaType) ||
                        this.embedMedia.contains("https://vimeo.com") ||
                        MEDIA_TYPE_LOCAL.equalsIgnoreCase(mediaType) ||
                        this.embedMedia.contains("youtube")) {
                    this.mediaIsVideo = true;
                }

                this.webChallengeMedia.loadUrl(this.embedMedia);
            }
        }
    }

    private void loadPdf() {
        // The encoded media URL is wrapped in the embedded viewer URL. The view gets a PDFBrowser
        // client and settings, and the reference returned by initializeSettings replaces the
        // field.
        if (this.webChallengeMedia != null && !TextUtils.isEmpty(embedMedia)) {
            String pdfUrl = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(this.embedMedia);
            this.webChallengeMedia.setWebViewClient(new PDFBrowser());
            this.webChallengeMedia = PDFBrowser.initializeSettings(this.webChallengeMedia, pdfUrl);
            this.webChallengeMedia.loadUrl(pdfUrl);
        }
    }

    /**
     * The web view's own state is saved into the same bundle as the fragment's state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webChallengeMedia != null) this.webChallengeMedia.saveState(outState);
    }

    public String getAchievementName() {
        return achievementName;
    }

    public String getAchievementImg() {
        return achievementImg;
    }

    public String getAchievementDesc() {
        return achievementDesc;
    }

    public void setAchievementName(String achievementName) {
        this.achievementName = achievementName;
    }

    public void setAchievementImg(String achievementImg) {
        this.achievementImg = achievementImg;
    }

    public void setAchievementDesc(String achievementDesc) {
        this.achievementDesc = achievementDesc;
    }

    /**
     * Delivers the vote result to the fragment. The fragment is held weakly, so a pending vote
     * does not keep a destroyed fragment alive. A result arriving after collection is dropped.
     */
    private static class VoteChallengeHandler extends PauseHandler {
        private final WeakReference<ChallengeProfileFragment> fragmentWR;
        /**
         * The window root that the points popup is inflated into.
         */
        private View view;

        VoteChallengeHandler(ChallengeProfileFragment fragment, View rootView) {
            this.fragmentWR = new WeakReference<ChallengeProfileFragment>(fragment);
            this.view = rootView;
        }

        /**
         * An error is reported and restores the vote button. A result with code 200 then sends
         * analytics, may show points or an achievement, and toggles the vote. Any other code
         * toasts its error and restores the button.
         */
        @Override
        protected void processMessage(Message msg) {
            ChallengeProfileFragment fragment = this.fragmentWR.get();
            if (msg == null || msg.getData() == null || fragment == null)
                return;

            Exception excep = (Exception) msg.getData().getSerializable("error");
            if (excep != null) {
                fragment.handleException(excep);
                fragment.setChallengeVoted(false);
            }

            MultiMap data = (MultiMap) msg.getData().getSerializable("result");
            if (data == null)
                return;

            // Only code 200 counts as success. A different code shows its error message, if any,
            // as a toast and restores the vote button.
            int responseCode = data.getInt(C.api.keyName.code);
            // For example, 10 action points with an achievement item show "+10" and open the
            // achievement after the popup. 10 points without items show the popup only. 0 points
            // with an item open the achievement at once.
            if (responseCode == 200) {
                App.sendAnalyticsEventActionHit(R.string.analytics_key_event_challenge_vote_finish);
                final int actionPoints = data.getInt("actionPoints");
                final List<MultiMap> items = data.getList("items");

                if (actionPoints > 0) {
                    if (items != null && items.size() > 0) {
                        // Only the first item is used, and its fields are stored on the fragment
                        // before showPoints or moveToAchievement reads them.
                        fragment.setAchievementName(items.get(0).getString("name"));
                        fragment.setAchievementImg(items.get(0).getString("imageLarge"));
                        fragment.setAchievementDesc(items.get(0).getString("descriptionAfter"));
                        fragment.showPoints(this.view, actionPoints, true);
                    } else
                        fragment.showPoints(this.view, actionPoints, false);
                }

                if (actionPoints == 0) {
                    if (items != null && items.size() > 0) {
                        fragment.setAchievementName(items.get(0).getString("name"));
                        fragment.setAchievementImg(items.get(0).getString("imageLarge"));
                        fragment.setAchievementDesc(items.get(0).getString("descriptionAfter"));
                        fragment.moveToAchievement();
                    }
                }

                // Called after the points handling, so the count and the button change only on
                // success.
                fragment.setChallengeVoted(true);
            } else {
                String message = data.getString(C.api.keyName.error);
                if (message != null) {
                    App.toastMsg(message);
                }
                fragment.setChallengeVoted(false);
            }
        }

        /**
         * Returns true for every message.
         */
        @Override
        protected boolean storeMessage(Message msg) {
            return true;
        }
    }

    /**
     * Raises the shown comment count when a comment on this challenge completes.
     */
    private static class ChallengeCommentCompleteEventReceiver extends LocalEventReceiver<CommentCompleteEvent> {
        private WeakReference<ChallengeProfileFragment> fragmentWeakReference;

        ChallengeCommentCompleteEventReceiver(ChallengeProfileFragment fragment) {
            this.fragmentWeakReference = new WeakReference<ChallengeProfileFragment>(fragment);
        }

        /**
         * The event counts only when its scope id matches objectId. TextUtils.equals also treats
         * two nulls as equal.
         */
        @Override
        public void onEvent(CommentCompleteEvent event) {
            ChallengeProfileFragment fragment = this.fragmentWeakReference.get();
            if (fragment != null && TextUtils.equals(event.getScopeId(), fragment.objectId)) {
                fragment.updateCommentCount();
            }
        }
    }

    /**
     * Marks the challenge claimed and applies the event's expired flag, when the event is this
     * challenge's.
     */
    private static class ChallengeCompleteEventReceiver extends LocalEventReceiver<ChallengeCompleteEvent> {
        private WeakReference<ChallengeProfileFragment> fragmentWeakReference;

        ChallengeCompleteEventReceiver(ChallengeProfileFragment fragment) {
            this.fragmentWeakReference = new WeakReference<ChallengeProfileFragment>(fragment);
        }

        /**
         * For example, a matching event with expired false marks the data claimed.
         * setChallengeExpired then redraws the CTA, which shows the disabled completed claim
         * button. Setting fetchNow to false comes first, and onResume sets it true again.
         */
        @Override
        public void onEvent(ChallengeCompleteEvent event) {
            ChallengeProfileFragment fragment = this.fragmentWeakReference.get();
            if (fragment != null && TextUtils.equals(event.getChallengeId(), fragment.objectId)) {
                fragment.fetchNow = false;
                fragment.setChallengeClaimed();
                fragment.setChallengeExpired(event.isChallengeExpired());
            }
        }
    }
}
