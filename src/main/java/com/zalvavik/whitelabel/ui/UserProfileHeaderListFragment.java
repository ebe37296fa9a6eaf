/*
 * Shows a user's profile header above a rewards list, and handles following that user, reporting
 * them and changing the app language. The static block fills the profile key constants from a
 * projection array. getData sets objectId from the list scope and asks headerApi for the user.
 * displayHeaderData then binds the returned MultiMap to the header views and registers a team
 * broadcast receiver. objectId is set in getData and read by displayHeaderData and the click
 * handlers, so getData has to run first. A follow tap goes through API and FollowUserHandler to
 * updateFollowStatus, and the report option goes through OptionMenuDialogFragment,
 * onOptionMenuItemSelected and enquiryCheck.
 */
package com.zalvavik.whitelabel.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.api.exception.APIException;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.LanguageUtil;
import com.zalvavik.whitelabel.util.TextUtil;
import com.zalvavik.whitelabel.util.URLUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Represents a screen for displaying a user's profile information.
 */
public class UserProfileHeaderListFragment extends RewardHeaderListFragment
		implements OptionMenuDialogFragment.OptionMenuListener {

	/**
	 * Arguments key; newInstance stores the initial profile map under it and
	 * getHeaderListInitialData reads it back.
	 */
	public static final String INITIAL_DATA = "userProfile.initialData";

	/**
	 * Option to allow display of all rewards on user profile. <br>
	 * If <em>true</em>, rewards are retrieved by the parent list. <br>
	 * If <em>false</em>, the user's items are shown in the header, with a
	 * "See All" button to show the list of all rewards.
	 */
	public static final boolean SHOW_ALL_REWARDS = App.getContext().getResources()
			.getBoolean(R.bool.setting_userprofile_show_all_rewards);

	/**
	 * Option to allow user follow on user profile.<br>
	 * If <em>true</em>, show the follow button on other users' profiles.<br>
	 * If <em>false</em>, disable functionality.
	 */
	public static final boolean SHOW_FOLLOW_BTN = App.getContext().getResources()
			.getBoolean(R.bool.setting_user_allow_follow);

	/**
	 * Keys into the profile MultiMap, filled in the static block below in the same order as the
	 * entries of R.array.projection_get_user_profile.
	 */
	public static final String ID;
	public static final String NAME;
	public static final String BIO;
	public static final String COUNTRY;
	public static final String PHOTO_SML;
	public static final String PHOTO_LRG;
	public static final String CLAIM_NO;
	public static final String CREATE_NO;
	public static final String FOLLOWER_NO;
	public static final String FOLLOWING_NO;
	public static final String POINTS;
	public static final String GAME_NO;
	public static final String FOLLOWED_STR;
	public static final String FOLLOWED_YOU;
	public static final String TEAM;
	public static final String TEAM_ID;
	public static final String TEAM_IMAGE;
	public static final String TEAM_NAME;
	public static final String TEAM_DESC;
	public static final String JOIN_TIME;
	public static final String FACEBOOK_ID;
	public static final String TWITTER_ID;
	public static final String JOINED_GAME;

	/**
	 * Keys read from each element of the METAS list, not from the top-level profile map.
	 */
	public static final String METAS;
	public static final String META_KEY;
	public static final String META_VALUE;
	public static final String META_PRIVATE;

	/**
	 * EXAM_RESULT is a top-level string; the ITEM_* keys describe entries of the ITEMS list, which
	 * is passed whole to displayData.
	 */
	public static final String EXAM_RESULT;
	public static final String ITEMS;
	public static final String ITEM_EARNED;
	public static final String ITEM_ID;
	public static final String ITEM_IMG_LRG;
	public static final String ITEM_IMG_SML;
	public static final String ITEM_NAME;

	static {
		// Each getNext call takes the next name in sequence, so adding or moving an entry in the
		// array resource shifts every constant after it.
		final ProjectionList projection = new ProjectionList(R.array.projection_get_user_profile);

		ID = projection.getNext();
		NAME = projection.getNext();
		BIO = projection.getNext();
		COUNTRY = projection.getNext();
		PHOTO_SML = projection.getNext();
		PHOTO_LRG = projection.getNext();
		CLAIM_NO = projection.getNext();
		CREATE_NO = projection.getNext();
		FOLLOWER_NO = projection.getNext();
		FOLLOWING_NO = projection.getNext();
		POINTS = projection.getNext();
		GAME_NO = projection.getNext();		
		FOLLOWED_STR = projection.getNext();
		FOLLOWED_YOU = projection.getNext();
		TEAM = projection.getNext();
		TEAM_ID = projection.getNext();
		TEAM_IMAGE = projection.getNext();
		TEAM_NAME = projection.getNext();
		TEAM_DESC = projection.getNext();
		JOIN_TIME = projection.getNext();
		FACEBOOK_ID = projection.getNext();
		TWITTER_ID = projection.getNext();
		JOINED_GAME = projection.getNext();
		
		METAS = projection.getNext();
		META_KEY = projection.getNext();
		META_VALUE = projection.getNext();
		META_PRIVATE = projection.getNext();

		EXAM_RESULT = projection.getNext();
		ITEMS = projection.getNext();
		ITEM_EARNED = projection.getNext();
		ITEM_ID = projection.getNext();
		ITEM_IMG_LRG = projection.getNext();
		ITEM_IMG_SML = projection.getNext();
		ITEM_NAME = projection.getNext();
	}

	/**
	 * Id of the profile being shown, taken from listParent.getScopeId in getData and used by
	 * follow, claims, "See All", team and report actions.
	 */
	protected String objectId;

	/**
	 * Follow state shown on the button; set from FOLLOWED_STR in displayHeaderData and flipped by
	 * updateFollowStatus only after a successful request.
	 */
	private boolean currentFollowStatus;

	/**
	 * Drawable ids are assigned in displayHeaderData and read by updateFollowStatus, which must
	 * not run before a first bind.
	 */
	private int btnFollowBgResId;

	private int btnFollowingBgResId;

	/**
	 * Registered in displayHeaderData and unregistered both before re-registering there and in
	 * onDestroy.
	 */
	private Receiver teamJoined;

	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.analytics_key_view_user_profile);
	}

	/**
	 * Passes the initial map through the arguments bundle, so it is still there if the system
	 * recreates the fragment.
	 */
	public static UserProfileHeaderListFragment newInstance(MultiMap initialDataMap) {
		final UserProfileHeaderListFragment fragment = new UserProfileHeaderListFragment();
		final Bundle bundle = new Bundle(1);
		bundle.putSerializable(INITIAL_DATA, initialDataMap);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * If SHOW_ALL_REWARDS is false, the parent list is not asked to load, and the header loads
	 * only when the API needs no session or a user is logged in. Otherwise super.getData decides.
	 * A missing scope id is reported through handleException and no request is sent. The return
	 * value tells the caller whether loading went ahead.
	 */
	@Override
	protected boolean getData() {
		boolean retrieveData = true;
		if (!SHOW_ALL_REWARDS) {
			retrieveData = !api.isUseSession() || AppSession.isLoggedIn();
		} else {
			retrieveData = super.getData();
		}
		if (retrieveData) {
			objectId = listParent.getScopeId();
			if (objectId != null) {
				headerApi.getUser(objectId);
			} else {
				handleException(new APIException(getClass() + ": User ID not supplied"));
			}
		}

		return retrieveData;
	}

	/**
	 * Returns early on a null map or a detached view, then fills each header section from the
	 * profile map in turn.
	 */
	@Override
	public void displayHeaderData(MultiMap map) {
		if (map == null)
			return;

		View rootView = getView();
		if (rootView == null)
			return;

		// Stored in fields so updateFollowStatus can restyle the button later without this map.
		btnFollowBgResId = R.drawable.btn_cta_rounded;
		btnFollowingBgResId = R.drawable.btn_cta_down_rounded;

		ImageView userProfileAvatar = rootView.findViewById(R.id.imgUserProfileAvatar);
		TextView userProfileUserName = rootView.findViewById(R.id.txtUserProfileUserName);
		TextView userProfilePoints = rootView.findViewById(R.id.txtUserProfilePoints);
		TextView userProfileClaims = rootView.findViewById(R.id.txtUserProfileClaims);
		View userProfileClaimsLt = rootView.findViewById(R.id.ltUserProfileClaims);

		if (userProfileAvatar != null) {
			userProfileAvatar.setClipToOutline(true);
			String imgURL = map.getString(PHOTO_LRG);
			if (!TextUtils.isEmpty(imgURL)) {
				DisplayUtil.bindUrlImage(userProfileAvatar, imgURL, 0,
						getActivity());
			}
		}

		if (userProfileUserName != null) {
			userProfileUserName.setText(map.getString(NAME));
		}
		if (userProfilePoints != null) {
			userProfilePoints.setText(map.getString(POINTS));
		}
		if (userProfileClaims != null) {
			userProfileClaims.setText(map.getString(CLAIM_NO));
		}

		// If there is no bundleId, no need to display claims at all.
		if (userProfileClaimsLt != null) {
			// With a bundle id above 0 the claims count is tappable; otherwise it is made
			// INVISIBLE, which keeps its space in the layout.
			if (App.getBundleId() > 0) {
				userProfileClaimsLt.setClickable(true);
				userProfileClaimsLt.setOnClickListener(this);
			} else {
				userProfileClaimsLt.setVisibility(View.INVISIBLE);
			}
		}

		String profileUserId = map.getString(ID);
		String loginUserId = AppSession.curUserId();
		// The follow control is removed when the feature is off or when the profile id matches the
		// logged-in id, compared ignoring case.
		if (!SHOW_FOLLOW_BTN || profileUserId.equalsIgnoreCase(loginUserId)) {
			rootView.findViewById(R.id.rltUserFollowStatus).setVisibility(View.GONE);
		} else {
			TextView userFollowBtn = rootView
					.findViewById(R.id.btUserFollowStatus);
			if (userFollowBtn != null) {
				userFollowBtn.setOnClickListener(this);
				// For example, FOLLOWED_STR true picks btn_cta_down_rounded and the "following"
				// text, and false picks btn_cta_rounded and "follow".
				currentFollowStatus = map.getBoolean(FOLLOWED_STR);
				int bgResId = currentFollowStatus ? btnFollowingBgResId : btnFollowBgResId;
				int strResId = currentFollowStatus ? R.string.txt_userprofile_btn_following
						: R.string.txt_userprofile_btn_follow;
				userFollowBtn.setBackgroundResource(bgResId);
				userFollowBtn.setText(getString(strResId));
			}
		}

		// Team Goes Here.
		ViewGroup userProfileTeam = rootView.findViewById(R.id.ltUserTeam);
		ImageView teamAvatar = rootView.findViewById(R.id.imgTeamAvatar);
		TextView teamName = rootView.findViewById(R.id.txtTeamName);

		// The team row is hidden first and shown only when the team id is above 0. That id goes
		// into the view tag so onClick can open the team.
		if (userProfileTeam != null && teamAvatar != null && teamName != null) {
			teamAvatar.setClipToOutline(true);
			userProfileTeam.setVisibility(View.GONE);
			MultiMap team = map.getMap(TEAM);
			if (team != null) {
				int teamId = team.getInt(TEAM_ID);
				if (teamId > 0) {
					userProfileTeam.setVisibility(View.VISIBLE);
					userProfileTeam.setOnClickListener(this);
					userProfileTeam.setTag(R.id.key_id, teamId);

					String imgURL = team.getString(TEAM_IMAGE);
					if (!TextUtils.isEmpty(imgURL)) {
						DisplayUtil.bindUrlImage(teamAvatar, imgURL, 0,
								getActivity());
					}
					ComponentUtil.setText(teamName, team, TEAM_NAME);
				}
			}
		}

		// Meta goes here
		ViewGroup userProfileMetas = rootView.findViewById(R.id.ltUserMeta);
		if (userProfileMetas != null) {
			// Cleared on every bind so that binding again does not add duplicate meta rows.
			ComponentUtil.setVisibility(userProfileMetas, View.GONE);
			userProfileMetas.removeAllViews();

			if (map.containsKey(METAS)) {
				List<MultiMap> metas = map.getList(METAS);
				if (metas != null && !metas.isEmpty()) {
					// Stays true unless at least one meta row is added, in which case the
					// container stays GONE.
					boolean isInvalid = true;
					for (MultiMap meta : metas) {
						ViewGroup metaGroup = (ViewGroup) LayoutInflater.from(parent).inflate(
								R.layout.sublayout_user_meta_text, null);

						if (metaGroup != null) {
							// Retrieve whether the meta is private.
							int isMetaPrivate = meta.getInt(META_PRIVATE);
							// If the meta is not private, display.
							// If the meta is private, further check for ID
							if (isMetaPrivate <= 0
									|| (isMetaPrivate > 0 && profileUserId.equalsIgnoreCase(loginUserId))) {
								// A META_PRIVATE value of 0 or less is public. A positive value is
								// shown only on the user's own profile, so a private meta of 1 on
								// another user's profile is skipped.
								TextView userMetaContent = metaGroup
										.findViewById(R.id.txtUserMetaContent);

								// Set the meta content to be displayed.
								TextUtil.setLinkableText(userMetaContent, meta.getString(META_KEY, true)
										+ ": " + meta.getString(META_VALUE, true));
								userProfileMetas.addView(metaGroup);
								isInvalid = false;
							}
						}
					}
					if (!isInvalid) {
						ComponentUtil.setVisibility(userProfileMetas, View.VISIBLE);
					}
				}
			}
		}

		// The section shows whenever EXAM_RESULT is non-null, so an empty string still shows it
		// with blank text.
		boolean hasResult = map.getString(EXAM_RESULT) != null;
		ComponentUtil.setVisibility(rootView.findViewById(R.id.ltUserExtra), !hasResult ? View.GONE
				: View.VISIBLE);
		if (hasResult) {
			TextView results = rootView.findViewById(R.id.txUserExamResults);
			ComponentUtil.setText(results, map.getString(EXAM_RESULT));
		}

		/*
		 * If SHOW_ALL_REWARDS is false, the user's items from the profile data
		 * are displayed here and "See All" opens AchievementListActivity.
		 * Otherwise the "See All" button is hidden.
		 */
		if (!SHOW_ALL_REWARDS) {
			ComponentUtil.setOnClickListener(rootView, R.id.txtSeeAllAchievements, this);
			// Wraps the profile's item list under the key_list key so displayData can render it
			// the same way it renders list results.
			MultiMap data = new MultiMap();
			data.putList(getString(R.string.key_list), map.getList(ITEMS));
			displayData(data);
		} else {
			ComponentUtil.setVisibility(rootView, R.id.txtSeeAllAchievements, View.GONE);
		}

		ImageButton btnOverflow = rootView.findViewById(R.id.btnProfileOverflow);
		ImageButton btnLanguageSelect = rootView.findViewById(R.id.btnLanguageSelect);
		// To be able to change user language on profile.
		if (objectId.equals(AppSession.curUserId())) {
			btnOverflow.setVisibility(View.GONE);
			btnLanguageSelect.setOnClickListener(this);
		} else {
			btnLanguageSelect.setVisibility(View.GONE);
			btnOverflow.setOnClickListener(this);
		}

		// Hide the report option when reporting is disabled.
		if (App.getReportOption() == getResources().getInteger(R.integer.report_disabled))
			btnOverflow.setVisibility(View.GONE);

		// Unregistering the previous receiver first stops repeated binds from leaving several
		// registrations behind.
		if (getActivity() != null) {
			if (teamJoined != null) {
				getActivity().unregisterReceiver(teamJoined);
			}
			teamJoined = new Receiver();
			IntentFilter filter = new IntentFilter("com.zalvavik.TEAM_JOINED");
			getActivity().registerReceiver(teamJoined, filter);
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches on view id; ids not handled here go to the parent class.
		int id = view.getId();

		switch (id) {
			case R.id.btnLanguageSelect:
				final Context context = getContext();
				final AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setAdapter(new ArrayAdapter<>(context,
						R.layout.generic_list_item, LanguageUtil.languages), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Apply Changes
						LanguageUtil.updateLocale(context, LanguageUtil.languages[which]);
						dialog.dismiss();
						// Prompt to restart the app
						AlertDialog.Builder alert = new AlertDialog.Builder(context);
						alert.setTitle(getString(R.string.dialog_title_language_changed));
						alert.setMessage(getString(R.string.dialog_language_changed));

						alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Yes relaunches the app's launch activity with CLEAR_TOP and
								// NEW_TASK, then System.exit(0) ends the current process, so the
								// app comes back up in a fresh process.
								Intent mStartActivity = context.getPackageManager().
										getLaunchIntentForPackage(context.getPackageName());
								mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(mStartActivity);
								System.exit(0);
							}
						});
						alert.setNegativeButton(android.R.string.no, null);
						alert.show();
					}
				});
				builder.show();
				break;

			case R.id.btUserFollowStatus:
				// The button stays hidden while the request is pending; updateFollowStatus makes
				// it visible again on success and on failure.
				hideFollowButton();
				// The handler holds the fragment only weakly and routes the follow result back to
				// updateFollowStatus.
				API api = new API(new FollowUserHandler(this), getStringArray(R.array.projection_follow));
				api.doFollow(objectId);
				break;

			case R.id.btnProfileOverflow:
				OptionMenuDialogFragment.OptionMenuBuilder optionMenu = OptionMenuDialogFragment.OptionMenuBuilder.newInstance();
				optionMenu.addOption(R.id.option_player_report, getString(R.string.report_player));
				OptionMenuDialogFragment dialog = OptionMenuDialogFragment.newInstance(optionMenu, 0);
				// Setting this fragment as target lets the dialog return the chosen option to
				// onOptionMenuItemSelected.
				dialog.setTargetFragment(this, 1);
				parent.showDialog(dialog);
				break;

			case R.id.ltUserProfileClaims:
				// Scope to the current bundle when one is set
				if (App.getBundleId() > 0) {
					gotoActivity(CompletionListActivity.class,
							CompletionListActivity.generateParameterBundle(APIConnector.ListScope.USER, objectId, APIConnector.ListScope.BUNDLE, String.valueOf(App.getBundleId()), false));
				} else {
					gotoActivity(CompletionListActivity.class,
							CompletionListActivity.generateParameterBundle(APIConnector.ListScope.USER, objectId));
				}
				break;

			case R.id.txtSeeAllAchievements:
				gotoActivity(AchievementListActivity.class,
						AchievementListActivity.generateParameterBundle(APIConnector.ListScope.USER, objectId));
				break;
			case R.id.ltUserTeam:
				// The tag is set only when the team id is above 0, so the instanceof check skips
				// taps when no id was stored.
				Object teamId = view.getTag(R.id.key_id);
				if (teamId instanceof Integer) {
					gotoActivity(TeamProfileActivity.class, TeamProfileActivity.generateParameterBundle(
							String.valueOf(teamId)));
				}
				break;

			default:
				super.onClick(view);
		}
	}

	@Override
	public void onOptionMenuItemSelected(int resId, int pos) {
		if (resId == R.id.option_player_report) {
			// Report Player.
			enquiryCheck(objectId);
		}
	}

	/**
	 * Picks the report channel by comparing App.getReportOption with two integer resources. Inbox
	 * builds an enquiry URL from the session key, enquiry type, bundle id and user id, then opens
	 * it in PopupWebviewActivity. Email opens a SENDTO chooser addressed to App.getContactEmail,
	 * or to the default address when that is null, with the user id formatted into the subject.
	 * Any other option value does nothing.
	 */
	public void enquiryCheck(String userId) {
		if (getResources().getInteger(R.integer.report_via_inbox) == App.getReportOption()) {
			Bundle bundle = new Bundle();
			bundle.putString("title", "New Enquiry");
			HashMap<String, Object> urlParams = new HashMap<String, Object>();
			urlParams.put(getString(R.string.webapi_url_param_session_key), AppSession.curSessionKey());
			urlParams.put(getString(R.string.web_url_param_enquiry_type),
					getString(R.string.web_report_player_enquiry_type));
			urlParams.put(getString(R.string.web_url_param_bundle_id), App.getBundleId());
			urlParams.put(getString(R.string.web_url_param_object_id), userId);
			String url = URLUtil.buildUrl(getString(R.string.web_url_scheme),
					getString(R.string.web_url_domain), getString(R.string.web_url_action_new_enquiry),
					urlParams);

			bundle.putBoolean("showActionBar", true);
			bundle.putString("url", url);
			gotoActivity(PopupWebviewActivity.class, bundle);
		} else if (getResources().getInteger(R.integer.report_via_email) == App.getReportOption()) {
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse(getString(R.string.report_send_mail_uri)));

			if (App.getContactEmail() != null) {
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { App.getContactEmail() });
			} else {
				intent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { getString(R.string.report_default_email) });
			}

			intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.report_player_subject), userId));

			try {
				startActivity(Intent.createChooser(intent, getString(R.string.report_send_mail)));
			} catch (ActivityNotFoundException exception) {
				App.toastMsg(getString(R.string.report_no_email_apps));
			}
		}

	}

	@Override
	public String[] getHeaderDataProjectionArray() {
		return getStringArray(R.array.projection_get_user_profile);
	}

	/**
	 * Returns null when the fragment was created without arguments.
	 */
	@Override
	public MultiMap getHeaderListInitialData() {
		final Bundle bundle = getArguments();
		return bundle == null ? null : MultiMap.getMultiMapFromSerializable(bundle.getSerializable(INITIAL_DATA));
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space, so the header does not shift during the
	 * request.
	 */
	public void hideFollowButton() {
		View rootView = getView();
		if (rootView == null)
			return;
		ComponentUtil.setVisibility(rootView, R.id.btUserFollowStatus, View.INVISIBLE);
	}

	/**
	 * On success the state is flipped and the button is restyled; either way the button is made
	 * visible again. For example, a status of true plus success becomes false with the follow
	 * drawable and text.
	 */
	public void updateFollowStatus(boolean successConnected) {
		View rootView = getView();
		if (rootView == null)
			return;

		if (successConnected) {
			TextView userFollowBtn = rootView
					.findViewById(R.id.btUserFollowStatus);
			currentFollowStatus = !currentFollowStatus;
			int bgResId = currentFollowStatus ? btnFollowingBgResId : btnFollowBgResId;
			int strResId = currentFollowStatus ? R.string.txt_userprofile_btn_following
					: R.string.txt_userprofile_btn_follow;
			userFollowBtn.setBackgroundResource(bgResId);
			userFollowBtn.setText(getString(strResId));
		}
		ComponentUtil.setVisibility(rootView, R.id.btUserFollowStatus, View.VISIBLE);
	}

	/**
	 * Turns a follow-request Message into fragment updates. It reads an "error" exception and a
	 * "result" map from the message data, and returns at once if the fragment has already been
	 * garbage-collected.
	 */
	private static class FollowUserHandler extends PauseHandler {

		private final WeakReference<UserProfileHeaderListFragment> fragmentWR;

		FollowUserHandler(UserProfileHeaderListFragment fragment) {
			fragmentWR = new WeakReference<UserProfileHeaderListFragment>(fragment);
		}

		@Override
		protected void processMessage(Message msg) {
			UserProfileHeaderListFragment fragment = fragmentWR.get();
			if (msg == null || msg.getData() == null || fragment == null)
				return;

			Exception exception = (Exception) msg.getData().getSerializable("error");
			// An error is reported and the button is restored with its old state. A result in the
			// same message is still processed below.
			if (exception != null) {
				fragment.handleException(exception);
				fragment.updateFollowStatus(false);
			}

			MultiMap data = (MultiMap) msg.getData().getSerializable("result");
			if (data != null) {
				int code = data.getInt(C.api.keyName.code);

				// Only code 200 flips the follow state. Any other code shows the server's error
				// text, if there is any, and restores the button unchanged.
				if (code == 200) {
					fragment.updateFollowStatus(true);
				} else {
					String error = data.getString(C.api.keyName.error);
					if (error != null) {
						App.toastMsg(error);
					}
					fragment.updateFollowStatus(false);
				}
			}
		}

		/**
		 * Returns true for every message, whatever its content.
		 */
		@Override
		protected boolean storeMessage(Message message) {
			return true;
		}
	}

	/**
	 * Layout of the profile header.
	 */
	@Override
	public int getHeaderLayoutId() {
		return R.layout.user_profile_header_list;
	}

	/**
	 * Id of the header element within the layout.
	 */
	@Override
	public int getHeaderLayoutElementId() {
		return R.id.ltUserProfileHeader;
	}

	@Override
	public void onDestroy() {
		// Resets the counts to the loading text and unregisters the team receiver before handing
		// on to super.onDestroy.
		View rootView = getView();
		if (rootView != null) {
			TextView userProfilePoints = rootView
					.findViewById(R.id.txtUserProfilePoints);
			TextView userProfileClaims = rootView
					.findViewById(R.id.txtUserProfileClaims);

			userProfilePoints.setText(R.string.txt_loading);
			userProfileClaims.setText(R.string.txt_loading);
		}
		if (getActivity() != null && teamJoined != null) {
			getActivity().unregisterReceiver(teamJoined);
		}
		super.onDestroy();
	}

	/**
	 * Listens for the TEAM_JOINED action registered in displayHeaderData. A false "teamJoined"
	 * extra hides the team row; true leaves it as it is.
	 */
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getExtras().getBoolean("teamJoined")) {
				if (getView() != null) {
					ViewGroup userProfileTeam = getView().findViewById(
							R.id.ltUserTeam);
					userProfileTeam.setVisibility(View.GONE);
				}
			}
		}
	}
}
