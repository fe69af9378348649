/*
 * Shows a page in a WebView. It loads the HTML held in the static htmlContent when that is
 * non-empty, and otherwise the "url" extra from the launching intent. A "title" extra, if present,
 * becomes the top bar title.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.core.android.common.util.HavanaLog;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.view.TopView;

public class SettingsAgreementActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance and stays set across launches until setHtmlContent
     * replaces it. Callers set it before starting the activity.
     */
    private static String htmlContent = null;
    private WebView webView;

    public static void setHtmlContent(String html) {
        htmlContent = html;
    }

    private void configureWebView() {
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setSupportMultipleWindows(false);
        // Pages are loaded from the network each time, without using the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private void loadContent() {
        Intent intent = getIntent();
        // With no intent, nothing is loaded and the top bar keeps whatever the layout defines.
        if (intent != null) {
            String strUrl = intent.getStringExtra("url");
            String title = intent.getStringExtra("title");

            if (htmlContent != null && !htmlContent.equals("")) {
                // A null base URL loads the markup as plain data with the given encoding.
                webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
            } else {
                if (strUrl != null) {
                    webView.loadUrl(strUrl);
                }
                HavanaLog.logDebug(strUrl);
            }

            if (title != null) {
                ((TopView) findViewById(R.id.topview)).setTitle(title);
            }

            ((TopView) findViewById(R.id.topview)).setBackBtnAction(null);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.settings_web_activity);
       
        webView = (WebView) findViewById(R.id.webview);
        configureWebView();

        // configureWebView runs before loadContent so that its settings apply to the first load.
        loadContent();
    }
}
