/*
 * Runs one piece of work per instance. execute moves PENDING to RUNNING, calls onPreExecute on the
 * caller's thread, starts a new thread for doInBackground and posts the result to the main looper.
 * There exactly one of onPostExecute or onCancelled runs before status becomes FINISHED.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a thread of its own, then onPostExecute (or onCancelled, once cancelled)
 * on the main thread. onPreExecute runs on the thread that calls execute.
 */
public abstract class BackgroundTask {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Volatile because the main thread writes it while other threads, such as a caller waiting for
     * FINISHED, read it.
     */
    public volatile Status status = Status.PENDING;
    private volatile boolean cancelled;

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }

    public final void cancel() {
        // Only a flag: doInBackground still runs to the end. The flag is checked once, on the main
        // thread, when the result arrives, so a cancel before that moment turns onPostExecute into
        // onCancelled and a later one changes nothing.
        this.cancelled = true;
    }

    public final void execute() {
        // A second execute throws, even after FINISHED.
        if (this.status != Status.PENDING) {
            throw new IllegalStateException("A task runs once");
        }
        this.status = Status.RUNNING;
        onPreExecute();
        // Created before the thread starts, so the result always goes to the main thread whatever
        // thread called execute.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) {
                            onCancelled();
                        } else {
                            onPostExecute(result);
                        }
                        // Set after the callback, so code waiting for FINISHED sees the callback's
                        // effects.
                        status = Status.FINISHED;
                    }
                });
            }
        }).start();
    }
}
