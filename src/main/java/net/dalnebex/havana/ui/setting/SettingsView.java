/*
 * Builds the settings screen by inflating a layout, showing the stored version text and "new"
 * badges, and passing every user action to a SettingsListener given by the host. Three switches
 * pair a touch listener with a check listener, so only changes the user makes reach the listener,
 * while the public setters change switch state without calling it. Switching the first-screen
 * option off opens one or two confirmation dialogs with a spinner of off periods. It may then
 * schedule a wake-up broadcast to AlarmReceiver after the chosen delay.
 */
package net.dalnebex.havana.ui.setting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.core.android.common.util.HavanaLog;

import java.util.ArrayList;
import java.util.Calendar;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.receiver.AlarmReceiver;
import net.dalnebex.havanacore.AppPrefs;

/**
 * Holds no settings state of its own beyond the touch flags. It reads preferences once in
 * setupViews and hands every click or toggle to the listener it was built with.
 */
public class SettingsView extends LinearLayout {
	Context context;

	SettingsListener listener;
	/**
	 * Each flag is set by a touch on its switch and cleared by the next check change it lets
	 * through. setChecked calls from the setters below find it false, so they update the switch
	 * without calling the listener.
	 */
	boolean firstScreenTouched = false;
	boolean earnNotificationTouched = false;
	boolean allowAdWhenWifiTouched = false;

	/**
	 * isUpdate only changes the update button; the rest of the screen is the same either way.
	 */
	public SettingsView(Context context, final SettingsListener listener, boolean isUpdate) {
		super(context);
		this.context = context;
		this.listener = listener;

		setupViews(isUpdate);
	}

	private void setupViews(boolean isUpdate) {
		// The layout is inflated with no root, so its own root layout params are dropped and
		// match-parent in both directions is supplied here.
		addView(inflate(context, R.layout.settings, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// When false, the button keeps the look and behaviour set by the layout; only an update
		// gets the restyle and the market-page link.
		if(isUpdate) {
			Button update = (Button) findViewById(R.id.setting_update);
			update.setBackgroundResource(R.drawable.selector_update_button);
			update.setTextColor(getResources().getColor(R.color.update_button_normal_text));
			update.setText(getResources().getString(R.string.setting_update));
			update.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					HavanaUtils.openMarketPage(context);
				}
			});
		}

		// Both badge values are stored as strings. Null or empty skips the check, and a
		// non-numeric value prints its stack trace and counts as 0. For example "3" shows the
		// badge, while "0" or "abc" leaves it as the layout sets it.
		String str = AppPrefs.getNoticeNew(context);
		if(!TextUtils.isEmpty(str)) {
			int count = 0;
			try {
				count = Integer.parseInt(str);
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}

			if(count > 0) {
				showNoticeNew();
			}
		}

		str = AppPrefs.getFaqNew(context);
		if(!TextUtils.isEmpty(str)) {
			int count = 0;
			try {
				count = Integer.parseInt(str);
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}

			if(count > 0) {
				showFaqNew();
			}
		}

		((TextView) findViewById(R.id.current_version)).setText(AppPrefs.getVersionName(context));

		SwitchCompat firstScreen = (SwitchCompat) findViewById(R.id.first_screen_app_execution);
		SwitchCompat earnNotification = (SwitchCompat) findViewById(R.id.earn_notification);
		SwitchCompat allowAdViewByWifi = (SwitchCompat) findViewById(R.id.allow_ad_when_wifi);
		View account = findViewById(R.id.layout_account);
		View announcement = findViewById(R.id.layout_announcemenet);
		View faq = findViewById(R.id.layout_faq);
		View tutorial = findViewById(R.id.layout_tutorial);
		View inquiry = findViewById(R.id.layout_inquiry);
		View agreement = findViewById(R.id.layout_agreement);
		View privacyPolicy = findViewById(R.id.layout_privacy);
		View alliance = findViewById(R.id.layout_alliance_propose);
		View changePassword = findViewById(R.id.layout_change_password);
		View memberWithdraw = findViewById(R.id.layout_member_withdraw);

