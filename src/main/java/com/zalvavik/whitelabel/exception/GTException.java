/*
 * Forms the base of the app's exceptions. Each subclass supplies a debug message, a user-friendly
 * message, and its three handling flags through initializeFlags. Every constructor calls
 * initializeFlags, so the flags are set before anyone can read them. Setters or silence() can
 * change them later.
 */
package com.zalvavik.whitelabel.exception;

/**
 * Base of the app's exceptions: a debug and a user-friendly message, and flags that tell
 * App.resolveException whether to keep it silent, report it and show it to the user.
 */
public abstract class GTException extends Exception {
    private boolean silent;
    private boolean shouldSendErrorReport;
    private boolean shouldSurface;

    public GTException() {
        // This runs the subclass's initializeFlags before the subclass's own field initializers
        // have run. The flags must therefore come from constants or arguments, not from subclass
        // fields.
        initializeFlags();
    }

    public GTException(String message) {
        super(message);
        initializeFlags();
    }

    public GTException(Throwable cause) {
        super(cause);
        initializeFlags();
    }

    public GTException(String message, Throwable cause) {
        super(message, cause);
        initializeFlags();
    }

    public abstract String getTypeMessage();

    public abstract String getUserFriendlyMessage();

    public abstract void initializeFlags();

    public boolean isSilent() {
        return silent;
    }

    public boolean shouldSendErrorReport() {
        return shouldSendErrorReport;
    }

    public boolean shouldSurface() {
        return shouldSurface;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setShouldSendErrorReport(boolean shouldSendErrorReport) {
        this.shouldSendErrorReport = shouldSendErrorReport;
    }

    public void setShouldSurface(boolean shouldSurface) {
        this.shouldSurface = shouldSurface;
    }

    /**
     * shouldSendErrorReport is left as it is, so a silenced exception can still be reported. It
     * returns this, so a call can be chained, as in a throw.
     */
    public GTException silence() {
        silent = true;
        shouldSurface = false;
        return this;
    }
}
