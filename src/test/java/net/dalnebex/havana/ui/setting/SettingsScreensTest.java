/*
 * Exercises four settings screens against the stub server. These are the My Info form with its
 * first-time reward and restore, notices and FAQ as expandable HTML lists plus the maintenance
 * alert, the inquiry form with its required fields, and member withdrawal through to the next
 * start landing on sign-up. Tests that need an account register one with AppHost.member. Each lets
 * server calls finish with AppHost.settle, then reads the shared HostApp.server state or the
 * latest dialog and toast.
 */
package net.dalnebex.havana.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.ui.login.SignUpActivity2;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.stubserver.StubServer;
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
public class SettingsScreensTest {
    /** Lists from the server, every part chosen, stored on the server with the first-time reward; the next visit restores it. */
    @Test public void myInfoStoredWithRewardAndRestored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.Account a = AppHost.member("1102", "info@example.com", "secret1");
        SettingsAccountActivity act = Robolectric.buildActivity(SettingsAccountActivity.class).setup().get();
        // The wait lets the lists arrive from the server before any choice is made.
        AppHost.settle(2000);
        act.findViewById(R.id.account_gender_female).performClick();
        ((Spinner) act.findViewById(R.id.account_year_of_birth)).setSelection(31);   // 1990
        act.findViewById(R.id.account_martial_status_single).performClick();
        ((Spinner) act.findViewById(R.id.account_region)).setSelection(2);          // West Java
        AppHost.settle(200);
        // With every part chosen except interests, the complete button stays hidden. It appears
        // only once an interest tag is picked.
        assertEquals(View.GONE, act.findViewById(R.id.complete).getVisibility());
        ((ViewGroup) act.findViewById(R.id.tagview)).getChildAt(2).performClick();   // Music
        assertEquals(View.VISIBLE, act.findViewById(R.id.complete).getVisibility());
        act.findViewById(R.id.complete).performClick();
        AppHost.settle(2000);
        // The choices reach the server as codes: year position 31 becomes "1990", region position
        // 2 becomes "12", and tag child 2 becomes interest "3".
        assertEquals("{\"sex\":\"female\",\"age\":\"1990\",\"marital_status\":\"single\",\"region\":\"12\",\"interest\":\"3\"}", a.myInfo.toString());
        // The first submit toasts a reward of 30. The repeat submit below gets the no-reward
        // toast, so a second submission earns nothing.
        assertEquals(app.getString(R.string.myinfo_register_event_reward_toast, "30"), ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());

