package net.dalnebex.havana;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import com.core.android.common.util.HavanaLog;
import com.core.android.common.util.NetworkUtils;

import net.dalnebex.havanacore.response.ResponseAdItemInfo;
import net.dalnebex.havanacore.response.ResponseAdItemListInfo;

/**
 * 슬라이드 광고(AdItem)과 관련된 API에 대한 서비스를 제공한다.
 */
public class AdItemManager {
	Uri incomingAdBoxUri = Uri
			.parse("content://net.dalnebex.adpocket/IncomingAdBox");

	Uri adPolicyBoxUri = Uri
			.parse("content://net.dalnebex.adpocket/AdPolicyBox");

	/**
	 * Both static fields are assigned only in getInstance, so it must run before any instance
	 * method.
	 */
	static AdContentResolver resolver;

	/**
	 * Replaced on every getInstance call, while resolver keeps the context from the first call.
	 */
	static Context appContext;
	static AdItemManager instance = null;

	/**
	 * 새로운 {@link ResponseAdItemInfo}을 ContentProvider에 저장한다.
	 * 
	 * @param newAdItem - 저장할 {@link ResponseAdItemInfo} 인스턴스
	 * @param adItemState - 광고 상태 정보 {@link AdContentResolver.AdItemState}
	 */
	public synchronized void insertAdItem(final ResponseAdItemInfo newAdItem,
			final AdContentResolver.AdItemState adItemState) {
		// An empty ad_type marks a regular ad, which is what queryPendingAds selects.
		final ContentValues values = toContentValues(newAdItem, "");
		values.put("state", adItemState.getValue());

		resolver.insert(incomingAdBoxUri, values);
	}

	/**
	 * 광고 설정 및 광고 정보들을 저장한다.
	 * 
	 * @param item - {@link ResponseAdItemListInfo} 인스턴스로 저장할 광고 설정 및 광고 정보
	 */
	public synchronized void saveAdItems(final ResponseAdItemListInfo item) {
		// Config is optional. When present, AD_MAX_CNT and DEFAULT_AD_MAX_CNT receive the same
		// adMaxCnt.
		if (item.getConfig() != null) {
			AdPreferences.setAdMaxCnt(appContext, item.getConfig().getAdMaxCnt());
			AdPreferences.setDefaultAdMaxCnt(appContext, item.getConfig().getAdMaxCnt());
			AdPreferences.setDefaultAdFrequency(appContext, item.getConfig().getAdFrequency());
		}

		// getAdItems() must not be null. Each insert logs the Uri returned by the resolver.
		for (final ResponseAdItemInfo adItem : item.getAdItems()) {
			HavanaLog.logDebugCode(0, "adItem  "
					+ resolver.insert(incomingAdBoxUri, toContentValues(adItem, "")));
		}

		HavanaLog.logErrorCode(0, "getNotViewedAdItemCnt() = "
				+ countNotViewedAdItems());
		HavanaLog.logDebugCode(0, "default adItem size = "
				+ item.getDefaultAdItems().size());

		// Stored with ad_type "default" so the pending-ad query leaves them out.
		for (final ResponseAdItemInfo adItem : item.getDefaultAdItems()) {
			HavanaLog.logDebugCode(0, "default adItem  "
					+ resolver.insert(incomingAdBoxUri,
							toContentValues(adItem, "default")));
		}
		// Runs after the inserts so the count includes the defaults just added.
		trimDefaultAds();
	}

	private void trimDefaultAds() {
		final Cursor c = resolver.query(incomingAdBoxUri, null, "ad_type ='default'", null,
				"iserial asc");

		final int max = AdPreferences
				.getDefaultAdMaxCnt(appContext);

		// The default ads beyond max, lowest iserial first, are deleted row by row (_id), since a
		// resent default ad shares its iserial with the copies stored before it.
		if (c != null && c.getCount() > max && c.moveToFirst()) {
			for (int i = 0; i < c.getCount() - max; i++) {
				final String id = c.getString(c
						.getColumnIndex("_id"));
				if (id != null) {
					resolver.delete(incomingAdBoxUri, "_id = ?", new String[] { id });
					c.moveToNext();
				}
			}
		}

		if (c != null) {
			c.close();
		}
	}

