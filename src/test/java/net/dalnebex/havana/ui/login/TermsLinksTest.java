/*
 * Drives the sign-up agreement text under Robolectric. The start screen is built first, and its
 * next started intent opens SignUpActivity2. Each of the two clickable spans in the agreement text
 * is then clicked in turn, and the intent it starts is checked for its target screen and its url
 * and title extras. That screen is built from the intent, and its title view and WebView content
 * are compared with the page fetched straight from the same url.
 */
package net.dalnebex.havana.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.ui.setting.SettingsAgreementActivity;
import net.dalnebex.havana.ui.setting.SettingsPrivacyActivity;
import java.net.URL;
import net.dalnebex.havanacore.AppPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class TermsLinksTest {
    /** The agreement text's links open the terms and privacy screens, each showing the page the server serves. */
    @Test public void agreementLinksOpenTermsAndPrivacyPages() throws Exception {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The wait comes before reading the next started activity, which is expected to be the
        // intent that opens the sign-up screen.
        AppHost.settle(4000);
        // The start screen's own started intent is reused to build SignUpActivity2, so the sign-up
        // screen gets the same extras the app passes it.
        SignUpActivity2 act = Robolectric.buildActivity(SignUpActivity2.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView text = (TextView) act.findViewById(R.id.activity_signup_agreement);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The three arrays run parallel by link order. Span 0 must be the terms link and span 1
        // the privacy link, because the order getSpans returns decides which screen, url and title
        // each index is checked against.
        Class<?>[] screens = {SettingsAgreementActivity.class, SettingsPrivacyActivity.class};
        String[] urls = {AppPrefs.getTermUrl(), AppPrefs.getPrivacyUrl()};
        String[] titles = {"Terms of use", "Privacy policy"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(text);
            Intent open = shadowOf(act).getNextStartedActivity();
            assertEquals(screens[i].getName(), open.getComponent().getClassName());
            assertEquals(urls[i], open.getStringExtra("url"));
            assertEquals(titles[i], open.getStringExtra("title"));
            Activity page = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), open).setup().get();
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.top_view_title)).getText().toString());
            // Newlines are stripped from the fetched body before comparing, so the WebView data is
            // expected to hold the page without line breaks.
            String served = new String(new URL(urls[i]).openStream().readAllBytes(), "UTF-8").replace("\n", "");
            assertEquals(served, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
        }
    }
}
