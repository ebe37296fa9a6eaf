// Stand-in for the app's web API server, which is not had here. A small HTTP server (JDK
// com.sun.net.httpserver) that loads its state from seed.json beside it, answers each call of
// the app from that state and applies what it is sent. Start it alone (port 8765, or -Dport=N) with
//   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.zalvavik.whitelabel.server.ApiServer
package com.zalvavik.whitelabel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ApiServer {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final java.util.Set<String> WRITES = java.util.Set.of("topic/reset", "challenge/bookmark", "challenge/accept",
            "challenge/complete", "vote", "comments/add", "comments/delete", "user/follow", "purchase/redeem");
    private final HttpServer server;
    private final String base;
    private final JSONObject db;
    private final Map<String, Integer> sessions = new HashMap<>();
    private int nextId = 1000;

    public ApiServer(int port) throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        db = new JSONObject(readSeed().replace("{base}", base));
        long now = System.currentTimeMillis();
        for (String table : new String[]{"claims", "earned", "comments", "points"}) {
            for (JSONObject row : rows(table)) {
                row.put("time", now - row.optLong("days_ago") * DAY - 1000);
            }
        }
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8765));
        server.start();
        System.out.println("API stand-in at " + server.getApiUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getApiUrl() {
        return base + "/api/";
    }

    /**
     * The sign-in page's final URL for a user: success=true and the user's new session.
     */
    public String signIn(int userId) throws JSONException {
        String key = UUID.randomUUID().toString();
        synchronized (this) {
            sessions.put(key, userId);
        }
        JSONObject user = find("users", userId);
        return base + "/saml/done?success=true&user_id=" + userId + "&session_key=" + key
                + "&name=" + encode(user.getString("name")) + "&photo=" + encode(user.getString("photo"));
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", image(path));
                return;
            }
            if (path.equals("/saml/login")) {
                Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
                exchange.getResponseHeaders().add("Location", signIn(Integer.parseInt(query.get("user_id"))));
                send(exchange, 302, "text/plain", new byte[0]);
                return;
            }
            if (!path.startsWith("/api/")) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            JSONObject answer;
            synchronized (this) {
                answer = answer(path.substring(5), params);
            }
            send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            exchange.close(); // the app went away before the answer
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.getResponseHeaders().add("Connection", "close");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private JSONObject answer(String action, Map<String, String> p) throws JSONException {
        Integer user = sessions.get(p.get("session_key"));
        if (user != null && !String.valueOf(user).equals(p.get("user_id"))) {
            user = null;
        }
        if (WRITES.contains(action) && user == null) {
            return error(401, "Please sign in first.");
        }
        int me = user == null ? 0 : user;
        switch (action) {
            case "bundles": return bundles(p);
            case "bundle": return bundle(me, id(p), p.get("category_id"));
            case "topic": return topic(me, id(p), p.get("category_id"));
            case "topic/reset": return resetTopic(me, id(p));
            case "challenge": return challenge(me, id(p));
            case "challenge/bonus": return bonus(me, Integer.parseInt(p.get("bundle_id")));
            case "challenges/bookmarks": return challengeRows(me, c -> has("bookmarks", me, c.getInt("id")));
            case "challenges/search": return search(me, p.get("keywords"), num(p.get("bundle_id")));
            case "challenge/bookmark": return bookmark(me, id(p), Boolean.parseBoolean(p.get("bookmark")));
            case "challenge/accept": return accept(me, id(p));
            case "challenge/complete": return complete(me, id(p), p.get("answers"));
            case "vote": return vote(me, id(p));
            case "comments": return comments(me, p.get("scope"), num(p.get("scope_id")));
            case "comments/add": return addComment(me, p.get("scope"), num(p.get("scope_id")), p.get("message"));
            case "comments/delete": return deleteComment(me, id(p));
            case "user": return user(me, id(p), num(p.get("bundle_id")));
            case "users": return users(me, num(p.get("bundle_id")));
            case "user/follow": return follow(me, id(p));
            case "completions": return completions(p);
            case "rewards": return rewards(me, p.get("scope"), num(p.get("scope_id")));
            case "reward": return reward(me, id(p));
            case "teams": return teams(me, p.get("scope_id"), p.get("keywords"));
            case "scores": return scores(me, p);
            case "purchase": return purchase(id(p));
            case "purchase/redeem": return redeem(me, id(p));
            default: return error(404, "Unknown call " + action);
        }
    }

    // ---- bundles and topics

    private JSONObject bundles(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        String keywords = p.get("keywords");
        for (JSONObject b : rows("bundles")) {
            if ("master".equals(p.get("scope")) && b.getInt("master_id") != num(p.get("scope_id"))) continue;
            if (p.get("type") != null && !p.get("type").equals(b.getString("type"))) continue;
            if (!matches(b.getString("title"), keywords)) continue;
            list.put(pick(b, "id", "title", "description", "image", "private", "share_enabled"));
        }
        return ok().put("list", list);
    }

    private JSONObject bundle(int me, int id, String categoryId) throws JSONException {
        JSONObject b = find("bundles", id);
        if (b == null) return error(404, "No such project");
        JSONObject data = pick(b, "title", "description", "contact_email", "id", "image", "private", "team_enabled",
                "search_enabled", "challenge_search_enabled");
        if (b.optBoolean("share_enabled")) data.put("share_link", b.getString("share_link"));
        JSONObject category = categoryId == null ? null : find("categories", num(categoryId));
        if (category != null) {
            data.put("category_name", category.getString("name")).put("category_description", category.getString("description"))
                    .put("category_id", category.getInt("id")).put("category_image", category.getString("image"));
        }
        JSONObject answer = ok().put("bundle", data).put("points", points(me, id, 0));
        JSONObject team = teamOf(me);
        if (team != null && team.getInt("bundle_id") == id) {
            answer.put("team", pick(team, "id", "image", "name", "description"));
        }
        if (b.has("buttons")) answer.put("buttons", b.getJSONArray("buttons"));
        JSONObject showcase = find("bundles", b.optInt("showcase_bundle_id"));
        if (showcase != null) {
            answer.put("showcases", new JSONArray().put(pick(showcase, "image", "title", "description", "id")));
        }
        JSONArray list = new JSONArray();
        for (JSONObject t : rows("topics")) {
            if (t.getInt("bundle_id") != id) continue;
            List<JSONObject> challenges = topicChallenges(t.getInt("id"), categoryId);
            int done = 0;
            boolean joined = false;
            for (JSONObject c : challenges) {
                if (has("claims", me, c.getInt("id"))) done++;
                joined |= has("accepts", me, c.getInt("id")) || has("claims", me, c.getInt("id"));
            }
            list.put(pick(t, "id", "title", "description", "allow_reset", "banner", "private", "unlockable", "expired")
                    .put("challenge_no", challenges.size()).put("challenge_completed", done).put("joined", joined));
        }
        return answer.put("list", list);
    }

    private JSONObject topic(int me, int id, String categoryId) throws JSONException {
        JSONObject t = find("topics", id);
        if (t == null) return error(404, "No such topic");
        JSONArray rewards = new JSONArray();
        for (JSONObject r : rows("rewards")) {
            if (r.getInt("topic_id") == id) rewards.put(rewardRow(me, r));
        }
        List<JSONObject> all = topicChallenges(id, null);
        int done = 0;
        for (JSONObject c : all) if (has("claims", me, c.getInt("id"))) done++;
        JSONObject game = new JSONObject().put("type", t.getString("type")).put("challenge_no", all.size()).put("completion_no", done);
        if (t.has("tag") && done > 0) game.put("tag", t.getJSONObject("tag"));
        JSONArray categories = new JSONArray();
        for (JSONObject c : rows("categories")) {
            if (c.getInt("bundle_id") == t.getInt("bundle_id")) {
                categories.put(new JSONObject().put("name", c.getString("name")).put("id", c.getInt("id"))
                        .put("selected", String.valueOf(c.getInt("id")).equals(categoryId)));
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : topicChallenges(id, categoryId)) list.put(challengeRow(me, c));
        return ok().put("rewards", rewards).put("game", game).put("categories", categories).put("list", list);
    }

    private JSONObject resetTopic(int me, int id) throws JSONException {
        for (JSONObject c : topicChallenges(id, null)) {
            remove("claims", me, c.getInt("id"));
            remove("accepts", me, c.getInt("id"));
        }
        return ok();
    }

    // ---- challenges

    private JSONObject challenge(int me, int id) throws JSONException {
        JSONObject c = find("challenges", id);
        if (c == null) return error(404, "No such challenge");
        if (c.optBoolean("locked")) return error(403, "This challenge is locked.");
        int cid = c.getInt("id");
        JSONObject a = pick(c, "id", "title", "type_id", "points", "footnote", "completion_message", "latitude", "longitude",
                "referral", "repeat", "unlockable", "admin_to_claim", "photo_only", "confirmation", "expired", "video_limit", "medias");
        a.put("image_large", c.optString("image", null)).put("image_medium", c.optString("image", null));
        List<JSONObject> claims = select("claims", "challenge_id", cid);
        a.put("ratings", select("accepts", "challenge_id", cid).size()).put("claim_no", claims.size())
                .put("comment_no", commentsOf("challenge", cid).size()).put("like_no", likes(cid))
                .put("accepted", has("accepts", me, cid) || has("claims", me, cid)).put("bookmarked", has("bookmarks", me, cid))
                .put("claimed", has("claims", me, cid)).put("rated_like", has("votes", me, cid));
        JSONArray photos = new JSONArray();
        for (JSONObject claim : claims) {
            JSONObject u = find("users", claim.getInt("user_id"));
            photos.put(new JSONObject().put("claim_id", cid * 100 + claim.getInt("user_id")).put("photo_small", u.getString("photo")));
        }
        a.put("claim_photos", photos);
        List<JSONObject> siblings = topicChallenges(c.getInt("topic_id"), null);
        int at = siblings.indexOf(c);
        a.put("next_challenge", at + 1 < siblings.size() ? siblings.get(at + 1).getInt("id") : 0)
                .put("prev_challenge", at > 0 ? siblings.get(at - 1).getInt("id") : 0);
        if (c.has("options")) {
            JSONObject mine = claimOf(me, cid);
            JSONArray options = new JSONArray();
            int correct = 0, wrong = 0;
            String correctTitle = null;
            for (JSONObject claim : claims) {
                if (isCorrect(c, claim)) correct++; else wrong++;
            }
            for (int i = 0; i < c.getJSONArray("options").length(); i++) {
                JSONObject o = c.getJSONArray("options").getJSONObject(i);
                int count = 0;
                for (JSONObject claim : claims) if (answered(claim, o.getInt("id"))) count++;
                options.put(new JSONObject().put("option_id", o.getInt("id")).put("option_title", o.getString("title"))
                        .put("answer_no", count).put("answered", mine != null && answered(mine, o.getInt("id")))
                        .put("correct", o.optBoolean("correct")));
                if (o.optBoolean("correct")) correctTitle = o.getString("title");
            }
            a.put("quiz_options", options).put("correct_answer_no", correct).put("wrong_answer_no", wrong)
                    .put("correct_answer_title", correctTitle).put("correct_answer", mine != null && isCorrect(c, mine));
        }
        return ok(a);
    }

    private JSONObject bonus(int me, int bundleId) throws JSONException {
        JSONObject b = find("bundles", bundleId);
        if (b == null || b.optInt("bonus_challenge_id") == 0) return error(500, "No bonus challenge");
        return challenge(me, b.getInt("bonus_challenge_id"));
    }

    private JSONObject search(int me, String keywords, int bundleId) throws JSONException {
        return challengeRows(me, c -> matches(c.getString("title"), keywords)
                && (bundleId == 0 || find("topics", c.getInt("topic_id")).getInt("bundle_id") == bundleId));
    }

    private JSONObject bookmark(int me, int id, boolean bookmark) throws JSONException {
        remove("bookmarks", me, id);
        if (bookmark) db.getJSONArray("bookmarks").put(link(me, id));
        return ok();
    }

    private JSONObject accept(int me, int id) throws JSONException {
        if (!has("accepts", me, id)) db.getJSONArray("accepts").put(link(me, id));
        return ok();
    }

    private JSONObject complete(int me, int id, String answers) throws JSONException {
        JSONObject c = find("challenges", id);
        if (c == null) return error(404, "No such challenge");
        if (c.optBoolean("locked")) return error(403, "This challenge is locked.");
        if (c.optBoolean("expired")) return error(400, "This challenge has expired.");
        if (c.optBoolean("admin_to_claim") || c.getInt("type_id") == 10) return error(403, "This challenge can't be completed in the app.");
        if (has("claims", me, id) && !c.optBoolean("repeat")) return error(400, "You have completed this challenge already.");
        JSONObject claim = link(me, id).put("time", System.currentTimeMillis()).put("answers", new JSONArray());
        if (answers != null && !answers.isEmpty()) {
            for (String answer : answers.split(",")) claim.getJSONArray("answers").put(Integer.parseInt(answer.trim()));
        }
        db.getJSONArray("claims").put(claim);
        accept(me, id);
        boolean correct = !c.has("options") || isCorrect(c, claim);
        int points = correct ? c.optInt("points") : 0;
        addPoints(me, c, points);
        return ok().put("expired", c.optBoolean("expired")).put("correct", correct).put("actionPoints", points).put("items", unlock(me, "complete", id));
    }

    private JSONObject vote(int me, int id) throws JSONException {
        if (find("challenges", id) == null) return error(404, "No such challenge");
        int points = 0;
        if (has("votes", me, id)) {
            remove("votes", me, id);
        } else {
            db.getJSONArray("votes").put(link(me, id));
            points = 1;
            addPoints(me, find("challenges", id), points);
        }
        return ok().put("actionPoints", points).put("items", points > 0 ? unlock(me, "vote", id) : new JSONArray());
    }

    // ---- comments

    private JSONObject comments(int me, String scope, int scopeId) throws JSONException {
        JSONObject main = new JSONObject();
        if ("challenge".equals(scope) || "topic".equals(scope)) {
            JSONObject o = find("challenge".equals(scope) ? "challenges" : "topics", scopeId);
            if (o == null) return error(404, "Nothing to comment on");
            main.put("userName", "Zalvavik").put("message", o.getString("title")).put("createdAtFormatted", "");
        } else {
            JSONObject u = find("users", scopeId % 100);
            main.put("userName", u == null ? "" : u.getString("name")).put("message", "").put("createdAtFormatted", "");
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : commentsOf(scope, scopeId)) {
            JSONObject u = find("users", c.getInt("user_id"));
            list.put(new JSONObject().put("id", c.getInt("id")).put("user_id", u.getInt("id")).put("user_name", u.getString("name"))
                    .put("user_photo", u.getString("photo")).put("message", c.getString("message"))
                    .put("created_at_formatted", format(c.getLong("time"))).put("deletable", u.getInt("id") == me));
        }
        return ok().put("comment", main).put("list", list);
    }

    private JSONObject addComment(int me, String scope, int scopeId, String message) throws JSONException {
        if (message == null || message.trim().isEmpty()) return error(400, "A comment needs some text.");
        int id = nextId++;
        db.getJSONArray("comments").put(new JSONObject().put("id", id).put("scope", scope).put("scope_id", scopeId)
                .put("user_id", me).put("message", message.trim()).put("time", System.currentTimeMillis()));
        boolean first = true;
        for (JSONObject c : commentsOf(scope, scopeId)) if (c.getInt("user_id") == me && c.getInt("id") != id) first = false;
        int points = first ? 2 : 0;
        JSONObject target = "challenge".equals(scope) ? find("challenges", scopeId) : null;
        if (target != null) addPoints(me, target, points);
        return ok().put("id", id).put("actionPoints", points)
                .put("items", "challenge".equals(scope) ? unlock(me, "comment", scopeId) : new JSONArray());
    }

    private JSONObject deleteComment(int me, int id) throws JSONException {
        JSONObject c = find("comments", id);
        if (c == null) return error(404, "No such comment");
        if (c.getInt("user_id") != me) return error(403, "You can only delete your own comments.");
        db.getJSONArray("comments").remove(rows("comments").indexOf(c));
        return ok();
    }

    // ---- players

    private JSONObject user(int me, int id, int bundleId) throws JSONException {
        JSONObject u = find("users", id);
        if (u == null) return error(404, "No such player");
        JSONObject a = pick(u, "id", "name", "bio", "country", "exam_result");
        a.put("photo_small", u.getString("photo")).put("photo_large", u.getString("photo"))
                .put("claim_no", select("claims", "user_id", id).size()).put("points", points(id, bundleId, 0))
                .put("follower_no", select("follows", "followed_id", id).size()).put("following_no", select("follows", "user_id", id).size())
                .put("followed", follows(me, id)).put("followed_you", follows(id, me));
        JSONObject team = teamOf(id);
        if (team != null) a.put("team", pick(team, "id", "image", "name", "description"));
        JSONArray metas = new JSONArray();
        JSONArray own = u.getJSONArray("metas");
        for (int i = 0; i < own.length(); i++) metas.put(own.getJSONObject(i));
        a.put("metas", metas).put("items", rewards(id, "user", id).getJSONArray("list"));
        return ok(a);
    }

    private JSONObject users(int me, int bundleId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject u : rows("users")) {
            JSONObject row = new JSONObject().put("id", u.getInt("id")).put("name", u.getString("name")).put("photo_small", u.getString("photo"))
                    .put("photo_large", u.getString("photo")).put("points", points(u.getInt("id"), bundleId, 0));
            list.put(u.getInt("id") == me || me == 0 ? row : row.put("followed", follows(me, u.getInt("id"))));
        }
        return ok().put("list", list);
    }

    private JSONObject follow(int me, int id) throws JSONException {
        if (find("users", id) == null || id == me) return error(400, "You can't follow this player.");
        boolean followed = !follows(me, id);
        List<JSONObject> follows = rows("follows");
        for (int i = follows.size() - 1; i >= 0; i--) {
            if (follows.get(i).getInt("user_id") == me && follows.get(i).getInt("followed_id") == id) db.getJSONArray("follows").remove(i);
        }
        if (followed) db.getJSONArray("follows").put(new JSONObject().put("user_id", me).put("followed_id", id));
        return ok().put("followed", followed);
    }

    // ---- completions

    private JSONObject completions(Map<String, String> p) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject claim : rows("claims")) {
            if (inScope(claim, p.get("scope"), num(p.get("scope_id"))) && inScope(claim, p.get("second_scope"), num(p.get("second_scope_id")))
                    && (claim.has("photo") || !"true".equals(p.get("photos_only")))) found.add(claim);
        }
        found.sort(Comparator.comparingLong((JSONObject claim) -> claim.optLong("time")).reversed());
        JSONArray list = new JSONArray();
        for (JSONObject claim : found) {
            JSONObject c = find("challenges", claim.getInt("challenge_id"));
            list.put(new JSONObject().put("challenge_id", c.getInt("id")).put("challenge_title", c.getString("title"))
                    .put("user_name", find("users", claim.getInt("user_id")).getString("name"))
                    .put("photo_small", claim.optString("photo", null)).put("created_at_formatted", format(claim.getLong("time"))));
        }
        return ok().put("list", list);
    }

    private boolean inScope(JSONObject claim, String scope, int id) throws JSONException {
        JSONObject topic = find("topics", find("challenges", claim.getInt("challenge_id")).getInt("topic_id"));
        switch (String.valueOf(scope)) {
            case "user": return claim.getInt("user_id") == id;
            case "challenge": return claim.getInt("challenge_id") == id;
            case "game": return topic.getInt("id") == id;
            case "bundle": return topic.getInt("bundle_id") == id;
            default: return true;
        }
    }

    // ---- rewards

    private JSONObject rewards(int me, String scope, int scopeId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject r : rows("rewards")) {
            boolean earned = earned(scopeId, r.getInt("id"));
            int bundle = find("topics", r.getInt("topic_id")).getInt("bundle_id");
            if ("user".equals(scope) ? earned : "bundle".equals(scope) ? bundle == scopeId : r.getInt("topic_id") == scopeId) list.put(rewardRow("user".equals(scope) ? scopeId : me, r));
        }
        return ok().put("list", list);
    }

    private JSONObject reward(int me, int id) throws JSONException {
        JSONObject r = find("rewards", id);
        if (r == null) return error(404, "No such reward");
        int count = select("earned", "reward_id", id).size();
        return ok(pick(r, "id", "name", "image", "description", "description_after"))
                .put("unlocked", earned(me, id)).put("unlocked_by", count + (count == 1 ? " player" : " players"));
    }

    // ---- teams and scores

    private JSONObject teams(int me, String bundleId, String keywords) throws JSONException {
        JSONArray list = new JSONArray();
        int bundle = num(bundleId);
        for (JSONObject t : rows("teams")) {
            if (t.getInt("bundle_id") != bundle || !matches(t.getString("name"), keywords)) continue;
            list.put(pick(t, "id", "name", "image", "description").put("member_no", select("users", "team_id", t.getInt("id")).size())
                    .put("points", teamPoints(t.getInt("id"), bundle, 0)));
        }
        JSONObject team = teamOf(me);
        JSONObject b = find("bundles", bundle);
        return ok().put("list", list).put("team_created_in_project", team != null && team.getInt("bundle_id") == bundle)
                .put("game", new JSONObject().put("team_create_enabled", b != null && b.optBoolean("team_create_enabled")));
    }

    private JSONObject scores(int me, Map<String, String> p) throws JSONException {
        int bundle = "bundle".equals(p.get("scope")) ? num(p.get("scope_id")) : 0;
        long since = "daily".equals(p.get("filter")) ? DAY : "monthly".equals(p.get("filter")) ? 30 * DAY : 0;
        if ("true".equals(p.get("team")) || "true".equals(p.get("group"))) {
            boolean group = "true".equals(p.get("group"));
            Map<String, JSONObject> boards = new LinkedHashMap<>();
            for (JSONObject t : rows("teams")) {
                if (bundle != 0 && t.getInt("bundle_id") != bundle) continue;
                String key = group ? t.getString("group") : String.valueOf(t.getInt("id"));
                JSONObject row = boards.get(key);
                if (row == null) {
                    row = new JSONObject().put("image", group ? "" : t.getString("image")).put("team_id", key)
                            .put("name", group ? key : t.getString("name")).put("points", 0);
                    boards.put(key, row);
                }
                row.put("points", row.getInt("points") + teamPoints(t.getInt("id"), bundle, since));
            }
            List<JSONObject> ranked = rank(new ArrayList<>(boards.values()));
            JSONArray own = new JSONArray();
            for (JSONObject row : ranked) if (row.getString("team_id").equals(p.get("team_id"))) own.put(row);
            JSONObject answer = ok().put("main_board", new JSONArray(ranked));
            return group ? answer : answer.put("team_board", own);
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : rows("users")) {
            int points = points(u.getInt("id"), bundle, since);
            if (points <= 0) continue;
            JSONObject team = teamOf(u.getInt("id"));
            rows.add(new JSONObject().put("alias", u.getString("name")).put("user_id", String.valueOf(u.getInt("id"))).put("name", u.getString("name"))
                    .put("description", team == null ? "" : team.getString("name")).put("photo_large", u.getString("photo"))
                    .put("photo_small", u.getString("photo")).put("points", points));
        }
        List<JSONObject> ranked = rank(rows);
        JSONArray own = new JSONArray();
        for (JSONObject row : ranked) if (row.getString("user_id").equals(p.get("user_id"))) own.put(row);
        return ok().put("main_board", new JSONArray(ranked)).put("user_board", own);
    }

    // ---- purchases

    private JSONObject purchase(int itemId) throws JSONException {
        JSONObject item = find("items", itemId);
        return item == null ? error(404, "No such item") : ok(pick(item, "name", "image", "description").put("item_id", itemId));
    }

    private JSONObject redeem(int me, int purchaseId) throws JSONException {
        JSONObject purchase = find("purchases", purchaseId);
        if (purchase == null || purchase.getInt("user_id") != me) return error(404, "No such purchase");
        if (!purchase.isNull("used_at")) return error(400, "This item was redeemed already on " + purchase.getString("used_at") + ".");
        purchase.put("used_at", format(System.currentTimeMillis()));
        return ok().put("used_at", purchase.getString("used_at"));
    }

    // ---- state helpers

    private interface Test {
        boolean matches(JSONObject row) throws JSONException;
    }

    private List<JSONObject> rows(String table) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = db.getJSONArray(table);
        for (int i = 0; i < array.length(); i++) rows.add(array.getJSONObject(i));
        return rows;
    }

    private JSONObject find(String table, int id) throws JSONException {
        for (JSONObject row : rows(table)) if (row.getInt("id") == id) return row;
        return null;
    }

    private List<JSONObject> select(String table, String key, int value) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows(table)) if (row.optInt(key) == value) found.add(row);
        return found;
    }

    private boolean has(String table, int user, int challenge) throws JSONException {
        for (JSONObject row : select(table, "user_id", user)) if (row.getInt("challenge_id") == challenge) return true;
        return false;
    }

    private void remove(String table, int user, int challenge) throws JSONException {
        List<JSONObject> rows = rows(table);
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i).getInt("user_id") == user && rows.get(i).getInt("challenge_id") == challenge) db.getJSONArray(table).remove(i);
        }
    }

    private static JSONObject link(int user, int challenge) throws JSONException {
        return new JSONObject().put("user_id", user).put("challenge_id", challenge);
    }

    private JSONObject claimOf(int user, int challenge) throws JSONException {
        JSONObject last = null;
        for (JSONObject row : select("claims", "user_id", user)) if (row.getInt("challenge_id") == challenge) last = row;
        return last;
    }

    private static boolean answered(JSONObject claim, int option) throws JSONException {
        JSONArray answers = claim.optJSONArray("answers");
        for (int i = 0; answers != null && i < answers.length(); i++) if (answers.getInt(i) == option) return true;
        return false;
    }

    private static boolean isCorrect(JSONObject challenge, JSONObject claim) throws JSONException {
        JSONArray options = challenge.getJSONArray("options");
        boolean anyCorrect = false;
        for (int i = 0; i < options.length(); i++) anyCorrect |= options.getJSONObject(i).optBoolean("correct");
        for (int i = 0; anyCorrect && i < options.length(); i++) {
            JSONObject o = options.getJSONObject(i);
            if (o.optBoolean("correct") != answered(claim, o.getInt("id"))) return false;
        }
        return true;
    }

    private List<JSONObject> topicChallenges(int topicId, String categoryId) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : select("challenges", "topic_id", topicId)) {
            if (categoryId == null || num(categoryId) == 0 || c.optInt("category_id") == num(categoryId)) found.add(c);
        }
        return found;
    }

    private JSONObject challengeRows(int me, Test test) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : rows("challenges")) if (test.matches(c)) list.put(challengeRow(me, c));
        return ok().put("list", list);
    }

    private JSONObject challengeRow(int me, JSONObject c) throws JSONException {
        int id = c.getInt("id");
        return pick(c, "id", "title", "type_id", "points", "referral", "admin_to_claim", "locked", "expired")
                .put("image_small", c.optString("image", null)).put("bookmarked", has("bookmarks", me, id)).put("claimed", has("claims", me, id));
    }

    private JSONObject rewardRow(int user, JSONObject r) throws JSONException {
        return new JSONObject().put("earned", earned(user, r.getInt("id"))).put("id", String.valueOf(r.getInt("id")))
                .put("image_large", r.getString("image")).put("image_small", r.getString("image")).put("name", r.getString("name"));
    }

    private boolean earned(int user, int reward) throws JSONException {
        for (JSONObject row : select("earned", "user_id", user)) if (row.getInt("reward_id") == reward) return true;
        return false;
    }

    /**
     * Earns the rewards that the action on the challenge unlocks; answers them as the app's items.
     */
    private JSONArray unlock(int me, String action, int challenge) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject r : rows("rewards")) {
            JSONObject rule = r.optJSONObject("unlock");
            if (rule == null || !rule.getString("action").equals(action) || rule.getInt("challenge_id") != challenge || earned(me, r.getInt("id"))) continue;
            db.getJSONArray("earned").put(new JSONObject().put("user_id", me).put("reward_id", r.getInt("id")).put("time", System.currentTimeMillis()));
            items.put(new JSONObject().put("name", r.getString("name")).put("imageLarge", r.getString("image"))
                    .put("descriptionAfter", r.getString("description_after")));
        }
        return items;
    }

    private void addPoints(int me, JSONObject challenge, int points) throws JSONException {
        if (points <= 0) return;
        int bundle = find("topics", challenge.getInt("topic_id")).getInt("bundle_id");
        db.getJSONArray("points").put(new JSONObject().put("user_id", me).put("bundle_id", bundle).put("points", points)
                .put("time", System.currentTimeMillis()));
    }

    private int points(int user, int bundle, long within) throws JSONException {
        int sum = 0;
        long now = System.currentTimeMillis();
        for (JSONObject row : select("points", "user_id", user)) {
            if ((bundle == 0 || row.getInt("bundle_id") == bundle) && (within == 0 || now - row.getLong("time") < within)) sum += row.getInt("points");
        }
        return sum;
    }

    private int teamPoints(int team, int bundle, long within) throws JSONException {
        int sum = 0;
        for (JSONObject u : select("users", "team_id", team)) sum += points(u.getInt("id"), bundle, within);
        return sum;
    }

    private static List<JSONObject> rank(List<JSONObject> rows) throws JSONException {
        rows.sort(Comparator.comparingInt((JSONObject row) -> row.optInt("points")).reversed());
        for (int i = 0; i < rows.size(); i++) rows.get(i).put("rank", i + 1);
        return rows;
    }

    private JSONObject teamOf(int user) throws JSONException {
        JSONObject u = find("users", user);
        return u == null ? null : find("teams", u.optInt("team_id"));
    }

    private boolean follows(int user, int other) throws JSONException {
        for (JSONObject row : select("follows", "user_id", user)) if (row.getInt("followed_id") == other) return true;
        return false;
    }

    private int likes(int challenge) throws JSONException {
        return select("votes", "challenge_id", challenge).size() + db.getJSONObject("extra_likes").optInt(String.valueOf(challenge));
    }

    private List<JSONObject> commentsOf(String scope, int scopeId) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : select("comments", "scope_id", scopeId)) if (c.getString("scope").equals(scope)) found.add(c);
        return found;
    }

    // ---- small helpers

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String key : keys) if (from.has(key)) to.put(key, from.get(key));
        return to;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 200);
    }

    private static JSONObject ok(JSONObject answer) throws JSONException {
        return answer.put("code", 200);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("error", message);
    }

    private static boolean matches(String text, String keywords) {
        return keywords == null || keywords.trim().isEmpty() || text.toLowerCase().contains(keywords.trim().toLowerCase());
    }

    private static int id(Map<String, String> p) {
        return num(p.get("id"));
    }

    private static int num(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /**
     * A small PNG of one colour, taken from the picture's name.
     */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String readSeed() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