        SettingsAccountActivity again = Robolectric.buildActivity(SettingsAccountActivity.class).setup().get();
        AppHost.settle(500);   // lists from the day's cache, choices restored, no loading left over
        // The second visit must leave no loading dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The complete button is visible at once, which shows every earlier choice, interests
        // included, was restored.
        assertEquals(View.VISIBLE, again.findViewById(R.id.complete).getVisibility());
        again.findViewById(R.id.complete).performClick();
        AppHost.settle(2000);
        assertEquals(app.getString(R.string.myinfo_register_event_no_reward_toast), ShadowToast.getTextOfLatestToast());
    }

    private static String dialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** Notices and FAQ from the server as expandable HTML items; page_notice:// opens the first; a refusal shows its alert. */
    @Test public void noticesFaqPageNoticeAndFailure() throws Exception {
        Intent notice = new Intent(Intent.ACTION_VIEW, Uri.parse("page_notice://1")).putExtra("type", "notice");
        SettingsAnnouncementActivity act = Robolectric.buildActivity(SettingsAnnouncementActivity.class, notice).setup().get();
        AppHost.settle(2000);
        ExpandableListView list = (ExpandableListView) act.findViewById(R.id.elv_list);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0));
        assertEquals("Welcome 2024-01-02", ((TextView) list.getExpandableListAdapter()
                .getGroupView(0, true, null, list).findViewById(R.id.tv_group)).getText().toString());
        assertEquals("Thanks for joining. Unlock your screen to earn points.", ((TextView) list.getExpandableListAdapter()
                .getChildView(0, 0, true, null, list).findViewById(R.id.tv_child)).getText().toString().trim());

        SettingsAnnouncementActivity faq = Robolectric.buildActivity(SettingsAnnouncementActivity.class,
                new Intent().putExtra("type", "help")).setup().get();
        AppHost.settle(2000);
        ExpandableListView faqList = (ExpandableListView) faq.findViewById(R.id.elv_list);
        assertEquals("How do I earn points?", faqList.getExpandableListAdapter().getGroup(0));
        // Without a page_notice uri, no group is expanded.
        assertFalse(faqList.isGroupExpanded(0));

        // The maintenance message makes the shared stub server refuse with that text. It is reset
        // in finally so later tests get normal replies.
        HostApp.server.maintenance = "Back soon.";
        try {
            Robolectric.buildActivity(SettingsAnnouncementActivity.class).setup();
            AppHost.settle(2000);
            assertEquals("Back soon.", dialogText());
        } finally {
            HostApp.server.maintenance = null;
        }
    }

    /** Types from the server; empty title or content refused on the form; the inquiry stored on the server and the toast. */
    @Test public void inquiryRefusedWhenEmptyThenStored() throws Exception {
        AppHost.member("1105", "ask@example.com", "secret1");
        SettingsCustomerServiceActivity act = Robolectric.buildActivity(SettingsCustomerServiceActivity.class).setup().get();
        AppHost.settle(2000);
        ((Spinner) act.findViewById(R.id.inquiry_type)).setSelection(2);
        EditText title = (EditText) act.findViewById(R.id.inquiry_title), content = (EditText) act.findViewById(R.id.inquiry_content);
        content.setText("Where are my points?");
        act.findViewById(R.id.ok).performClick();
        // An empty title is refused on the form with the error_field_required message on the title
        // field.
        assertEquals(act.getString(R.string.error_field_required), String.valueOf(title.getError()));
        title.setText("Points");
        content.setText("");
        act.findViewById(R.id.ok).performClick();
        assertEquals(act.getString(R.string.error_field_required), String.valueOf(content.getError()));
        // The count is taken just before the valid submit, so the new inquiry is the entry at
        // index before.
        int before = HostApp.server.inquiries.size();
        content.setText("Where are my points?");
        act.findViewById(R.id.ok).performClick();
        AppHost.settle(2000);
        assertEquals(before + 1, HostApp.server.inquiries.size());
        JsonObject sent = HostApp.server.inquiries.get(before);
        // Spinner position 2 is sent as inquiry_type_cd "3".
        assertEquals("1105 ask@example.com 3 Points", sent.get("user_cd").getAsString() + " " + sent.get("email").getAsString() + " "
                + sent.get("inquiry_type_cd").getAsString() + " " + sent.get("subject").getAsString());
        assertEquals(act.getString(R.string.inquiry_registered_toast_text), ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
    }

    /** The agree box, the server's refusal shown, then the account removed, the user code cleared and the next start signs up. */
    @Test public void withdrawalRemovesAccountAndNextStartSignsUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.Account a = AppHost.member("1106", "bye@example.com", "secret1");
        // A wrong stored PASSWORD makes the first delete get the server's "Invalid user." refusal.
        // The real hash is written back further down so the second attempt succeeds.
        app.getSharedPreferences(AppPrefs.prefsName, 0).edit().putString("PASSWORD", "stale").commit();
        SettingsMemberWithdrawActivity act = Robolectric.buildActivity(SettingsMemberWithdrawActivity.class).setup().get();
        act.findViewById(R.id.member_withdraw_delete).performClick();
        // With the agree box unchecked, delete only shows the agree dialog.
        assertEquals(app.getString(R.string.member_withdraw_agree_checkbox), dialogText());
        ((CheckBox) act.findViewById(R.id.checkBox_member_withdraw_agree)).setChecked(true);
        ((RadioButton) act.findViewById(R.id.radio_member_withdraw_too_little_points)).setChecked(true);
        act.findViewById(R.id.member_withdraw_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.settle(2000);
        // The refusal is shown as a dialog whose text begins with the server's message.
        assertTrue(dialogText().startsWith("Invalid user."));

        app.getSharedPreferences(AppPrefs.prefsName, 0).edit().putString("PASSWORD", a.password).commit();
        act.findViewById(R.id.member_withdraw_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.settle(2000);
        // The account object is removed from the server's accounts map.
        assertFalse(HostApp.server.accounts.containsValue(a));
        // Signouts record the user code and the reason taken from the checked radio button.
        assertTrue(HostApp.server.signouts.contains("1106 TOO_LITTLE_POINTS"));
        // The user code is left as an empty string.
        assertEquals("", AppPrefs.getUserCd(app));
        Intent next = shadowOf(act).getNextStartedActivity();     // HomeActivity with EXIT hands over to the start
        // Two hops follow the chain of started screens. The first builds HomeActivity from the
        // withdrawal's intent, the second builds the screen it hands over to, and the intent that
        // screen starts must open SignUpActivity2.
        for (int hop = 0; hop < 2; hop++) {
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            AppHost.settle(4000);
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(SignUpActivity2.class.getName(), next.getComponent().getClassName());
    }
}
