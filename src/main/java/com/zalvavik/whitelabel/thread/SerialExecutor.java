/*
 * Runs submitted commands one at a time, in the order they arrive, on a backing executor (the
 * AsyncTask thread pool by default). Each command is wrapped so that, once it finishes or throws,
 * the wrapper hands the next queued task to the backing executor. `active` holds the task last
 * handed off, and null means nothing is running.
 */
package com.zalvavik.whitelabel.thread;

import android.os.AsyncTask;

import com.zalvavik.whitelabel.component.model.ArrayDeque;

import java.util.Queue;
import java.util.concurrent.Executor;

public class SerialExecutor implements Executor
{
    final Queue<Runnable> tasks = new ArrayDeque<Runnable>();
    final Executor executor;
    Runnable active;

    public SerialExecutor(Executor executor)
    {
        this.executor = executor;
    }

    public SerialExecutor()
    {
        this(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public synchronized void execute(final Runnable command)
    {
        if (command == null)
        {
            return;
        }

        tasks.offer(new Runnable()
        {
            public void run()
            {
                try
                {
                    command.run();
                }
                finally
                {
                    // Runs in the finally block so a throwing command still starts the next task
                    // instead of stalling the queue.
                    scheduleNext();
                }
            }
        });

        // Starts the chain only when idle; otherwise the running wrapper picks this task up later.
        if (active == null)
        {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext()
    {
        if ((active = tasks.poll()) != null)
        {
            executor.execute(active);
        }
    }
}
