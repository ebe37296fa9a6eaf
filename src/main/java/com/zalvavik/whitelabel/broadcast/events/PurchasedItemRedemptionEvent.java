/*
 * Immutable event holding only the id of the redeemed purchase.
 */
package com.zalvavik.whitelabel.broadcast.events;

public class PurchasedItemRedemptionEvent {
    private final String purchaseId;

    public PurchasedItemRedemptionEvent(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }
}
