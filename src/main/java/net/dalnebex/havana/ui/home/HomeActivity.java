/*
 * Hosts the app's four main pages in a ViewPager with a row of tab icons. A tap on an icon only
 * moves the pager; the page-change callback then calls selectTab, which highlights the icon, sets
 * the shared sub-tab value and logs an analytics event. onCreate may forward straight to the exit
 * flow. Otherwise it picks the starting page from an APP_SCHEME extra, or shows a reward popup for
 * the SIGNUP_POINT or MGM_POINT extras, then starts push registration when needed and asks the
 * server for the latest version. A newer server version sets updateAvailable, which switches the
 * settings icon to its update variant, while resumeState keeps the attendance screen from
 * reopening right after it returns.
 */
package net.dalnebex.havana.ui.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.core.android.common.util.HavanaLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.gcm.AnalyticsTracker;
import net.dalnebex.havana.gcm.RegistrationIntentService;
import net.dalnebex.havana.ui.login.MainActivity2;
import net.dalnebex.havana.ui.offerwall.OfferwallFragment;
import net.dalnebex.havana.ui.setting.SettingsAccountActivity;
import net.dalnebex.havana.ui.setting.SettingsFragment;
import net.dalnebex.havana.ui.store.StoreTabFragment;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.ApiRequester;
import net.dalnebex.havanacore.request.GetLatestVersionRequest;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.havanacore.response.VersionResponse;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab icons and the underlines beneath them. resetTabIcons dims all of them, and selectTab
     * then highlights one.
     */
    ImageView homeTab;
    ImageView offerwallTab;
    ImageView cashoutTab;
    ImageView settingTab;

    View homeUnderline;
    View offerwallUnderline;
    View cashoutUnderline;
    View settingUnderline;

    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    HomeFragment homeFragment;

    Gson gson = new Gson();
    /**
     * Set once a newer version is found and not cleared again in this class. It picks the settings
     * icon variant and is passed to SettingsFragment when that page is created.
     */
    boolean updateAvailable = false;
    /**
     * Static, so one value is shared by every instance of the class. selectTab writes it, and
     * onPageSelected passes it on only for the store page.
     */
    public static int selectedSubTab;

    /**
     * Returns true only when Google Play services are usable. When the user can resolve the
     * problem, it also shows the library's error dialog with request code 9000; otherwise it only
     * logs.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                HavanaLog.logDebug("This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Puts every icon in its disabled image and hides every underline, so selectTab can highlight
     * exactly one. The settings icon takes its update variant while updateAvailable is set.
     */
    private void resetTabIcons() {
        homeTab.setImageResource(R.drawable.tab_home_disable);
        offerwallTab.setImageResource(R.drawable.tab_offerwall_disable);
        cashoutTab.setImageResource(R.drawable.tab_cashout_disable);
        if (updateAvailable) {
            settingTab.setImageResource(R.drawable.tab_setting_disable_update);
        } else {
            settingTab.setImageResource(R.drawable.tab_setting_disable);
        }
        homeUnderline.setVisibility(View.INVISIBLE);
        offerwallUnderline.setVisibility(View.INVISIBLE);
        cashoutUnderline.setVisibility(View.INVISIBLE);
        settingUnderline.setVisibility(View.INVISIBLE);
    }

    /**
     * Highlights the tab at index, stores selectedTab in selectedSubTab and resets resumeState to
     * NORMAL. The analytics tag follows the index: for example, 2 sends TAB_STORE with the label
     * "TAB_STORE label", while an index outside 0–3 highlights nothing and sends tab_default.
     */
    protected void selectTab(int index, int selectedTab) {
        resetTabIcons();
        selectedSubTab = selectedTab;
        resumeState = ResumeState.NORMAL;

        String tagName = "tab_default";

        switch (index) {
            case 0:
            {
                tagName = "TAB_HOME";

                homeTab.setImageResource(R.drawable.tab_home_normal);
                homeUnderline.setVisibility(View.VISIBLE);
            }
            break;
            case 1:
            {
                tagName = "TAB_OFFERWALL";
                offerwallTab.setImageResource(R.drawable.tab_offerwall_normal);
                offerwallUnderline.setVisibility(View.VISIBLE);
            }
            break;
            case 2:
            {
                tagName = "TAB_STORE";
                cashoutTab.setImageResource(R.drawable.tab_cashout_normal);
                cashoutUnderline.setVisibility(View.VISIBLE);
            }
            break;
            case 3:
            {
                tagName = "TAB_SETTING";
                if (updateAvailable) {
                    settingTab.setImageResource(R.drawable.tab_setting_normal_update);
                } else {
                    settingTab.setImageResource(R.drawable.tab_setting_normal);
                }
                settingUnderline.setVisibility(View.VISIBLE);
            }
            break;
        }
        AnalyticsTracker.getInstance().sendEvent(this, "HomeActivity", tagName, tagName + " label", 1L);
    }

    /**
     * Whether the activity is resuming straight after the attendance screen it launched.
     */
    enum ResumeState {
        NORMAL,
        AFTER_ATTENDANCE_ACTIVITY
    }

    /**
     * Set to AFTER_ATTENDANCE_ACTIVITY by onActivityResult, and set back to NORMAL by onPause and
     * by selectTab.
     */
    ResumeState resumeState = ResumeState.NORMAL;

    /**
     * Only a version-check reply is handled; replies to other requesters are ignored here.
     */
    @Override
    public void onSuccess(RequestBase requester, String data) {
        if (requester instanceof GetLatestVersionRequest) {
            try	{
                VersionResponse versionCheckResult = gson.fromJson(data, VersionResponse.class);
                HavanaLog.logErrorMsg("data.getVersion() = " + versionCheckResult.getVersion()
                        + ", Const.getAppVersion(this) = " + AppPrefs.getVersionName(this));

                // Versions are compared part by part as numbers, a missing part counting as 0, so
                // "1.0" equals "1.0.0" and "2.0" is newer than "1.5.1". A part that is not a digit
                // makes parseInt throw; the catch below logs it and leaves updateAvailable unchanged.
                String[] msNewVersion = versionCheckResult.getVersion().split("\\.");
                String[] msCurrVersion = AppPrefs.getVersionName(this).split("\\.");
                int compared = 0;
                for (int i = 0; compared == 0 && i < Math.max(msNewVersion.length, msCurrVersion.length); i++) {
                    compared = Integer.compare(i < msCurrVersion.length ? Integer.parseInt(msCurrVersion[i]) : 0,
                            i < msNewVersion.length ? Integer.parseInt(msNewVersion[i]) : 0);
                }

                // compared is negative when the installed version is lower. For example, installed
                // 1.2 against server 1.10 compares 1 with 1, then 2 with 10, giving -1, so an
                // update is flagged. An equal or newer installed version changes nothing.
                if (compared < 0) {
                    updateAvailable = true;
                    settingTab.setImageResource(R.drawable.tab_setting_disable_update);
                }
            } catch (Exception e) {
                HavanaLog.logErrorMsg("exception for checking version");
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the latest-version request through a new ApiRequester whose listener is this activity,
     * so the reply arrives in onSuccess.
     */
    public void requestVersionCheck() {
        GetLatestVersionRequest versionCheckRequest = new GetLatestVersionRequest();
        versionCheckRequest.setPlatformCd(2);
        ApiRequester apiRequester = new ApiRequester();
        apiRequester.setListener(this);
        apiRequester.setUrlAndPost(versionCheckRequest.getUrl(), true);
        apiRequester.send(versionCheckRequest);
    }

    /**
     * Opens the attendance screen only when the home page is showing, the activity is not
     * finishing, an attendance period is set, and the character at the stored index of the
     * given-points string is 'O'. The index must lie within that string, because charAt throws
     * otherwise. The period check comes first, so the string is not read when the period is 0 or
     * less.
     */
    public void showAttendanceIfNeeded() {
        // show attendance if needed
        if (viewPager.getCurrentItem() != 0 || isFinishing()) {
            return;
        }

        int attendancePeriod = AppPrefs.getAttendancePeriod(getApplicationContext());
        String attendanceGivedPoints = AppPrefs.getAttendanceGivedPoints(getApplicationContext());
        int attendanceIndex = AppPrefs.getAttendanceIndex(getApplicationContext());

        boolean needToGivePoints = attendancePeriod > 0 && attendanceGivedPoints.charAt(attendanceIndex) == 'O';
        // Skipped while resumeState is AFTER_ATTENDANCE_ACTIVITY, so returning from the attendance
        // screen does not open it again until a pause or a tab selection resets the state.
        if (needToGivePoints && resumeState == ResumeState.NORMAL) {
            startActivityForResult(new Intent(this, AttendanceActivity.class), 4277);
        }
    }

    /**
     * selectTab runs before setCurrentItem, so selectedSubTab already holds 21 when onPageSelected
     * fires and selects the store page again with that value.
     */
    public void openStoreTab() {
        selectTab(2, 21);
        viewPager.setCurrentItem(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android delivers this result before onResume, so the state is already set when the
        // activity resumes from the attendance screen.
        if (requestCode == 4277) {
            resumeState = ResumeState.AFTER_ATTENDANCE_ACTIVITY;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ビューの初期化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // check exit additionally
        Intent intent = getIntent();
        // With the EXIT extra the activity only forwards the flag to MainActivity2 and finishes.
        // The early return leaves all views and the pager unset.
        if (intent.getBooleanExtra("EXIT", false)) {
            Intent exitIntent = new Intent(this, MainActivity2.class);
            exitIntent.putExtra("EXIT", true);
            startActivity(exitIntent);
            finish();
            return;
        }

        // Reset here because the field is static, so a value left by an earlier instance does not
        // carry over into this one.
        selectedSubTab = 0;
        // Created once and returned by TabPagerAdapter for page 0; the other pages are built by
        // their own newInstance calls.
        homeFragment = HomeFragment.newInstance(0);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        homeUnderline = findViewById(R.id.tab_home_underline);
        offerwallUnderline = findViewById(R.id.tab_offerwall_underline);
        cashoutUnderline = findViewById(R.id.tab_cashout_underline);
        settingUnderline = findViewById(R.id.tab_setting_underline);

        homeTab = (ImageView)findViewById(R.id.tab_home);
        offerwallTab = (ImageView)findViewById(R.id.tab_offerwall);
        cashoutTab = (ImageView)findViewById(R.id.tab_cashout);
        settingTab = (ImageView)findViewById(R.id.tab_setting);

        homeTab.setOnClickListener(this);
        offerwallTab.setOnClickListener(this);
        cashoutTab.setOnClickListener(this);
        settingTab.setOnClickListener(this);

        viewPager = (ViewPager)findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // the store page keeps the sub tab that openStoreTab or the store scheme set just before
                selectTab(position, position == 2 ? selectedSubTab : 0);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Prefixes are checked in order with startsWith, so any scheme that begins with one of
        // them matches. invite and targeting also open an extra screen over the home and settings
        // pages. A scheme matching none of the prefixes calls selectTab with nothing here.
        String scheme = getIntent().getStringExtra("APP_SCHEME");
        if (scheme != null && scheme.length() > 0) {
            if (scheme.startsWith("home")) {
                selectTab(0, 0);
                viewPager.setCurrentItem(0);
            } else if (scheme.startsWith("offerwall")) {
                selectTab(1, 0);
                viewPager.setCurrentItem(1);
            } else if (scheme.startsWith("store")) {
                // The store scheme passes sub tab 20, where openStoreTab passes 21.
                selectTab(2, 20);
                viewPager.setCurrentItem(2);
            } else if (scheme.startsWith("settings")) {
                selectTab(3, 0);
                viewPager.setCurrentItem(3);
            } else if (scheme.startsWith("invite")) {
                selectTab(0, 0);
                viewPager.setCurrentItem(0);
                // start invite activity
                Intent inviteIntent = new Intent(this, InviteFriendActivity.class);
                startActivity(inviteIntent);
            } else if (scheme.startsWith("targeting")) {
                selectTab(3, 0);
                viewPager.setCurrentItem(3);
                // start targeting activity
                Intent targetingIntent = new Intent(this, SettingsAccountActivity.class);
                startActivity(targetingIntent);
            }
        } else {
            // Without a scheme the home tab is highlighted. The popup starts only if either point
            // extra is non-empty and not exactly "0"; for example, SIGNUP_POINT "100" with no
            // MGM_POINT puts only the signup amount into the popup.
            selectTab(0, 0);
            // start reward point popup
            String signupPoint = getIntent().getStringExtra("SIGNUP_POINT");
            String mgmPoint = getIntent().getStringExtra("MGM_POINT");

            HavanaLog.logDebug("signupPoint = " + signupPoint + " , mgmPoint = " + mgmPoint);

            Intent popupIntent = new Intent(this, RewardPointPopupActivity.class);
            boolean showPopup = false;
            if (signupPoint != null && signupPoint.length() > 0 && !signupPoint.contentEquals("0")) {
                popupIntent.putExtra("SIGNUP_POINT", signupPoint);
                showPopup = true;
            }
            if (mgmPoint != null && mgmPoint.length() > 0 && !mgmPoint.contentEquals("0")) {
                popupIntent.putExtra("MGM_POINT", mgmPoint);
                showPopup = true;
            }
            if (showPopup)
                startActivity(popupIntent);
        }

        // register for GCM if the token has not been sent yet
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is read from the default shared preferences. checkPlayServices is evaluated
        // only while the flag is false, so its dialog cannot appear once the token is marked as
        // sent.
        boolean isTokenSent = sharedPreferences.getBoolean("sentTokenToServer", false);
        if (!isTokenSent && checkPlayServices()) {
            Intent registrationIntent = new Intent(this, RegistrationIntentService.class);
            startService(registrationIntent);
        }

        // Sent on every creation that gets past the exit check; the reply is handled in onSuccess.
        requestVersionCheck();
    }

    /**
     * FragmentPagerAdapter calls getItem only for a page it does not hold yet, so SettingsFragment
     * receives the updateAvailable value current at that moment.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;
            switch (position) {
                case 0:
                    frag = homeFragment;
                    break;
                case 1:
                    frag = OfferwallFragment.newInstance(position);
                    break;
                case 2:
                    frag = StoreTabFragment.newInstance(position);
                    break;
                case 3:
                    frag = SettingsFragment.newInstance(position, updateAvailable);
                    break;
            }
            return frag;
        }

        @Override
        public int getCount() {
            // 4 matches the cases 0–3 in getItem. Any other position makes getItem return null.
            return 4;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen clears AFTER_ATTENDANCE_ACTIVITY, so the attendance check applies
        // again on the next resume.
        resumeState = ResumeState.NORMAL;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_offerwall:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_cashout:
                viewPager.setCurrentItem(2);
                break;
            case R.id.tab_setting:
                viewPager.setCurrentItem(3);
                break;
        }
    }

}
