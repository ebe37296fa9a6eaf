/*
 * Immutable event pairing the scope id with the comment id, so receivers can tell which thread
 * changed.
 */
package com.zalvavik.whitelabel.broadcast.events;

public class CommentCompleteEvent {
    private final String scopeId;
    private final String commentId;

    public CommentCompleteEvent(String scopeId, String commentId) {
        this.scopeId = scopeId;
        this.commentId = commentId;
    }

    public String getScopeId() {
        return scopeId;
    }

    public String getCommentId() {
        return commentId;
    }
}
