/*
 * An API failure whose own message is shown to the user. Its flags mark it as not silent, to be
 * reported and surfaced, so App.resolveException toasts it.
 */
package com.zalvavik.whitelabel.api.exception;

import com.zalvavik.whitelabel.exception.GTException;

/**
 * A request to the web API that could not be made or was refused.
 */
public class APIException extends GTException {
    public APIException(String message) {
        super(message);
    }

    @Override
    public String getTypeMessage() {
        return "API error";
    }

    @Override
    public String getUserFriendlyMessage() {
        return getMessage();
    }

    @Override
    public void initializeFlags() {
        setSilent(false);
        setShouldSendErrorReport(true);
        setShouldSurface(true);
    }
}
