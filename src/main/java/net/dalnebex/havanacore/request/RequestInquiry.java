/*
 * Request body for a support inquiry: five string fields, each set through its own setter, are
 * serialized by Gson under snake_case keys and posted to the request_inquery endpoint.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class RequestInquiry extends RequestBase 
{
	@SerializedName("user_cd")
	String userCd;
	@SerializedName("email")
	String email;
	@SerializedName("inquiry_type_cd")
	String inquiryTypeCd;
	@SerializedName("subject")
	String subject;
	@SerializedName("content")
	String content;
	
	public void setUserCd(String userCd) {
		this.userCd = userCd;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setInquiryTypeCd(String inquiryTypeCd) {
		this.inquiryTypeCd = inquiryTypeCd;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String getUrl()
	{
		return AppPrefs.apiBaseUrl + "/api/etc/request_inquery";
	}
	
	/**
	 * Labels each value with its JSON key rather than its Java field name; a field left unset
	 * prints as the text null.
	 */
	@Override
	public String toString() {
		return "RequestInquiry [user_cd=" + userCd + ", email=" + email
				+ ", inquiry_type_cd=" + inquiryTypeCd + ", subject=" + subject
				+ ", content=" + content + "]";
	}

}
