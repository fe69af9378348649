/*
 * Checks the sign-up reward popup chain. SettingsTutorialActivity is started as it would be after
 * sign-up, with SIGNUP_POINT and MGM_POINT extras. HomeActivity is built from the tutorial's next
 * intent, and home starts RewardPointPopupActivity unless both points are "0". The helper returns
 * home's next intent or null. The test checks the texts, the sum, the hidden invite row and the
 * case with no popup.
 */
package net.dalnebex.havana.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.ui.setting.SettingsTutorialActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class RewardPointPopupTest {
    /** The tutorial after a sign-up opens home, which starts the popup only for points other than "0". */
    private static Intent homeAfterSignUp(String signup, String mgm) {
        Intent tutorial = new Intent(RuntimeEnvironment.getApplication(), SettingsTutorialActivity.class)
            .putExtra("CALL_BY_MAIN_ACTIVITY", true).putExtra("SIGNUP_POINT", signup).putExtra("MGM_POINT", mgm);
        Activity t = Robolectric.buildActivity(SettingsTutorialActivity.class, tutorial).setup().get();
        // The tutorial is finished before its next started intent is read, and that intent is the
        // one that builds home.
        t.finish();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
        // This is null when home starts nothing, as the final assertion relies on.
        return shadowOf(home).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Sign-up 100 and invitation 50 (what the server credits by data.json) show with their sum; OK closes. */
    @Test public void popupShowsSignUpAndInvitePointsAndSum() {
        Intent popupIntent = homeAfterSignUp("100", "50");
        assertEquals(RewardPointPopupActivity.class.getName(), popupIntent.getComponent().getClassName());
        RewardPointPopupActivity popup = Robolectric.buildActivity(RewardPointPopupActivity.class, popupIntent).setup().get();
        assertEquals("+100 P", text(popup, R.id.reward_signup_point_text));
        assertEquals("+50 P", text(popup, R.id.reward_mgm_point_text));
        assertEquals("Sign-up & Friend invitation", text(popup, R.id.reward_cause_text));
        // 100 + 50 gives the "+150 P" total.
        assertEquals("+150 P", text(popup, R.id.reward_total_point));
        popup.findViewById(R.id.ok).performClick();
        assertTrue(popup.isFinishing());

        RewardPointPopupActivity signupOnly = Robolectric.buildActivity(RewardPointPopupActivity.class, homeAfterSignUp("100", "0")).setup().get();
        // With "0" invite points, the invite row is hidden and the total equals the sign-up points
        // alone.
        assertEquals(View.GONE, signupOnly.findViewById(R.id.reward_mgm_point_layout).getVisibility());
        assertEquals("+100 P", text(signupOnly, R.id.reward_total_point));
        // With both points "0", home starts nothing, so the helper returns null.
        assertNull(homeAfterSignUp("0", "0"));
    }
}
