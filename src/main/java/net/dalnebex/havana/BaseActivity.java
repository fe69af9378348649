/*
 * Base activity whose single ApiRequester reports to the activity itself, so subclasses send
 * requests through apiRequester and override onSuccess or onFailure to read the replies. Every
 * default callback of either interface dismisses the loading dialog; failures from ApiRequester
 * are also handed to HavanaUtils.handleErrorCode, while ApiCallback errors only dismiss it.
 */
package net.dalnebex.havana;

import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.api.ApiCallback;
import net.dalnebex.havanacore.api.request.ApiRequest;
import net.dalnebex.havanacore.request.ApiRequester;
import net.dalnebex.havanacore.request.ApiResponseListener;
import net.dalnebex.havanacore.request.RequestBase;

/**
 * Base of the app's screens: one ApiRequester answering to this activity, a shared Gson, a loading
 * dialog, and default answers for both callback styles (ApiRequester and ApiClient).
 */
public class BaseActivity extends AppCompatActivity implements ApiResponseListener, ApiCallback {

    protected ApiRequester apiRequester = new ApiRequester();
    protected Gson gson = new Gson();
    private MaterialDialog loadingDialog;

    public BaseActivity() {
        // Set in the constructor so that the listener is in place before any subclass can send a
        // request.
        apiRequester.setListener(this);
    }

    public void showLoading(String message) {
        // A dialog shown on an activity that is finishing would outlive its window, so the call
        // does nothing then.
        if (isFinishing()) {
            return;
        }
        // The dialog is built once and reused, and the user cannot cancel it, so it stays until
        // hideLoading runs.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(this)
                    .content(R.string.base_loading)
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        }
        // An empty or null message falls back to the default loading text, which is why callers
        // pass "" to get the default.
        loadingDialog.setContent(TextUtils.isEmpty(message) ? getString(R.string.base_loading) : message);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public <T> T parseResponse(Object response, Class<T> type) {
        return gson.fromJson(String.valueOf(response), type);
    }

    public String getUserCd() {
        return AppPrefs.getUserCd(this);
    }

    public String getPassword() {
        return AppPrefs.getPassword(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away, so a request still in flight does not leave a
        // dialog tied to a destroyed activity.
        hideLoading();
        super.onDestroy();
    }

    // ApiResponseListener (ApiRequester)

    @Override
    public void onSuccess(RequestBase request, String response) {
        hideLoading();
    }

    @Override
    public void onFailure(int code, String message) {
        hideLoading();
        HavanaUtils.handleErrorCode(this, code, message);
    }

    @Override
    public void onSpecialFailure(int code, String message) {
        hideLoading();
        HavanaUtils.handleErrorCode(this, code, message);
    }

    // ApiCallback (ApiClient)

    @Override
    public void onResponse(ApiRequest apiRequest, int statusCode, String response) {
        hideLoading();
    }

    @Override
    public void onStatusResponse(ApiRequest apiRequest, int statusCode, String response, String message) {
        hideLoading();
    }

    @Override
    public void onNetworkError(ApiRequest apiRequest, int statusCode, String response, String message, String detail) {
        hideLoading();
    }

    @Override
    public void onParseError(ApiRequest apiRequest, int statusCode, String response) {
        hideLoading();
    }

    @Override
    public void onSessionError(ApiRequest apiRequest, int statusCode, String response) {
        hideLoading();
    }

    @Override
    public void onAccountError(ApiRequest apiRequest, int statusCode, String response) {
        hideLoading();
    }
}
