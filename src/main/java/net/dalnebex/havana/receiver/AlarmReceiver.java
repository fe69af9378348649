/*
 * Handles alarm broadcasts for the ad service. onReceive first tries the install-timer case, then
 * the lock-screen timer, and otherwise starts AdpocketManagerService if its running flag is false.
 * A handler that returns true ends processing for that broadcast.
 */
package net.dalnebex.havana.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.core.android.common.util.HavanaLog;

import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.service.AdpocketManagerService;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Turns the lock screen setting on when LOCKSCREEN_OFF_TIMER is non-empty; it always returns
	 * false, so onReceive still goes on to the service check.
	 */
	private boolean handleLockscreenTimer(Context context, Intent intent) {
		boolean ret = false;

		if(!TextUtils.isEmpty(intent.getStringExtra("LOCKSCREEN_OFF_TIMER"))) {
			AdPreferences.setLockScreen(context, true);
			ret = false;

		}

		return ret;
	}

	private boolean handleInstallFinished(Context context, Intent intent) {
		boolean ret = false;

		// Acts only for type "cpi" in any letter case. If the service is not running, it is
		// started with the iserial and true is returned. If it is running, the iserial goes to it
		// as a local broadcast and false is returned, so the later start check finds it running
		// and does nothing.
		if(!TextUtils.isEmpty(intent.getStringExtra("type")) && intent.getStringExtra("type").equalsIgnoreCase("cpi")) {

			HavanaLog.logDebugCode(0, "alarmreceiver  "+

                    intent.getStringExtra("iserial"));
			HavanaLog.logRootInfo("AlarmReceiver ACTION_AD_INSTALL_TIME_FINISHED iserial = "+
                            intent.getStringExtra("iserial"));

			if(! AdpocketManagerService.running) {
				Intent intentService = new Intent(context, AdpocketManagerService.class);
				intentService.putExtra("ACTION_AD_INSTALL_TIME_FINISHED", "y");
				intentService.putExtra("iserial", intent.getStringExtra("iserial"));

				context.startService(intentService);
				ret = true;
			}
			else {
				Intent finishedIntent = new Intent(AdpocketManagerService.installTimeFinishedAction);
				finishedIntent.putExtra("iserial", intent.getStringExtra("iserial"));
				LocalBroadcastManager.getInstance(context).sendBroadcast(finishedIntent);
				ret = false;
			}

		}
		return ret;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	
		if(intent == null) {
			return;
		}
		
		if(handleInstallFinished(context, intent)) {
			return;
		}

		if(handleLockscreenTimer(context, intent)) {
			return;
		}

		if(!AdpocketManagerService.running) {
			Intent intentService = new Intent(context, AdpocketManagerService.class);
			context.startService(intentService);
		}
		
	}
}