	/**
	 * 특정 패키지와 광고 유형에 해당하는 {@link ResponseAdItemInfo}을 삭제한다.
	 * 
	 * @param packageName - 패키지 이름
	 * @param type - 광고 유형 {@link ResponseAdItemInfo#getType()}
	 * @return 삭제된 {@link ResponseAdItemInfo}의 개수를 리턴
	 */
	public synchronized int deleteByPackageAndType(final String packageName, final String type) {

		// Deletes the matching rows and returns how many were removed.
		return resolver.delete(incomingAdBoxUri, "package_name=? and type=?",
				new String[] { packageName, type });
	}

	/**
	 * 특정 application의 {@link ResponseAdItemInfo}의 상태를
	 * {@link AdContentResolver.AdItemState}로 업데이트한다.
	 * 
	 * @param packageName - 패키지 이름
	 * @param adItemState - 광고 상태 정보 {@link AdContentResolver.AdItemState}
	 */
	public synchronized int updateStateByPackage(final String packageName,
			final AdContentResolver.AdItemState adItemState) {
		final ContentValues values = new ContentValues();
		values.put("state", adItemState.getValue());

		return resolver.update(incomingAdBoxUri, values, "package_name =?",
				new String[] { packageName });
	}

	/**
	 * 광고 고유번호로 {@link ResponseAdItemInfo}을 찾는다.
	 * 
	 * @param iserial - 광고 고유번호 {@link ResponseAdItemInfo#getIserial()}
	 * @return {@link ResponseAdItemInfo} 인스턴스를 리턴, 해당 광고 고유번호가 없는 경우는 null을 리턴한다.
	 */

	public synchronized ResponseAdItemInfo getAdItem(final String iserial) {
		// Several rows may share an iserial. Only the first by _id is returned.
		final Cursor cursor = resolver.query(incomingAdBoxUri, null, "iserial=?",
				new String[] { iserial }, "_id asc");

		if (cursor == null) {
			return null;
		}

		ResponseAdItemInfo adItem = new ResponseAdItemInfo();

		if (cursor.getCount() <= 0) {
			cursor.close();
			return null;
		}

		if (cursor.moveToFirst()) {
			fillAdItem(cursor, adItem);
		} else {
			adItem = null;
		}
		cursor.close();

		return adItem;
	}

	/**
	 * ContentProvider에 저장된 모든 {@link ResponseAdItemInfo}을 삭제한다.
	 */
	public synchronized void clearAdItems() {
		resolver.delete(incomingAdBoxUri, null, null);
	}

	/**
	 * 광고별 알림 딜레이 타임 설정값을 SharedPreferences에 저장한다.
	 * 
	 * @param item - {@link ResponseAdItemListInfo} 인스턴스로 저장할 광고별 알림 딜레이 타임 설정값
	 */
	public void saveAdPolicy(final ResponseAdItemListInfo item) {
		if (item.getConfig() != null) {
			AdPreferences.saveNotiDelays(appContext, item.getConfig());
			HavanaLog.logDebugSubTagged("test", "item.getConfig() = "
					+ item.getConfig().toString());
		}

	}

	/**
	 * Locks on the class, while the synchronized instance methods lock on the instance, so the two
	 * do not exclude each other.
	 */
	public static synchronized AdItemManager getInstance(final Context context) {
		appContext = context;

		if (instance == null) {
			instance = new AdItemManager();
			resolver = new AdContentResolver(context);
		}

		return instance;
	}

	/**
	 * 미확인 광고 개수를 리턴한다.
	 * 
	 * @return 확인하지 않은 광고 개수를 리턴
	 */
	public int countNotViewedAdItems() {
		// Returns 0 for both a null cursor and an empty result.
		final Cursor c = queryPendingAds();

		if (c == null) {
			return 0;
		}

		final int count = c.getCount();
		if (count <= 0) {
			c.close();
			return 0;
		}

		c.close();
		return count;
	}

