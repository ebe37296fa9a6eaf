/*
 * Hosts a purchased reward profile and carries two values for it, the purchase id and the used-at
 * time, which arrive through the parameter bundle and are written back on saved state. A caller
 * first passes a handler to confirmItemRedemption, which shows a confirmation dialog;
 * dialogConfirm then sends the redeem request with that handler.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.ui.dialog.ConfirmDialogFragment;

public class PurchasedRewardProfileActivity extends GTDetailActivity implements ConfirmDialogFragment.ConfirmDialogListener {
	private String purchaseId, usedAt;
	private Handler tempHandler;

	@Override
	protected void setupFragments(FragmentManager fm) {
	}

	@Override
	protected String getAnalyticsScreenName() {
		return this.getString(R.string.analytics_key_view_inventory_profile);
	}


	/**
	 * Builds on the two-argument overload with the user id and false, then adds each of the two
	 * extra keys only when its value is non-null, so a missing value leaves the key absent.
	 */
	public static Bundle generateParameterBundle(String userId, String purchaseId, String usedAt) {
		Bundle rv = generateParameterBundle(userId, false);

		if(purchaseId != null) {
			rv.putString(PurchasedRewardProfileFragment.PURCHASE_ID, purchaseId);
		}

		if(usedAt != null) {
			rv.putString(PurchasedRewardProfileFragment.USED_AT, usedAt);
		}

		return rv;
	}

	//Override onCreate to set the content view
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchased_reward_profile_activity);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Writes under the same keys that generateParameterBundle uses, and skips null values the
		// same way.
		if(usedAt != null) {
			outState.putString(PurchasedRewardProfileFragment.USED_AT, usedAt);
		}

		if(purchaseId != null) {
			outState.putString(PurchasedRewardProfileFragment.PURCHASE_ID, purchaseId);
		}
	}

	@Override
	protected boolean unpackParamBundle(Bundle params) {
		if (!super.unpackParamBundle(params)) {
			return false;
		}

		//Check for purchase Id
		if(params.containsKey(PurchasedRewardProfileFragment.PURCHASE_ID)) {
			purchaseId = params.getString(PurchasedRewardProfileFragment.PURCHASE_ID);
			if(params.containsKey(PurchasedRewardProfileFragment.USED_AT)) {
				usedAt = params.getString(PurchasedRewardProfileFragment.USED_AT);
			}
			return true;
		}
		return false;
	}

	/**
	 * Alerts the user to confirm the purchased item redemption.
	 * @param tempHandler - the handler to execute after successful confirmation.
	 * @param itemName - the item name to display in the confirmation message.
	 */
	public void confirmItemRedemption(Handler tempHandler, String itemName) {
		// Kept for dialogConfirm, which runs later; each call replaces the previous handler.
		this.tempHandler = tempHandler;
		ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(this.getString(R.string.txt_confirm_redemption, itemName));
		final String dialogClass = dialog.getClass().getName();
        dialog.show(this.getSupportFragmentManager(), dialogClass);
	}

	/**
	 * Sends the redeem request once the user has confirmed.
	 */
	@Override
	public void dialogConfirm(int which) {
		// Confirming before any confirmItemRedemption call sends nothing.
		if(tempHandler == null) {
			return;
		}
		// A new API is built for each confirmation, so the response goes to the stored handler;
		// the which argument is not used.
		API api = new API(tempHandler, this.getStringArray(R.array.projection_redeem_item));
		api.doRedeemItem(this.getPurchaseId());
	}

	public String getUsedAt() {
		return usedAt;
	}

	public void setUsedAt(String usedAt) {
		this.usedAt = usedAt;
	}

	public String getPurchaseId() {
		return purchaseId;
	}

	public void setPurchaseId(String purchaseId) {
		this.purchaseId = purchaseId;
	}
}
