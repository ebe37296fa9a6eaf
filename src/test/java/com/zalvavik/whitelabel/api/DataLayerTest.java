/*
 * Checks the data layer against the StandIn server. API calls answer through a PauseHandler whose
 * messages this test copies into a list, and call() waits for the first message and returns its
 * result map. Other tests read MultiMap and ProjectionList values directly. They also check that
 * the PauseHandler keeps result messages while paused and drops every message after onDestroy, and
 * that LocalEventBus delivers events by class until a receiver unsubscribes.
 */
package com.zalvavik.whitelabel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ScreenTest;
import com.zalvavik.whitelabel.StandIn;
import com.zalvavik.whitelabel.broadcast.events.ChallengeVoteCompleteEvent;
import com.zalvavik.whitelabel.broadcast.events.CommentCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.constant.C;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DataLayerTest extends ScreenTest {
    private final List<Message> messages = new ArrayList<>();
    /**
     * Keeps a copy made with Message.obtain rather than the dispatched message, which the looper
     * may recycle after dispatch.
     */
    private final PauseHandler handler = new PauseHandler() {
        @Override
        protected void processMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }

        // While the handler is paused, only messages carrying a result are kept for resume and the
        // rest are dropped, as pauseHandlerStoresWhilePausedAndDropsAfterDestroy checks.
        @Override
        protected boolean storeMessage(Message msg) {
            return msg.getData().containsKey("result");
        }
    };

    /**
     * Only the first message after the request counts. A missing result fails the test with that
     * message's error as text, which reads "null" when there is no error either.
     */
    private MultiMap call(Runnable request) {
        messages.clear();
        request.run();
        StandIn.idleUntil(() -> !messages.isEmpty());
        MultiMap result = (MultiMap) messages.get(0).getData().getSerializable("result");
        assertNotNull(String.valueOf(messages.get(0).getData().getSerializable("error")), result);
        return result;
    }

    @Test
    public void listAnswerKeepsItsRowsUnderTheListKey() {
        // An empty projection array is passed, and the rows still come back under the key named by
        // R.string.key_list.
        MultiMap result = call(() -> new API(handler, new String[0]).getBundleList(APIConnector.ListScope.MASTER, "1", "green"));
        List<MultiMap> rows = result.getList(App.getContext().getString(R.string.key_list));
        assertEquals(1, rows.size());
        assertEquals("Green Week", rows.get(0).getString("title"));
        assertTrue(rows.get(0).getBoolean("private"));
    }

    @Test
    public void profileAndAWriteThatChangesTheNextRead() {
        API api = new API(handler, new String[0]);
        MultiMap before = call(() -> api.getChallenge("105"));
        assertEquals(200, before.getInt(C.api.keyName.code));
        assertEquals(4, before.getInt("like_no"));
        assertFalse(before.getBoolean("rated_like"));

        // The vote answer carries the points earned and the rewards it unlocked. The next read of
        // challenge 105 shows the like count up from 4 to 5 and rated_like set.
        MultiMap vote = call(() -> api.doVote("challenge", "105"));
        assertEquals(1, vote.getInt("actionPoints"));
        assertEquals("Historian", vote.getList("items").get(0).getString("name"));

        MultiMap after = call(() -> api.getChallenge("105"));
        assertEquals(5, after.getInt("like_no"));
        assertTrue(after.getBoolean("rated_like"));
    }

    @Test
    public void refusalsAndFailuresReachTheHandler() throws Exception {
        // A refusal still arrives as a result, with the 403 code and the error text inside the
        // map.
        MultiMap locked = call(() -> new API(handler, new String[0]).getChallenge("113"));
        assertEquals(403, locked.getInt(C.api.keyName.code));
        assertTrue(locked.getString(C.api.keyName.error).contains("lock"));

        // Pointing the API at a path the server does not answer makes the call fail. The failure
        // reaches the handler as an Exception under error, with no result.
        App.setApiUrl(standIn.server.getApiUrl().replace("/api/", "/nothing/"));
        messages.clear();
        new API(handler, new String[0]).getChallenge("101");
        StandIn.idleUntil(() -> !messages.isEmpty());
        assertTrue(messages.get(0).getData().getSerializable("error") instanceof Exception);
        assertNull(messages.get(0).getData().getSerializable("result"));
    }

    @Test
    public void multiMapReadsMissingAndTextualValues() {
        MultiMap map = new MultiMap();
        map.putString("n", "42");
        map.putString("t", "true");
        map.putString("one", "1");
        map.putString("html", "a &amp; b");
        map.put("i", 7);
        assertEquals(42, map.getInt("n"));
        assertEquals(0, map.getInt("missing"));
        assertEquals(0, map.getInt("t"));
        assertTrue(map.getBoolean("t"));
        assertTrue(map.getBoolean("one"));
        assertFalse(map.getBoolean("missing"));
        assertEquals("7", map.getString("i"));
        assertNull(map.getString("missing"));
        assertNull(map.getList("n"));
        assertNull(map.getMap("n"));
        // The second argument chooses whether HTML entities are decoded.
        assertEquals("a & b", map.getString("html", true));
        assertEquals("a &amp; b", map.getString("html", false));
    }

    @Test
    public void projectionListReadsInOrderAndByIndex() {
        ProjectionList fields = new ProjectionList(R.array.projection_get_leaderboard);
        // getNext walks the array from the start, while get(9) reads by index without moving the
        // cursor, so the third getNext still returns the third entry.
        assertEquals("main_board", fields.getNext());
        assertEquals("alias", fields.getNext());
        assertEquals("user_board", fields.get(9));
        assertEquals("user_id", fields.getNext());
        // The second constructor argument is the start index, so the cursor begins at c, and
        // getNext gives null once it is past the end.
        ProjectionList fromTwo = new ProjectionList(new String[]{"a", "b", "c"}, 2);
        assertEquals("c", fromTwo.getNext());
        assertNull(fromTwo.getNext());
    }

    @Test
    public void pauseHandlerStoresWhilePausedAndDropsAfterDestroy() {
        Message result = handler.obtainMessage();
        result.getData().putSerializable("result", new MultiMap());
        Message other = handler.obtainMessage();
        other.getData().putString("x", "y");
        handler.pause();
        handler.sendMessage(result);
        handler.sendMessage(other);
        StandIn.idleUntil(() -> true);
        assertTrue(messages.isEmpty());
        // resume delivers the stored result at once, without idling the looper, and the other
        // message stays dropped.
        handler.resume();
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).getData().containsKey("result"));

        // After onDestroy, even a message sent while not paused is never delivered.
        handler.onDestroy();
        handler.sendMessage(handler.obtainMessage());
        StandIn.idleUntil(() -> true);
        assertEquals(1, messages.size());
    }

    @Test
    public void eventBusDeliversByClassUntilUnsubscribed() {
        LocalEventBus bus = LocalEventBus.getInstance(App.getContext());
        List<String> seen = new ArrayList<>();
        LocalEventReceiver<CommentCompleteEvent> receiver = new LocalEventReceiver<CommentCompleteEvent>() {
            @Override
            public void onEvent(CommentCompleteEvent event) {
                seen.add(event.getCommentId());
            }
        };
        bus.subscribe(CommentCompleteEvent.class, receiver);
        // raiseEvent delivers synchronously and only to receivers subscribed for the event's
        // class. So neither the vote event nor the event raised after unsubscribe is seen.
        bus.raiseEvent(new CommentCompleteEvent("101", "c1"));
        bus.raiseEvent(new ChallengeVoteCompleteEvent("101"));
        bus.unsubscribe(receiver);
        bus.raiseEvent(new CommentCompleteEvent("101", "c2"));
        assertEquals(List.of("c1"), seen);
    }
}
