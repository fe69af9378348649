/*
 * Signup request body holding account fields (id, password, confirmation, name, gender, age,
 * region, interest), attribution codes (ad, action type, invite, marketing, recommender, join and
 * referrer paths, adid) and device details such as model, OS and app version, carrier,
 * manufacturer, fingerprint and serial. Every field is a String set through its own setter and
 * written by Gson under its annotated key. A default Gson, as ApiRequester builds, leaves out
 * fields that are null. In JSON mode, ApiRequester puts the whole object in the json parameter of
 * the request to request_signup.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class RequestSignup extends RequestBase
{
	@SerializedName("id")
	String userId;
	@SerializedName("pwd")
	String password;
	@SerializedName("gender")
	String gender;
	@SerializedName("age")
	String age;
	/**
	 * Two device identifiers are sent separately: this one as udid, and deviceId under device_id.
	 */
	@SerializedName("udid")
	String deviceUdid;
	@SerializedName("region")
	String region;
	@SerializedName("interest")
	String interest;
	@SerializedName("name")
	String name;
	/**
	 * Sent as its own confirm key alongside pwd; nothing in this class compares the two values.
	 */
	@SerializedName("confirm")
	String passwordConfirm;
	@SerializedName("ad_cd")
	String adCode;
	@SerializedName("action_type_cd")
	String actionTypeCode;
	@SerializedName("t")
	String timestamp;
	@SerializedName("h")
	String hash;
	@SerializedName("adid")
	String adId;
	@SerializedName("icode")
	String inviteCode;
	@SerializedName("mcode")
	String marketingCode;
	@SerializedName("device_id")
	String deviceId;
	@SerializedName("model")
	String deviceModel;
	@SerializedName("os_version")
	String osVersion;
	@SerializedName("app_version")
	String appVersion;
	/**
	 * The Java name carrier maps to the JSON key operator.
	 */
	@SerializedName("operator")
	String carrier;
	/**
	 * These three fields are private, unlike the others, but Gson reads private fields through
	 * reflection, so they are serialized the same way.
	 */
	@SerializedName("join_path")
	private String joinPath;
	@SerializedName("recommender_cd")
	private String recommenderCode;
	@SerializedName("referrer_path")
	private String referrerPath;
	@SerializedName("manufacturer")
	String deviceManufacturer;
	@SerializedName("fingerprint")
	String deviceFingerprint;
	@SerializedName("serial")
	String deviceSerial;
	
	public void setDeviceSerial(String deviceSerial) {
		this.deviceSerial = deviceSerial;
	}

	/**
	 * Only the timestamp has a getter; all other fields here have setters only.
	 */
	public String getTimestamp() {
		return timestamp;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setMarketingCode(String marketingCode) {
		this.marketingCode = marketingCode;
	}

	@Override
	public String getUrl()
	{
		return AppPrefs.apiBaseUrl + "/api/auth/request_signup";
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceUdid(String deviceUdid) {
		this.deviceUdid = deviceUdid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setGender(String gender) {
		this.gender = gender;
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

	public void setPasswordConfirm(String passwordConfirm) {
		this.passwordConfirm = passwordConfirm;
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
	
	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public void setJoinPath(String joinPath) {
		this.joinPath = joinPath;
	}
	
	public void setRecommenderCode(String recommenderCode) {
		this.recommenderCode = recommenderCode;
	}
	
	public void setReferrerPath(String referrerPath) {
		this.referrerPath = referrerPath;
	}

	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	public void setDeviceFingerprint(String deviceFingerprint) {
		this.deviceFingerprint = deviceFingerprint;
	}
}
