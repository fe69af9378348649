package net.dalnebex.havana.ui.offerwall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.ui.lock.LockDialog;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;

/**
 * The offerwall tab: the pending ads that ask for an action (video, install, run or action),
 * shown in an OfferwallAdListView and refreshed on every resume. A Supersonic video offer plays a
 * rewarded video; any other offer opens the participation dialog.
 */
public class OfferwallFragment extends Fragment implements OfferwallAdListView.OnAdSelectListener {

    /**
     * Rows shown as "coming soon" placeholders while there is no offer.
     */
    private static final int PLACEHOLDER_COUNT = 5;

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

    private static boolean isOfferType(String type) {
        return "cpv".equals(type) || "cpy".equals(type) || "cpi".equals(type)
                || "cpe".equals(type) || "cpa".equals(type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adListView = new OfferwallAdListView(getActivity(), this);
        return adListView;
    }

    private void loadOffers() {
        adListView.showLoadingView();
        offers = new ArrayList<ResponseAdItemInfo>();
        List<ResponseAdItemInfo> adItems = AdItemManager.getInstance(getActivity()).getAdItemList();
        if (adItems != null) {
            for (ResponseAdItemInfo adItem : adItems) {
                if (isOfferType(adItem.getType())) {
                    offers.add(adItem);
                }
            }
        }
        if (offers.isEmpty()) {
            adListView.setEmptyAdList(true);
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
        ResponseAdItemInfo offer = offers.get(position);
        if ("cpv".equals(offer.getType()) && "3".equals(offer.getPartnerCd())) {
            adListView.showRewardedVideo(offer);
        } else {
            new LockDialog(getActivity(), offer, false).show();
        }
    }
}