	/**
	 * 아직 완료되지 않은 광고를 찾기위한 쿼리를 실행한다.
	 */
	private Cursor queryPendingAds() {
		// Pending means state 0 and ad_type not 'default'. In SQL a NULL ad_type fails the !=
		// test, but toContentValues always stores "" or "default", so rows inserted here are never
		// NULL.
		final Cursor mCursor = resolver.query(incomingAdBoxUri, null, 
				"state=0 and ad_type !='default'", null, "_id asc");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * ContentProvider에 저장된 {@link ResponseAdItemInfo} 목록을 리턴한다.
	 * 
	 * @return 광고 상태가 나타나지 않은 미개봉 상태의 광고 목록을 리턴
	 */
	public synchronized List<ResponseAdItemInfo> getAdItemList() {
		// Callers get null, never an empty list, both when offline and when nothing is pending.
		if (NetworkUtils.isNetworkAvailable(appContext) == false) {
			HavanaLog
					.logErrorMsg("AdpocketAdManager:getAdItemList:isInternetConnected = false");
			HavanaLog.logRootError("AdpocketAdManager:getAdItemList:isInternetConnected = false");
			return null;
		}
		final List<ResponseAdItemInfo> results = new ArrayList<ResponseAdItemInfo>();
		final Cursor cursor = queryPendingAds();

		if (cursor == null) {
			return null;
		}

		if (cursor.getCount() <= 0) {
			cursor.close();
			return null;
		}

		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				results.add(readAdItem(cursor));
				cursor.moveToNext();
			}

			if (results.size() == 0) {
				cursor.moveToFirst();
				results.add(readAdItem(cursor));
			}

		}

		if (cursor != null) {
			cursor.close();
		}

