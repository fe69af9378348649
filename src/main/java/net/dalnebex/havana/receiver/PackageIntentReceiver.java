/*
 * Reacts to package broadcasts by logging whether the package belongs to a known ad campaign and,
 * for fresh installs, telling the ad service. It looks up ad items for the package first and falls
 * back to the stored CPE list. When the action is ACTION_PACKAGE_ADDED and not a replacement, it
 * then sends a local install broadcast with the package name.
 */
package net.dalnebex.havana.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.core.android.common.util.HavanaLog;

import java.util.ArrayList;
import java.util.List;

import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;

/**
 * [광고캠페인] 광고설치 이벤트리스너 
 */
public class PackageIntentReceiver extends BroadcastReceiver {

	
	void logPackageCheck(String action, Uri data, boolean extra, String ad_type, String ad_code) {
		  HavanaLog.logRootInfo("PackageIntentReceiver intent : "+
                        action+" "+data+" "+extra+" "+ad_type+" "+ad_code);
		  
		  if("cpi".contentEquals(ad_type)) {
			  HavanaLog.logRootInfo("[0] chk : cpi "+ad_code);
		  }
		  else if("cpe".contentEquals(ad_type)) {
			  HavanaLog.logRootInfo("[0] chk : cpe_install "+ad_code);
		  }
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	
    	Uri data = intent.getData();
    	boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

    	HavanaLog.logDebug("PackageIntentReceiver intent : ");
    	HavanaLog.logDebug("  action = "+action);
    	HavanaLog.logDebug("  data = "+data);
    	HavanaLog.logDebug("  extra = "+replacing);

        boolean found = false;
        // A data uri such as "package:com.example.app" becomes the id "com.example.app".
        String pkgId = data.toString().replace("package:", "");


        ArrayList<ResponseAdItemInfo> items = AdItemManager.getInstance(context).getAdItemsByPackage(pkgId);
        // Only the first matching item is logged, and any match skips the CPE list search.
        if(items != null && items.size() > 0 ) {
            ResponseAdItemInfo firstItem = items.get(0);
            logPackageCheck(action, data, replacing, firstItem.getType(), firstItem.getIserial());
            found = true;
        }

        if(!found) {
            List<String> cpeList = AppPrefs.getCpeList(context);
            for(String item : cpeList) {
                // entry format: package::...::ad code
                String[] toks = item.split("::");
                // Example: "com.example.app::x::42" gives package "com.example.app" and ad code
                // "42"; the first matching entry ends the search.
                String pkgName = toks[0];
                String ad_code = toks[2];
                if(pkgName.contentEquals(pkgId)) {
                    logPackageCheck(action, data, replacing, "cpe", ad_code);
                    break;
                }
            }
        }

    	if(action.equals(Intent.ACTION_PACKAGE_ADDED)) {
    		// Updates of an installed app arrive with EXTRA_REPLACING true and are not forwarded,
    		// so only new installs reach the service.
    		if(!replacing) {
                Intent installIntent = new Intent(AdpocketManagerService.installNotificationAction);
                installIntent.putExtra("package_name", pkgId);
                LocalBroadcastManager.getInstance(context).sendBroadcast(installIntent);

    		}
    	}
    }
}
