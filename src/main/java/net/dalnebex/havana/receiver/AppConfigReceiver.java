/*
 * Applies runtime settings sent by broadcast to any of three config actions: a log switch, the
 * test server choice, a locale override and an optional wipe of stored data. All values come from
 * boolean extras, and a toast echoes them back.
 */
package net.dalnebex.havana.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.core.android.common.util.HavanaLog;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.device.DeviceInfoCollector;
import net.dalnebex.havanacore.server.ServerPrefs;
import net.dalnebex.havanacore.user.UserPrefs;

public class AppConfigReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("net.dalnebex.adpocket.app.config".equals(intent.getAction()) ||
                "net.dalnebex.tinhvan.mola.app.config".equals(intent.getAction()) ||
                "net.dalnebex.adplus.celengan.app.config".equals(intent.getAction())) {
            // Missing extras read as false, so a broadcast with no extras turns logging off,
            // selects the normal server and sets the locale to "ko".
            boolean log = intent.getBooleanExtra("log", false);
            boolean testServer = intent.getBooleanExtra("testServer", false);
            boolean forceLocaleTh = intent.getBooleanExtra("forceLocaleTh", false);
            boolean clearData = intent.getBooleanExtra("clearData", false);

            // clearData is not listed in the toast, though it is still applied below.
            Toast.makeText(context, context.getString(R.string.app_name) + "\nReceived configs\nlog = "+log+"\ntestServer = "+testServer+"\nforceLocaleTh = "+forceLocaleTh,Toast.LENGTH_SHORT).show();

            // A static switch, so the change affects logging across the whole process until it is
            // set again.
            HavanaLog.enabled = log;

            AdPreferences.setTestVersion(context, testServer);

            // These compare two fixed literals, so only the "indonesia" branch can ever run:
            // forceLocaleTh true sets "in", and false sets "ko".
            if("indonesia".contentEquals("thailand")) {
                if(forceLocaleTh) {
                    AppPrefs.setLocale(context, "th");
                }
                else {
                    AppPrefs.setLocale(context, "ko");
                }
            }
            else  if("indonesia".contentEquals("vietnam")) {
                if(forceLocaleTh) {
                    AppPrefs.setLocale(context, "vi");
                }
                else {
                    AppPrefs.setLocale(context, "ko");
                }
            }
            else  if("indonesia".contentEquals("indonesia")) {
                if(forceLocaleTh) {
                    AppPrefs.setLocale(context, "in");
                }
                else {
                    AppPrefs.setLocale(context, "ko");
                }
            }

            // clear stored server, device and user data.
            if(clearData) {
                ServerPrefs serverPrefs = ServerPrefs.getInstance();
                serverPrefs.clear(context);

                DeviceInfoCollector deviceInfoCollector = DeviceInfoCollector.getInstance();
                deviceInfoCollector.reset(context);

                UserPrefs userPrefs = UserPrefs.getInstance();
                userPrefs.clear(context);

            }
        }
    }
}