		return results;

	}

	/**
	 * 특정 application과 연관된 {@link ResponseAdItemInfo} 목록을 리턴한다.
	 * 
	 * @param packageName - 패키지 이름
	 * @return 패키지와 관련된 {@link ResponseAdItemInfo} 목록을 리턴하고, 해당 application에
	 *         연관된 광고가 없는 경우는 null을 리턴한다.
	 */
	public synchronized ArrayList<ResponseAdItemInfo> getAdItemsByPackage(
			final String packageName) {
		final ArrayList<ResponseAdItemInfo> adItems = new ArrayList<ResponseAdItemInfo>();

		// Returns only rows already out of state 0, ordered by iserial descending.
		final Cursor cursor = resolver.query(incomingAdBoxUri, null,
				"package_name=? and state !=0", new String[] { packageName }, "iserial desc");

		if (cursor == null) {
			return null;
		}

		final int count = cursor.getCount();
		if (count <= 0) {
			cursor.close();
			return null;
		}

		if (cursor.moveToFirst()) {
			for (int i = 0; i < count; i++) {
				final ResponseAdItemInfo adItem = new ResponseAdItemInfo();
				fillAdItem(cursor, adItem);
				adItems.add(adItem);
				cursor.moveToNext();
			}

		} else {
			cursor.close();
			return null;
		}
		cursor.close();
		return adItems;
	}

	/**
	 * 광고 고유번호에 해당되는 {@link ResponseAdItemInfo}의 상태값을 변경한다.
	 * 
	 * @param iserial - 광고 고유번호 {@link ResponseAdItemInfo#getIserial()}
	 * @param state - 변경할 상태값
	 */
	public synchronized void updateStateByIserial(final String iserial,
			final AdContentResolver.AdItemState state) {
		final ContentValues values = new ContentValues();
		values.put("state", state.getValue());

		resolver.update(incomingAdBoxUri, values, "iserial =?", new String[] { iserial });
	}

	/**
	 * 지정한 상태값을 가진 {@link ResponseAdItemInfo}을 모두 삭제한다.
	 * 
	 * @param state {@link AdContentResolver.AdItemState}
	 */
	public synchronized void deleteByState(final AdContentResolver.AdItemState state) {
		// Deletes every row whose state equals the given value.
		resolver.delete(incomingAdBoxUri, "state = '" + state.getValue() + "'", null);
	}

	/**
	 * 광고 고유번호에 따라 {@link ResponseAdItemInfo}을 삭제한다.
	 * 
	 * @param iserial - 광고 고유번호 {@link ResponseAdItemInfo#getIserial()}
	 */
	public synchronized void deleteAdItem(final String iserial) {
		resolver.delete(incomingAdBoxUri, "iserial = ?", new String[] { iserial });
	}

	/**
	 * 광고 고유번호로 노출 API 호출 결과가 저장되어 있는지 검사한다.
	 * 
	 * @param iserial - 광고 고유번호 {@link ResponseAdItemInfo#getIserial()}
	 * @return <code>true</code> : 호출 결과가 저장된 경우, <code>false</code> : 저장되지 않은 경우
	 */
	public synchronized boolean isImpressApiCalled(final String iserial) {
		final Cursor mCursor = resolver.query(incomingAdBoxUri, null, "iserial=?",
				new String[] { iserial }, "_id asc");

		if (mCursor == null) {
			return false;
		}
		if (mCursor.getCount() <= 0) {
			mCursor.close();
			return false;
		}

		if (mCursor.moveToFirst()) {
			final String call = mCursor.getString(mCursor
					.getColumnIndex("impress_api_called"));
			mCursor.close();
			// A stored empty string counts as not called.
			if (call != null && call.length() != 0) {
				return true;
			}
			return false;
		}
		mCursor.close();

		return false;
	}

	/**
	 * 광고 고유번호로 노출 API 호출 결과를 저장한다.
	 * 
	 * @param iserial - 광고 고유번호 {@link ResponseAdItemInfo#getIserial()}
	 * @param resultMsg - 호출 결과값
	 */
	public synchronized void setImpressApiCalled(final String iserial,
			final String resultMsg) {
		final ContentValues values = new ContentValues();
		values.put("impress_api_called", resultMsg);

		resolver.update(incomingAdBoxUri, values, "iserial =?", new String[] { iserial });
	}

	/**
	 * 광고를 로드할 필요가 있나 없나를 리턴한다.
	 * 
	 * @return <code>true</code> : 신규 광고를 가지고 올 필요가 있는 경우,
	 *         <code>false</code> : 신규 광고를 가지고 올 필요가 없는 경우
	 */
	public boolean needsFillAdItems() {

		// 0 means no config has set a limit yet, so new ads are always requested.
		final int max = AdPreferences.getAdMaxCnt(appContext);

		if (max == 0) {
			return true;
		}

		final Cursor adItemCursor = queryPendingAds();
		HavanaLog.logDebugCode(0, "needsFillAdItems  adItemCursor.getCount() = "
				+ (adItemCursor == null ? null : adItemCursor.getCount()));

		if (adItemCursor == null) {
			return false;
		}

		// Fetching continues while the pending count is at most max, e.g. max 5 with 5 pending
		// returns true, and 6 pending returns false.
		if (max < adItemCursor.getCount()) {
			adItemCursor.close();
			return false;
		} else {
			// 유지하는 최대 광고수를 넘지 않았으면 새로운 광고를 불러온다.
			if (adItemCursor != null) {
				adItemCursor.close();
			}
			return true;
		}

	}

	/**
	 * ContentProvider에 저장된 {@link ResponseAdItemInfo}의 패키지를 삭제한다.
	 * 
	 * @param packageName - 패키지 이름
	 */
	public synchronized void deleteByPackage(final String packageName) {


		resolver.delete(incomingAdBoxUri, "package_name=?", new String[] { packageName });
	}
	
	/**
	 * 현재 row의 데이터 값을 {@link ResponseAdItemInfo} 인스턴스에 넣어서 리턴한다.
	 * 
	 * @param cursor - Cursor 인스턴스
	 * @return {@link ResponseAdItemInfo} 인스턴스가 리턴, Cursor가 null값이라면 null을 리턴한다.
	 */
	private ResponseAdItemInfo readAdItem(final Cursor cursor) {
		ResponseAdItemInfo adItem = null;
		if (cursor == null) {
			return adItem;
		}
		adItem = new ResponseAdItemInfo();
		fillAdItem(cursor, adItem);

		return adItem;
	}

	/**
	 * 현재 row의 데이터 값을 {@link ResponseAdItemInfo} 인스턴스에 넣는다.
	 * 
	 * @param cursor - Cursor 인스턴스
	 * @param adItem - {@link ResponseAdItemInfo} 인스턴스
	 */
	private void fillAdItem(final Cursor cursor, final ResponseAdItemInfo adItem) {
		// getColumnIndex returns -1 for an absent column, so every column read here must exist in
		// the query's projection. The callers pass null, which selects all columns.
		adItem.setContentFormat(cursor.getString(cursor.getColumnIndex("content_format")));

		adItem.setContentType(cursor.getString(cursor.getColumnIndex("content_type")));

		adItem.setContentUrl(cursor.getString(cursor.getColumnIndex("content_url")));

		adItem.setContentUrlScreen(cursor.getString(cursor.getColumnIndex("content_url_screen")));

		adItem.setContentUrlIcon(cursor.getString(cursor.getColumnIndex("content_url_icon")));

		adItem.setDescription(cursor.getString(cursor.getColumnIndex("description")));

		adItem.setEndDate(cursor.getString(cursor.getColumnIndex("end_date")));

		adItem.setIserial(cursor.getString(cursor.getColumnIndex("iserial")));

		adItem.setLandingUrl(cursor.getString(cursor.getColumnIndex("landing_url")));

		adItem.setMainCost(cursor.getString(cursor.getColumnIndex("main_cost")));

		adItem.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));

		adItem.setStartDate(cursor.getString(cursor.getColumnIndex("start_date")));

		adItem.setSubCost(cursor.getString(cursor.getColumnIndex("sub_cost")));

		adItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));

		adItem.setType(cursor.getString(cursor.getColumnIndex("type")));

		adItem.setVideoUrl(cursor.getString(cursor.getColumnIndex("video_url")));

		adItem.setWaitConversion(cursor.getString(cursor
				.getColumnIndex("wait_conversion")));

		adItem.setTrackerId(cursor
				.getString(cursor.getColumnIndex("tracker_id")));

		adItem.setLevel(cursor.getString(cursor.getColumnIndex("level")));

		adItem.setPartnerCd(cursor
				.getString(cursor.getColumnIndex("partner_cd")));
	}

	/**
	 * {@link ResponseAdItemInfo} 인스턴스를 ContentValues 타입으로 변환한다.
	 * 
	 * @param item - {@link ResponseAdItemInfo} 인스턴스
	 * @param adType - 광고 유형
	 * @return ContentValues 타입으로 변환된 {@link ResponseAdItemInfo} 인스턴스
	 */
	private ContentValues toContentValues(final ResponseAdItemInfo item, final String adType) {
		final ContentValues values = new ContentValues();
		values.put("content_format", item.getContentFormat());
		values.put("content_type", item.getContentType());
		values.put("content_url", item.getContentUrl());
		values.put("content_url_screen", item.getContentUrlScreen());
		values.put("content_url_icon", item.getContentUrlIcon());
		values.put("description", item.getDescription());
		values.put("end_date", item.getEndDate());
		values.put("iserial", item.getIserial());
		values.put("landing_url", item.getLandingUrl());
		values.put("main_cost", item.getMainCost());
		values.put("package_name", item.getPackageName());
		// Concatenating "" turns a null start date into the string "null" instead of SQL NULL.
		values.put("start_date", item.getStartDate() + "");
		values.put("sub_cost", item.getSubCost());
		// Concatenating "" turns a null title into the string "null" instead of SQL NULL.
		values.put("title", item.getTitle() + "");
		values.put("type", item.getType());
		values.put("ad_type", adType);
		values.put("video_url", item.getVideoUrl());
		values.put("wait_conversion", item.getWaitConversion());
		values.put("tracker_id",
				item.getTrackerId());
		values.put("level", item.getLevel());
		values.put("partner_cd",
				item.getPartnerCd());
		return values;
	}
}
