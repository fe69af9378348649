/*
 * Runs the subclass's doWork on the shared AsyncTask thread pool, optionally at a chosen thread
 * priority. When the work ends, onFinish is called on the main thread unless cancelled is set.
 */
package com.core.android.common.task;

import android.os.AsyncTask;

public abstract class PriorityTask extends BaseTask {
    protected boolean cancelled = false;
    /**
     * -1 means the pool thread keeps its current priority; any other value goes to
     * Thread.setPriority, which accepts only 1 through 10.
     */
    protected int priority = -1;
    protected PriorityWorker worker = null;

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void start() {
        // Each call makes a new worker, so calling start twice runs doWork twice in parallel.
        worker = new PriorityWorker();
        worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public abstract void doWork();

    class PriorityWorker extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            if (priority != -1) {
                Thread.currentThread().setPriority(priority);
            }
            PriorityTask.this.doWork();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // worker is cleared only on a normal finish; when cancelled, onFinish is skipped and
            // the reference stays set.
            if (!cancelled) {
                onFinish();
                worker = null;
            }
        }
    }
}
