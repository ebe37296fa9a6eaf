/*
 * Immutable carrier of a completed challenge's id and its expiry flag. The bus delivers it by its
 * exact class.
 */
package com.zalvavik.whitelabel.broadcast.events;

/**
 * A challenge was completed; the server tells whether it is expired for the user since.
 */
public class ChallengeCompleteEvent {
    private final String challengeId;
    private final boolean challengeExpired;

    public ChallengeCompleteEvent(String challengeId, boolean challengeExpired) {
        this.challengeId = challengeId;
        this.challengeExpired = challengeExpired;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public boolean isChallengeExpired() {
        return challengeExpired;
    }
}
