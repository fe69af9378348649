package net.dalnebex.havanacore.request;

/**
 * Receives the outcome of ApiRequester.send on the UI thread.
 */
public interface ApiResponseListener {

    /** ret_cd is zero or more; body is the whole response text. */
    void onSuccess(RequestBase request, String body);

    /** Any failure but -9999, with a message ready to show. */
    void onFailure(int code, String message);

    /** ret_cd -9999 (an update is needed), with the server's message. */
    void onSpecialFailure(int code, String message);
}
