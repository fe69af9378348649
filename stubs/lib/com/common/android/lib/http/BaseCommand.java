// Stand-in for the in-house command library's BaseCommand: execute() runs the command's work on a
// background thread (AsyncTask's thread pool) and then calls the OnCompleteListener on the main
// thread, whatever the outcome; the subclass keeps the result for the listener to read.
package com.common.android.lib.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseCommand {

    public interface OnCompleteListener {
        void onComplete(BaseCommand command);
    }

    private OnCompleteListener onCompleteListener;

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    protected abstract void run();

    public void execute() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                BaseCommand.this.run();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onCompleteListener != null) {
                            onCompleteListener.onComplete(BaseCommand.this);
                        }
                    }
                });
            }
        });
    }
}
