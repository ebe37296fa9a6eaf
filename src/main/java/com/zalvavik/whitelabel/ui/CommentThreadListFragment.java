/*
 * Shows a comment thread: a header with the main comment and a list of comments loaded from the
 * API for the scope in listParent, which is a game topic, a challenge or a completion. The user
 * can post a comment or delete one. A post answers through CommentClaimHandler and a delete
 * through DeleteCommentHandler. Both hold the fragment weakly and call back into it, refreshing on
 * a 200 code or toasting the server error. A successful post may also pop up earned points and
 * open the achievement screen from the stored achievement fields. isCommenting blocks a second
 * post until the first is answered.
 */
package com.zalvavik.whitelabel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.broadcast.events.CommentCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.CommentAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class CommentThreadListFragment extends GTListFragment {

    /**
     * Set in onCreateView; onActivityCreated, the post button and updateComments all read it, so
     * they depend on the view having been created first.
     */
    View rootView;
    /**
     * Set true only when a non-blank post is sent, and cleared by CommentClaimHandler on any
     * answer or by updateComments.
     */
    private boolean isCommenting = false;
    /**
     * Kept so onDestroy can call the handler's onDestroy; each new delete or post replaces the
     * previous reference.
     */
    private DeleteCommentHandler dch = null;
    private CommentClaimHandler cch = null;
    /**
     * Holds the last API scope word computed by getData through convertScope.
     */
    private String scope = null;
    /**
     * This and the next two fields are filled from the first achievement in a post answer and sent
     * on by moveToAchievement.
     */
    private String achievementName;
    private String achievementImg;
    private String achievementDesc;
    /**
     * Set when a post answer opens the achievement screen instead of refreshing; onResume then
     * refreshes once and clears it.
     */
    private boolean attemptRefresh = false;

    /**
     * Returns no screen name when there is no parent or for game-scoped threads; only challenge
     * and completion threads are named.
     */
    @Override
    protected String getAnalyticsScreenName() {
        if (listParent == null) {
            return null;
        }
        switch (listParent.getScopeType()) {
            case CHALLENGE:
                return getString(R.string.analytics_key_view_challenge_comments);
            case CLAIM:
                return getString(R.string.analytics_key_view_completion_comments);
            case GAME:
                return null;
            default:
                return null;
        }
    }

    /**
     * Left empty because row taps are handled in onClick, through the position tags on the row
     * views.
     */
    @Override
    protected void onListItemSelected(MultiMap selectedListItem) {
    }

    /**
     * Creates an empty argument bundle.
     *
     * @param item The item to be displayed (not used)
     * @return Argument bundle
     */
    public static Bundle generateItemDisplayBundle(MultiMap item) {
        return new Bundle();
    }

    /**
     * Shows the main comment's user name, text and time, then displays the list data.
     *
     * @param data data object to be processed
     */
    @Override public void displayData(final MultiMap data) {
    	// The header is filled only when the answer has a "comment" map and the fragment still has
    	// an activity; the list part always goes to super.
    	if (data.containsKey("comment")){
	    	MultiMap topicData = data.getMap("comment");
	        if(getActivity() != null) {
				TextView txtUserName = getActivity().findViewById(R.id.txtMainCommentUserName);
				TextView txtText = getActivity().findViewById(R.id.txtMainCommentText);
				TextView txtTime = getActivity().findViewById(R.id.txtMainCommentTime);

				// Placeholder texts stay whenever a key is missing or null.
				String name = "No User Found";
				String comment = "No Message Found.";
				String date = "No date Found.";

				if (topicData.get("userName") != null) {
					name = topicData.get("userName").toString();
				}
				if (topicData.get("message") != null) {
					comment = topicData.get("message").toString();
				}
				if (topicData.get("createdAtFormatted") != null) {
					date = topicData.get("createdAtFormatted").toString();
				}

				ComponentUtil.setText(txtUserName, name);
				ComponentUtil.setText(txtText, comment);
				ComponentUtil.setText(txtTime, date);
			}
    	}
    	
    	super.displayData(data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createListView(R.layout.comment_post_fragment, inflater, container);
        return rootView;
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	// Routes the post button to onClick, which is also where row and overflow clicks arrive.
    	rootView.findViewById(R.id.btPostComment).setOnClickListener(this);

        super.onActivityCreated(savedInstanceState);
    }

	@Override
	protected String[] getDataProjectionArray() {
		return getStringArray(R.array.projection_get_comment_thread_list);
	}

	@Override
	protected String getDefaultEmptyText() {
		return getString(R.string.txt_empty_comments);
	}

	@Override
	protected String getDefaultLoadingText() {
		return getString(R.string.txt_loading);
	}

	@Override protected int getDefaultItemLimit() {return getResources().getInteger(R.integer.setting_itemlimit_comments);}

	@Override
	protected boolean getData() {
		// The thread request is made only when super allows loading and the parent has a scope
		// type; setIgnoreError(true) is applied to the shared api object first.
		boolean retval = super.getData();
		if(retval && listParent.getScopeType() != null) {
			scope = convertScope(listParent.getScopeType().name());
			api.setIgnoreError(true);
			api.getCommentThreadList(listParent.getScopeId(), scope);
		}

		return retval;
	}

	/**
	 * Maps a scope enum name to the API's scope word, for example "CLAIM" becomes "completion";
	 * any other name gives null.
	 */
	private String convertScope(String scope) {
		switch(scope) {
			case "GAME":
				return "topic";
			case "CHALLENGE":
				return "challenge";
			case "CLAIM":
				return "completion";
		}
		return null;
	}
    
    @Override
	protected GTListAdapter getNewAdapter(List<MultiMap> itemList) {
    	
    	// Replies are disabled on this adapter, and its event subscription is undone in onDestroy.
    	CommentAdapter la = new CommentAdapter(parent,
    									   R.layout.comment_list_item,
    									   itemList,
    									   getStringArray(R.array.projection_get_comment_list),
    									   this);
    	
    	la.setEnable_reply(false);
    	la.subscribeToEvents();
    	
    	return la;
	}

    @SuppressWarnings("unchecked")
	@Override public void onClick(final View v) {
        super.onClick(v);

        int id = v.getId();

		// go to user profile
		if(isListItem(v.getTag())) {
            // Row views carry their list position as the tag, so the clicked comment is read back
            // from the list view; a null item ends the click.
            MultiMap comment = (MultiMap)getListView().getItemAtPosition((Integer) v.getTag());
            if(comment == null) {
				return;
			}

			// Only the user name or photo opens the profile, using the comment's user id.
			if ( id == R.id.txtCommentUserName ||
				 id == R.id.imgCommentUserPhoto){
	            gotoActivity(UserProfileActivity.class,
	                    	 UserProfileActivity.generateParameterBundle(
	                    			 comment.getString(CommentAdapter.USER_ID)));
			}
		}

        if (id == R.id.btPostComment && !isCommenting){
			// eventID stays 0 for scope types without a start event, and then no analytics hit is
			// sent.
			int eventID;
			switch (listParent.getScopeType()) {
				case GAME:
					eventID = R.string.analytics_key_event_game_comment_start;
					break;
				case CHALLENGE:
					eventID = R.string.analytics_key_event_challenge_comment_start;
					break;
				case CLAIM:
					eventID = R.string.analytics_key_event_completion_comment_start;
					break;
				default:
					eventID = 0;
					break;
			}
			if (eventID > 0) {
				App.sendAnalyticsEventActionHit(eventID);
			}

			EditText comment = rootView.findViewById(R.id.etTypeComment);
			String commentText = comment.getText().toString();
			// Whitespace-only text counts as blank: a toast is shown and no request is made.
			if (!commentText.trim().equals("")) {
				isCommenting = true;
				String scopeText;
				// Matches convertScope, except that an unknown scope type falls back to "topic"
				// here.
				switch (listParent.getScopeType()) {
					case CHALLENGE:
						scopeText = "challenge";
						break;
					case GAME:
						scopeText = "topic";
						break;
					case CLAIM:
						scopeText = "completion";
						break;
					default:
						scopeText = "topic";
				}
				// only perform comment if there is something
				cch = new CommentClaimHandler(this, v.getRootView());
				// The handler gets the root view of the clicked button, which is where showPoints
				// later inflates the popup.
				new API(cch,
						getStringArray(R.array.projection_do_comment_thread)).doCommentThread(scopeText, listParent.getScopeId(), commentText);
				// The answer clears the input once the comment is posted; isCommenting stays set
				// until then.
			} else {
				App.toastMsg(getString(R.string.txt_error_blank_comment));
			}
			// always dismiss keyboard after the post attempt
			InputMethodManager imm = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
        }

        //On delete item
        if ( id == R.id.btnCommentOverflow) {

        	// Captured as finals so the nested dialog listeners can reach the context and this
        	// fragment.
        	final Context context = getContext();
        	final CommentThreadListFragment fragment = this;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			// The single option is the delete label with every "?" removed, for example "Delete
			// comment?" becomes "Delete comment".
			CharSequence[] options = {getResources().getString(R.string.dialog_delete_comment).replace("?", "")};

			builder.setItems(options, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// Index 0 is the only option, so any pick opens the yes/no confirmation.
					if (which == 0) {
						// 0 index is "Delete Comment"

						dialog.dismiss();

						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(getResources().getString(R.string.dialog_delete_comment));
						builder.setMessage(getResources().getString(R.string.dialog_delete_comment_confirm));
						builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								// execute the delete.
								String scopeText;
								// GAME has no case of its own and takes the default "topic", like
								// any other type.
								switch (listParent.getScopeType()) {
									case CHALLENGE:
										scopeText = "challenge";
										break;
									case CLAIM:
										scopeText = "completion";
										break;
									default:
										scopeText = "topic";
								}
								// The comment id is read from the overflow button's tag under
								// key_id.
								String commentId = v.getTag(R.string.key_id).toString();

								dch = new DeleteCommentHandler(fragment);
								// An empty projection is passed because the delete answer is only
								// checked for its code and error.
								new API(dch, new String[0]).doDeleteCommentThread(commentId, scopeText);
							}
						});

						builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						builder.create().show();
					}
				}
			});

			builder.create().show();
        }
    }

    /**
     * Called after a successful post; it clears the input and lets the next post through.
     */
    public void updateComments(){
    	EditText comment = rootView.findViewById(R.id.etTypeComment);
    	comment.setText("");
    	isCommenting = false;
    }
    
    /**
     * Tells other listeners through the local event bus which scope got which new comment id; it
     * uses the fragment's activity to reach the bus.
     */
    private void raiseCommentCompleteEvent(String commentId){
    	CommentCompleteEvent event = new CommentCompleteEvent(this.listParent.getScopeId(), commentId);
    	LocalEventBus.getInstance(this.getActivity().getApplicationContext()).raiseEvent(event);
    }
    
	@Override
	public void onDestroy() {
		// The adapter is released from its event subscription, and both handlers are shut down so
		// a late answer is not handled for a destroyed fragment.
		CommentAdapter la = (CommentAdapter) this.getTypedListAdapter();
		if (la != null) {
			la.unsubscribeFromEvents();	
		}
		if(dch!= null) {
			dch.onDestroy();
		}

		if(cch != null) {
			cch.onDestroy();
		}
		super.onDestroy();
	}

	public static class DeleteCommentHandler extends PauseHandler {
		private final WeakReference<CommentThreadListFragment> fragmentWR;

		@Override
		protected boolean storeMessage(Message message) {
			return false;
		}

		DeleteCommentHandler(CommentThreadListFragment f) {
			fragmentWR = new WeakReference<>(f);
		}

		/**
		 * A missing message, missing data or collected fragment ends quietly. An "error" exception
		 * goes to handleException. Otherwise the "result" map's code decides: 200 reloads the
		 * list, and any other code toasts the server error if one is present.
		 */
		@Override protected void processMessage(Message msg) {
			final CommentThreadListFragment fragment = fragmentWR.get();
			if(msg == null || msg.getData() == null || fragment == null) {
				return;
			}
			Exception ex = (Exception)msg.getData().getSerializable("error");
			if (ex != null) {
				fragment.handleException(ex);
				return;
			}

			MultiMap resp_data = (MultiMap)msg.getData().getSerializable("result");
			if (resp_data == null) {
				return;
			}

			int resp_code = resp_data.getInt(C.api.keyName.code);

			//if successfully, reload the data.
			if (resp_code == 200) {
				fragment.refresh();
			} else {
				String error_msg = resp_data.getString(C.api.keyName.error);
				if(error_msg != null ) {
					App.toastMsg(error_msg);
				}
			}
		}
	}

    /**
     * The view is held strongly because the points popup must be inflated into it after the answer
     * arrives.
     */
    private static class CommentClaimHandler extends PauseHandler {
		private final WeakReference<CommentThreadListFragment> fragmentWR;
		private final View view;

		@Override
		protected boolean storeMessage(Message message) {
			return true;
		}

		CommentClaimHandler(CommentThreadListFragment f, View v) {
			fragmentWR = new WeakReference<>(f);
			this.view = v;
		}

		@Override protected void processMessage(Message msg) {
			CommentThreadListFragment fragment = fragmentWR.get();
			if(msg == null || msg.getData() == null || fragment == null) {
				return;
			}
			// Another post may go once this one is answered; a failed one keeps its text.
			fragment.isCommenting = false;
			Exception ex = (Exception)msg.getData().getSerializable("error");
			if(ex != null) {
				fragment.handleException(ex);
				return;
			}

			MultiMap data = (MultiMap)msg.getData().getSerializable("result");
			if (data == null) {
				return;
			}

			// On code 200, the input is cleared, analytics and the complete event are sent, and
			// then points and achievements choose the next step.
			int code = data.getInt(C.api.keyName.code);

			if(code == 200) {
				fragment.updateComments();
				App.sendAnalyticsEventActionHit(R.string.analytics_key_event_comment_finish);
				fragment.raiseCommentCompleteEvent(data.getString("id"));
				int points = data.getInt("actionPoints");
				List<MultiMap> achievements = data.getList("items");
				// With 5 points and an achievement, the popup shows "+5" and opens the achievement
				// screen after 2 seconds. With 5 points and no achievement, only the popup shows.
				// In both cases the list also refreshes below, if the fragment is not detached.
				if (points > 0) {
					if (achievements != null && achievements.size() > 0) {
						fragment.setAchievementName(achievements.get(0).getString("name"));
						fragment.setAchievementImg(achievements.get(0).getString("imageLarge"));
						fragment.setAchievementDesc(achievements.get(0).getString("descriptionAfter"));
						fragment.showPoints(view, points, true);
					} else {
						fragment.showPoints(view, points, false);
					}
				}
				// With 0 points and an achievement, the screen opens at once and the refresh waits
				// for onResume. With 0 points and no achievement, the list just refreshes.
				if (points == 0 && achievements != null && achievements.size() > 0) {
					fragment.attemptRefresh = true;
					fragment.setAchievementName(achievements.get(0).getString("name"));
					fragment.setAchievementImg(achievements.get(0).getString("imageLarge"));
					fragment.setAchievementDesc(achievements.get(0).getString("descriptionAfter"));
					fragment.moveToAchievement();
				} else if (!fragment.isDetached()) {
					fragment.refresh();
				}
			} else {
				String error = data.getString(C.api.keyName.error);
				if(error!= null){
					App.toastMsg(error);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes once after returning from the achievement screen; the flag is cleared so later
		// resumes do not reload.
		if (attemptRefresh) {
			refresh();
			attemptRefresh = false;
		}
	}

	protected void moveToAchievement() {
		// The bundle keys match the keys the fields were read from in the post answer.
		Bundle parameters = new Bundle();
		parameters.putString("name", achievementName);
		parameters.putString("imageLarge", achievementImg);
		parameters.putString("descriptionAfter", achievementDesc);
		gotoActivity(AchievementUnlockedActivity.class, parameters);
	}

	/**
	 * The view must be a ViewGroup. An earlier popup is removed first so repeated posts never
	 * stack two popups. The new one shows "+" and the point count.
	 */
	protected void showPoints(View view, int points, final boolean showAchievement) {
		if (view.findViewById(R.id.popupActionPoints) != null) {
			((ViewGroup)view).removeView(view.findViewById(R.id.popupActionPoints));
		}
		LayoutInflater.from(App.getContext()).inflate(R.layout.view_earned_action_points, (ViewGroup) view);

		final RelativeLayout popupActionPoints = view.findViewById(R.id.popupActionPoints);
		final TextView txtActionPoints = popupActionPoints.findViewById(R.id.txtActionPoints);
		txtActionPoints.setText("+" + points);

		Handler handler = new Handler();
		// After 2000 ms the popup is hidden and removed, and then the achievement screen opens if
		// it was asked for; any exception is only printed.
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					popupActionPoints.setVisibility(View.GONE);
					((ViewGroup) view).removeView(popupActionPoints);
					if (showAchievement) {
						moveToAchievement();
					}
				} catch (Exception e) { e.printStackTrace(); }
			}
		}, 2000);
	}

	/**
	 * Plain accessors for the achievement fields that CommentClaimHandler fills in and
	 * moveToAchievement reads.
	 */
	public String getAchievementDesc() {
		return achievementDesc;
	}

	public String getAchievementImg() {
		return achievementImg;
	}

	public String getAchievementName() {
		return achievementName;
	}

	public void setAchievementDesc(String achievementDesc) {
		this.achievementDesc = achievementDesc;
	}

	public void setAchievementImg(String achievementImg) {
		this.achievementImg = achievementImg;
	}

	public void setAchievementName(String achievementName) {
		this.achievementName = achievementName;
	}
}
