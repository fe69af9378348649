/*
 * Shows a web page in a WebView. It reads the "url", "title" and "black_background" extras from
 * the launching Intent. JavaScript and DOM storage are on and caching is off, and every link is
 * loaded inside the same view. The back key steps through the page history before it leaves the
 * activity. JavaScript alerts appear as a MaterialDialog whose OK button confirms the alert.
 * onResume shows the base activity's loading indicator until the first page finishes, and
 * onPageFinished then hides it.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.core.android.common.util.HavanaLog;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.analytics.DialogStyler;
import net.dalnebex.havana.view.TopView;

public class WebActivity extends BaseActivity {
	WebView webView;

	/**
	 * Set by the first onPageFinished and never cleared, so later resumes skip the loading
	 * indicator.
	 */
	boolean pageLoaded = false;

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_web_activity);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setSupportMultipleWindows(false);
		// LOAD_NO_CACHE together with clearCache in onDestroy means each opening fetches the pages
		// again.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 자바스크립트와 상호 작용할 클래스 추가
		webView.addJavascriptInterface(new JsBridge(), "android");

		webView.setWebChromeClient(new AlertChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView webView, String url) {
				// Marks the page as loaded before hiding the indicator, so a later onResume does
				// not show it again.
				pageLoaded = true;
				hideLoading();
				super.onPageFinished(webView, url);
			}

			@Override
			public void onReceivedError(WebView webview, int errorcode, String description, String url) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of passing links to another app.
				webView.loadUrl(url);
				return true;
			}
		});

		Intent intent = getIntent();
		if (intent != null) {

			// The dark background is applied only when the caller sets this extra to true; the
			// default is false.
			if (intent.getBooleanExtra("black_background", false)) {
				webView.setBackgroundColor(0xff2a2d32);
			}

			String url = intent.getStringExtra("url");
			// With no "url" extra nothing is loaded, so onPageFinished never runs and pageLoaded
			// stays false.
			if (url != null) {
				webView.loadUrl(url);
			}

			HavanaLog.logDebug("" + getIntent().getStringExtra("url"));

			//상단 타이틀 설정
			String title = intent.getStringExtra("title");
			if (title != null) {
				((TopView) findViewById(R.id.topview)).setTitle(title);
			}

			//상단 뒤로가기 버튼 눌렀을 시 동작
			((TopView) findViewById(R.id.topview)).setBackBtnAction(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing true clears the WebView's disk cache files as well as the memory cache.
		webView.clearCache(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// While the WebView has history, the back key goes to the previous page and consumes the
		// event. With no history, the default handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!pageLoaded) {
			showLoading("");
		}
	}

	private class JsBridge {}

	// webView 대화창 설정
	private class AlertChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Returning true tells the WebView the app handles the alert. The JavaScript alert
			// stays pending until result.confirm() runs from the OK button.
			MaterialDialog.Builder dialog = new MaterialDialog.Builder(view.getContext());
			DialogStyler.applyButtonStyle(dialog);
			dialog.content(message);
			dialog.positiveText(R.string.ok);
			dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {
					result.confirm();
				}
			});
			MaterialDialog d = dialog.build();
			d.show();

			return true;
		}
	}
}
