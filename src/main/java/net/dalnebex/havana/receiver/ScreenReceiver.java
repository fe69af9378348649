/*
 * Shows LockActivity when this broadcast arrives, if the lock screen setting is on and no call is
 * in progress. It reads the current call state directly, then waits a short delay on a Handler.
 * After the delay it checks the top task and starts the lock activity only when that activity is
 * not already on top and no ad video is playing.
 */
package net.dalnebex.havana.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.core.android.common.util.HavanaLog;

import java.util.List;

import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.ui.lock.LockActivity;
import net.dalnebex.havanacore.AppPrefs;

/**
 * 화면 리시버 - 잠금화면 브로드캐스트 리시버 
 * <pre>
 * - 폰 통화 상태에 따라 처리 
 * </pre>
 */
public class ScreenReceiver extends BroadcastReceiver {
		
	/**
	 * Written both by the listener and directly in onReceive; only the value read in onReceive
	 * decides the current broadcast.
	 */
	int callState = TelephonyManager.CALL_STATE_IDLE;

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(final int state,
                                       final String incomingNumber) {

        	callState = state;
        	
        }
    };
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		
		context.getSharedPreferences(AppPrefs.prefsName, Context.MODE_PRIVATE);
		boolean lockScreen = AdPreferences.isLockScreen(context);
		
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // The listener reports changes later, so the state at this moment is read directly.
        callState = manager.getCallState();

        if(lockScreen && callState == TelephonyManager.CALL_STATE_IDLE) {

			int delayToLockScreen = 0;
			// Fixed literals again: only the "indonesia" branch matches, so the delay is always
			// 100 ms.
			if ("indonesia".contentEquals("thailand")) {
				delayToLockScreen = 0;
			}
			else  if ("indonesia".contentEquals("vietnam")) {
				delayToLockScreen = 0;
			}
			else  if ("indonesia".contentEquals("indonesia")) {
				delayToLockScreen = 100;
			}

			// new Handler() binds to the looper of the thread running onReceive, normally the main
			// thread, and the runnable runs there after the delay.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					// getRunningTasks(1) returns at most the top task; a null or empty list means
					// no lock screen is started.
					List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
					if (taskInfo != null && taskInfo.size() > 0) {

						ComponentName componentInfo = taskInfo.get(0).topActivity;

						boolean isPlayingAd = AdPreferences.isAdVideoPlayActivityRunning(context);
						if(!componentInfo.getClassName().contentEquals(LockActivity.class.getName()) && !isPlayingAd) {

							Intent lockIntent = new Intent(context, LockActivity.class);

							lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							lockIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

							context.startActivity(lockIntent);
						}
					}
				}},
					delayToLockScreen);

		}
		
		HavanaLog.logDebug("ScreenReceiver RECEIVED "+intent.getAction() + "   "+ lockScreen+" "+callState );
	}
	

}
