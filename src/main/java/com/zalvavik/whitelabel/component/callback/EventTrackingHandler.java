/*
 * A PauseHandler whose only task is analytics. When the answer's code is 200, it logs the hit
 * through App. Error Messages carry no result and are ignored. storeMessage returns false, so
 * answers arriving while paused are dropped, not counted on resume.
 */
package com.zalvavik.whitelabel.component.callback;

import android.os.Message;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;

/**
 * Sends its analytics hit when the call it was handed to succeeds.
 */
public class EventTrackingHandler extends PauseHandler {
    private final int analyticsStringResId;

    public EventTrackingHandler(int analyticsStringResId) {
        this.analyticsStringResId = analyticsStringResId;
    }

    @Override
    protected void processMessage(Message msg) {
        // An error Message has no "result", so this is null and no hit is sent.
        MultiMap result = MultiMap.getMultiMapFromSerializable(msg.getData().getSerializable("result"));
        if (result != null && result.getInt(C.api.keyName.code) == 200) {
            App.sendAnalyticsEventActionHit(analyticsStringResId);
        }
    }

    @Override
    protected boolean storeMessage(Message msg) {
        return false;
    }
}
