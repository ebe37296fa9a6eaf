/*
 * Background runner for HTTP requests. execute queues the task on a shared pool of four threads.
 * run calls ConnectionManager with the listener's response type, catches any exception, and posts
 * the result or the exception back to the main thread. Each run calls the listener exactly once,
 * with either a response or an exception.
 */
package com.zalvavik.whitelabel.web;

import android.os.Handler;
import android.os.Looper;

import com.zalvavik.whitelabel.component.callback.Progress;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one request off the main thread and hands the typed answer (String or byte[]) or the
 * exception to its listener on the main thread.
 */
public class HttpTasker implements Runnable {
    /**
     * Shared by all requests; at most four connect at once and the rest wait in the pool's queue.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface HttpResponseListener<T> {
        Class<T> getResponseType();

        void onHttpResponse(T response, Exception exception);
    }

    private final String url;
    private final HttpOutputMap output;
    private final Progress progress;
    private final HttpResponseListener<?> listener;

    public HttpTasker(String url, HttpOutputMap output, Progress progress, HttpResponseListener<?> listener) {
        this.url = url;
        this.output = output;
        this.progress = progress;
        this.listener = listener;
    }

    public void execute() {
        POOL.execute(this);
    }

    @Override
    public void run() {
        deliver(listener);
    }

    /**
     * The generic helper ties the listener's declared type T to the value that connect returns,
     * which the wildcard field alone cannot express.
     */
    private <T> void deliver(final HttpResponseListener<T> target) {
        T response = null;
        Exception exception = null;
        try {
            response = ConnectionManager.connect(url, output, progress, target.getResponseType());
        } catch (Exception e) {
            exception = e;
        }
        final T result = response;
        final Exception error = exception;
        // Listeners may update views, so delivery is posted to the main looper instead of running
        // on the worker thread.
        MAIN.post(() -> target.onHttpResponse(result, error));
    }
}
