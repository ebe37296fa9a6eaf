package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.exception.APIException;
import com.zalvavik.whitelabel.broadcast.events.PurchasedItemRedemptionEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.TextUtil;

import java.lang.ref.WeakReference;

public class PurchasedRewardProfileFragment extends GTDataFragment {

	/**
	 * Purchased Rewards provides the user with the ability to
	 * view information related to their purchase including whether
	 * or not the reward has been used. Allows user to redeem items
	 * in the purchased reward inventory.
	 * 
	 * @see android.app.Fragment
	 */
	
	/**		
	 * Data field keys used in this class
	 */

	public static String
		ITEM_ID,
		NAME,
		IMAGE,
		DESCRIPTION,
		TRANSACTION_ID,
		POINTS_LEFT,
		PURCHASE_ID     = "purchases.purchaseId",
		USED_AT         = "purchases.usedAt";
	
	/**
	 * Global variable declarations 
	 */
	protected PurchasedRewardProfileActivity purchasedItemActivity;

	// Handler carried over from the retrieving of redeem item request.
	private RedeemItemHandler rih = null;

	protected String getAnalyticsScreenName() {
		return this.getString(R.string.analytics_key_view_inventory_profile);
	}

	/**
	 * Inflates the purchased reward profile view and sets options menu to true
	 * 
	 * @param inflater for inflating the view for the purchased reward profile
	 * @param container contains the UI view that the fragment is built on
	 * @param savedInstanceState contains the save state of the activity before destruction else null
	 * @return returns the view for the purchased rewards profile
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.purchased_reward_profile_fragment, container, false);
	}

	/**
	 * Called when the fragment is first attached to its activity
	 *
	 * @param activity Send activity handler to object
	 */

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (parent instanceof PurchasedRewardProfileActivity) {
			// Only set when hosted by PurchasedRewardProfileActivity. Otherwise the redeem button
			// does nothing and the id getters rely on data alone.
			this.purchasedItemActivity = (PurchasedRewardProfileActivity) parent;
		}
	}

	/**
	 * Called when the activity has been created; sets up the field keys
	 * 
	 * @param savedInstanceState contains the save state of the activity before destruction else null
	 */

	public void onActivityCreated(Bundle savedInstanceState) {
		// The field keys are static, so all instances share them, and they stay null until this
		// runs. Keys are taken in the order of the projection arrays, so moving an array entry
		// shifts every key after it. PURCHASE_ID and USED_AT are fixed literals and are usable
		// before this.
		super.onActivityCreated(savedInstanceState);

		/*
		 *  Set up our fields.
		 */

		ITEM_ID 		= fields.getNext();
		NAME			= fields.getNext();
		IMAGE			= fields.getNext();
		DESCRIPTION		= fields.getNext();

        // Transaction id and points left come from a separate projection and are consumed in its
        // own order.
        ProjectionList purchaseFields = new ProjectionList(this.getStringArray(
                R.array.projection_purchase_item));
        TRANSACTION_ID  = purchaseFields.getNext();
        POINTS_LEFT     = purchaseFields.getNext();

	}

	/**
	 * Returns the array of all items in profile table
	 */

	@Override
	protected String[] getDataProjectionArray() {
		return getStringArray(R.array.projection_get_purchased_item_profile);
	}

	/**
	 * Method used to retrieve the portions of data relevant to the purchased rewards
	 * @return boolean to see if the data retrieval was started
	 */

	@Override
	protected boolean getData() {
		boolean rv = super.getData();
		if (!rv) {
			return false;
		}
		// A missing object id is reported through handleException, but true is still returned.
		if (detailParent.getObjectId() != null) {
			api.getPurchasedItem(detailParent.getObjectId());
		} else {
			handleException(new APIException(getClass() + ": Store item ID not supplied"));
		}
		return true;
	}

	/**
	 * Called when the data has been loaded
	 * Loads the MultiMap which contains the purchased reward attributes
	 * 
	 * @param data MultiMap containing the purchased reward data
	 */

	@Override
	public void displayData(MultiMap data) {
		super.displayData(data);
		View view = this.getView();
		if(view == null) {
			return;
		}

		ImageView ivImage = view.findViewById(R.id.imgItemImage);
		TextView txtName = view.findViewById(R.id.txtItemName);

		TextView txtDescription = view.findViewById(R.id.txtItemDescription);
		View btnRedeem = view.findViewById(R.id.btnItemRedeem);

		if (ivImage != null) {
			String imageUrl = data.getString(IMAGE);
			// An empty image URL or name leaves that view as the layout set it.
			if (!TextUtils.isEmpty(imageUrl)) {
				DisplayUtil.bindUrlImage(ivImage, imageUrl, 0, this.getActivity());
			}
		}
		if (txtName != null) {
			String itemName = data.getString(NAME);
			if (!TextUtils.isEmpty(itemName)) {
				txtName.setText(itemName);
			}
		}

		if (txtDescription != null) {
			TextUtil.setLinkableText(txtDescription, data.getString(DESCRIPTION));
		}

		// A null usedAt means not redeemed, which shows the redeem button.
		updateRedeemStatus(this.getUsedAt());

		if (btnRedeem != null) {
			btnRedeem.setOnClickListener(this);
		}
	}
	
	public void updateRedeemStatus() {
		// After a successful redeem, the status shows a localized "just now" instead of a server
		// time, without reloading.
		this.updateRedeemStatus(this.getString(R.string.txt_just_now_lowercase));
	}
	
	public void updateRedeemStatus(String redeemedAt) {
		View view = this.getView();
		if(view == null) {
			return;
		}
        // Storing the value in data makes later getUsedAt calls return it instead of the
        // activity's value.
        data.putString(USED_AT, redeemedAt);
		TextView txtRedeemStatus = view.findViewById(R.id.txtItemRedeemStatus);
		View btnRedeem = view.findViewById(R.id.btnItemRedeem);
		
		if (txtRedeemStatus != null) {
			if (redeemedAt != null) {
				txtRedeemStatus.setText(this.getString(R.string.txt_purchases_list_redeem_status, redeemedAt));
				btnRedeem.setVisibility(View.GONE);
			} else {
				txtRedeemStatus.setText(this.getString(R.string.txt_purchased_item_profile_redeem_not));
				btnRedeem.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Notify listeners of purchase item redemption
	 */
	public void raisePurchasedItemRedemptionEvent(){
		PurchasedItemRedemptionEvent purchasedItemRedemptionEvent = new PurchasedItemRedemptionEvent(
                this.getPurchaseId());
		LocalEventBus.getInstance(parent.getApplicationContext()).raiseEvent(purchasedItemRedemptionEvent);
	}
	
	public void showSuccessDialog() {
		// The dialog cannot be cancelled; only OK closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder
		.setMessage(this.getString(
				                R.string.txt_purchased_item_dialog_redeem_success,
				                data.getString(NAME)))
		       .setCancelable(false)
		       .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		builder.create().show();
	}

	public void failPurchase(String errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		// The message is the failure text, a space, then the server's message.
		builder.setMessage(this.getString(R.string.txt_purchased_item_dialog_redeem_failure) + " " + errorMessage).setCancelable(false).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Gets the purchase Id
	 */

	public String getPurchaseId() {
        // Looks first in data, then in the host activity. A found value is cached in data, so
        // later calls skip the activity.
        String rv = null;
        if (data.containsKey(PURCHASE_ID)) {
            // Find in fragment bundle
            rv = data.getString(PURCHASE_ID);
        }
		if(rv == null && purchasedItemActivity != null) {
			rv = purchasedItemActivity.getPurchaseId();
		}
		if(rv != null) {
            data.putString(PURCHASE_ID, rv);
        }
		return rv;
	}

	/**
	 * Gets the used at
	 */
	public String getUsedAt() {
        // Same lookup order and caching as getPurchaseId.
        String rv = null;
        if (data.containsKey(USED_AT)) {
            // Find in fragment bundle
            rv = data.getString(USED_AT);
        }
		if(rv == null && purchasedItemActivity != null) {
			rv = purchasedItemActivity.getUsedAt();
		}
		if(rv != null) {
            data.putString(USED_AT, rv);
        }
        return rv;
	}
	
	/**
	 * What to do when the finishing touch of a click has been put.
	 * This method is the generic, for more specified methods refer to the specific button
	 * 
	 * @see android.app.Fragment
	 * @see android.view
	 * @see com.zalvavik.whitelabel.ui.PurchasedRewardProfileFragment
	 * 
	 * @param v - the view itself
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnItemRedeem:
			if(purchasedItemActivity != null) {
                // Each click creates a new handler that replaces the stored one, which onDestroy
                // releases.
                rih = new RedeemItemHandler(this);
				purchasedItemActivity.confirmItemRedemption(rih, data.getString(NAME));
			}
			break;
		}
	}

	/**
	 * The specialized handler for the purchased reward.
	 * Handles the "redeem this item" action.
	 * 
	 * Within the processMessage, messages carry the server response.
	 * Errors are caught in case any arise and the success of the redemption is
	 * also determined within this method. If the reward is successfully redeemed,
	 * the event is raised and the data is updated. 
	 * 
	 * @see android.os.Handler
	 * @see com.zalvavik.whitelabel.component.callback.PauseHandler
	 * @see com.zalvavik.whitelabel.ui.PurchasedRewardProfileFragment
	 */
		
	private static class RedeemItemHandler extends PauseHandler {
		// This is a static inner class so we use a WeakRef to avoid leaking its parent
		private WeakReference<PurchasedRewardProfileFragment> wrFragment;
		
		private RedeemItemHandler(PurchasedRewardProfileFragment fragment) {
			super();
			wrFragment = new WeakReference<PurchasedRewardProfileFragment>(fragment);
		}

		/**
		 * Process the message and update the user interface
		 * 
		 * @see android.os.Handler
		 * @see com.zalvavik.whitelabel.api.APIConnector

		 * @param msg - the message passed to the parent caller. Forwarded directly to 
		 * <code>MultiMap</code>.
		 * 
		 */
		@Override
		protected void processMessage(Message msg) {
			// The fragment may be gone by the time the reply arrives; the message is then dropped.
			PurchasedRewardProfileFragment fragment = wrFragment.get();
			if (msg == null || msg.getData() == null || fragment == null) {
				return;
			}
			Exception e = (Exception) msg.getData().getSerializable("error");
			// An error does not stop processing; a result in the same message is still handled.
			if(e != null) {
				fragment.handleException(e);
			}
			MultiMap result = (MultiMap) msg.getData().getSerializable("result");
			if (result != null) {
				// Parse result
				if (result.getInt(C.api.keyName.code) == 200) {
					fragment.raisePurchasedItemRedemptionEvent();
                    fragment.updateRedeemStatus();
					fragment.showSuccessDialog();
				} else {
					// Some API error occured
					String errorMsg = result.getString(C.api.keyName.error);
					// A failed reply without an error message shows nothing.
					if(errorMsg != null) {
						App.toastMsg(errorMsg);
						fragment.failPurchase(errorMsg);
					}
				}
			}
		}

		@Override
		protected boolean storeMessage(Message msg) {
			return false;
		}
	}
	
	/**
	 * Remove any references to allow for garbage collecting
	 */
	@Override
	public void onDestroy() {
		// Releases the pending redeem handler before the fragment is destroyed.
		if (rih != null) {
			rih.onDestroy();
		}
		super.onDestroy();
	}

}
