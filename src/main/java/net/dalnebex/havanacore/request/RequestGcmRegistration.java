/*
 * Request body that sends a device id and a registration id to the request_gcm endpoint; Gson
 * writes them under the annotated keys udid and gcm_reg_id.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class RequestGcmRegistration extends RequestBase
{
	@SerializedName("udid")
	String deviceUdid;
	@SerializedName("gcm_reg_id")
	String gcmRegId;
	
	public void setDeviceUdid(String deviceUdid) {
		this.deviceUdid = deviceUdid;
	}

	public void setGcmRegId(String gcmRegId) {
		this.gcmRegId = gcmRegId;
	}

	@Override
	public String getUrl()
	{
		return AppPrefs.apiBaseUrl + "/api/info/request_gcm";
	}
}
