/*
 * Request body for the get_points endpoint carrying a user id and password, which Gson writes
 * under the short keys id and pwd.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class RequestGetPoints extends RequestBase
{
	@SerializedName("id")
	String userId;
	@SerializedName("pwd")
	String password;
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getUrl()
	{
		return AppPrefs.apiBaseUrl + "/api/info/get_points";
	}
}
