/*
 * Builds each web API call from an action path and key/value pairs, hands it to APIConnector, and
 * turns the answer into a Message for the caller's handler. Every public method ends in get or
 * post. Those call params to assemble the HttpOutputMap and request to send it. The request's
 * listener cuts the body at the boundary delimiter, parses it with toMultiMap, and sends a Bundle
 * holding either result or error. The handler and ignoreError are shared by all calls on one
 * instance. ignoreError is read only when an answer arrives, so changing it also affects calls
 * still in flight.
 */
package com.zalvavik.whitelabel.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.web.HttpTasker;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's calls to its web API. Each call runs off the main thread and sends one Message to
 * the handler: its data holds "result" (the answer as a MultiMap, with the code and error keys of
 * C.api.keyName) or "error" (the exception). The server keeps a list answer under the
 * key named by R.string.key_list.
 */
public class API {
    /**
     * Receives one Message per finished call. When it is null, answers are still parsed but then
     * dropped.
     */
    private final Handler handler;
    private final String[] projection;
    /**
     * When true, a failed call sends no Message at all, so a handler waiting on that call never
     * hears back.
     */
    private boolean ignoreError;

    public API(Handler handler, String[] projection) {
        this.handler = handler;
        this.projection = projection;
    }

    public void setIgnoreError(boolean ignoreError) {
        this.ignoreError = ignoreError;
    }

    public boolean isUseSession() {
        return true;
    }

    // ---- bundles and topics

    public void getBundleList(APIConnector.ListScope scope, String scopeId, String keywords) {
        get("bundles", "scope", scope == null ? null : scope.word(), "scope_id", scopeId, "keywords", keywords);
    }

    /**
     * Sends only the type filter plus the session values.
     */
    public void getAllBundlesList(String type) {
        get("bundles", "type", type);
    }

    /**
     * With no parameters of its own, the request carries only the session key and user id, when a
     * session is active.
     */
    public void getAllBundlesList() {
        get("bundles");
    }

    public void getBundle(String bundleId, String categoryId) {
        get("bundle", "id", bundleId, "category_id", categoryId);
    }

    public void getTopicChallengeList(String topicId, String categoryId) {
        get("topic", "id", topicId, "category_id", categoryId);
    }

    public void doResetTopic(String topicId) {
        post("topic/reset", "id", topicId);
    }

    // ---- challenges

    public void getChallenge(String challengeId) {
        get("challenge", "id", challengeId);
    }

    /**
     * App.getBundleId() is 0 until App.setBundleId runs, so before that the server is asked with
     * bundle_id=0.
     */
    public void getBundleBonusChallenge() {
        get("challenge/bonus", "bundle_id", String.valueOf(App.getBundleId()));
    }

    public void getBookmarkList() {
        get("challenges/bookmarks", "bundle_id", String.valueOf(App.getBundleId()));
    }

    public void getChallengeSearchList(String keywords) {
        get("challenges/search", "bundle_id", String.valueOf(App.getBundleId()), "keywords", keywords);
    }

    /**
     * The flag travels as the text "true" or "false".
     */
    public void doBookmark(String challengeId, boolean bookmark) {
        post("challenge/bookmark", "id", challengeId, "bookmark", String.valueOf(bookmark));
    }

    public void doVote(String type, String objectId) {
        post("vote", "type", type, "id", objectId);
    }

    public void doAccept(String challengeId) {
        post("challenge/accept", "id", challengeId);
    }

    public void doCompleteChallenge(String challengeId, String answerIds) {
        post("challenge/complete", "id", challengeId, "answers", answerIds);
    }

    // ---- comments

    public void getCommentThreadList(String scopeId, String scope) {
        get("comments", "scope", scope, "scope_id", scopeId);
    }

    public void doCommentThread(String scope, String scopeId, String text) {
        post("comments/add", "scope", scope, "scope_id", scopeId, "message", text);
    }

    public void doDeleteCommentThread(String commentId, String scope) {
        post("comments/delete", "id", commentId, "scope", scope);
    }

    // ---- players, teams and scores

    public void getUser(String userId) {
        get("user", "id", userId, "bundle_id", String.valueOf(App.getBundleId()));
    }

    public void getUserList(String bundleId) {
        get("users", "bundle_id", bundleId);
    }

    public void doFollow(String userId) {
        post("user/follow", "id", userId);
    }

    /**
     * Unlike the other scoped lists, scope.word() is called without a null check, so scope must be
     * non-null here.
     */
    public void getRewardList(APIConnector.ListScope scope, String scopeId) {
        get("rewards", "scope", scope.word(), "scope_id", scopeId, "bundle_id", String.valueOf(App.getBundleId()));
    }

