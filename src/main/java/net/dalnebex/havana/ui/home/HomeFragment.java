/*
 * Inflates the home layout and routes its three buttons through one shared click handler: two
 * buttons open activities, and the third asks the hosting HomeActivity to switch tabs. The
 * fragment must be hosted by HomeActivity, because both onResume and the store button cast
 * getActivity() to it.
 */
package net.dalnebex.havana.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dalnebex.adplus.celengan.R;

/**
 * The home tab: links to the earned points summary, the friend invitation and the store tab. Each
 * time it resumes it lets HomeActivity show the attendance check if one is due.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    public static HomeFragment newInstance(int sectionNumber) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager adds the
        // returned view to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        rootView.findViewById(R.id.home_earn_money).setOnClickListener(this);
        rootView.findViewById(R.id.home_invite_friend).setOnClickListener(this);
        rootView.findViewById(R.id.home_store).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).showAttendanceIfNeeded();
    }

    /**
     * One handler serves all three buttons and tells them apart by view id; an id not listed falls
     * through the switch and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_earn_money:
                startActivity(new Intent(getActivity(), EarnMoneyActivity.class));
                break;
            case R.id.home_invite_friend:
                startActivity(new Intent(getActivity(), InviteFriendActivity.class));
                break;
            case R.id.home_store:
                ((HomeActivity) getActivity()).openStoreTab();
                break;
        }
    }
}
