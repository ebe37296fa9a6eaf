/*
 * Renders a project screen as one RecyclerView list: a home header at position 0, a cover card at
 * position 1, one card per topic from the project's data list, and a showcase card last when the
 * project has showcase data. The constructor reads a projection array into static key names, and
 * every bind step looks up values in the project MultiMap through those keys. Most clicks go to
 * the single listener handed in, which tells targets apart through the view tags each bind sets.
 * Binding the home header also refreshes the button list and the points view that the public
 * getters return.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.ChallengeListActivity;
import com.zalvavik.whitelabel.ui.TopicListFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.ParseUtil;
import com.zalvavik.whitelabel.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Shared by home buttons, team photo, avatar, share, try-now and topic card views; the
     * listener tells them apart by the tags set during binding.
     */
    private View.OnClickListener onClickListener;
    /**
     * Root map read by every bind step through the static keys; bundle, team, button, topic and
     * showcase data are all looked up from it.
     */
    private MultiMap project;
    /**
     * Reassigned on each showcase bind; only its first entry is displayed.
     */
    private List<MultiMap> showcaseData;
    /**
     * Topic maps indexed by adapter position minus the header rows; null when the project has no
     * data list, which counts as zero topics.
     */
    private List<MultiMap> topic;
    /**
     * Together with includeCoverPage, fixes the two header rows at positions 0 and 1 and the
     * offset that loadTopicList subtracts.
     */
    private boolean includeHomePage = true;
    private boolean includeCoverPage = true;
    /**
     * Computed once in the constructor; nothing in this class recomputes it.
     */
    private int totalCount;
    private boolean includeShowcase = false;
    /**
     * HomePage uses both widths to place a featureWidth-wide header with margins built from their
     * difference; the other cards are simply featureWidth wide.
     */
    private int screenWidth;
    private int featureWidth;
    /**
     * When true, the cover card reads the category image, name and description keys instead of the
     * bundle ones.
     */
    private boolean categoryFilter = false;
    /**
     * Read from a boolean resource; when false each new HomePage hides its inbox icon.
     */
    private boolean inboxEnabled;


    /**
     * Key names for project lookups. They are static but assigned in the constructor, so every
     * adapter instance shares them and the most recent construction's projection wins.
     */
    private static String BUNDLE_PRIVATE;
    private static String BUNDLE_TEAM_ENABLED;
    private static String BUNDLE_SEARCH_ENABLED;
    private static String BUNDLE_CHALLENGE_SEARCH_ENABLED;


    /**
     * Holds the last isChallengeSearchEnabled result; that method recomputes it on every call.
     */
    private boolean challengeSearchEnabled = false;
    /**
     * Button maps from the last home bind, either from the project or built by setDefaultButtons;
     * each home button's tag is an index into this list.
     */
    private List<MultiMap> buttonData;
    private static String BUNDLE_GUEST_LOGIN_ENABLED;
    private static String BUNDLE_SHARE_LINK;
    private static String PROJECT_REFERRAL;

    private static String BUTTON_TYPE;
    private static String BUNDLE_TITLE;
    private static String ALLOW_RESET;
    private static String BUNDLE_DESCRIPTION;
    private static String BUNDLE_IMAGE;
    private static String BANNER;
    private static String BUNDLE_BACKGROUND;

    private static String TITLE;
    private static String DESCRIPTION;
    private static String CATEGORIES;
    private static String CATEGORIES_NAME;
    private static String CATEGORIES_ID;
    private static String CATEGORIES_SELECTED;
    private static String CATEGORY;
    private static String CATEGORY_NAME;
    private static String CATEGORY_DESCRIPTION;
    private static String CATEGORY_ID;
    private static String CATEGORY_IMAGE;
    private static String CHALLENGE_NO;
    private static String CHALLENGE_COMPLETED;

    private static String LIST_BUTTON;
    private static String LIST_DATA;
    private static String LIST_SHOWCASE;


    private static String BUTTON_ID;
    private static String BUTTON_TEXT;
    private static String BUTTON_DEFAULT;
    private static String BUTTON_REF;



    private static String BUNDLE_DATA;
    private static String BUNDLE_ID;
    private static String BUNDLE_CONTACT_EMAIL;

    private static String TEAM;



    private static String ICON;
    private static String SHOWCASE_IMAGE;
    private static String SHOWCASE_TITLE;
    private static String SHOWCASE_DESC;
    private static String SHOWCASE_ID;

    private static String UNLOCKABLE;
    private static String PRIVATE;
    private static String EXPIRED;
    private static String ID;
    private static String JOINED;
    private static String CREATED_AT;
    private static String EXPIRED_AT;

    private static String CLAIM_NO;
    private static String PLAYER_NO;

    /**
     * Optional extra header buttons whose visibility each home bind applies; stays null when the
     * constructor receives null.
     */
    private CustomHomeButtons[] customHomeButtonsIds;
    /**
     * Chooses between the custom and standard swipe views on the home header; read at home bind
     * time.
     */
    private boolean customSwipe = false;


    /**
     * Pairs a view id inside the home header with the visibility to give it;
     * HomePage.setCustomHomeButtons applies the pairs.
     */
    public static class CustomHomeButtons{
        private int viewId;
        private int visibility;

        public CustomHomeButtons(int viewId, int visibility){
            this.viewId = viewId;
            this.visibility = visibility;
        }

        public int getViewId() {
            return viewId;
        }


        public int getVisibility() {
            return visibility;
        }
    }

    private static String TEAM_ID;
    private static String TEAM_NAME;
    private static String TEAM_DESC;
    private static String TEAM_IMAGE;

    /**
     * Null until the home header has been bound; afterwards the points text view of the most
     * recently bound header, so outside code can update the points shown.
     */
    public TextView getHomeUserPoints() {
        return homeUserPoints;
    }

    private TextView homeUserPoints;

    /**
     * Stores the layout and listener inputs, then resolves all lookup keys from projection and
     * derives the row count. Example: three topics and a showcase list give 3 + 1 + 1 + 1 = 6
     * rows: header 0, cover 1, topics 2 to 4, showcase 5.
     */
    public TopicRecyclerAdapter(Context context, MultiMap project, String[] projection, View.OnClickListener onClickListener,
                                int screenWidth, int featureWidth, boolean categoryFilter, CustomHomeButtons[] customHomeButtonsIds) {
        this.context = context;
        this.onClickListener = onClickListener;
        this.project = project;
        this.screenWidth = screenWidth;
        this.featureWidth = featureWidth;
        this.categoryFilter = categoryFilter;

        // Each key comes from the next getNext call, so the order of these assignments is tied to
        // the layout of projection; moving one line shifts the key that every later field
        // receives.
        ProjectionList proj = new ProjectionList(projection, 0);
        BUNDLE_DATA = proj.getNext();
        BUNDLE_TITLE = proj.getNext();
        BUNDLE_DESCRIPTION = proj.getNext();
        BUNDLE_CONTACT_EMAIL = proj.getNext();
        BUNDLE_ID = proj.getNext();
        BUNDLE_IMAGE = proj.getNext();
        BUNDLE_BACKGROUND = proj.getNext();
        BUNDLE_PRIVATE = proj.getNext();
        BUNDLE_TEAM_ENABLED = proj.getNext();
        BUNDLE_SEARCH_ENABLED = proj.getNext();
        BUNDLE_CHALLENGE_SEARCH_ENABLED = proj.getNext();
        BUNDLE_GUEST_LOGIN_ENABLED = proj.getNext();
        BUNDLE_SHARE_LINK = proj.getNext();
        PROJECT_REFERRAL = proj.getNext();
        CATEGORIES = proj.getNext();
        CATEGORIES_NAME = proj.getNext();
        CATEGORIES_ID = proj.getNext();
        CATEGORIES_SELECTED = proj.getNext();
        CATEGORY = proj.getNext();
        CATEGORY_NAME = proj.getNext();
        CATEGORY_DESCRIPTION = proj.getNext();
        CATEGORY_ID = proj.getNext();
        CATEGORY_IMAGE = proj.getNext();
        TEAM = proj.getNext();
        TEAM_ID = proj.getNext();
        TEAM_IMAGE = proj.getNext();
        TEAM_NAME = proj.getNext();
        TEAM_DESC = proj.getNext();
        LIST_BUTTON = proj.getNext();
        BUTTON_ID = proj.getNext();
        BUTTON_TEXT = proj.getNext();
        BUTTON_DEFAULT = proj.getNext();
        BUTTON_TYPE = proj.getNext();
        BUTTON_REF = proj.getNext();
        LIST_SHOWCASE = proj.getNext();
        SHOWCASE_IMAGE = proj.getNext();
        SHOWCASE_TITLE = proj.getNext();
        SHOWCASE_DESC = proj.getNext();
        SHOWCASE_ID = proj.getNext();
        LIST_DATA = proj.getNext();
        ID = proj.getNext();
        TITLE = proj.getNext();
        DESCRIPTION = proj.getNext();
        EXPIRED_AT = proj.getNext();
        CREATED_AT = proj.getNext();
        ALLOW_RESET = proj.getNext();
        BANNER = proj.getNext();
        ICON = proj.getNext();
        PRIVATE = proj.getNext();
        UNLOCKABLE = proj.getNext();
        EXPIRED = proj.getNext();
        CHALLENGE_NO = proj.getNext();
        CLAIM_NO = proj.getNext();
        PLAYER_NO = proj.getNext();
        JOINED = proj.getNext();
        CHALLENGE_COMPLETED = proj.getNext();

        // The showcase row depends only on the showcase list being present in the project.
        includeShowcase = project != null && project.getList(LIST_SHOWCASE) != null;
        // A null project gives an empty topic list and no showcase, but onBindViewHolder then
        // binds nothing.
        this.topic = project != null ? project.getList(LIST_DATA) : new ArrayList<>();
        // A project without a data list adds no topic rows, leaving only the header rows and
        // possibly the showcase.
        totalCount = (topic != null ? topic.size() : 0) + (includeHomePage ? 1 : 0) + (includeCoverPage ? 1 : 0) + (includeShowcase ? 1 : 0);

        inboxEnabled = context.getResources().getBoolean(R.bool.setting_inbox_enabled);
        // A null array leaves the field null, so the home bind skips custom buttons.
        if (null != customHomeButtonsIds){
            this.customHomeButtonsIds = customHomeButtonsIds;
        }
    }

    /**
     * Maps positions to the four row types: 0 home, 1 cover, 3 showcase at the last position, 2
     * for all others. With totalCount 6 and a showcase, position 5 is type 3 and positions 2 to 4
     * are type 2; without a showcase the last row is a topic.
     */
    @Override
    public int getItemViewType(int position) {
        if (includeHomePage && position == 0)
            return 0;
        else if (includeCoverPage && position == 1)
            return 1;
        else if (includeShowcase && position == (totalCount - 1))
            return 3;
        return 2;
    }

    /**
     * Inflates the layout for a type produced by getItemViewType; a type outside 0 to 3 leaves the
     * holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case 0: //Home Page
                view = inflater.inflate(R.layout.project_home, parent, false);
                viewHolder = new HomePage(view);
                break;
            case 1: //Cover Page
                view = inflater.inflate(R.layout.project_details_card, parent, false);
                viewHolder = new CoverPage(view);
                break;
            case 2: //Topic List Page
                view = inflater.inflate(R.layout.topic_card_list_item, parent, false);
                viewHolder = new TopicCards(view);
                break;
            case 3: //Showcase Page
                view = inflater.inflate(R.layout.project_showcase_card, parent, false);
                viewHolder = new ShowcaseCard(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Dispatches on holder class and, for the two headers, on position; any other holder that is
     * not a showcase card is cast to TopicCards and bound by its position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (null == project) return;


        if (holder instanceof HomePage && position == 0) {
            HomePage vh = (HomePage) holder;
            loadHomePage(vh);

            // Custom header buttons are re-applied on every home bind, after the standard header
            // content.
            if (null != customHomeButtonsIds)
                vh.setCustomHomeButtons(customHomeButtonsIds);
        }
        else if (holder instanceof CoverPage && position == 1) {
            CoverPage vh = (CoverPage) holder;
            loadCoverPage(vh);
        }
        else if (holder instanceof ShowcaseCard) {
            ShowcaseCard vh = (ShowcaseCard) holder;
            loadShowcase(vh);
        }
        else {
            TopicCards vh = (TopicCards) holder;
            loadTopicList(vh, position);
        }
    }

    /**
     * Fills the home header: inbox and notification clicks, team photo, user name and avatar, the
     * dynamic button column, the challenge search box and the swipe variant. It also stores
     * buttonData and homeUserPoints, which the public getters expose.
     */
    private void loadHomePage(HomePage vh) {
        // The HomePage constructor looks up the notification view only when the inbox view exists,
        // so this single check gates both listeners.
        if(vh.imgInbox != null)  {
            ComponentUtil.setOnClickListener(vh.imgInbox, onClickListener);
            ComponentUtil.setOnClickListener(vh.imgNotification, onClickListener);
        }
         boolean isTeamEnabled = false;
        if (project != null && project.getMap(BUNDLE_DATA) != null) {
            isTeamEnabled = project.getMap(BUNDLE_DATA).getBoolean(BUNDLE_TEAM_ENABLED);
        }

        // A missing team map gives teamId 0, and any id at or below 0 hides both the team photo
        // and its wrapper.
        MultiMap teamMap = project!=null?project.getMap(TEAM):null;
        int teamId = teamMap!=null?teamMap.getInt(TEAM_ID):0;

        String imageURL = teamMap!=null?teamMap.getString(TEAM_IMAGE):null;

        if(teamId<=0){
            vh.imgHomeTeamPhotoWrapper.setVisibility(View.GONE);
        }

        ComponentUtil.setOnClickListener(vh.imgHomeTeamPhoto, onClickListener);
        ComponentUtil.setVisibility(vh.imgHomeTeamPhoto,teamId>0?View.VISIBLE: View.GONE);
        if (vh.imgHomeTeamPhoto!=null) {
            vh.imgHomeTeamPhoto.setClipToOutline(true);
            // The team id is carried in the photo's tag so the shared listener can read which team
            // the photo belongs to.
            vh.imgHomeTeamPhoto.setTag(R.id.key_id, teamId);
            if (!TextUtils.isEmpty(imageURL)) {
                DisplayUtil.bindUrlImage(vh.imgHomeTeamPhoto, imageURL, R.drawable.placeholder_user_avatar, context);
            }
        }
        ComponentUtil.setOnClickListener(vh.ltTopicListView, onClickListener);
        ComponentUtil.setOnClickListener(vh.imgAvatar, onClickListener);
        ComponentUtil.setOnClickListener(vh.ltHomeUserDetails, onClickListener);
        ComponentUtil.setText((TextView) vh.txtHomeUserName, AppSession.curUserName(true));
        // Project-supplied buttons take precedence; defaults are built only when the project has
        // no button list.
        buttonData = this.project.getList(LIST_BUTTON);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int btnWidth = (int) context.getResources().getDimension(R.dimen.home_btn_width);
        int btnHeight = (int) context.getResources().getDimension(R.dimen.home_btn_height);
        int marginTop = (int) context.getResources().getDimension(R.dimen.home_btn_spacing);

        // Cleared first so a rebind replaces the buttons instead of appending a second set.
        vh.ltHomeButtons.removeAllViews();

        if(buttonData == null){
            buttonData = setDefaultButtons(isTeamEnabled);
        }
            for (int i = 0; i < buttonData.size(); i++) {
                View addView = layoutInflater.inflate(R.layout.sublayout_home_button_item, null);
                Button btnHomeButtons = addView.findViewById(R.id.btnHomeButtons);
                // The tag is the index into buttonData, which the listener can resolve through
                // getButtonData.
                btnHomeButtons.setTag(i);

                // Default buttons get a label derived from their type; other buttons show their
                // text as given.
                if (buttonData.get(i).getBoolean(BUTTON_DEFAULT)){
                    btnHomeButtons.setText(getDefaultButtonString(buttonData.get(i).getString(BUTTON_TEXT),buttonData.get(i).getString(BUTTON_TYPE)));

                }else{
                    btnHomeButtons.setText(buttonData.get(i).getString(BUTTON_TEXT));

                }

                    // Each button gets the fixed home button size from dimension resources and a
                    // top margin for spacing.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnWidth,btnHeight);
                    params.setMargins(0, marginTop, 0, 0);
                    vh.ltHomeButtons.addView(btnHomeButtons,params);

                ComponentUtil.setOnClickListener(btnHomeButtons, onClickListener);
            }



        if(vh.imgAvatar != null) {
            DisplayUtil.bindUrlImage(vh.imgAvatar, AppSession.curUserPhoto(), 0, context);
        }

        // Shown when either search flag is set in the bundle data; when neither is set, the
        // layout's own visibility is kept.
        if (isChallengeSearchEnabled()) {
            vh.ltChallengeSearch.setVisibility(View.VISIBLE);
            vh.ltChallengeSearch.findViewById(R.id.btnChallengeSearch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The query is read at click time, not at bind time, so it carries whatever
                    // the user has typed by then.
                    EditText editText = vh.ltChallengeSearch.findViewById(R.id.txtChallengeSearch);
                    Intent intent = new Intent(context, ChallengeListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("searchKey", editText.getText().toString());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }

        // Both views are looked up inside the user details block; homeUserPoints is kept for
        // getHomeUserPoints.
        TextView userName = vh.ltHomeUserDetails.findViewById(R.id.txtHomeUserName);
        homeUserPoints = vh.ltHomeUserDetails.findViewById(R.id.txtHomePoints);

        // The custom variant also recolours the name and points text; the standard branch leaves
        // their colours as they are.
        if (customSwipe) {
            userName.setTextColor(context.getResources().getColor(R.color.custom_home_page_text));
            homeUserPoints.setTextColor(context.getResources().getColor(R.color.custom_home_page_text));
            vh.customSwipe.setVisibility(View.VISIBLE);
            vh.swipe.setVisibility(View.GONE);
        }  else {
            vh.customSwipe.setVisibility(View.GONE);
            vh.swipe.setVisibility(View.VISIBLE);
        }



    }

    /**
     * Builds a default button whose text and type are the same word, which is exactly the case
     * getDefaultButtonString turns into a string resource.
     */
    private MultiMap setButtonMap(String defaultRef){
        MultiMap multiMap = new MultiMap();
        multiMap.putString(BUTTON_TEXT, defaultRef);
        multiMap.putString(BUTTON_TYPE, defaultRef);
        multiMap.putBoolean(BUTTON_DEFAULT,true);
        return multiMap;
    }

    /**
     * True only when bundle data exists and enables either challenge search or general search; the
     * result is also stored in challengeSearchEnabled.
     */
    protected boolean isChallengeSearchEnabled(){
        challengeSearchEnabled = project != null && project.getMap(BUNDLE_DATA) != null && (
                project.getMap(BUNDLE_DATA).getBoolean(BUNDLE_CHALLENGE_SEARCH_ENABLED)
                        || project.getMap(BUNDLE_DATA).getBoolean(BUNDLE_SEARCH_ENABLED));
        return challengeSearchEnabled;
    }


    /**
     * Builds buttons in a fixed order: teams only when isTeamEnabled, then players, activity,
     * photos, leaderboard, rewards and bookmarks, each gated by a static flag on
     * TopicListFragment. With teams enabled and only the score flag set, the list is teams then
     * leaderboard.
     */
    private List<MultiMap> setDefaultButtons(boolean isTeamEnabled){
        List<MultiMap> buttonData = new ArrayList<>();
        if(isTeamEnabled){
            buttonData.add(setButtonMap("teams"));

        }
        if (TopicListFragment.SHOW_BTN_PLAYERS) {
            buttonData.add(setButtonMap("players"));
        }
        if (TopicListFragment.SHOW_BTN_ACTIVITY) {
            buttonData.add(setButtonMap("activity"));
        }
        if (TopicListFragment.SHOW_BTN_PHOTOS) {
            buttonData.add(setButtonMap("photos"));
        }
        if (TopicListFragment.SHOW_BTN_SCORE) {
            buttonData.add(setButtonMap("leaderboard"));
        }
        if (TopicListFragment.SHOW_BTN_REWARDS) {
            buttonData.add(setButtonMap("rewards"));
        }
        if (TopicListFragment.SHOW_BTN_BOOKMARKS) {
            buttonData.add(setButtonMap("bookmarks"));
        }
        return buttonData;
    }


    /**
     * Returns a localized label only when the type is one of the seven known words and the
     * lower-cased text equals it; otherwise the text comes back unchanged. Example: text
     * "Leaderboard" with type "leaderboard" gives title_leaderboard, while text "Top Players" with
     * type "players" stays "Top Players".
     */
    private String getDefaultButtonString(String buttonText,String buttonType){
        //for default string
        if (buttonType.equals("activity") || (buttonType.equals("photos")) || (buttonType.equals("leaderboard"))
                || (buttonType.equals("rewards")) || (buttonType.equals("players")) || (buttonType.equals("teams"))
                || (buttonType.equals("bookmarks"))){
            if (buttonType.equals(buttonText.toLowerCase())) {
                switch (buttonType) {
                    case "teams":
                        return context.getString(R.string.title_teams);
                    case "players":
                        return context.getString(R.string.title_users);
                    case "activity":
                        return context.getString(R.string.title_completions_short);
                    case "photos":
                        return context.getString(R.string.option_photos);
                    case "leaderboard":
                        return context.getString(R.string.title_leaderboard);
                    case "rewards":
                        return context.getString(R.string.title_rewards_store);
                    case "bookmarks":
                        return context.getString(R.string.title_bookmarks);
                    default:
                        return buttonText;
                }
            }else{
                return buttonText;
            }
        }
        return buttonText;
    }
    /**
     * Writes msg to the debug log in pieces of at most 2000 characters. A 4500-character message
     * logs three pieces: 0 to 2000, 2000 to 4000 and 4000 to 4500.
     */
    public static void d(String tag, String msg) {
        for (int i = 0; i <= msg.length() / 2000; i++) {
            int start = i * 2000;
            int end = (i + 1) * 2000;
            end = end > msg.length() ? msg.length() : end;
            Log.d(tag, msg.substring(start, end));
        }
    }


    /**
     * Fills the cover card from bundle data, with categoryFilter switching image, title and
     * description to the category keys. Without bundle data only fixed placeholder texts are
     * shown.
     */
    private void loadCoverPage(CoverPage vh) {
        MultiMap map = project.getMap(BUNDLE_DATA);
        if (map == null) {
            ComponentUtil.setText(vh.txtTitle, "No Topics Found");
            ComponentUtil.setText(vh.txtDescription, "No Topics Description");
            return;
        }
        if (vh.imgIcon != null) {
            // The default icon is set before any URL load, so a card whose data has no image URL
            // still shows it.
            vh.imgIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.default_game_icon));
            String imageUrl = map.getString(categoryFilter?CATEGORY_IMAGE:BUNDLE_IMAGE);
            if (!TextUtils.isEmpty(imageUrl)) {
                DisplayUtil.bindUrlImage(vh.imgIcon, imageUrl, R.drawable.default_game_icon, context);
            }
        }
        ComponentUtil.setText(vh.txtTitle, map, categoryFilter?CATEGORY_NAME:BUNDLE_TITLE);
        ComponentUtil.setText(vh.txtDescription, map, categoryFilter?CATEGORY_DESCRIPTION:BUNDLE_DESCRIPTION);

        // The share link rides in the button's tag for the shared listener; without a link the
        // button is hidden.
        if (map.getString(BUNDLE_SHARE_LINK) != null) {
            vh.btnShare.setClipToOutline(true);
            vh.btnShare.setTag(map.getString(BUNDLE_SHARE_LINK));
            vh.btnShare.setOnClickListener(onClickListener);
        } else
            vh.btnShare.setVisibility(View.GONE);
    }

    /**
     * Binds only the first showcase entry; a null list shows placeholder texts instead.
     */
    private void loadShowcase(ShowcaseCard vh) {
        showcaseData = project.getList(LIST_SHOWCASE);
        if (showcaseData == null) {

            ComponentUtil.setText(vh.txtTitle, "No Project Found");
            ComponentUtil.setText(vh.txtDescription, "No Project Description");
            return;
        }
        MultiMap map = showcaseData.get(0);
        if (vh.imgIcon != null) {
            vh.imgIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.default_game_icon));
            String imageUrl = map.getString(SHOWCASE_IMAGE);
            if (!TextUtils.isEmpty(imageUrl)) {
                DisplayUtil.bindUrlImage(vh.imgIcon, imageUrl, R.drawable.default_game_icon, context);
            }
        }
        ComponentUtil.setText(vh.txtTitle, map, SHOWCASE_TITLE);
        ComponentUtil.setText(vh.txtDescription, map, SHOWCASE_DESC);
        String[] showcaseHeaderTitles = App.getContext().getResources().getStringArray(R.array.txt_gamelist_showcase_titles);
        // Picks a random header title on each bind, so scrolling the card back into view can show
        // a different one. Math.random is below 1, so the index stays below the array length.
        int titleId = (int)(Math.random() * showcaseHeaderTitles.length);
        ComponentUtil.setText(vh.txtShowcase, showcaseHeaderTitles[titleId]);
        // The showcase id reaches the listener through the try-now button's tag.
        vh.btnTryNow.setTag(map.getString(SHOWCASE_ID));
        vh.btnTryNow.setOnClickListener(onClickListener);
    }

    /**
     * Binds one topic card after subtracting the header rows from the position: with both headers,
     * position 2 reads topic 0 and position 4 reads topic 2. A negative index, which only header
     * positions give, binds nothing.
     */
    private void loadTopicList(TopicCards vh, int position) {
        if (topic == null) return;

        int offset = (includeHomePage ? 1 : 0) + (includeCoverPage ? 1 : 0);
        int index = position - offset;
        if (index < 0) return;

        MultiMap topicData = topic.get(index);
        boolean joined = topicData.getBoolean(JOINED);
        boolean unlockable = topicData.getBoolean(UNLOCKABLE);
        boolean privateTopic = topicData.getBoolean(PRIVATE);
        boolean expired = topicData.getBoolean(EXPIRED);

        // If this topic is joined,
        // or joinable,
        // then the action is still considered active.
        // A topic that is unlockable or private counts as locked until it is joined.
        boolean isLocked = unlockable || privateTopic;
        // One tag set of position, parsed topic id and private flag (1 or 0) is shared by title,
        // description, banner and action button, so the listener reads the same values whichever
        // part is tapped.
        SparseIntArray tags = new SparseIntArray();
        tags.put(R.id.key_position, position);
        tags.put(R.id.key_id , ParseUtil.parseIntUnsigned(topicData.getString(ID)));
        tags.put(R.id.key_private, topicData.getBoolean(PRIVATE) ? 1 : 0);

        ComponentUtil.setText(vh.txtTitle, topicData, TITLE);
        ComponentUtil.setTag(vh.txtTitle, tags);
        ComponentUtil.setOnClickListener(vh.txtTitle, onClickListener);

        // An empty description hides the view; otherwise its links are made tappable and taps
        // reach the listener with the topic tags.
        if (vh.txtDescription != null) {
            String desc = topicData.getString(DESCRIPTION);
            if (!TextUtils.isEmpty(desc)) {
                TextUtil.setLinkableText(vh.txtDescription, desc);
                ComponentUtil.setTag(vh.txtDescription, tags);
                vh.txtDescription.setOnClickListener(onClickListener);
                vh.txtDescription.setVisibility(View.VISIBLE);
            } else {
                vh.txtDescription.setVisibility(View.GONE);
            }
        }

        if (vh.imgBanner != null){
            // The placeholder is set first so a recycled card does not keep the previous topic's
            // banner when this topic has no URL.
            vh.imgBanner.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_game_banner));
            String imageUrl = topicData.getString(BANNER);
            // The tags are set on every bind, so a recycled card's banner opens its own topic.
            ComponentUtil.setTag(vh.imgBanner, tags);
            vh.imgBanner.setOnClickListener(onClickListener);
            if (!TextUtils.isEmpty(imageUrl)) {
                DisplayUtil.bindUrlImage(vh.imgBanner, imageUrl, R.drawable.placeholder_banner_image_loading, context);
            }
        }

        int totalChallenges = topicData.getInt(CHALLENGE_NO);
        int challengeSolved = topicData.getInt(CHALLENGE_COMPLETED);
        // Progress is shown only when all three views exist and the topic has challenges; zero
        // challenges hides it, which also keeps the division below from dividing by zero.
        if(vh.ltProgressBarWrap != null && vh.lltProgressBar != null && vh.txtProgress != null){
            if(totalChallenges > 0) {
                vh.ltProgressBarWrap.setVisibility(View.VISIBLE);
                // Integer percent, rounded down: 3 of 8 solved gives 300 / 8 = 37.
                int progress = (challengeSolved * 100) / totalChallenges;
                vh.lltProgressBar.setProgress(progress);

                vh.txtProgress.setText(String.format(context.getString(R.string.txt_topic_kpi_progress), challengeSolved, totalChallenges, context.getString(R.string.txt_topic_kpi_challenges)));
            }else{

                vh.ltProgressBarWrap.setVisibility(View.GONE);
            }
        }



        // Chooses the action label in priority order: expired, then joined (completed or
        // continue), then open but not joined (start), else locked. Example: joined with 8 of 8
        // solved shows completed; not joined and private shows locked.
        if (vh.btnCta != null) {
            vh.btnCta.setBackgroundResource(R.drawable.btn_cta_background);
            // 1 when joined and 0 when not; stored under key_authorized only for active buttons.
            int playAccess = joined ? 1 : 0;
            String buttonText = null;
            String buttonDesc = null;
            int buttonBackground = R.drawable.btn_cta_background;

            boolean topicAuthorized = (joined || !isLocked);
            // A button is active only when the topic is not expired and is joined or not locked;
            // an expired topic still gets the inactive background below despite its
            // buttonBackground value.
            boolean authorized = !expired && topicAuthorized;

            if (expired) {
                buttonText = context.getString(R.string.txt_topic_btn_expired);
                buttonDesc = context.getString(R.string.contentdesc_topic_expired);
                buttonBackground =  R.drawable.btn_cta_background;
            } else if (topicAuthorized) {
                if (joined) {
                    if (totalChallenges > 0 && challengeSolved >= totalChallenges) {
                        buttonText = context.getString(R.string.txt_topic_btn_completed);
                        buttonDesc = context.getString(R.string.contentdesc_topic_completed);
                    } else {
                        buttonText = context.getString(R.string.txt_topic_btn_continue);
                        buttonDesc = context.getString(R.string.contentdesc_topic_continue);
                    }
                } else {
                    buttonText = context.getString(R.string.txt_topic_btn_start);
                    buttonDesc = context.getString(R.string.contentdesc_topic_startnow);
                }
            } else {
                buttonText = context.getString(R.string.txt_topic_btn_locked);
                buttonDesc = context.getString(R.string.contentdesc_topic_locked);
            }

            vh.btnCta.setText(buttonText);
            vh.btnCta.setContentDescription(buttonDesc);
            vh.btnCta.setBackgroundResource(authorized ? buttonBackground : R.drawable.btn_inactive);
            // Title, id and reset flag are tagged on every bind, whatever the state, using string
            // resource ids as tag keys.
            vh.btnCta.setTag(R.string.tag_topic_title, vh.txtTitle.getText());
            vh.btnCta.setTag(R.string.key_id, Integer.valueOf(ParseUtil.parseIntUnsigned(topicData.getString(ID))));
            vh.btnCta.setTag(R.string.option_reset_topic, topicData.getBoolean(ALLOW_RESET));


            // The shared tags and play access are set only on active buttons; inactive ones get no
            // listener, so tags left from an earlier topic on a recycled card cannot be acted on.
            if (authorized) {
                ComponentUtil.setTag(vh.btnCta, tags);
                    vh.btnCta.setTag(R.id.key_authorized, (playAccess));
            }
            vh.btnCta.setOnClickListener(authorized ? onClickListener : null);
        }
    }

    @Override
    public int getItemCount() {
        return totalCount;
    }

    /**
     * Holds the home header views and sizes the header to featureWidth with margins derived from
     * the screen width.
     */
    public class HomePage extends RecyclerView.ViewHolder {
        View ltTopicListView, btnTeams, btnPlayers, btnActivity, btnPhotos, btnScore, btnRewards, btnBookmarks;
        ImageView imgAvatar,imgHomeTeamPhoto;
        View  ltHomeUserDetails, txtHomeUserName, imgHomeTeamPhotoWrapper;
        LinearLayout ltHomeButtons;
        View ltChallengeSearch,imgInbox,imgNotification;
        View customSwipe, swipe;
        List<View> customHomeButtons;
        CustomHomeButtons[] customHomeButtonDetail;

        public HomePage(View view) {
            super(view);
            // The margins split the gap between screen and feature width: with screenWidth 1080
            // and featureWidth 900, start is -90 and end is 90.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(featureWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMarginStart(-(screenWidth - featureWidth) / 2);
            layoutParams.setMarginEnd((screenWidth - featureWidth) / 2);
            view.setLayoutParams(layoutParams);
            view.setMinimumWidth(featureWidth);
            btnTeams = view.findViewById(R.id.btnHomeTeams);
            btnPlayers = view.findViewById(R.id.btnHomePlayers);
            btnActivity = view.findViewById(R.id.btnHomeActivity);
            btnPhotos = view.findViewById(R.id.btnHomePhotos);
            btnScore = view.findViewById(R.id.btnHomeLeaderboard);
            btnRewards = view.findViewById(R.id.btnHomeRewards);
            btnBookmarks = view.findViewById(R.id.btnHomeBookmarks);
            imgAvatar = view.findViewById(R.id.imgHomeUserPhoto);
            ltTopicListView = view.findViewById(R.id.ltTopicListView);
            ltHomeUserDetails = view.findViewById(R.id.ltHomeUserDetails);
            txtHomeUserName = view.findViewById(R.id.txtHomeUserName);
            imgHomeTeamPhotoWrapper = view.findViewById(R.id.imgHomeTeamPhotoWrapper);
            imgHomeTeamPhoto = view.findViewById(R.id.imgHomeTeamPhoto);
            ltHomeButtons = view.findViewById(R.id.lltHomeButtons);
            swipe = view.findViewById(R.id.swipe);
            customSwipe = view.findViewById(R.id.swipe_custom);
            ltChallengeSearch = view.findViewById(R.id.ltChallengeSearch);
            // Inbox and notification views are looked up only when the layout contains an inbox
            // view.
            if (view.findViewById(R.id.imgInbox) != null)
            {
                imgInbox = view.findViewById(R.id.imgInbox);
                imgInbox.setClipToOutline(true);
                imgNotification = view.findViewById(R.id.imgNotification);
                imgNotification.setClipToOutline(true);
            }

            if (!inboxEnabled)
                imgInbox.setVisibility(View.GONE);

            imgAvatar.setClipToOutline(true);
            imgHomeTeamPhoto.setClipToOutline(true);
        }

        /**
         * Applies each entry's visibility to the view with its id inside this header and attaches
         * the shared listener only to entries marked VISIBLE. Every id is expected to be present
         * in the header layout, since the found view is used directly.
         */
        public void setCustomHomeButtons(CustomHomeButtons[] customHomeButtonDetails){
            this.customHomeButtonDetail = customHomeButtonDetails;
            customHomeButtons = new ArrayList<>();

            for (int i = 0; i < customHomeButtonDetails.length; i++){
                View checkButton = itemView.findViewById(customHomeButtonDetails[i].getViewId());
                    if (customHomeButtonDetails[i].getVisibility() == View.VISIBLE){
                        customHomeButtons.add(checkButton);
                    }
                checkButton.setVisibility(customHomeButtonDetails[i].getVisibility());
            }

            if (customHomeButtons != null){
                for (int i = 0 ; i < customHomeButtons.size(); i++){
                    ComponentUtil.setOnClickListener(customHomeButtons.get(i), onClickListener);
                }
            }
        }
    }

    /**
     * Cover card holder sized to featureWidth; the share button and icon are clipped to their
     * outlines.
     */
    public class CoverPage extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView txtTitle, txtDescription;
        ImageButton btnShare;

        public CoverPage(View itemView) {

            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(featureWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            itemView.setMinimumWidth(featureWidth);
            imgIcon = itemView.findViewById(R.id.imgGameListCoverIcon);
            txtTitle = itemView.findViewById(R.id.txtGameListCoverTitle);
            txtDescription = itemView.findViewById(R.id.txtGameListCoverDescription);
            btnShare = itemView.findViewById(R.id.btnShare);

            btnShare.setClipToOutline(true);
            imgIcon.setClipToOutline(true);
        }
    }


    /**
     * Topic card holder sized to featureWidth; loadTopicList checks the progress views and the
     * action button for null before using them.
     */
    public class TopicCards extends RecyclerView.ViewHolder {
        ImageView imgBanner;
        TextView txtTitle;
        TextView txtDescription;
        TextView txtProgress;
        ProgressBar lltProgressBar;
        ViewGroup ltProgressBarWrap;
        Button btnCta;

        public TopicCards(View view) {
            super(view);
            view.setLayoutParams(new ViewGroup.LayoutParams(featureWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setMinimumWidth(featureWidth);
            view.findViewById(R.id.clipGameCard).setClipToOutline(true);

            txtTitle = view.findViewById(R.id.txtGameListTitle);
            txtDescription = view.findViewById(R.id.txtGameListDescription);
            imgBanner = view.findViewById(R.id.imgGameListBanner);
            ltProgressBarWrap = view.findViewById(R.id.ltGameListProgressBarWrap);
            lltProgressBar = view.findViewById(R.id.lltProgressBar);
            txtProgress = view.findViewById(R.id.txtGameListProgressBarText);
            btnCta = view.findViewById(R.id.btnGameListCta);
        }
    }

    /**
     * Showcase card holder sized to featureWidth; loadShowcase fills it from the first showcase
     * entry.
     */
    public class ShowcaseCard extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView txtTitle, txtDescription, txtShowcase;
        Button btnTryNow;

        public ShowcaseCard(View view) {
            super(view);
            view.setLayoutParams(new ViewGroup.LayoutParams(featureWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setMinimumWidth(featureWidth);
            view.findViewById(R.id.clipShowcase).setClipToOutline(true);

            imgIcon = view.findViewById(R.id.imgGameListCoverIcon);
            txtTitle = view.findViewById(R.id.txtGameListCoverTitle);
            txtDescription = view.findViewById(R.id.txtGameListCoverDescription);
            txtShowcase = view.findViewById(R.id.txtShowcase);
            btnTryNow = view.findViewById(R.id.btnShowcase);

            imgIcon.setClipToOutline(true);
        }
    }




    /**
     * The home buttons as last bound; a home button's tag is its index here.
     */
    public List<MultiMap> getButtonData() {
        return buttonData;
    }

    /**
     * Takes effect at the next home header bind; nothing here requests a rebind.
     */
    public void setCustomSwipe(boolean customSwipe) {
        this.customSwipe = customSwipe;
    }
}
