/*
 * Request body for the request_reset endpoint: user id, device id, ad code, action type code,
 * timestamp and hash, each written by Gson under its annotated key.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class RequestResetPassword extends RequestBase
{
	@SerializedName("id")
	String userId;
	@SerializedName("udid")
	String deviceUdid;
	@SerializedName("ad_cd")
	String adCode;
	@SerializedName("action_type_cd")
	String actionTypeCode;
	@SerializedName("t")
	String timestamp;
	@SerializedName("h")
	String hash;
	
	/**
	 * Only the timestamp can be read back; every other field in this class has a setter only.
	 */
	public String getTimestamp() {
		return timestamp;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setDeviceUdid(String deviceUdid) {
		this.deviceUdid = deviceUdid;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public void setActionTypeCode(String actionTypeCode) {
		this.actionTypeCode = actionTypeCode;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String getUrl()
	{
		return AppPrefs.apiBaseUrl + "/api/pwd/request_reset";
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
}
