/*
 * Checks the two AsyncTask paths on a real worker thread under Robolectric. A normal run must call
 * onPreExecute, then onProgressUpdate, then onPostExecute, with the last on the main looper's
 * thread. A run cancelled with interruption must end in onCancelled and never in onPostExecute.
 * The worker posts its callbacks to the main looper, which Robolectric only runs when asked. So
 * each test waits for the worker with a latch, then pumps the looper through idleUntil until the
 * expected number of steps is recorded.
 */
package com.talsabex.camera.gallery.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {

    @Test
    public void workRunsInTheBackgroundAndResultsComeBackOnTheMainThread() throws Exception {
        // Synchronized because onPreExecute and the callbacks add from the main thread while the
        // worker may touch the list concurrently.
        final List<String> steps = java.util.Collections.synchronizedList(new ArrayList<String>());
        // A final array gives the anonymous task somewhere to store the threads it ran on. Slot 0
        // is the worker and slot 1 is onPostExecute's thread.
        final Thread[] threads = new Thread[2];
        final CountDownLatch done = new CountDownLatch(1);
        new AsyncTask<Integer, Integer, Integer>() {
            @Override
            protected void onPreExecute() {
                steps.add("pre");
            }

            @Override
            protected Integer doInBackground(Integer... params) {
                threads[0] = Thread.currentThread();
                publishProgress(50);
                // Counted down before the return, so onPostExecute may not be posted yet when
                // await wakes; idleUntil covers that gap.
                done.countDown();
                // With the argument 21 passed to execute, the result is 42, which appears as "post
                // 42".
                return params[0] * 2;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                steps.add("progress " + values[0]);
            }

            @Override
            protected void onPostExecute(Integer result) {
                threads[1] = Thread.currentThread();
                steps.add("post " + result);
            }
        }.execute(21);
        done.await(5, TimeUnit.SECONDS);
        // Three steps are expected: pre, the single progress report and post.
        idleUntil(steps, 3);

        assertEquals("[pre, progress 50, post 42]", steps.toString());
        // Not the same thread, which shows doInBackground ran off the main looper.
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
    }

    @Test
    public void aCancelledTaskEndsInOnCancelledInsteadOfOnPostExecute() throws Exception {
        final List<String> steps = java.util.Collections.synchronizedList(new ArrayList<String>());
        // The started latch makes sure cancel happens while doInBackground is blocked, so the
        // interrupt lands in the await.
        final CountDownLatch started = new CountDownLatch(1);
        // Never counted down; only the interrupt from cancel(true) can end the wait before its 5
        // second limit.
        final CountDownLatch release = new CountDownLatch(1);
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                started.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Recorded from the worker thread, which is why the list must be synchronized.
                    steps.add("interrupted");
                }
                return "result";
            }

            @Override
            protected void onPostExecute(String result) {
                steps.add("post");
            }

            @Override
            protected void onCancelled() {
                steps.add("cancelled");
            }
        };
        task.executeOnExecutor(AsyncTask.EXECUTOR);
        started.await(5, TimeUnit.SECONDS);
        // Passing true interrupts the worker, which makes release.await throw.
        task.cancel(true);
        idleUntil(steps, 2);

        // The "result" returned after the interrupt must not reach onPostExecute; only onCancelled
        // runs.
        assertEquals("[interrupted, cancelled]", steps.toString());
    }

    /** Runs the main looper until the steps reach the count (the worker posts from its thread). */
    private static void idleUntil(List<String> steps, int count) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep each, so about 5 seconds at most, and returns
        // without failing if the count is never reached; the assertions then report it.
        for (int i = 0; i < 500 && steps.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
