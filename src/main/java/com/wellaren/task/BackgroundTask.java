/*
 * Wraps a one-shot AsyncTask so subclasses implement four plain hooks, and tracks progress in
 * state: PENDING until execute, RUNNING from execute, FINISHED once onPostExecute or onCancelled
 * has run.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Runs doInBackground off the UI thread and the other steps on it. Tasks run one at a time, in
 * the order they were started.
 */
public abstract class BackgroundTask {
    public enum TaskState { PENDING, RUNNING, FINISHED }

    /**
     * volatile so a read from any thread sees the latest step.
     */
    public volatile TaskState state = TaskState.PENDING;

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();

    /**
     * Each call starts a new AsyncTask; like AsyncTask.execute, it must be called on the UI
     * thread.
     */
    public final void execute() {
        state = TaskState.RUNNING;
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                BackgroundTask.this.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... voids) {
                return BackgroundTask.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                BackgroundTask.this.onPostExecute(result);
                state = TaskState.FINISHED;
            }

            @Override
            protected void onCancelled() {
                BackgroundTask.this.onCancelled();
                state = TaskState.FINISHED;
            }
        }.execute();
    }
}
