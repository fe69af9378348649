/*
 * Builds settings screens straight from hand-made intents and checks what they show or start. The
 * screens covered are the terms and privacy WebViews (url or cached HTML), the partnership mail
 * and web links, the five-page tutorial with its hand-off to HomeActivity, and WebActivity's
 * loading dialog, JS alert and Back handling. open sets an activity up fully from its intent, and
 * title reads the shared top bar title.
 */
package net.dalnebex.havana.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havanacore.AppPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SettingsPagesTest {
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start and resume, so its views and first WebView
        // load are in place when it returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.top_view_title)).getText().toString();
    }

    /** Terms and privacy load the url the settings row passes, or show the page MainActivity2 cached (as HTML, # and % kept). */
    @Test public void agreementAndPrivacyLoadUrlOrCachedPage() {
        // The cached HTML is held statically on the two activity classes. It is therefore cleared
        // here and again in finally, because a value left from another test would make these
        // screens show the cache instead of the url.
        SettingsAgreementActivity.setHtmlContent(null);
        SettingsPrivacyActivity.setPrivacyHtml(null);
        Activity terms = open(SettingsAgreementActivity.class, new Intent().putExtra("url", AppPrefs.getTermUrl()).putExtra("title", "Terms"));
        assertEquals(AppPrefs.getTermUrl(), shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Terms", title(terms));
        Activity privacy = open(SettingsPrivacyActivity.class, new Intent().putExtra("url", AppPrefs.getPrivacyUrl()));
        assertEquals(AppPrefs.getPrivacyUrl(), shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
        try {
            SettingsAgreementActivity.setHtmlContent("<p style=\"color:#333\">cached terms, 100%</p>");
            SettingsPrivacyActivity.setPrivacyHtml("<p><a href=\"#ads\">cached privacy</a>, 100%</p>");
            // The url extra is still passed, yet the page checked below is the cached one, so a
            // set cache is expected to win over the url.
            terms = open(SettingsAgreementActivity.class, new Intent().putExtra("url", AppPrefs.getTermUrl()));
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
            // Data and mime type are joined so one assertion checks both.
            assertEquals("<p style=\"color:#333\">cached terms, 100%</p> text/html", page.data + " " + page.mimeType);
            privacy = open(SettingsPrivacyActivity.class, new Intent().putExtra("url", AppPrefs.getPrivacyUrl()));
            page = shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
            assertEquals("<p><a href=\"#ads\">cached privacy</a>, 100%</p> text/html", page.data + " " + page.mimeType);
        } finally {
            SettingsAgreementActivity.setHtmlContent(null);
            SettingsPrivacyActivity.setPrivacyHtml(null);
        }
    }

    /** The partnership mail link writes to the sales address; the web link opens the site. */
    @Test public void partnershipMailAndWebLinks() {
        SettingsCaulyInfoAndAllianceActivity act = open(SettingsCaulyInfoAndAllianceActivity.class, new Intent());
        act.findViewById(R.id.cauly_sale).performClick();
        Intent mail = shadowOf(act).getNextStartedActivity();
        // The mailto address comes from the partnership_sales string resource, and action and data
        // are checked together as one string.
        assertEquals(Intent.ACTION_SENDTO + " mailto:" + act.getString(R.string.partnership_sales), mail.getAction() + " " + mail.getDataString());
        act.findViewById(R.id.cauly_web).performClick();
        Intent web = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + act.getString(R.string.partnership_website), web.getAction() + " " + web.getDataString());
    }

    /** Five pages, close on the last; opened by MainActivity2 it hands the points over to HomeActivity. */
    @Test public void tutorialClosesOnLastPageAndHandsOverToHome() throws Exception {
        // The points travel as strings, and the hand-off check below reads them back with
        // getStringExtra.
        Intent fromStart = new Intent().putExtra("CALL_BY_MAIN_ACTIVITY", true).putExtra("SIGNUP_POINT", "100").putExtra("MGM_POINT", "50");
        SettingsTutorialActivity act = open(SettingsTutorialActivity.class, fromStart);
        ViewPager pager = (ViewPager) act.findViewById(R.id.viewpager_unselected_background);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.GONE, act.findViewById(R.id.tutorial_close).getVisibility());
        // Jumps straight to index 4, the last of the five pages, without animation. The close
        // button is hidden until then.
        pager.setCurrentItem(4, false);
        // The short wait lets the page change take effect before visibility is read.
        AppHost.settle(100);
        assertEquals(View.VISIBLE, act.findViewById(R.id.tutorial_close).getVisibility());
        act.findViewById(R.id.tutorial_close).performClick();
        Intent home = shadowOf(act).getNextStartedActivity();
        // HomeActivity must receive the same SIGNUP_POINT and MGM_POINT values the tutorial was
        // opened with.
        assertEquals(HomeActivity.class.getName() + " 100 50", home.getComponent().getClassName() + " "
                + home.getStringExtra("SIGNUP_POINT") + " " + home.getStringExtra("MGM_POINT"));
        assertTrue(act.isFinishing());
    }

    /** WebActivity loads its url with its title, hides the loading when the page is done, shows a JS alert, goes back through its history. */
    @Test public void webActivityLoadsAlertsAndGoesBack() throws Exception {
        String url = AppPrefs.getTermUrl();
        WebActivity act = open(WebActivity.class, new Intent().putExtra("url", url).putExtra("title", "Help"));
        WebView web = (WebView) act.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url + " Help", shadow.getLastLoadedUrl() + " " + title(act));
        // The loading dialog shows right after setup. It is hidden only when the WebViewClient's
        // onPageFinished is called by hand, because the shadow WebView loads nothing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadow.getWebViewClient().onPageFinished(web, url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        boolean[] confirmed = {false};
        // The JsResult records confirm through its listener, so the positive button press can be
        // shown to confirm the alert.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        // onJsAlert returning true means the activity shows its own dialog instead of the default
        // alert.
        assertTrue(shadow.getWebChromeClient().onJsAlert(web, url, "Saved.", result));
        MaterialDialog alert = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Saved.", alert.getContentView().getText().toString());
        alert.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(confirmed[0]);

        // Overriding the url load is expected to load the new url in the same WebView.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, AppPrefs.getPrivacyUrl());
        assertEquals(AppPrefs.getPrivacyUrl(), shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(url);                       // the history a WebView keeps of the two pages
        shadow.pushEntryToHistory(AppPrefs.getPrivacyUrl());
        // With two history entries the WebView can go back, so Back calls goBack once and the
        // activity stays open.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(act.isFinishing());
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));   // no earlier page: Back leaves
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(act.isFinishing());
    }
}
