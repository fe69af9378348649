/*
 * Walks InviteFriendActivity's share buttons for a stub member. The click helper presses a button,
 * settles and pops the next started intent. Adding fake PackageInfo entries to the shadow package
 * manager switches the BBM and LINE buttons from market links to their app links. Mail, SMS,
 * clipboard, toast and the Facebook result dialog follow. Finally the server's facebookUse is set
 * to "0" for a new activity and set back to "1" in finally.
 */
package net.dalnebex.havana.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import com.afollestad.materialdialogs.MaterialDialog;
import java.net.URLEncoder;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havanacore.AppPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class InviteFriendChannelsTest {
    /**
     * This returns null when the click starts nothing, so callers that read its result require an
     * activity start.
     */
    private static Intent click(Activity invite, int button) throws Exception {
        invite.findViewById(button).performClick();
        AppHost.settle(1000);
        return shadowOf(invite).getNextStartedActivity();
    }

    /**
     * The latest dialog is cast to MaterialDialog, so any other kind of dialog fails with a
     * ClassCastException.
     */
    private static String dialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** Flags stored; BBM/LINE to the market or their app; mail and SMS with the short link; clipboard long link; Facebook result. */
    @Test public void eachChannelSharesItsLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.member("807", "invite@example.com", "secret7");
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        AppHost.settle(1000);
        // The Facebook flag the server sent at start is stored in AppPrefs, and "1" matches the
        // server's default facebookUse.
        assertEquals("1", AppPrefs.getFriendsFbUse(app));
        // Only the prefix of the short link is known, so every check below uses contains or
        // startsWith.
        String shortLink = AppPrefs.apiBaseUrl + "/s/";
        assertEquals("market://details?id=com.bbm", click(invite, R.id.invite_activity_bbm).getDataString());
        assertEquals("market://details?id=jp.naver.line.android", click(invite, R.id.invite_activity_line).getDataString());
        // Neither app is known until this loop runs, so the two clicks above must come first to
        // test the market fallback.
        for (String pkg : new String[] {"com.bbm", "jp.naver.line.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        assertTrue(click(invite, R.id.invite_activity_bbm).getDataString().startsWith("bbmi://api/share?"));
        // LINE gets the short link URL-encoded inside its data string.
        assertTrue(click(invite, R.id.invite_activity_line).getDataString().contains(URLEncoder.encode(shortLink)));
        // The started intent carries the mail intent in EXTRA_INTENT, the way a chooser does.
        Intent mail = click(invite, R.id.invite_activity_mail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(shortLink));
        assertTrue(click(invite, R.id.invite_activity_sms).getStringExtra("sms_body").contains(shortLink));
        click(invite, R.id.invite_activity_url);
        // The clipboard gets the long landing link with a referrer, not the short link.
        assertEquals(AppPrefs.apiBaseUrl + "/api/landing/google_play_store/?referrer=2006807",
            ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals(app.getString(R.string.invite_copied_to_clipboard), ShadowToast.getTextOfLatestToast());

        Intent share = click(invite, R.id.invite_activity_facebook);
        assertEquals("com.facebook.katana", share.getPackage());
        // RESULT_OK with a postId is delivered as the share intent's result, and the dialog shows
        // that id.
        shadowOf(invite).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("postId", "post-1"));
        assertEquals("Posted (id post-1)", dialogText());

        HostApp.server.facebookUse = "0";
        try {
            // The flag is read when the activity starts, so the server value must change before
            // this new activity is built.
            InviteFriendActivity off = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
            AppHost.settle(1000);
            click(off, R.id.invite_activity_facebook);
            assertEquals(app.getString(R.string.facebook_unavailable_message), dialogText());
        } finally {
            HostApp.server.facebookUse = "1";
        }
    }
}
