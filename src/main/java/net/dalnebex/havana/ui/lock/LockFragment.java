/*
 * newInstance copies every entry of the given bundle into a new arguments bundle, so later changes
 * to the caller's bundle do not reach the fragment. onCreateView only inflates fragment_lock.
 */
package net.dalnebex.havana.ui.lock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dalnebex.adplus.celengan.R;

/**
 * First page of the lock screen's top pager: a clear page through which the centre content shows.
 * Swiping it away to the next page starts participation.
 */
public class LockFragment extends Fragment {

    public static LockFragment newInstance(Bundle bundle) {
        LockFragment fragment = new LockFragment();
        Bundle args = new Bundle();
        args.putAll(bundle);
        fragment.setArguments(args);
        return fragment;
    }

    public LockFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the page view itself.
        return inflater.inflate(R.layout.fragment_lock, container, false);
    }
}
