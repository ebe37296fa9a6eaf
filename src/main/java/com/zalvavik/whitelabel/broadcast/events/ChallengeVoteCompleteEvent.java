/*
 * Immutable event holding only the id of the challenge whose vote finished.
 */
package com.zalvavik.whitelabel.broadcast.events;

public class ChallengeVoteCompleteEvent {
    private final String challengeId;

    public ChallengeVoteCompleteEvent(String challengeId) {
        this.challengeId = challengeId;
    }

    public String getChallengeId() {
        return challengeId;
    }
}
