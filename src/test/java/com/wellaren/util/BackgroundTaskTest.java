/*
 * Checks BackgroundTask's order of callbacks and statuses. A plain run records "pre RUNNING" then
 * "post done", and a run cancelled right after execute records "pre RUNNING" then "cancelled";
 * both end FINISHED.
 */
package com.wellaren.util;

import static org.junit.Assert.assertEquals;

import com.wellaren.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    private final List<String> calls = new ArrayList<>();

    private BackgroundTask task() {
        return new BackgroundTask() {
            @Override
            protected void onPreExecute() {
                // status is already RUNNING here, because execute sets it before calling
                // onPreExecute.
                calls.add("pre " + status);
            }

            @Override
            protected Object doInBackground() {
                return "done";
            }

            @Override
            protected void onPostExecute(Object result) {
                calls.add("post " + result);
            }

            @Override
            protected void onCancelled() {
                calls.add("cancelled");
            }
        };
    }

    @Test
    public void runsThroughItsStatusesAndEndsInCancelledOnceCancelled() throws Exception {
        BackgroundTask task = task();
        assertEquals(BackgroundTask.Status.PENDING, task.status);
        task.execute();
        Screens.waitUntil(() -> task.status == BackgroundTask.Status.FINISHED);

        BackgroundTask cancelled = task();
        cancelled.execute();
        // cancel runs on the test thread before waitUntil idles the main looper. The result
        // callback runs only during that idling, so it sees the flag and calls onCancelled instead
        // of onPostExecute.
        cancelled.cancel();
        Screens.waitUntil(() -> cancelled.status == BackgroundTask.Status.FINISHED);
        // One list holds both tasks' calls, so its order also shows that the first task had
        // finished before the second began.
        assertEquals(List.of("pre RUNNING", "post done", "pre RUNNING", "cancelled"), this.calls);
    }
}
