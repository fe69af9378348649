// Stand-in for the in-house toolkit's BaseRequest: a request whose OnCompleteListener is called on
// the main thread once execute()'s background work has finished, whatever the outcome.
package com.toolkit.lib.core.net;

public abstract class BaseRequest {

    public interface OnCompleteListener {
        void onComplete(BaseRequest request);
    }

    private OnCompleteListener onCompleteListener;

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    public abstract void execute();

    protected void notifyComplete() {
        if (onCompleteListener != null) {
            onCompleteListener.onComplete(this);
        }
    }
}
