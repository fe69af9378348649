/*
 * Shows one page of the usage guide. The page index passed to newInstance picks one of five
 * tutorial images. For each page it uses the full image when AppPrefs.isUseHighScreenResolution
 * returns true for the attached context, and the _480 image otherwise.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havanacore.AppPrefs;

/**
 * 사용 가이드 화면
 */

public class TutorialFragment extends Fragment {
	private static final String INDEX_KEY = "FRAGMENT_INDEX";
	private Context context;
	private int index;

	public static int getPageCount() {
		// Must match the index branches in onCreateView, which cover 0 through 4. A pager built
		// from this count creates exactly those indices.
		return 5;
	}

	public static TutorialFragment newInstance(int page) {
		TutorialFragment fragment = new TutorialFragment();
		Bundle args = new Bundle();
		args.putInt(INDEX_KEY, page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Stored for the resolution check in onCreateView, which runs after attach.
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			// Without arguments, index stays 0 and the first tutorial image is shown.
			index = getArguments().getInt(INDEX_KEY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_tutorial_fragment, container, false);

		ImageView introImage = (ImageView) view.findViewById(R.id.tutorial_fragment_intro_image);
		// An index outside 0 to 4 matches no branch, so the image keeps whatever the layout
		// defines.
		if (index == 0) {
			if (AppPrefs.isUseHighScreenResolution(context)) {
				introImage.setImageResource(R.drawable.tutorial1);
			} else {
				introImage.setImageResource(R.drawable.tutorial1_480);
			}
		} else if (index == 1) {
			if (AppPrefs.isUseHighScreenResolution(context)) {
				introImage.setImageResource(R.drawable.tutorial2);
			} else {
				introImage.setImageResource(R.drawable.tutorial2_480);
			}
		} else if (index == 2) {
			if (AppPrefs.isUseHighScreenResolution(context)) {
				introImage.setImageResource(R.drawable.tutorial3);
			} else {
				introImage.setImageResource(R.drawable.tutorial3_480);
			}
		} else if (index == 3) {
			if (AppPrefs.isUseHighScreenResolution(context)) {
				introImage.setImageResource(R.drawable.tutorial4);
			} else {
				introImage.setImageResource(R.drawable.tutorial4_480);
			}
		} else if (index == 4) {
			if (AppPrefs.isUseHighScreenResolution(context)) {
				introImage.setImageResource(R.drawable.tutorial5);
			} else {
				introImage.setImageResource(R.drawable.tutorial5_480);
			}
		}

		return view;
	}
}