    /**
     * A null scope or secondScope leaves its parameter out entirely, while photos_only is always
     * sent.
     */
    public void getCompletionList(APIConnector.ListScope scope, String scopeId, APIConnector.ListScope secondScope,
                                  String secondScopeId, boolean photosOnly) {
        get("completions", "scope", scope == null ? null : scope.word(), "scope_id", scopeId,
                "second_scope", secondScope == null ? null : secondScope.word(), "second_scope_id", secondScopeId,
                "photos_only", String.valueOf(photosOnly));
    }

    public void getReward(String rewardId) {
        get("reward", "id", rewardId);
    }

    public void getTeamList(APIConnector.ListScope scope, String scopeId, String keywords) {
        get("teams", "scope", scope == null ? null : scope.word(), "scope_id", scopeId, "keywords", keywords);
    }

    public void getScoreList(APIConnector.ListScope scope, String scopeId, String filter, Map<String, String> params) {
        // The caller's params go in first. Scope, scope_id and filter then overwrite same-named
        // entries when they are non-null, and the session values overwrite both.
        HttpOutputMap map = params(params, "scope", scope == null ? null : scope.word(), "scope_id", scopeId, "filter", filter);
        request("scores", map, false);
    }

    /**
     * Sends only filter, the caller's params and the session values.
     */
    public void getScoreList(String filter, Map<String, String> params) {
        getScoreList(null, null, filter, params);
    }

    // ---- purchases

    public void getPurchasedItem(String itemId) {
        get("purchase", "id", itemId);
    }

    public void doRedeemItem(String purchaseId) {
        post("purchase/redeem", "id", purchaseId);
    }

    // ---- the request

    private void get(String action, String... keyValues) {
        // For a GET, APIConnector moves these pairs into the query string.
        request(action, params(null, keyValues), false);
    }

    private void post(String action, String... keyValues) {
        request(action, params(null, keyValues), true);
    }

    /**
     * Reads keyValues as key, value pairs and skips pairs whose value is null. For example,
     * ("id","7","keywords",null) yields {id=7} plus the session entries. A trailing key with no
     * value is ignored because of the i + 1 bound.
     */
    private static HttpOutputMap params(Map<String, String> extra, String... keyValues) {
        HttpOutputMap map = new HttpOutputMap();
        if (extra != null) {
            map.putAll(extra);
        }
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put(keyValues[i], keyValues[i + 1]);
            }
        }
        // Session entries are written last, so they win over any caller key with the same name.
        AppSession session = AppSession.getActiveSession();
        if (session != null) {
            map.put(C.connection.url.param.sessionKey, String.valueOf(session.getSessionKey()));
            map.put(C.connection.url.param.userId, String.valueOf(session.getUserId()));
        }
        return map;
    }

    private void request(String action, HttpOutputMap params, boolean isPost) {
        APIConnector.httpRequest(App.getApiUrl() + action, params, isPost, new HttpTasker.HttpResponseListener<String>() {
            @Override
            public Class<String> getResponseType() {
                return String.class;
            }

            @Override
            public void onHttpResponse(String response, Exception exception) {
                Bundle data = new Bundle();
                if (exception == null) {
                    try {
                        // Only the text before the first boundaryPart is parsed. If the delimiter
                        // is missing, indexOf gives -1 and substring throws. A null response
                        // throws as well. Both are caught below and reported as an error.
                        String body = response.substring(0, response.indexOf(C.connection.delimiter.boundaryPart));
                        data.putSerializable("result", toMultiMap(new JSONObject(body)));
                    } catch (JSONException | RuntimeException e) {
                        exception = e;
                    }
                }
                if (exception != null) {
                    LogUtil.log("API", exception.toString());
                    // Returning here skips the Message entirely, not just the error key.
                    if (ignoreError) {
                        return;
                    }
                    data.putSerializable("error", exception);
                }
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.setData(data);
                    handler.sendMessage(message);
                }
            }
        }, null);
    }

    /**
     * Turns a JSON object into a MultiMap: objects become MultiMaps, arrays lists.
     */
    public static MultiMap toMultiMap(JSONObject json) throws JSONException {
        // Keys whose JSON value is null are left out, so MultiMap reads on them give null, 0 or
        // false.
        MultiMap map = new MultiMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = toValue(json.get(key));
            if (value != null) {
                map.put(key, value);
            }
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMultiMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Inside arrays, JSON nulls stay as null elements, and nested arrays become lists
                // of lists.
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // Strings, numbers and booleans pass through as org.json returns them, and only
        // JSONObject.NULL becomes Java null.
        return value == JSONObject.NULL ? null : value;
    }
}
