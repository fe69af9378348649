/*
 * Persists user values in the private SharedPreferences file "CASHUP_GLOBAL_USER" and mirrors them
 * in one shared UserInfo. Each private load helper reads one key with an empty-string or false
 * fallback, and load(context) runs all twenty of them into the cache. load must be called after a
 * process start before getUserInfo reflects anything stored. Public setters normalize, commit
 * synchronously, then update the cache. Only some fields have a setter here, so for the others
 * load is the only path from storage into the cache.
 */
package net.dalnebex.havanacore.user;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {

	/**
	 * volatile lets getInstance's double-checked lock hand other threads a fully constructed
	 * instance.
	 */
	private static volatile UserPrefs instance;
	/**
	 * The cache handed out by getUserInfo. clear replaces this object, so references taken before
	 * clear keep stale values.
	 */
	private UserInfo userInfo = new UserInfo();

	private UserPrefs() {
	}

	/**
	 * The first null check avoids locking on every call. The second, inside the lock, stops two
	 * threads that both saw null from creating two instances.
	 */
	public static UserPrefs getInstance() {
		if (instance == null) {
			synchronized (UserPrefs.class) {
				if (instance == null) {
					instance = new UserPrefs();
				}
			}
		}
		return instance;
	}

	/**
	 * Each helper opens the file by name on every call and returns the fallback when the key has
	 * never been written, so a fresh install loads the same values UserInfo starts with.
	 */
	private String loadUserCd(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getString("USER_CD", "");
	}

	private String loadEmail(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getString("EMAIL", "");
	}

	private String loadPassword(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getString("PASSWORD", "");
	}

	private String loadName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getString("NAME", "");
	}

	private String loadStatus(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getString("STATUS", "");
	}

	private String loadGender(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getString("GENDER", "");
	}

	private String loadAge(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getString("AGE", "");
	}

	private String loadRegion(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getString("REGION", "");
	}

	private String loadInterest(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getString("INTEREST", "");
	}

	/**
	 * Boolean keys are read with getBoolean, so they must be written with putBoolean; a String
	 * stored under the same key would make this read throw ClassCastException.
	 */
	private boolean loadMaritalStatus(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getBoolean("MARITAL_STATUS", false);
	}

	private String loadGrade(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getString("GRADE", "");
	}

	private String loadJoinPath(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getString("JOIN_PATH", "");
	}

	private String loadReferrerPath(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getString("REFERRER_PATH", "");
	}

	private String loadRecommenderCd(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getString("RECOMMENDER_CD", "");
	}

	private String loadRecommenderId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getString("RECOMMENDER_ID", "");
	}

	private boolean loadUseLockscreen(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getBoolean("USE_LOCKSCREEN", false);
	}

	private boolean loadUsePushMessage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getBoolean("USE_PUSH_MESSAGE", false);
	}

	private boolean loadUseWifiVideo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getBoolean("USE_WIFI_VIDEO", false);
	}

	private String loadNonce(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getString("NONCE", "");
	}

	private boolean loadShowTutorial(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		return prefs.getBoolean("SHOW_TUTORIAL", false);
	}

	/**
	 * commit runs before the cache is replaced, so once clear returns, both the file and the
	 * in-memory values are back at their defaults.
	 */
	public void clear(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		edit.commit();

		userInfo = new UserInfo();
	}

	/**
	 * Null becomes "" and whitespace is trimmed, so " U01 " is stored as "U01". Unlike the
	 * ServerPrefs points, an empty value stays empty.
	 */
	public void setUserCd(Context context, String userCd) {
		if (userCd == null)
			userCd = "";
		else
			userCd = userCd.trim();
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("USER_CD", userCd);
		edit.commit();

		userInfo.setUserCd(userCd);
	}

	/**
	 * A primitive flag needs no normalization. It is written with putBoolean to match the
	 * getBoolean read in loadShowTutorial.
	 */
	public void setShowTutorial(Context context, boolean showTutorial) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("SHOW_TUTORIAL", showTutorial);
		edit.commit();

		userInfo.setShowTutorial(showTutorial);
	}

	/**
	 * Returns the live cache. Changes made through UserInfo setters update memory only, and the
	 * next load overwrites them from the file.
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Overwrites every field of the current cache object in place rather than creating a new one,
	 * so references already taken from getUserInfo see the loaded values.
	 */
	public void load(Context context) {
		userInfo.setUserCd(loadUserCd(context));
		userInfo.setEmail(loadEmail(context));
		userInfo.setPassword(loadPassword(context));
		userInfo.setName(loadName(context));
		userInfo.setStatus(loadStatus(context));
		userInfo.setGender(loadGender(context));
		userInfo.setAge(loadAge(context));
		userInfo.setRegion(loadRegion(context));
		userInfo.setInterest(loadInterest(context));
		userInfo.setMaritalStatus(loadMaritalStatus(context));
		userInfo.setGrade(loadGrade(context));
		userInfo.setJoinPath(loadJoinPath(context));
		userInfo.setReferrerPath(loadReferrerPath(context));
		userInfo.setRecommenderCd(loadRecommenderCd(context));
		userInfo.setRecommenderId(loadRecommenderId(context));
		userInfo.setUseLockscreen(loadUseLockscreen(context));
		userInfo.setUsePushMessage(loadUsePushMessage(context));
		userInfo.setUseWifiVideo(loadUseWifiVideo(context));
		userInfo.setNonce(loadNonce(context));
		userInfo.setShowTutorial(loadShowTutorial(context));
	}

	public void setEmail(Context context, String email) {
		if (email == null)
			email = "";
		else
			email = email.trim();
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("EMAIL", email);
		edit.commit();

		userInfo.setEmail(email);
	}

	/**
	 * Unlike the other string setters, the password is not trimmed, so leading or trailing spaces
	 * are kept as part of the stored value; only null is replaced by "".
	 */
	public void setPassword(Context context, String password) {
		if (password == null)
			password = "";
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("PASSWORD", password);
		edit.commit();

		userInfo.setPassword(password);
	}

	/**
	 * Same null-to-empty and trim rule as setEmail.
	 */
	public void setName(Context context, String name) {
		if (name == null)
			name = "";
		else
			name = name.trim();
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("NAME", name);
		edit.commit();

		userInfo.setName(name);
	}

	/**
	 * Same rule as the setters above, so an all-space status is stored as "".
	 */
	public void setStatus(Context context, String status) {
		if (status == null)
			status = "";
		else
			status = status.trim();
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("STATUS", status);
		edit.commit();

		userInfo.setStatus(status);
	}

	public void setJoinPath(Context context, String joinPath) {
		if (joinPath == null)
			joinPath = "";
		else
			joinPath = joinPath.trim();
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("JOIN_PATH", joinPath);
		edit.commit();

		userInfo.setJoinPath(joinPath);
	}

	/**
	 * Null-to-empty and trim, matching setJoinPath above.
	 */
	public void setReferrerPath(Context context, String referrerPath) {
		if (referrerPath == null)
			referrerPath = "";
		else
			referrerPath = referrerPath.trim();
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("REFERRER_PATH", referrerPath);
		edit.commit();

		userInfo.setReferrerPath(referrerPath);
	}

	/**
	 * Trimmed like the other text setters. recommenderId has no setter here, so it reaches the
	 * cache only through load.
	 */
	public void setRecommenderCd(Context context, String recommenderCd) {
		if (recommenderCd == null)
			recommenderCd = "";
		else
			recommenderCd = recommenderCd.trim();
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("RECOMMENDER_CD", recommenderCd);
		edit.commit();

		userInfo.setRecommenderCd(recommenderCd);
	}

	/**
	 * Trimmed before storage, so a value passed in with padding comes back from getNonce without
	 * it.
	 */
	public void setNonce(Context context, String nonce) {
		if (nonce == null)
			nonce = "";
		else
			nonce = nonce.trim();
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("NONCE", nonce);
		edit.commit();

		userInfo.setNonce(nonce);
	}
}
