/*
 * Each card is built by newInstance with an index in its arguments. onCreateView reads the ad list
 * and its status from AdpocketApp only when the view is made, so a card made before the list
 * arrives shows a status text instead of an image.
 */
package net.dalnebex.havana.ui.lock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AdpocketApp;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;

/**
 * One ad card of the lock screen: the screen image of the item at the given index of the app's ad
 * list. Without that item the card shows the state of the ad list instead.
 */
public class AdDetailFragment extends Fragment {

    private static final String ARG_ITEM_INDEX = "item_index";

    public static Fragment newInstance(int itemIndex) {
        AdDetailFragment fragment = new AdDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ITEM_INDEX, itemIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public AdDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ad_detail, container, false);
        ImageView image = (ImageView) rootView.findViewById(R.id.ad_detail_image);
        TextView stateText = (TextView) rootView.findViewById(R.id.ad_detail_state);

        // newInstance always sets the arguments; if the index were missing from them, it would
        // read as 0.
        int itemIndex = getArguments().getInt(ARG_ITEM_INDEX);
        List<ResponseAdItemInfo> adItems = ((AdpocketApp) getActivity().getApplication()).getAdItems();
        // The image is shown only when the app reports ads available, the list exists and the
        // index lies inside it; for example, index 5 with a 3-item list falls to the status text.
        if (AdpocketApp.isAdItemAvailable() && adItems != null && itemIndex < adItems.size()) {
            stateText.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(adItems.get(itemIndex).getContentUrlScreen(), image);
        } else {
            // Mode 3 picks the empty text, mode 4 picks the error text, and any other mode picks
            // the loading text; no image is requested on this path.
            int mode = AdpocketApp.getAdItemMode();
            stateText.setText(mode == 3 ? R.string.lock_ad_empty
                    : mode == 4 ? R.string.lock_ad_error : R.string.lock_ad_loading);
        }
        return rootView;
    }
}
