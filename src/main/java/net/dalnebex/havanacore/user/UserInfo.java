/*
 * Plain holder for one user's profile, account and preference values, which UserPrefs keeps as its
 * cache; every string starts empty and every flag false. Only a few fields have getters. The rest
 * are written by setters and appear only in toString, which prints every declared field as a
 * quoted JSON-like pair with the password masked.
 */
package net.dalnebex.havanacore.user;

import java.lang.reflect.Field;

/*
 * 사용자 정보
 */

public class UserInfo {

	/**
	 * user_cd: 사용자 코드
	 */
	private String userCd = "";

	/**
	 * email: 이메일
	 */
	private String email = "";

	/**
	 * password: 비밀번호
	 */
	private String password = "";

	/**
	 * name: 이름
	 */
	private String name = "";

	/**
	 * gender: 성별
	 */
	private String gender = "";

	/**
	 * age: 나이
	 */
	private String age = "";

	/**
	 * region: 지역
	 */
	private String region = "";

	/**
	 * interest: 관심사
	 */
	private String interest = "";

	/**
	 * marital_status: 결혼여부
	 */
	private boolean maritalStatus = false;

	/**
	 * status: 사용자 상태값
	 */
	private String status = "";

	/**
	 * grade: 사용자 레벨 정보
	 */
	private String grade = "";

	/**
	 * join_path: 가입경로
	 */
	private String joinPath = "";

	/**
	 * Like the fields above, these default to empty, the same fallback UserPrefs.load uses when a
	 * key is missing.
	 */
	private String referrerPath = "";
	private String recommenderCd = "";
	private String recommenderId = "";

	/**
	 * These flags start false, matching the false fallback UserPrefs.load reads for their keys.
	 */
	private boolean useLockscreen = false;
	private boolean usePushMessage = false;
	private boolean useWifiVideo = false;

	/**
	 * Empty until set; UserPrefs.setNonce stores it trimmed.
	 */
	private String nonce = "";
	private boolean showTutorial = false;

	/**
	 * @return 이메일
	 */
	public String getEmail() {
		return email;
	}

	public void setUserCd(String userCd) {
		this.userCd = userCd;
	}

	public String getPassword() {
		return password;
	}

	public void setMaritalStatus(boolean maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setUseLockscreen(boolean useLockscreen) {
		this.useLockscreen = useLockscreen;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUsePushMessage(boolean usePushMessage) {
		this.usePushMessage = usePushMessage;
	}
	
	public String getJoinPath() {
		return joinPath;
	}

	public void setUseWifiVideo(boolean useWifiVideo) {
		this.useWifiVideo = useWifiVideo;
	}

	public String getNonce() {
		return nonce;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public boolean getShowTutorial() {
		return showTutorial;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setJoinPath(String joinPath) {
		this.joinPath = joinPath;
	}

	public void setReferrerPath(String referrerPath) {
		this.referrerPath = referrerPath;
	}

	public void setRecommenderCd(String recommenderCd) {
		this.recommenderCd = recommenderCd;
	}

	public void setRecommenderId(String recommenderId) {
		this.recommenderId = recommenderId;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public void setShowTutorial(boolean showTutorial) {
		this.showTutorial = showTutorial;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		Field[] fields = getClass().getDeclaredFields();
		result.append("{");
		// Same reflective walk as ServerInfo.toString: the names "$change" and "serialVersionUID"
		// are skipped, and each value, booleans included, is wrapped in quotes, e.g.
		// "maritalStatus":"false".
		for(int i = 0; i < fields.length; i++) {
			if(!fields[i].getName().equals("$change") && !fields[i].getName().equals("serialVersionUID")) {
				if(i > 0)
					result.append(",");
				try {
					// The mask replaces the value whatever it holds, so even an empty password
					// prints as "****" and its length never shows.
					Object value = fields[i].getName().equals("password") ? "****" : fields[i].get(this);
					result.append("\"").append(fields[i].getName()).append("\":\"").append(value).append("\"");
				} catch (IllegalAccessException e) {
				}
			}
		}
		result.append("}");		
		return result.toString();
	}
}
