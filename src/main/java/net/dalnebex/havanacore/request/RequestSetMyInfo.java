/*
 * Request body for the set_myinfo endpoint holding the user's id, password and profile values
 * (sex, age, region, interest, marital status) plus a timestamp and hash. All fields are strings,
 * so age is sent as JSON text too; fields left null are dropped by Gson's default settings, which
 * ApiRequester's new Gson() uses.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class RequestSetMyInfo extends RequestBase
{
	@SerializedName("id")
	String userId;
	@SerializedName("pwd")
	String password;
	@SerializedName("sex")
	String sex;
	@SerializedName("age")
	String age;
	@SerializedName("region")
	String region;
	@SerializedName("interest")
	String interest;
	@SerializedName("marital_status")
	String maritalStatus;
	@SerializedName("t")
	String timestamp;
	@SerializedName("h")
	String hash;
	
	public String getTimestamp() {
		return timestamp;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	@Override
	public String getUrl()
	{
		return AppPrefs.apiBaseUrl + "/api/info/set_myinfo";
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}
	
	/**
	 * Prints each field under its JSON key, starting with h and t, which is not the order in which
	 * the fields are declared.
	 */
	@Override
	public String toString() {
		return "RequestSetMyInfo [h=" + hash + ", t=" + timestamp
				+ ", id=" + userId + ", pwd=" + password + ", sex=" + sex
				+ ", age=" + age + ", region=" + region + ", interest="
				+ interest + ", marital_status=" + maritalStatus + "]";
	}
}
