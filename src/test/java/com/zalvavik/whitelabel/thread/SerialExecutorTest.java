/*
 * Checks that SerialExecutor, wrapping a four-thread pool, runs submitted tasks one at a time in
 * submission order and keeps going after a task throws. A latch counted down by a last task shows
 * when all ten tasks are done. A running counter records the most tasks ever running at once.
 */
package com.zalvavik.whitelabel.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SerialExecutorTest {
    @Test
    public void runsTasksOneAtATimeInOrderAlsoAfterOneThrows() throws Exception {
        SerialExecutor executor = new SerialExecutor(Executors.newFixedThreadPool(4));
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger running = new AtomicInteger();
        AtomicInteger maxRunning = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(1);
        for (int i = 0; i < 10; i++) {
            final int n = i;
            executor.execute(() -> {
                // Each task raises the running count and keeps the highest value seen, so a value
                // above 1 means two tasks overlapped.
                maxRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
                try {
                    Thread.sleep(2);
                    order.add(n);
                    // Task 3 throws after recording itself, so it stays in the order list and the
                    // tasks after it must still run.
                    if (n == 3) {
                        throw new IllegalStateException("task fails");
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    running.decrementAndGet();
                }
            });
        }
        // This task is queued after the ten others, so on a serial executor its countdown means
        // all of them have finished.
        executor.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9), order);
        assertEquals(1, maxRunning.get());
    }
}
