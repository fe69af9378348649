/*
 * Opens the landing URL saved earlier when this broadcast arrives, then clears it so the same URL
 * opens only once.
 */
package net.dalnebex.havana.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.core.android.common.util.HavanaLog;

import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.AppPrefs;

public class KeyguardReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		HavanaLog.logDebugMsg("KeyguardReceiver onReceive action = "+
                        (intent!=null ? intent.getAction() : "null"));


		String url = AppPrefs.getLatestLandingUrl ( context);
		
		if(!TextUtils.isEmpty(url)) {
			HavanaUtils.openUrl(context, url);
			// Cleared to an empty string, which the isEmpty check above treats as nothing pending.
			AppPrefs.setLatestLandingUrl(context, "");
		}		
	}
}
