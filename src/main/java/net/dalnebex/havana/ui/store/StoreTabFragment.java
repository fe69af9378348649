/*
 * Hosts the store's two sub-tabs, cash-out and coupons, and swaps the matching fragment into its
 * content area when a tab is picked. onCreateView wires both tab labels to onClick and opens the
 * coupon tab when HomeActivity.selectedSubTab asks for it, the cash-out tab otherwise. selectTab
 * resets both tabs, highlights the chosen one, replaces the shown fragment and reports the choice
 * to AnalyticsTracker.
 */
package net.dalnebex.havana.ui.store;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.android.common.util.HavanaLog;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.gcm.AnalyticsTracker;
import net.dalnebex.havana.ui.home.HomeActivity;

public class StoreTabFragment extends Fragment implements View.OnClickListener {
    TextView couponTab;
    TextView cashoutTab;

    View cashoutUnderline;
    View couponUnderline;

    /**
     * The Bundle is set empty; sectionNumber is not stored in it.
     */
    public static StoreTabFragment newInstance(int sectionNumber) {
        StoreTabFragment fragment = new StoreTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public StoreTabFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both labels in the normal color and hides both underlines, so selectTab only has to
     * mark the chosen one.
     */
    private void resetTabs() {
        cashoutTab.setTextColor(getResources().getColor(R.color.adpocket_sub_menu_normal_text_color));
        couponTab.setTextColor(getResources().getColor(R.color.adpocket_sub_menu_normal_text_color));
        cashoutUnderline.setVisibility(View.INVISIBLE);
        couponUnderline.setVisibility(View.INVISIBLE);
    }


    /**
     * Index 0 gives CashoutFragment and 1 gives CouponFragment; any other index is logged and
     * yields null.
     */
    private Fragment createFragment(int index) {
        Fragment fragment = null;
        switch (index) {
            case 0:
                fragment = new CashoutFragment();
                break;
            case 1:
                fragment = new CouponFragment();
                break;

            default:
                HavanaLog.logDebug("Unhandle case");

        }

        return fragment;
    }

    /**
     * A new fragment instance replaces whatever occupies cashout_coupon_fragment, so each
     * selection makes that fragment build its view and send its request again.
     */
    public void replaceFragment(int index) {
        HavanaLog.logDebugSubTagged("test", "fragmentReplace " + index);

        Fragment fragment = createFragment(index);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.cashout_coupon_fragment, fragment);
        ft.commit();
    }

    protected void selectTab(int index) {
        // Kept when the index is neither 0 nor 1; then no tab is highlighted and no fragment is
        // replaced, yet the event is still sent.
        String label = "sub_tab_default";

        resetTabs();

        switch (index) {
            case 0:
                label = "SUB_TAB_CASHOUT";
                cashoutTab.setTextColor(getResources().getColor(R.color.adpocket_sub_menu_activate_text_color));
                cashoutUnderline.setVisibility(View.VISIBLE);
                replaceFragment(index);
                break;
            case 1:
                label = "SUB_TAB_COUPON";
                couponTab.setTextColor(getResources().getColor(R.color.adpocket_sub_menu_activate_text_color));
                couponUnderline.setVisibility(View.VISIBLE);
                replaceFragment(index);
                break;
        }

        AnalyticsTracker analyticsTrack = AnalyticsTracker.getInstance();
        // The event label is the tab label plus " label", for example "SUB_TAB_COUPON label", sent
        // with value 1.
        analyticsTrack.sendEvent(getActivity(),
                "HomeActivity", "TAB_STORE", label + " label", 1L);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        // Tapping the tab already shown still runs selectTab, which replaces the fragment with a
        // fresh one.
        switch (view.getId()) {
            case R.id.tab_cashout:
                selectTab(0);
                break;
            case R.id.tab_coupon:
                selectTab(1);
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_store, container, false);

        cashoutUnderline = v.findViewById(R.id.tab_cashout_underline);
        couponUnderline = v.findViewById(R.id.tab_coupon_underline);

        cashoutTab = (TextView) v.findViewById(R.id.tab_cashout);
        couponTab = (TextView) v.findViewById(R.id.tab_coupon);

        cashoutTab.setOnClickListener(this);
        couponTab.setOnClickListener(this);

        // sub tab 21 opens the coupon tab
        if (HomeActivity.selectedSubTab == 21) {
            selectTab(1);
        } else {
            selectTab(0);
        }


        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
