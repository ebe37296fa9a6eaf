/*
 * Maps the server's numeric type id, plus the photo-only and confirmation flags, to a kind of
 * challenge. Each kind carries its label resource, whether it offers answer options, and whether
 * it can be claimed. Several kinds share a label: both quizzes and both forms. Every kind uses the
 * same icon.
 */
package com.zalvavik.whitelabel.component.type;

import com.zalvavik.whitelabel.R;

/**
 * The kinds of challenge: how it is shown and completed.
 */
public enum ChallengeType {
    NORMAL(R.string.txt_challenge_type_normal, false, true),
    PHOTO(R.string.txt_challenge_type_photo, false, true),
    VIDEO(R.string.txt_challenge_type_video, false, true),
    CONFIRMATION(R.string.txt_challenge_type_confirmation, true, true),
    QUIZ(R.string.txt_challenge_type_quiz, true, true),
    QUIZREPEAT(R.string.txt_challenge_type_quiz, true, true),
    POLL(R.string.txt_challenge_type_poll, true, true),
    PREDICTION(R.string.txt_challenge_type_prediction, true, true),
    /**
     * INFO is the only kind that cannot be claimed.
     */
    INFO(R.string.txt_challenge_type_info, false, false),
    KEY(R.string.txt_challenge_type_key, true, true),
    MULTIFIELD(R.string.txt_challenge_type_multifield, false, true),
    MULTIFIELD_PHOTO(R.string.txt_challenge_type_multifield, false, true),
    API(R.string.txt_challenge_type_api, false, true),
    QR(R.string.txt_challenge_type_qr, false, true),
    PERSONALITY_QUIZ(R.string.txt_challenge_type_personality, true, true);

    private final int textResourceId;
    /**
     * True for the kinds that are answered by picking options: confirmation, both quizzes, poll,
     * prediction, key and personality quiz.
     */
    private final boolean options;
    private final boolean claimable;

    ChallengeType(int textResourceId, boolean options, boolean claimable) {
        this.textResourceId = textResourceId;
        this.options = options;
        this.claimable = claimable;
    }

    /**
     * The type of the API's type id: 1 normal (photo-only: photo; confirmation: confirmation),
     * 2 quiz, 3 repeatable quiz, 4 poll, 5 prediction, 6 info, 7 key, 8 video, 9 form
     * (photo-only: form with photo), 10 API, 11 QR, 12 personality quiz.
     */
    public static ChallengeType from(int typeId, boolean photoOnly, boolean confirmation) {
        // Id 1 and every unknown id reach the default branch.
        switch (typeId) {
            case 2: return QUIZ;
            case 3: return QUIZREPEAT;
            case 4: return POLL;
            case 5: return PREDICTION;
            case 6: return INFO;
            case 7: return KEY;
            case 8: return VIDEO;
            // photoOnly matters only here and in the default branch. For example, from(9, true,
            // false) gives MULTIFIELD_PHOTO.
            case 9: return photoOnly ? MULTIFIELD_PHOTO : MULTIFIELD;
            case 10: return API;
            case 11: return QR;
            case 12: return PERSONALITY_QUIZ;
            // confirmation is checked before photoOnly, so from(1, true, true) gives CONFIRMATION.
            default: return confirmation ? CONFIRMATION : photoOnly ? PHOTO : NORMAL;
        }
    }

    public int getTextResourceId() {
        return textResourceId;
    }

    /**
     * Every kind returns this same drawable.
     */
    public int getIconResourceId() {
        return R.drawable.challenge_type_icon;
    }

    public boolean isOptions() {
        return options;
    }

    public boolean isClaimable() {
        return claimable;
    }
}
