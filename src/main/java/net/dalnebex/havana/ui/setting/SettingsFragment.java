/*
 * Hosts the settings tab and answers every SettingsView callback. Taps that open a screen send an
 * analytics event under "HomeActivity"/"TAB_SETTING" with a label and value 1, then start the
 * matching settings activity. The lock screen and earn notification toggles log an event and then
 * write AdPreferences, while the Wi-Fi toggle only writes its preference. onResume reads the three
 * stored toggle values back into the view, so the switches match the stored settings each time the
 * tab returns. The host activity is captured in onAttach and used by every callback.
 */
package net.dalnebex.havana.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.gcm.AnalyticsTracker;
import net.dalnebex.havanacore.AppPrefs;

/**
 * 설정 화면.
 */

public class SettingsFragment extends Fragment implements SettingsView.SettingsListener {
	private Activity activity;
	SettingsView settingView;
	boolean appUpdateAvailable;

	/**
	 * Only the update flag goes into the arguments, under the same key onCreate reads back, so the
	 * two keys must stay identical.
	 */
	public static SettingsFragment newInstance(int page, boolean appUpdateAvailable) {
		SettingsFragment fragment = new SettingsFragment();
		Bundle args = new Bundle();
		args.putBoolean("isAppUpdateAvailable", appUpdateAvailable);
		fragment.setArguments(args);
		return fragment;
	}

	// 회원 정보
	@Override
	public void onAccountClick() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "MY_INFO", 1L);

		Intent intent = new Intent(activity, SettingsAccountActivity.class);
		activity.startActivity(intent);
	}

	// 잠금 화면 설정
	@Override
	public void onFirstScreenAppExecutionChanged(boolean check) {
		// The toggle's new state picks the analytics label and is then saved with
		// AdPreferences.setLockScreen. onResume later shows this stored value again.
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", check ? "LOCKSCREN_ON" : "LOCKSCREN_OFF", 1L);
		AdPreferences.setLockScreen(activity, check);
	}

	// 공지사항
	@Override
	public void onAnnouncementClick() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "NOTICE", 1L);

		// Announcements and FAQ open the same activity. The "type" extra, "notice" here and "help"
		// in onFaqClick, tells the two apart.
		Intent intent = new Intent(activity, SettingsAnnouncementActivity.class);
		intent.putExtra("type", "notice");
		activity.startActivity(intent);
	}

	// 수익 달성 알림
	@Override
	public void onEarnNotificationChanged(boolean check) {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", check ? "NOTIFY_REWARD_ON" : "NOTIFY_REWARD_OFF", 1L);
		AdPreferences.setNotification(activity, check);
	}

	// Faq 화면
	@Override
	public void onFaqClick() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "FAQ", 1L);
		Intent intent = new Intent(activity, SettingsAnnouncementActivity.class);
		intent.putExtra("type", "help");
		startActivity(intent);
	}

	// Wifi가 잡힐 때만 잠금 화면 적용
	@Override
	public void onAllowAdWhenWifiChanged(boolean check) {
		// Unlike the other toggles, this one sends no analytics event and only updates the stored
		// preference.
		AdPreferences.setLockScreenWhenWifi(activity, check);
	}

	// 이용 방법 화면
	@Override
	public void onTutorialClick() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "TUTORIAL", 1L);
		Intent intent = new Intent(activity, SettingsTutorialActivity.class);
		startActivity(intent);
	}

	// 1:1 문의
	@Override
	public void onInquiryClick() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "CUSTOMER_SERVICE", 1L);
		Intent intent = new Intent(activity, SettingsCustomerServiceActivity.class);
		startActivity(intent);
	}

	// 이용 약관
	@Override
	public void onAgreementClick() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "TERMS_AND_CONDITIONS", 1L);
		Intent intent = new Intent(activity, SettingsAgreementActivity.class);
		// The URL, title and launch share one try block. If reading AppPrefs.getTermUrl or the
		// string resource, or starting the activity, throws, the exception is swallowed and the
		// tap only records the analytics event.
		try {
			intent.putExtra("url", AppPrefs.getTermUrl());
			intent.putExtra("title", getString(R.string.term_of_use_text));
			startActivity(intent);
		} catch (Exception e) {
			// do nothing
		}
	}

	// 개인 정보 보호
	@Override
	public void onPrivacyClick() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "PRIVACY_POLICY", 1L);
		Intent intent = new Intent(activity, SettingsPrivacyActivity.class);
		// Same pattern as onAgreementClick, using the privacy URL and title. Any exception ends
		// the handler after the analytics event.
		try {
			intent.putExtra("url", AppPrefs.getPrivacyUrl());
			intent.putExtra("title", getString(R.string.privacy_policy_text));
			startActivity(intent);
		} catch (Exception e) {
			// do nothing
		}
	}

	// 제휴 문의
	@Override
	public void onAllianceProposeClick() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "PARTNERSHIP_INQUIRY", 1L);
		Intent intent = new Intent(activity, SettingsCaulyInfoAndAllianceActivity.class);
		startActivity(intent);
	}

	// 변경 비밀번호
	@Override
	public void onChangePasswordClick() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "CHANGE_PASSWORD", 1L);
		Intent intent = new Intent(activity, SettingsChangePasswordActivity.class);
		startActivity(intent);
	}

	// 회원탈퇴
	@Override
	public void onMemberWithdrawClick() {
		AnalyticsTracker.getInstance().sendEvent(activity, "HomeActivity", "TAB_SETTING", "DELETE_ACCOUNT", 1L);
		Intent intent = new Intent(activity, SettingsMemberWithdrawActivity.class);
		startActivity(intent);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the callbacks, which build Intents and preferences from it. It is null until
		// the fragment is attached.
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			// Without arguments the flag keeps its default of false.
			appUpdateAvailable = getArguments().getBoolean("isAppUpdateAvailable");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new SettingsView is built for each view creation, with this fragment as its listener
		// and the update flag read in onCreate.
		settingView = new SettingsView(activity, this, appUpdateAvailable);

		return settingView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fragment lifecycle runs onCreateView before onResume, so settingView already exists
		// here. All three switches are refreshed from AdPreferences.
		settingView.setFirstScreenAppExecution(AdPreferences.isLockScreen(activity));
		settingView.setEarnNotification(AdPreferences.isNotification(activity));
		settingView.setAdViewWhenWifiOnlyCheck(AdPreferences.isLockScreenWhenWifi(activity));
	}
}
