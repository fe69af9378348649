/*
 * onResume starts loadOffers, which shows the loading view and sends a profile request through
 * ApiRequester with this fragment as the listener. onSuccess keeps only the offer types and
 * onFailure keeps none; both then call showOffers, which fills the list or the placeholder rows
 * and shows the content. The offers field is shared with onAdSelected, which reads the tapped
 * position from it, so it must match the list last given to the view.
 */
package net.dalnebex.havana.ui.offerwall;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import net.dalnebex.havana.AdContentResolver;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.ui.lock.LockDialog;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.ApiRequester;
import net.dalnebex.havanacore.request.ApiResponseListener;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.havanacore.request.UserProfileRequest;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;
import net.dalnebex.havanacore.response.ResponseAdItemListInfo;

/**
 * The offerwall tab: the server's ads that ask for an action (video, install, run or action),
 * asked from the ad-list host (impUrl) on every resume and shown in an OfferwallAdListView. A Supersonic video offer plays a
 * rewarded video; any other offer opens the participation dialog.
 */
public class OfferwallFragment extends Fragment implements OfferwallAdListView.OnAdSelectListener, ApiResponseListener {

    /**
     * Rows shown as "coming soon" placeholders while there is no offer.
     */
    private static final int PLACEHOLDER_COUNT = 5;

    /**
     * The list view is created in onCreateView and used by every later callback, so loadOffers
     * relies on it existing first.
     */
    private OfferwallAdListView adListView;
    private ArrayList<ResponseAdItemInfo> offers = new ArrayList<ResponseAdItemInfo>();

    public static OfferwallFragment newInstance(int sectionNumber) {
        OfferwallFragment fragment = new OfferwallFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public OfferwallFragment() {
    }

    /**
     * The check is an exact, case-sensitive match on five type codes; a null type matches none,
     * because equals is called on the literal.
     */
    private static boolean isOfferType(String type) {
        return "cpv".equals(type) || "cpy".equals(type) || "cpi".equals(type)
                || "cpe".equals(type) || "cpa".equals(type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adListView = new OfferwallAdListView(getActivity(), this);
        return adListView;
    }

    /**
     * Asks the ad list as the ad service does, under the method "offerwall" (lockscreen_type is
     * sent only for "screen"); the loading view stays until the reply.
     */
    private void loadOffers() {
        adListView.showLoadingView();
        Context context = getActivity();
        UserProfileRequest info = new UserProfileRequest();
        info.setIp(AppPrefs.getLocalIpAddress());
        info.setDeviceModel(AppPrefs.getModel());
        info.setOs(AppPrefs.getOsVersion());
        info.setAppVersion(AppPrefs.getVersionName(context));
        info.setUserCd(AppPrefs.getUserCd(context));
        info.setUdid(AppPrefs.getAdCode(context));
        info.setAdid(AppPrefs.getAdId(context));
        info.setLocale(AppPrefs.getLocale(context));
        info.setMethod("offerwall");
        // One timestamp feeds both the timestamp field and the hash built from it, so the two
        // agree.
        String timestamp = HavanaUtils.getUtcTimestamp(context);
        info.setTimestamp(timestamp);
        info.setHash(HavanaUtils.buildSecureToken(timestamp));
        info.setCarrier(AppPrefs.getCarrierName(context));
        info.setSex(AppPrefs.getGender(context));
        info.setAge(AppPrefs.getAge(context));
        info.setRegion(AppPrefs.getRegion(context));
        info.setInterest(AppPrefs.getInterest(context));
        info.setMaritalStatus(AppPrefs.getMaritalStatus(context));

        ApiRequester apiRequester = new ApiRequester();
        apiRequester.setListener(this);
        // The target URL comes from the request itself.
        apiRequester.setUrlAndPost(info.getUrl(), false);
        apiRequester.send(info);
    }

    @Override
    public void onSuccess(RequestBase request, String response) {
        // A fresh list is built rather than clearing the old one, which the list view may still
        // hold.
        offers = new ArrayList<ResponseAdItemInfo>();
        ResponseAdItemListInfo result = new Gson().fromJson(response, ResponseAdItemListInfo.class);
        for (ResponseAdItemInfo adItem : result.getAdItems()) {
            // For a reply with types cpi, screen and cpv, only the cpi and cpv items are kept.
            if (isOfferType(adItem.getType())) {
                offers.add(adItem);
            }
        }
        showOffers();
    }

    /**
     * A failed request shows the "coming soon" rows.
     */
    @Override
    public void onFailure(int errorCode, String errorMsg) {
        offers = new ArrayList<ResponseAdItemInfo>();
        showOffers();
    }

    @Override
    public void onSpecialFailure(int errorCode, String errorMsg) {
        // This failure only shows the force-update dialog; the list and the loading view are left
        // as they are.
        HavanaUtils.showForceUpdateDialog(getActivity(), false);
    }

    private void showOffers() {
        if (offers.isEmpty()) {
            adListView.setEmptyAdList(true);
            // The placeholder rows are five null items, copied into a modifiable ArrayList.
            adListView.setList(new ArrayList<ResponseAdItemInfo>(
                    Collections.<ResponseAdItemInfo>nCopies(PLACEHOLDER_COUNT, null)));
        } else {
            adListView.setEmptyAdList(false);
            adListView.setList(offers);
        }
        adListView.showContentView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list view is resumed before a new load starts, and it is paused before the
        // fragment's own onPause.
        adListView.onResume();
        loadOffers();
    }

    @Override
    public void onPause() {
        adListView.onPause();
        super.onPause();
    }

    @Override
    public void onAdSelected(int position) {
        // position indexes the offers field, which is the list last passed to setList whenever
        // offers exist.
        ResponseAdItemInfo offer = offers.get(position);
        // Only a cpv offer with partner code 3 plays the rewarded video; every other offer, other
        // cpv offers included, goes to the dialog.
        if ("cpv".equals(offer.getType()) && "3".equals(offer.getPartnerCd())) {
            adListView.showRewardedVideo(offer);
        } else {
            // The ad service finds the offer in the ad box when it handles the click and converts it.
            AdItemManager adItemManager = AdItemManager.getInstance(getActivity());
            // Inserting only when the serial is absent keeps a second tap from adding a duplicate,
            // and a new item starts as NOT_VIEWED.
            if (adItemManager.getAdItem(offer.getIserial()) == null) {
                adItemManager.insertAdItem(offer, AdContentResolver.AdItemState.NOT_VIEWED);
            }
            // false marks the dialog as not shown from the lock screen, and that value goes out in
            // its participate broadcast as is_lockscreen.
            new LockDialog(getActivity(), offer, false).show();
        }
    }
}
