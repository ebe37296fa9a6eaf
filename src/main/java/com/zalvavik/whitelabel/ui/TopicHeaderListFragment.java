/*
 * Shows a topic's challenge list beneath a header that holds a completion bar, up to four reward
 * images and a toolbar menu, all built from the loaded topic data. The header map comes either
 * from the serialized map passed to newInstance or from a load. displayHeaderData renders it each
 * time displayData runs, and again once the options menu exists, since either can happen first.
 * The counters and quiz tag fields written there are read later by onResume, the progress-bar
 * click and onDestroy. Taps on header views, picks in the category dialog or on a challenge row,
 * and report requests end in navigation to another screen, a bookmark call or a refiltered list.
 */
package com.zalvavik.whitelabel.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.EventTrackingHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.component.view.SquareImageView;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.adapter.ChallengeAdapter;
import com.zalvavik.whitelabel.ui.adapter.ChallengeHeaderListAdapter;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.MenuUtil;
import com.zalvavik.whitelabel.util.ShareUtil;
import com.zalvavik.whitelabel.util.URLUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicHeaderListFragment extends ChallengeHeaderListFragment {

    /**
     * Bundle key under which newInstance stores the initial map and getHeaderListInitialData reads
     * it back.
     */
    public static final String INITIAL_DATA = "listGameChallenges.initialData";

    public static final String GAME;
    public static final String GAME_CHALLENGE_NO;
    public static final String GAME_USER_COMPLETION_NO;
    public static final String GAME_TAG;
    public static final String GAME_TAG_NAME;
    public static final String GAME_TAG_IMAGE;
    public static final String GAME_TAG_DESCRIPTION;

    public static final String GAME_TYPE;
    /**
     * Game type value that marks a personality quiz; it is matched ignoring case.
     */
    private static final String PERSONALITY_QUIZ = "personality-quiz";

    public static final String REWARDS;
    public static final String REWARD_EARNED;
    public static final String REWARD_ID;
    public static final String REWARD_IMG_LARGE;
    public static final String REWARD_IMG_SMALL;
    public static final String REWARD_NAME;
    /**
     * Matches the four reward slots and four lock slots looked up in displayHeaderData; a fifth
     * reward or more turns on the view-more image.
     */
    private static final int MAX_NO_REWARDS_IN_BAR = 4;

    public static final String CATEGORIES;
    public static final String CATEGORIES_NAME;
    public static final String CATEGORIES_ID;
    public static final String CATEGORIES_SELECTED;
    /**
     * Toolbar menu handed over by onCreateOptionsMenu; it stays null until then, and
     * displayHeaderData skips menu building while it is.
     */
    private Menu menu;
    /**
     * Read from a boolean resource in displayData before the header is drawn.
     */
    private boolean showCategoryAtStart;
    /**
     * Category rows from the header data; filled only while the menu is built, and read by
     * showCategoriesDialog.
     */
    public List<MultiMap> categoryList;
    /**
     * Set only when the topic has at least one challenge; it switches the progress-bar click and
     * the finished-bar text over to the quiz result.
     */
    private boolean isPersonalityTopic = false;
    /**
     * These tag fields and the counters below belong to this fragment's topic; onDestroy resets
     * them.
     */
    public String personalityQuizTagName = null;
    public String personalityQuizTagDescription = null;
    public String personalityQuizTagImage = null;
    /**
     * Challenge total from the game map; it is the divisor of the progress percentage, so each use
     * checks it is above zero first.
     */
    private int num_challenges = 0;
    public int num_completed = 0;

    static {
        // Each constant takes the next key from the same array resource that
        // getHeaderDataProjectionArray returns, so these assignments must follow that array's
        // order; swapping two lines swaps the keys they hold.
        ProjectionList projectionList = new ProjectionList(R.array.projection_get_game_challenge_list);
        REWARDS = projectionList.getNext();
        REWARD_EARNED = projectionList.getNext();
        REWARD_ID = projectionList.getNext();
        REWARD_IMG_LARGE = projectionList.getNext();
        REWARD_IMG_SMALL = projectionList.getNext();
        REWARD_NAME = projectionList.getNext();
        GAME = projectionList.getNext();
        GAME_TYPE = projectionList.getNext();
        GAME_CHALLENGE_NO = projectionList.getNext();
        GAME_USER_COMPLETION_NO = projectionList.getNext();
        GAME_TAG = projectionList.getNext();
        GAME_TAG_NAME = projectionList.getNext();
        GAME_TAG_IMAGE = projectionList.getNext();
        GAME_TAG_DESCRIPTION = projectionList.getNext();
        CATEGORIES = projectionList.getNext();
        CATEGORIES_NAME = projectionList.getNext();
        CATEGORIES_ID = projectionList.getNext();
        CATEGORIES_SELECTED = projectionList.getNext();
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> data) {
        lvBuffer = 2;
        // Rows get the superclass's projection array on purpose: this class overrides
        // getDataProjectionArray to return the header projection, so calling the override here
        // would hand the adapter the header keys.
        ChallengeAdapter listAdapter = new ChallengeHeaderListAdapter(
                parent, R.layout.challenge_list_item, data,
                super.getDataProjectionArray(), this);
        listAdapter.subscribeToEvents();
        return listAdapter;
    }

    @Override
    protected String[] getDataProjectionArray() {
        return getHeaderDataProjectionArray();
    }

    public static TopicHeaderListFragment newInstance(MultiMap initialData) {

        TopicHeaderListFragment f = new TopicHeaderListFragment();

        // Capacity of one, for the single initial-data entry.
        Bundle args = new Bundle(1);
        args.putSerializable(INITIAL_DATA, initialData);
        f.setArguments(args);

        return f;

    }

    @Override
    public void displayData(MultiMap multiMapData) {
        super.displayData(multiMapData);
        // Read before displayHeaderData, whose automatic category dialog depends on it.
        showCategoryAtStart =
                getResources().getBoolean(R.bool.setting_show_challenge_category_on_start);
        displayHeaderData(multiMapData);
    }

    @Override
    public void displayHeaderData(MultiMap headerMultiMap) {
        // With no map or no view there is nothing to draw, so the method returns without touching
        // the counters or the menu.
        if (null == headerMultiMap) {
            return;
        }
        View v = getView();
        if (null == v) {
            return;
        }
        v.setBackgroundColor(getResources().getColor(R.color.challenge_list_bg_color));

        MultiMap game = headerMultiMap.getMap(GAME);
        if (null == game) {
            // A missing game map is replaced with an empty one so the reads below still run
            // instead of failing on null.
            game = new MultiMap();
        }
        num_challenges = game.getInt(GAME_CHALLENGE_NO);
        num_completed = game.getInt(GAME_USER_COMPLETION_NO);

        ViewGroup completionBarContainer =
                v.findViewById(R.id.ltGameProgressBarWrap);
        ProgressBar progressBar = v.findViewById(R.id.lltProgressBar);
        final TextView txt =
                v.findViewById(R.id.txtGameProgressBarText);
        // The bar's click listener is set even when the bar views looked up here are missing.
        ComponentUtil.setOnClickListener(v, R.id.ltGameProgressBar, this);
        if (null != completionBarContainer && null != progressBar && null != txt) {

            // Zero challenges hides the bar and leaves the quiz flag and tag fields as they were.
            if (num_challenges > 0) {
                ComponentUtil.setVisibility(v, R.id.ltGameProgressBar, View.VISIBLE);
                // Integer percentage, rounded down: 3 of 8 completed gives 300 / 8 = 37.
                int progress = num_completed * 100 / num_challenges;
                progressBar.setProgress(progress);
                isPersonalityTopic = PERSONALITY_QUIZ.equalsIgnoreCase(game.getString(GAME_TYPE));
                MultiMap tag = game.getMap(GAME_TAG);
                // With a tag, the bar text is the quiz label plus the tag name; without one, it is
                // the formatted count of completed, total and the challenges word.
                if(tag != null) {
                    personalityQuizTagName = tag.getString(GAME_TAG_NAME,true);
                    personalityQuizTagDescription = tag.getString(GAME_TAG_DESCRIPTION ,true);
                    personalityQuizTagImage = tag.getString(GAME_TAG_IMAGE,true);
                    txt.setText(getResources().getString(R.string.txt_claimfeedback_personality_quiz)
                            + " " + personalityQuizTagName);
                } else {
                    txt.setText(String.format(getString(R.string.txt_topic_kpi_progress),
                            num_completed, num_challenges, getString(R.string.txt_topic_kpi_challenges)));
                }
            } else {
                ComponentUtil.setVisibility(v, R.id.ltGameProgressBar, View.GONE);
            }
        }

        //rewards
        View imgRewardContainer = v.findViewById(R.id.ltGameRewards);
        if(null != imgRewardContainer){
            // Clips the four reward frames and the view-more frame to their view outlines.
            imgRewardContainer.findViewById(R.id.clipAchievement1).setClipToOutline(true);
            imgRewardContainer.findViewById(R.id.clipAchievement2).setClipToOutline(true);
            imgRewardContainer.findViewById(R.id.clipAchievement3).setClipToOutline(true);
            imgRewardContainer.findViewById(R.id.clipAchievement4).setClipToOutline(true);
            imgRewardContainer.findViewById(R.id.clipAchievementViewMore).setClipToOutline(true);
        }
        List<MultiMap> rewards = headerMultiMap.getList(REWARDS);
        // A null or empty reward list hides the whole reward row.
        if (rewards == null || rewards.isEmpty()) {
            ComponentUtil.setVisibility(imgRewardContainer, View.GONE);
        } else {
            ComponentUtil.setVisibility(imgRewardContainer, View.VISIBLE);
            final ImageView[] imgRewards = new ImageView[]{
                    v.findViewById(R.id.imgGameReward0),
                    v.findViewById(R.id.imgGameReward1),
                    v.findViewById(R.id.imgGameReward2),
                    v.findViewById(R.id.imgGameReward3)
            };
            ImageView imgReward = v.findViewById(R.id.imgGameRewardsViewMore);
            final SquareImageView[] imgRewardLocks = new SquareImageView[]{
                    v.findViewById(R.id.imgGameRewardLocked0),
                    v.findViewById(R.id.imgGameRewardLocked1),
                    v.findViewById(R.id.imgGameRewardLocked2),
                    v.findViewById(R.id.imgGameRewardLocked3)
            };

            final int noRewards = rewards.size();
            // More than four rewards, say six, shows four in the bar plus the view-more image;
            // exactly four shows no view-more.
            boolean isViewMoreVisible = (noRewards >  MAX_NO_REWARDS_IN_BAR);

            //show rewards
            int noRewardsInBar = Math.min(noRewards, MAX_NO_REWARDS_IN_BAR);
            for (int i = 0; i < noRewardsInBar; i++) {
                // The slot is reset to the placeholder first, so a slot reused from earlier data
                // does not keep its old image while the new one loads.
                imgRewards[i].setImageResource(R.drawable.placeholder_reward_loading);
                imgRewards[i].setOnClickListener(this);
                MultiMap reward = rewards.get(i);

                boolean earned = reward.getBoolean(REWARD_EARNED);
                final String rewardImg = reward.getString(REWARD_IMG_SMALL);
                if (!TextUtils.isEmpty(rewardImg)) {
                    final int finali = i;
                    // Binding waits until the slot has been laid out; a reward with no image URL
                    // keeps the placeholder.
                    ComponentUtil.continueAfterLayout(imgRewards[i],
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    DisplayUtil.bindUrlImage(imgRewards[finali], rewardImg,
                                            R.drawable.placeholder_reward_loading, getActivity());
                                }
                            });
                }

                // The lock overlay shows for rewards not yet earned only.
                imgRewardLocks[i].setVisibility(earned ? View.GONE : View.VISIBLE);

                // The reward id stored here is what onClick reads to open that reward's profile.
                ComponentUtil.setTag(imgRewards[i], R.id.key_id, reward.getString(REWARD_ID));
                ComponentUtil.setVisibility(imgRewards[i], View.VISIBLE);
            }

            //hide unused spaces
            if (noRewardsInBar < MAX_NO_REWARDS_IN_BAR) {
                // With two rewards, slots 2 and 3 lose their click listener and lock and become
                // INVISIBLE after layout, which keeps their space so the bar keeps its spacing.
                for (int i = noRewardsInBar; i < MAX_NO_REWARDS_IN_BAR; i++) {
                    imgRewards[i].setImageResource(R.drawable.placeholder_reward_loading);
                    imgRewards[i].setOnClickListener(null);
                    imgRewardLocks[i].setVisibility(View.GONE);
                    final int finali = i;
                    ComponentUtil.continueAfterLayout(imgRewards[i],
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    ComponentUtil.setVisibility(imgRewards[finali], View.INVISIBLE);
                                }
                            });
                }
            }

            //hide view more in reward bar
            imgReward.setOnClickListener(isViewMoreVisible ? this : null);
            // INVISIBLE rather than GONE keeps the view-more space in the row.
            imgReward.setVisibility(isViewMoreVisible ? View.VISIBLE : View.INVISIBLE);
        }

        TopicActivity a = (TopicActivity)getActivity();
        // Before the options menu exists, onCreateOptionsMenu fills it from the loaded data.
        if(null!=a && null!=menu){
            // Inflate a menu to be displayed in the toolbar
            menu.clear();
            // The topic's comments need a known topic id too (bookmarks and searches have none).
            if (a.getTopicId() != null)
                a.getMenuInflater().inflate(R.menu.menu_topic_activity, menu);
            // categoryList is refreshed each time the menu is rebuilt; the dialog opens by itself
            // only when the start setting is on and no category has been chosen yet.
            if (headerMultiMap.containsKey(CATEGORIES)) {
                a.getMenuInflater().inflate(R.menu.menu_challenge_categories, menu);
                categoryList = headerMultiMap.getList(CATEGORIES);
                if (showCategoryAtStart && getCategoryId() == null) {
                    showCategoriesDialog();
                }
            }

            // The reset item needs both activity flags and a topic id.
            if (a.isResetEnabled() && a.isAllowReset()) {
                String topicId = a.getTopicId();
                if (topicId != null)
                    a.getMenuInflater().inflate(R.menu.menu_reset_topic, menu);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Kept so that later calls to displayHeaderData can rebuild the menu.
        this.menu = menu;
        // Data loaded before the menu existed is replayed here so the menu items appear.
        if (data != null) {
            displayHeaderData(data);
        }
    }

    @Override
    public String[] getHeaderDataProjectionArray() {
        // Same array resource that the static block reads its keys from.
        return getStringArray(R.array.projection_get_game_challenge_list);
    }

    @Override
    public MultiMap getHeaderListInitialData() {
        Bundle args = getArguments();
        // With no arguments there is no initial data, so null is returned.
        if (null == args) {
            return null;
        }

        Serializable initialObj = args.getSerializable(INITIAL_DATA);
        return MultiMap.getMultiMapFromSerializable(initialObj);
    }

    @Override
    public void handleAPIError(int resultCode, String errorMessage) {
        super.handleAPIError(resultCode, errorMessage);
        // After the superclass handling, error 500 goes to onEmptyListRetrieved, which this class
        // overrides to do nothing.
        if (resultCode == 500) {
            onEmptyListRetrieved();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the progress text from the counters of the last data shown.
        if((num_completed >= 0 && num_challenges>0) || isPersonalityTopic){
            updateProgressBar();
        }
    }

    /**
     * Recomputes the bar from the stored counters without the header map; unlike
     * displayHeaderData, it never hides the bar.
     */
    private void updateProgressBar() {
        final View v = getView();
        if(v == null){
            return;
        }
        ProgressBar progressBar = v.findViewById(R.id.lltProgressBar);
        final TextView txt = v.findViewById(R.id.txtGameProgressBarText);
        // Guards the division; with zero challenges the bar is set to 0.
        if(num_challenges > 0){
            progressBar.setProgress(num_completed * 100 / num_challenges);
        }else{
            progressBar.setProgress(0);
        }
        // A quiz whose challenges are all done, say 5 of 5, shows only the tag name; every other
        // state shows the count text, even for a quiz with a tag.
        if(isPersonalityTopic && num_completed == num_challenges){
            txt.setText(personalityQuizTagName);
        }else{
            txt.setText(String.format(getString(R.string.txt_topic_kpi_progress),
                    num_completed, num_challenges, getString(R.string.txt_topic_kpi_challenges)));
        }

    }


    @Override
    public void onDestroy() {
        // The topic's state is cleared before the fragment goes away.
        num_completed = 0;
        num_challenges = 0;
        personalityQuizTagName = null;
        personalityQuizTagDescription = null;
        personalityQuizTagImage = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Ids not listed below go to the superclass handler.
        switch (v.getId()) {
            // Both the reward row and the view-more image open the game's achievement list; with
            // no listParent the tap does nothing.
            case R.id.ltGameRewards:
                if (null != listParent) {
                    gotoActivity(AchievementListActivity.class,
                            AchievementListActivity.generateParameterBundle(
                                    APIConnector.ListScope.GAME, listParent.getScopeId()));
                }
                break;
            case R.id.imgGameReward0:
            case R.id.imgGameRewardLocked0:
            case R.id.imgGameReward1:
            case R.id.imgGameRewardLocked1:
            case R.id.imgGameReward2:
            case R.id.imgGameRewardLocked2:
            case R.id.imgGameReward3:
            case R.id.imgGameRewardLocked3:
                // Reads the reward id stored by displayHeaderData; an empty or missing id leaves
                // the tap without effect.
                String rewardId = (String) v.getTag(R.id.key_id);
                if (!TextUtils.isEmpty(rewardId)) {
                    gotoActivity(AchievementProfileActivity.class,
                            AchievementProfileActivity.generateParameterBundle(rewardId));
                }
                break;
            case R.id.imgGameRewardsViewMore:
                if (null != listParent) {
                    gotoActivity(AchievementListActivity.class,
                            AchievementListActivity.generateParameterBundle(
                                    APIConnector.ListScope.GAME, listParent.getScopeId()));
                }
                break;
            case R.id.ltGameProgressBar:
                // Quiz topics open the result screen with the tag fields from the last header
                // data, which are null if no tag arrived; other topics open the current user's
                // completions for this game.
                if (isPersonalityTopic){
                    Bundle bundle = new Bundle();
                    bundle.putString(PersonalityQuizResultActivity.TAG_NAME, personalityQuizTagName);
                    bundle.putString(PersonalityQuizResultActivity.TAG_DESCRIPTION, personalityQuizTagDescription);
                    bundle.putString(PersonalityQuizResultActivity.TAG_IMAGE, personalityQuizTagImage);
                    gotoActivity(PersonalityQuizResultActivity.class, bundle);
                } else if(listParent != null){
                    gotoActivity(CompletionListActivity.class, CompletionListActivity.generateParameterBundle(
                            APIConnector.ListScope.USER,  AppSession.curUserId(),
                            APIConnector.ListScope.GAME, listParent.getScopeId(),
                            false
                    ));
                }
                break;
            default:
                super.onClick(v);
        }
    }

    protected void showCategoriesDialog() {
        // With no categories there is nothing to offer, so no dialog is shown.
        if (categoryList == null || categoryList.isEmpty()) {
            return;
        }
        String allCategories = getString(R.string.txt_gamelist_categories_all);
        // The "all" entry, with id 0, goes first; picking it filters with "0".
        MultiMap allCategoryMap = new MultiMap();
        allCategoryMap.putString(CATEGORIES_NAME, allCategories);
        allCategoryMap.putInt(CATEGORIES_ID, 0);
        List<MultiMap> completeCategoryList = new ArrayList<MultiMap>();
        completeCategoryList.add(allCategoryMap);
        completeCategoryList.addAll(categoryList);
        StringBuilder menuTitle = new StringBuilder(getString(R.string.txt_gamelist_categories_selected));
        MultiMap selectedCategory = null;
        // The title names the first category flagged as selected, or "all" when none is:
        // categories A and B with B flagged give the selected label plus " B", and the options
        // All, A, B.
        for (MultiMap category : categoryList) {
            if (category.getBoolean(CATEGORIES_SELECTED)) {
                selectedCategory = category;
                break;
            }
        }
        if (selectedCategory == null) {
            selectedCategory = allCategoryMap;
        }
        menuTitle.append(' ').append(selectedCategory.getString(CATEGORIES_NAME));


        OptionMenuDialogFragment frag = OptionMenuDialogFragment.newInstance(
                MenuUtil.getMenuBuilderForMultiMapIdList(menuTitle.toString(),
                        completeCategoryList,
                        CATEGORIES_ID,
                        CATEGORIES_NAME), 0);
        // Request code 1; the user's choice comes back through onOptionMenuItemSelected.
        frag.setTargetFragment(this, 1);
        parent.showDialog(frag);
    }

    @Override
    public void onOptionMenuItemSelected(int itemId, int selectedIndex) {
        // Any id that is not a challenge option is treated as a category id, so category ids must
        // not collide with the option ids below. A category pick needs no row of the list: the
        // filter may have left it empty.
        if (itemId != R.id.option_challenge_bookmark && itemId != R.id.option_challenge_unbookmark
                && itemId != R.id.option_challenge_friend && itemId != R.id.option_challenge_share
                && itemId != R.id.option_challenge_report) {
            filterByCategoryId(String.valueOf(itemId));
            return;
        }
        ChallengeAdapter listAdapter = (ChallengeAdapter)getTypedListAdapter();
        if (null == listAdapter) {
            return;
        }

        // Challenge options need a list adapter and an item at selectedIndex.
        MultiMap selectedItem = listAdapter.getItemMap(selectedIndex);
        if (null == selectedItem) {
            return;
        }
        String challengeId = selectedItem.getString(ChallengeAdapter.ID);
        boolean bookmarked = selectedItem.getBoolean(ChallengeAdapter.BOOKMARKED);
        switch (itemId) {
            case R.id.option_challenge_bookmark:
            case R.id.option_challenge_unbookmark:
                // The new status flips the row's current flag, so a bookmarked row is sent false.
                boolean newStatus = !bookmarked;
                // Start and finish analytics events bracket the API call; the finish event is tied
                // to the call's handler.
                App.sendAnalyticsEventActionHit(R.string.analytics_key_event_challenge_bookmark_start);
                API api = new API(
                        new EventTrackingHandler(R.string.analytics_key_event_challenge_bookmark_finish),
                        new String[0]);
                api.doBookmark(challengeId, newStatus);

                // The row changes right away, without waiting for the call's result: it is removed
                // from a bookmarks list, and otherwise its flag is updated.
                if (parent != null
                        && parent instanceof ChallengeListActivity
                        && ((ChallengeListActivity) parent).isBookmarks()) {
                    listAdapter.deleteItem(selectedIndex);
                } else {
                    listAdapter.setChallengeBookmarked(selectedIndex, newStatus);
                }
                break;
            case R.id.option_challenge_friend:
                Bundle b = new Bundle();
                // The session key is joined to the referral URL as an extra query parameter with
                // "&"; the popup web view opens the result with its toolbar shown.
                String url = selectedItem.getString(ChallengeAdapter.CHALLENGE_REFERRAL)
                        +"&"+ getString(R.string.webapi_url_param_session_key)
                        +"="+ AppSession.curSessionKey();
                b.putString("title", getResources().getString(R.string.option_challenge_friend));
                b.putString("url", url);
                b.putBoolean("showActionBar", true);
                gotoActivity(PopupWebviewActivity.class, b);
                break;
            case R.id.option_challenge_share:
                // The share intent carries the challenge title and a challenge-profile link built
                // from the challenge id.
                startActivity(Intent.createChooser(
                        ShareUtil.createShareIntent(
                                selectedItem.getString(ChallengeAdapter.TITLE),
                                URLHandlerActivity.WebLinkType.CHALLENGE_PROFILE, challengeId),
                        getString(R.string.txt_sharing_challenge_chooser)));

                break;
            case R.id.option_challenge_report:
                enquiryCheck(challengeId);
                break;
        }
    }

    @Override
    public void enquiryCheck(String objectId) {
        // The app's report option is compared with two integer resources; if it matches neither,
        // nothing happens, and if both resources are equal the inbox branch wins.
        final int reportInbox = getResources().getInteger(R.integer.report_via_inbox);
        final int reportViaEmail = getResources().getInteger(R.integer.report_via_email);
        if(reportInbox == App.getReportOption()) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "New Enquiry");
            // The session key, enquiry type, bundle id and reported object id become query
            // parameters of the new-enquiry URL, which opens in the popup web view.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put(getString(R.string.webapi_url_param_session_key), AppSession.curSessionKey());
            params.put(getString(R.string.web_url_param_enquiry_type), getString(R.string.web_report_challenge_enquiry_type));
            params.put(getString(R.string.web_url_param_bundle_id), App.getBundleId());
            params.put(getString(R.string.web_url_param_object_id), objectId);
            final String url = URLUtil.buildUrl(getString(R.string.web_url_scheme),
                    getString(R.string.web_url_domain),
                    getString(R.string.web_url_action_new_enquiry), params);
            bundle.putBoolean("showActionBar", true);
            bundle.putString("url", url);
            gotoActivity(PopupWebviewActivity.class, bundle);
        } else if(reportViaEmail == App.getReportOption()) {
            final Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(getString(R.string.report_send_mail_uri)));
            // The recipient is the app's contact email when one is set, else a default from
            // resources; the subject includes the object id.
            if (App.getContactEmail() != null) {
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{App.getContactEmail()});
            } else {
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.report_default_email)});

            }
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    String.format(getString(R.string.report_challenge_subject), objectId));
            // An ActivityNotFoundException from starting the chooser is caught and shown as a
            // toast.
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.report_send_mail)));
            } catch (ActivityNotFoundException ex) {
                App.toastMsg(getString(R.string.report_no_email_apps));
            }
        }
    }

    protected void filterByCategoryId(String categoryId) {
        // The category is stored before refresh so that the reload uses it.
        setCategoryId(categoryId);
        refresh();
    }

    @Override
    protected void onEmptyListRetrieved() {
        //Do nothing
    }

    @Override
    public int getHeaderLayoutElementId() {
        return R.id.ltGameListChallengeHeader;
    }

    @Override
    public int getHeaderLayoutId() {
        // Header layout resource, paired with the element id returned above.
        return R.layout.topic_progress_header_list;
    }


}