		// Returning false leaves the touch unconsumed, so the switch still toggles; the flag only
		// marks the coming change as the user's.
		firstScreen.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				firstScreenTouched = true;
				return false;
			}
		});

		firstScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// These fields belong to this one listener instance and are shared by its helper
			// methods. The dialog's OK handler reads selectedOffType as the spinner last set it.
			ArrayList<String> offTypeItems;

			Spinner offSpinner;
			int selectedOffType;

			// Runs for each new off dialog, so the five options are rebuilt and the choice goes
			// back to index 0 (2 hours) every time.
			private void setupOffSpinner(View view) {
				offSpinner = (Spinner) view.findViewById(R.id.lockscreen_off_spinner);

				offTypeItems = new ArrayList<String>();
				offTypeItems.add(getResources().getString(R.string.lockscreen_off_inactive_for_2_hours));
				offTypeItems.add(getResources().getString(R.string.lockscreen_off_inactive_for_4_hours));
				offTypeItems.add(getResources().getString(R.string.lockscreen_off_inactive_for_8_hours));
				offTypeItems.add(getResources().getString(R.string.lockscreen_off_inactive_for_a_day));
				offTypeItems.add(getResources().getString(R.string.lockscreen_off_i_will_turn_on_later));

				LockscreenOffAdapter adapter = new LockscreenOffAdapter(context, R.layout.lockscreen_off_type_spinner_item, offTypeItems);
				adapter.setDropDownViewResource(R.layout.lockscreen_off_type_spinner_dropdown_item);

				offSpinner.setAdapter(adapter);
				offSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						selectedOffType = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						HavanaLog.logErrorMsg("onNothingSelected ");
					}
				});

				offSpinner.setSelection(0);
				// Set directly as well, so pressing OK before any selection callback has run still
				// reads index 0.
				selectedOffType = 0;
			}

			// This extra step is for attendance users. OK goes on to the off dialog and Cancel
			// turns the switch back on. Because the dialog is not cancelable, one of the two
			// buttons always decides.
			private void showAttendanceConfirm(final CompoundButton view, final boolean isChecked) {
				new MaterialDialog.Builder(context)
						.title(R.string.lockscreen_off_dialog_title)
						.content(R.string.lockscreen_off_attendance_dialog_content)
						.positiveText(R.string.ok)
						.negativeText(R.string.cancel)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog materialDialog, DialogAction action) {
								showLockscreenOffDialog(view, isChecked);
							}
						})
						.onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog materialDialog, DialogAction action) {
								// The touch flag was already cleared, so restoring the switch here
								// does not call the listener.
								view.setChecked(true);
							}
						})
						.cancelable(false)
						.btnSelector(R.drawable.md_positive_btn_selector_custom, DialogAction.POSITIVE)
						.btnSelector(R.drawable.md_negative_btn_selector_custom, DialogAction.NEGATIVE)
						.positiveColor(Color.WHITE)
						.negativeColorRes(R.color.md_positive_material_green_800)
						.build()
						.show();
			}

			// The dialog is built before it is shown so its custom view exists and the spinner can
			// be filled first.
			private void showLockscreenOffDialog(final CompoundButton view, final boolean isChecked) {
				MaterialDialog dialog = new MaterialDialog.Builder(context)
						.title(R.string.lockscreen_off_dialog_title)
						.customView(R.layout.settings_lockscreen_off_dialog, false)
						.positiveText(R.string.ok)
						.negativeText(R.string.cancel)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog materialDialog, DialogAction action) {
								// The last item ("turn on later") schedules no alarm.
								if(selectedOffType != 4) {
									// Index 1, for example, gives 4 × 60 × 60 × 1000 = 14,400,000
									// ms, so the alarm fires four hours from now.
									long delay = getDelayMillis(selectedOffType);
									Intent startServiceIntent = new Intent(context, AlarmReceiver.class);

									startServiceIntent.putExtra("LOCKSCREEN_OFF_TIMER"
											, "LOCKSCREEN_OFF_TIMER");

									// The request code and flags are fixed, so a later confirm
									// matches the same PendingIntent, whose extras do not count in
									// matching. AlarmManager.set then replaces the earlier alarm
									// rather than adding a second one.
									PendingIntent 	pi = PendingIntent.getBroadcast(context
											, 1127752070
											, startServiceIntent
											, 0);
									AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
									// RTC_WAKEUP is based on wall-clock time and wakes the device.
									// Changing the system clock moves the moment it fires.
									alarm.set(AlarmManager.RTC_WAKEUP, delay + System.currentTimeMillis(), pi);
								}
								// Runs for every period, including "turn on later", which
								// schedules nothing and relies on the user switching back on.
								listener.onFirstScreenAppExecutionChanged(isChecked);
							}
						})
						.onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog materialDialog, DialogAction action) {
								view.setChecked(true);
							}
						})
						.cancelable(false)
						.btnSelector(R.drawable.md_positive_btn_selector_custom, DialogAction.POSITIVE)
						.btnSelector(R.drawable.md_negative_btn_selector_custom, DialogAction.NEGATIVE)
						.positiveColor(Color.WHITE)
						.negativeColorRes(R.color.md_positive_material_green_800)
						.build();

				setupOffSpinner(dialog.getCustomView());
				dialog.show();
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Programmatic changes leave the flag false and are ignored. Turning on is
				// reported at once. Turning off is reported only after OK in the off dialog; until
				// then the switch already shows off, and Cancel switches it back on.
				if(firstScreenTouched) {
					firstScreenTouched = false;
					if(!isChecked) {
						int attendancePeriod = AppPrefs.getAttendancePeriod(context);
						String givedPoints = AppPrefs.getAttendanceGivedPoints(context);
						AppPrefs.getAttendanceIndex(context);
						// Users with a positive attendance period and given points containing "O" must
						// accept an extra confirmation first. Confirming leads to the same off
						// dialog.
						if(attendancePeriod > 0 && givedPoints.contains("O")) {
							// isChecked is always false here, and it is passed through so OK in
							// the off dialog reports it.
							showAttendanceConfirm(buttonView, isChecked);
						} else {
							showLockscreenOffDialog(buttonView, isChecked);
						}
					} else {
						listener.onFirstScreenAppExecutionChanged(isChecked);
					}
				}
			}
		});

		earnNotification.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				earnNotificationTouched = true;
				return false;
			}
		});

		// Same touch-flag pattern as the first-screen switch, but the change is reported at once
		// with no dialog.
		earnNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(earnNotificationTouched) {
					earnNotificationTouched = false;
					listener.onEarnNotificationChanged(isChecked);
				}
			}
		});

		allowAdViewByWifi.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				allowAdWhenWifiTouched = true;
				return false;
			}
		});

		// Same touch-flag pattern; the listener receives the new checked state directly.
		allowAdViewByWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(allowAdWhenWifiTouched) {
					allowAdWhenWifiTouched = false;
					listener.onAllowAdWhenWifiChanged(isChecked);
				}
			}
		});

		account.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAccountClick();
			}
		});

		announcement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAnnouncementClick();
			}
		});

		faq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onFaqClick();
			}
		});

		tutorial.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onTutorialClick();
			}
		});

		inquiry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onInquiryClick();
			}
		});

		agreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAgreementClick();
			}
		});

		privacyPolicy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onPrivacyClick();
			}
		});

		alliance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onAllianceProposeClick();
			}
		});

		/**
		 * ---- 이메일 사용자만 비밀번호 변경을 볼 수 있도록 한다 -----
		 */
		String joinPath = AppPrefs.getJoinPath(context);
		// The match is exact and case-sensitive on the stored join path; any other value hides the
		// row. A GONE row cannot be tapped, even though its click listener is still set below.
		if("email".contentEquals(joinPath)) {
			changePassword.setVisibility(View.VISIBLE);
		} else {
			changePassword.setVisibility(View.GONE);
		}

		changePassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onChangePasswordClick();
			}
		});

		memberWithdraw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onMemberWithdrawClick();

			}
		});
	}

	/**
	 * Shows the off-period strings in black. It uses the layout given at construction for the
	 * closed spinner and a fixed dropdown layout for the open list.
	 */
	private class LockscreenOffAdapter extends ArrayAdapter<String> {
		int layoutResId;

		public LockscreenOffAdapter(Context context, int layoutResourceId, ArrayList<String> items) {
			super(context, layoutResourceId, items);
			this.layoutResId = layoutResourceId;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				// Ignores layoutResId and always inflates the dropdown layout with the parent,
				// attachToRoot false, so the parent's layout params apply. Recycled views are only
				// refilled.
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.lockscreen_off_type_spinner_dropdown_item, parent, false);
			}

			String item = getItem(position);
			TextView textView = (TextView) convertView.findViewById(R.id.lockscreen_off_type_item);
			textView.setTextColor(Color.BLACK);
			textView.setText(item);

			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent, so the item layout's own layout params are not
				// applied.
				convertView = inflater.inflate(layoutResId, null);
			}

			String item = getItem(position);
			// The item layout must contain a TextView with id android.R.id.text1, or this lookup
			// returns null.
			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			textView.setTextColor(Color.BLACK);
			textView.setText(item);
			return convertView;
		}
	}

	/**
	 * Only shows the badge; nothing in this class hides it again.
	 */
	public void showNoticeNew() {
		findViewById(R.id.notice_new).setVisibility(View.VISIBLE);
	}

	public void showFaqNew() {
		findViewById(R.id.faq_new).setVisibility(View.VISIBLE);
	}

	/**
	 * Lets the host show stored state after construction. The touch flag is false, so no listener
	 * call follows.
	 */
	public void setAdViewWhenWifiOnlyCheck(boolean check) {
		SwitchCompat allowAdViewByWifi = (SwitchCompat) findViewById(R.id.allow_ad_when_wifi);
		allowAdViewByWifi.setChecked(check);
	}

	public void setEarnNotification(boolean notification) {
		SwitchCompat earnNotification = (SwitchCompat) findViewById(R.id.earn_notification);
		earnNotification.setChecked(notification);
	}

	public void setFirstScreenAppExecution(boolean appExecution) {
		SwitchCompat firstScreen = (SwitchCompat) findViewById(R.id.first_screen_app_execution);
		firstScreen.setChecked(appExecution);
	}

	public interface SettingsListener {
		public void onAccountClick();
		public void onAnnouncementClick();
		public void onFaqClick();
		public void onTutorialClick();
		public void onInquiryClick();
		public void onAgreementClick();
		public void onPrivacyClick();
		public void onAllianceProposeClick();
		public void onChangePasswordClick();
		public void onMemberWithdrawClick();
		public void onFirstScreenAppExecutionChanged(boolean isChecked);
		public void onEarnNotificationChanged(boolean isChecked);
		public void onAllowAdWhenWifiChanged(boolean isViewOnlyWifi);
	}

	/**
	 * Maps a spinner index to a delay: 0 gives 7,200,000 ms, 1 gives 14,400,000, 2 gives
	 * 28,800,000, and 3 gives the time until next midnight. Any other index, including 4, gives 0.
	 * The products are int arithmetic, and the largest, 28,800,000, fits easily.
	 */
	private long getDelayMillis(int selectedOffType) {
		long millis = 0L;
		if(selectedOffType == 0) {
			millis = 2 * 60 * 60 * 1000;// 2시간 단위를 변환.
		} else if(selectedOffType == 1) {
			millis = 4 * 60 * 60 * 1000;// 4시간 단위를 변환.
		} else if(selectedOffType == 2) {
			millis = 8 * 60 * 60 * 1000;// 8시간 단위를 변환.
		} else if(selectedOffType == 3) {
			millis = getTimeInMsByToday(); // 오늘 24시 값을 변환.
		}

		return millis;
	}

	/**
	 * Returns the milliseconds from now until 00:00 of the next local day. For example, at
	 * 21:30:00 it gives 2.5 hours, or 9,000,000 ms.
	 */
	public long getTimeInMsByToday() {
		Calendar nowCal = Calendar.getInstance();
		nowCal.setTimeInMillis(System.currentTimeMillis());

		int year = nowCal.get(Calendar.YEAR);
		int month = nowCal.get(Calendar.MONTH);
		int dayOfMonth = nowCal.get(Calendar.DAY_OF_MONTH);

		Calendar nextCal = Calendar.getInstance();
		// Calendar is lenient by default, so day + 1 on the last day of a month rolls into the
		// first of the next month. The millisecond field is not cleared and keeps the value taken
		// from getInstance, so the target can be up to 999 ms after midnight.
		nextCal.set(year, month, dayOfMonth + 1, 0, 0, 0);

		long diffMillis = nextCal.getTimeInMillis() - nowCal.getTimeInMillis();
		return diffMillis;
	}
}
