/*
 * Runs one piece of work in the manner of Android's AsyncTask. The calling thread runs
 * onPreExecute at once, a pool thread runs doInBackground, and the main-thread Handler delivers
 * progress and then either onPostExecute or onCancelled. The cancelled flag is the state these
 * threads share. It is read again at every delivery, so a cancel at any point turns the outcome
 * into onCancelled and drops any later progress. The worker field lets cancel interrupt the pool
 * thread while doInBackground is running.
 */
package com.talsabex.camera.gallery.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's AsyncTask: onPreExecute, onProgressUpdate and onPostExecute (or onCancelled) run on
 * the main thread, doInBackground on a background executor.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /** The background pool; EXECUTOR and executor are the same pool under the other names the code uses. */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    /**
     * With an unbounded LinkedBlockingQueue a ThreadPoolExecutor never grows past its core size,
     * so at most two tasks run at once and the rest wait in order.
     */
    public static final Executor EXECUTOR = THREAD_POOL_EXECUTOR;
    public static final Executor executor = THREAD_POOL_EXECUTOR;

    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread created
     * the task.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Atomic so that cancel may be called from any thread; once it is true, nothing here sets it
     * back.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Volatile and non-null only while a pool thread is inside the run body, so cancel can see
     * which thread to interrupt.
     */
    private volatile Thread worker;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    /** From doInBackground: hands the values to onProgressUpdate on the main thread. */
    protected final void publishProgress(final Progress... values) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the message runs, not when it is posted, so progress queued just
                // before a cancel is still dropped.
                if (!cancelled.get()) {
                    onProgressUpdate(values);
                }
            }
        });
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    /** Must be called on the main thread. */
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, final Params... params) {
        // Runs synchronously on the caller's thread before the work is queued, so it always
        // finishes before doInBackground starts.
        onPreExecute();
        exec.execute(new Runnable() {
            @Override
            public void run() {
                worker = Thread.currentThread();
                Result result = null;
                try {
                    // A task cancelled before a pool thread picks it up skips doInBackground;
                    // result stays null and onCancelled is posted instead.
                    if (!cancelled.get()) {
                        result = doInBackground(params);
                    }
                } finally {
                    // Cleared before posting so that a late cancel(true) cannot interrupt this
                    // pool thread once it has moved on to another task.
                    worker = null;
                    final Result done = result;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // The choice is made on the main thread at delivery. A cancel that
                            // arrives after doInBackground returned but before this runs still
                            // gives onCancelled, and the result is discarded.
                            if (cancelled.get()) {
                                onCancelled();
                            } else {
                                onPostExecute(done);
                            }
                        }
                    });
                }
            }
        });
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // compareAndSet succeeds only for the call that flips the flag, so a second cancel returns
        // false, though it may still interrupt.
        boolean first = cancelled.compareAndSet(false, true);
        // Read once into a local, so the null check and the interrupt use the same thread even if
        // the finally block clears the field in between.
        Thread t = worker;
        if (mayInterruptIfRunning && t != null) {
            t.interrupt();
        }
        return first;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }
}
