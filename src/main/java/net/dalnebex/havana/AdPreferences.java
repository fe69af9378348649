/*
 * Static helpers that read and write single values in one SharedPreferences file, named by
 * AppPrefs.prefsName and opened in mode 0 (private). Each setter opens an editor, puts one key
 * (saveNotiDelays puts eight) and calls commit, which writes synchronously; its boolean result is
 * ignored. Each getter supplies a default when the key is absent: 0 for ints, "" for strings, true
 * for LOCK_SCREEN and NOTIFICATION, and false for the other booleans. AdItemManager writes the
 * ad-count limits and notification delays from server config and reads the limits back when
 * trimming default ads and deciding whether to fetch more.
 */
package net.dalnebex.havana;

import android.content.Context;
import android.content.SharedPreferences;

import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.response.ResponseConfigInfo;

/**
 * Holds no state of its own; every call reopens the preferences file through the given Context, so
 * any Context of the app sees the same stored values.
 */
public class AdPreferences
{

	/**
	 * Returns 0 until setDefaultAdMaxCnt has run; AdItemManager.trimDefaultAds keeps this many
	 * 'default' rows, so with 0 every default row becomes a candidate for deletion.
	 */
	public static int getDefaultAdMaxCnt(final Context context)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		return preferences.getInt("DEFAULT_AD_MAX_CNT", 0);
	}

	/**
	 * AdItemManager.saveAdItems writes this with the same config value it stores under AD_MAX_CNT,
	 * so the two limits start out equal.
	 */
	public static void setDefaultAdMaxCnt(final Context context, final int value)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("DEFAULT_AD_MAX_CNT", value);
		editor.commit();
	}

	public static void setReferer(final Context context, final String value)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString("REFERER", value);
		editor.commit();
	}

	/**
	 * config must not be null; AdItemManager.saveAdPolicy checks that before calling. All eight
	 * delays go into one editor and a single commit instead of eight separate disk writes.
	 */
	public static void saveNotiDelays(final Context context, final ResponseConfigInfo config)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("NOTI_DELAY_CONTENT", config.getNotiDelayContent());
		editor.putInt("NOTI_DELAY_CPC", config.getNotiDelayCpc());
		editor.putInt("NOTI_DELAY_CPM", config.getNotiDelayCpm());
		editor.putInt("NOTI_DELAY_CPI", config.getNotiDelayCpi());
		editor.putInt("NOTI_DELAY_CPE", config.getNotiDelayCpe());
		editor.putInt("NOTI_DELAY_CPV", config.getNotiDelayCpv());
		editor.putInt("NOTI_DELAY_CPY", config.getNotiDelayCpy());
		editor.putInt("NOTI_DELAY_CPA", config.getNotiDelayCpa());
		editor.commit();
	}

	/**
	 * Pairs with isLockScreen, which reads true when this has never been called.
	 */
	public static void setLockScreen(final Context context, final boolean value)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("LOCK_SCREEN", value);
		editor.commit();
	}

	/**
	 * A result of 0 makes AdItemManager.needsFillAdItems return true at once. Otherwise it fetches
	 * only while pending ads do not exceed this: with 5 here, 5 pending gives true and 6 gives
	 * false.
	 */
	public static int getAdMaxCnt(final Context context)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		return preferences.getInt("AD_MAX_CNT", 0);
	}

	/**
	 * Saved from the config's ad frequency by AdItemManager.saveAdItems whenever the response
	 * carries a config.
	 */
	public static void setDefaultAdFrequency(final Context context, final int value)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("DEFAULT_AD_FREQUENCY", value);
		editor.commit();
	}

	public static void setRecommendCd(final Context context, final String value)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString("RECOMMEND_CD", value);
		editor.commit();
	}

	public static void setNotification(final Context context, final boolean value)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("NOTIFICATION", value);
		editor.commit();
	}

	/**
	 * Returns "" rather than null when no referer has been stored.
	 */
	public static String getReferer(final Context context)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		return preferences.getString("REFERER", "");
	}

	public static void setAdMaxCnt(final Context context, final int value)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("AD_MAX_CNT", value);
		editor.commit();
	}

	public static void setLockScreenWhenWifi(final Context context, final boolean value)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("LOCK_SCREEN_WHEN_WIFI", value);
		editor.commit();
	}

	/**
	 * Returns "" rather than null when no recommend code has been stored.
	 */
	public static String getRecommendCd(final Context context)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		return preferences.getString("RECOMMEND_CD", "");
	}

	public static void setRefererSent(final Context context, final boolean value)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("REFERER_SENT", value);
		editor.commit();
	}

	public static void setRefererSentForV2(final Context context, final boolean value)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("REFERER_SENT_FOR_V2", value);
		editor.commit();
	}

	public static boolean isLockScreen(final Context context)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		return preferences.getBoolean("LOCK_SCREEN", true);
	}

	public static void setAdVideoPlayActivityRunning(final Context context, final boolean value)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("AD_VIDEO_PLAY_ACTIVITY_RUNNING", value);
		editor.commit();
	}

	/**
	 * Defaults to true, so notifications count as enabled until setNotification(false) is stored.
	 */
	public static boolean isNotification(final Context context)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		return preferences.getBoolean("NOTIFICATION", true);
	}

	/**
	 * Besides persisting the flag, this rewrites three static endpoint fields on AppPrefs.
	 * isTestVersion only reads the stored flag and does not touch those fields, so the endpoints
	 * change only when this method runs.
	 */
	public static void setTestVersion(final Context context, final boolean value)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("TEST_VERSION", value);
		editor.commit();

		// true selects the test hosts and false the production hosts for the impression URL, the
		// action URL and the API base URL.
		if (value)
		{
			AppPrefs.impUrl = "http://id-test.ads.example:20202/CaulySlideImp";
			AppPrefs.actUrl = "http://id-test.ads.example:30303/CaulySlideAct";
			AppPrefs.apiBaseUrl = "http://id-test.ads.example:40404";
		}
		else
		{
			AppPrefs.impUrl = "http://id-imp.ads.example:20202/CaulySlideImp";
			AppPrefs.actUrl = "http://id-act.ads.example:30303/CaulySlideAct";
			AppPrefs.apiBaseUrl = "http://id-api.ads.example:40404";
		}
	}

	/**
	 * Defaults to false, unlike isLockScreen, which defaults to true.
	 */
	public static boolean isLockScreenWhenWifi(final Context context)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		return preferences.getBoolean("LOCK_SCREEN_WHEN_WIFI", false);
	}

	public static boolean isRefererSent(final Context context)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		return preferences.getBoolean("REFERER_SENT", false);
	}

	public static boolean isRefererSentForV2(final Context context)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		return preferences.getBoolean("REFERER_SENT_FOR_V2", false);
	}

	/**
	 * Reads false until setAdVideoPlayActivityRunning(true) has been committed.
	 */
	public static boolean isAdVideoPlayActivityRunning(final Context context)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		return preferences.getBoolean("AD_VIDEO_PLAY_ACTIVITY_RUNNING", false);
	}

	public static boolean isTestVersion(final Context context)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		return preferences.getBoolean("TEST_VERSION", false);
	}

	/**
	 * The NOTI_DELAY_* getters read the keys that saveNotiDelays writes and return 0 for any key
	 * not yet saved.
	 */
	public static int getNotiDelayContent(final Context context)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		return preferences.getInt("NOTI_DELAY_CONTENT", 0);
	}

	public static int getNotiDelayCpc(final Context context)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		return preferences.getInt("NOTI_DELAY_CPC", 0);
	}

	public static int getNotiDelayCpm(final Context context)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		return preferences.getInt("NOTI_DELAY_CPM", 0);
	}

	public static int getNotiDelayCpi(final Context context)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		return preferences.getInt("NOTI_DELAY_CPI", 0);
	}

	public static int getNotiDelayCpe(final Context context)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		return preferences.getInt("NOTI_DELAY_CPE", 0);
	}

	public static int getNotiDelayCpv(final Context context)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		return preferences.getInt("NOTI_DELAY_CPV", 0);
	}

	public static int getNotiDelayCpy(final Context context)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		return preferences.getInt("NOTI_DELAY_CPY", 0);
	}

	public static int getNotiDelayCpa(final Context context)
	{
		final SharedPreferences preferences = context
				.getSharedPreferences(AppPrefs.prefsName, 0);
		return preferences.getInt("NOTI_DELAY_CPA", 0);
	}
}
