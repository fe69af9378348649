/*
 * Request body asking the get_notice_list endpoint for notices of one type; Gson sends the type
 * under the key notice_type.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class RequestGetNoticeList extends RequestBase
{
	@SerializedName("notice_type")
	String noticeType;
	
	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	@Override
	public String getUrl()
	{
		return AppPrefs.apiBaseUrl + "/api/etc/get_notice_list";
	}
}
