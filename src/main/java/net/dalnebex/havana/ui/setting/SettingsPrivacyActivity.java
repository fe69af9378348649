/*
 * Displays a web page in a WebView. HTML placed in the static privacyHtml by setPrivacyHtml takes
 * precedence; only when it is null or empty is the intent's url extra loaded. An optional title
 * extra sets the top bar title.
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

public class SettingsPrivacyActivity extends BaseActivity {
    /**
     * Static, so a value set before launch is shared by every instance and stays until replaced.
     * An empty string counts the same as null.
     */
    private static String privacyHtml = null;
    public static void setPrivacyHtml(String privacyHtml) {
    	SettingsPrivacyActivity.privacyHtml = privacyHtml;
	}
	private WebView webView;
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
        // LOAD_NO_CACHE makes the WebView fetch from the network instead of using cached copies on
        // each load.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    }
    private void loadContent() {
        Intent recvintent = getIntent();

        if (recvintent != null) {
            String url = recvintent.getStringExtra("url");
            String title = recvintent.getStringExtra("title");

            if (privacyHtml!=null && !privacyHtml.equals("")) {
            	// With a null base URL the WebView uses about:blank as the document's base, so
            	// relative links in the HTML do not resolve to any site.
            	webView.loadDataWithBaseURL(null, privacyHtml, "text/html", "utf-8", null);
            } else {
                if (url != null) {
                    webView.loadUrl(url);
                }
                HavanaLog.logDebug(url);
            }

            if (title != null) {
                ((TopView)findViewById(R.id.topview)).setTitle(title);
            }
                
            ((TopView)findViewById(R.id.topview)).setBackBtnAction(null);
        }
    }
    @Override
   	protected void onCreate(Bundle savedInstanceState) {
       	super.onCreate(savedInstanceState);
       	setContentView(R.layout.settings_web_activity);
       	webView = (WebView) findViewById(R.id.webview);

        configureWebView();
        loadContent();
   	}   
}
