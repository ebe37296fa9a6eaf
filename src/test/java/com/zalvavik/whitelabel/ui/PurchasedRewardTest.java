/*
 * Tests the screen of a bought reward item. The screen is opened by item id, purchase id and an
 * optional used-at time, and the item is redeemed through a confirm dialog. item waits until the
 * item's name has loaded. confirmRedeem presses redeem, waits for the dialog, checks its question
 * and accepts. A LocalEventBus subscriber records the purchase ids of redemption events, so the
 * test can check how many redemptions were announced.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ScreenTest;
import com.zalvavik.whitelabel.StandIn;
import com.zalvavik.whitelabel.broadcast.events.PurchasedItemRedemptionEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PurchasedRewardTest extends ScreenTest {
    /**
     * Returns only once the screen shows name, so callers read loaded data. A null usedAt means
     * the item is shown as not yet redeemed.
     */
    private PurchasedRewardProfileActivity item(String itemId, String purchaseId, String usedAt, String name) {
        PurchasedRewardProfileActivity activity = open(PurchasedRewardProfileActivity.class,
                PurchasedRewardProfileActivity.generateParameterBundle(itemId, purchaseId, usedAt));
        StandIn.idleUntil(() -> name.equals(text(activity.getWindow().getDecorView(), R.id.txtItemName)));
        return activity;
    }

    private static void confirmRedeem(PurchasedRewardProfileActivity activity) {
        activity.findViewById(R.id.btnItemRedeem).performClick();
        // The dialog may not exist right after the click, so the test waits for it before reading
        // it.
        StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Redeem Coffee voucher now?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void redeemingAsksThenTheServerMarksItUsedOnce() {
        List<String> redeemed = new ArrayList<>();
        // The subscriber is registered before the screen opens, so no redemption event is missed.
        LocalEventBus.getInstance(App.getContext()).subscribe(PurchasedItemRedemptionEvent.class, new LocalEventReceiver<PurchasedItemRedemptionEvent>() {
            @Override
            public void onEvent(PurchasedItemRedemptionEvent event) {
                redeemed.add(event.getPurchaseId());
            }
        });
        PurchasedRewardProfileActivity activity = item("301", "401", null, "Coffee voucher");
        View root = activity.getWindow().getDecorView();
        assertEquals("Not redeemed yet", text(root, R.id.txtItemRedeemStatus));
        confirmRedeem(activity);
        // The status changes only after the server's answer. The redeem button is then hidden, and
        // a success dialog becomes the latest dialog.
        StandIn.idleUntil(() -> "Redeemed just now".equals(text(root, R.id.txtItemRedeemStatus)));
        assertEquals(View.GONE, activity.findViewById(R.id.btnItemRedeem).getVisibility());
        assertEquals("Coffee voucher is redeemed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A single event for purchase 401 shows the redemption was announced exactly once.
        assertEquals(List.of("401"), redeemed);

        // Opening the same purchase again with usedAt still null offers redeem again, so the
        // server's refusal is what gets tested.
        PurchasedRewardProfileActivity again = item("301", "401", null, "Coffee voucher");
        confirmRedeem(again);
        // The failure dialog starts with the app's failure text, followed by the server's message.
        StandIn.idleUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(again.getString(R.string.txt_purchased_item_dialog_redeem_failure) + " This item was redeemed already"));
    }

    @Test
    public void aUsedItemShowsWhenItWasRedeemed() {
        // A given usedAt value is shown as it is after Redeemed, and the redeem button is hidden.
        PurchasedRewardProfileActivity activity = item("302", "402", "2026-11-02 10:15", "T-shirt");
        assertEquals("Redeemed 2026-11-02 10:15", text(activity.getWindow().getDecorView(), R.id.txtItemRedeemStatus));
        assertEquals(View.GONE, activity.findViewById(R.id.btnItemRedeem).getVisibility());
    }
}
