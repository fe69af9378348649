/*
 * Lets any task report its end to one listener, passing itself so a single listener can tell
 * several tasks apart.
 */
package com.core.android.common.task;

/**
 * Base of the background tasks: holds the listener that hears when a task has finished. Subclasses
 * call onFinish() on the UI thread once their work is done.
 */
public abstract class BaseTask {

    public interface OnFinishListener {
        void onTaskFinished(BaseTask task);
    }

    protected OnFinishListener listener = null;

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener set, the task finishes silently; calling setListener again replaces the
     * earlier listener.
     */
    protected void onFinish() {
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }
}
