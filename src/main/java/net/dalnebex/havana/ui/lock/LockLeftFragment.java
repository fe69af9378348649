/*
 * Shows one image on the left lock page, which the host can step through fifteen frame drawables
 * by index and show or hide. getFrameCount gives the number of frames and showFrame picks one. The
 * frame and visibility methods need onCreateView to have run, because animImage is bound there.
 */
package net.dalnebex.havana.ui.lock;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.dalnebex.adplus.celengan.R;
import com.core.android.common.util.HavanaLog;

public class LockLeftFragment extends Fragment {

    /**
     * Bound in onCreateView; showFrame and setAnimVisible use it.
     */
    ImageView animImage;

    /**
     * Frames in play order: index 0 is lock_anim1 and index 14 is lock_anim15.
     */
    int[] frameIds = { R.drawable.lock_anim1, R.drawable.lock_anim2, R.drawable.lock_anim3,
            R.drawable.lock_anim4, R.drawable.lock_anim5, R.drawable.lock_anim6,
            R.drawable.lock_anim7, R.drawable.lock_anim8, R.drawable.lock_anim9,
            R.drawable.lock_anim10, R.drawable.lock_anim11, R.drawable.lock_anim12,
            R.drawable.lock_anim13, R.drawable.lock_anim14, R.drawable.lock_anim15 };

    public static LockLeftFragment newInstance(int sectionNumber) {
        LockLeftFragment fragment = new LockLeftFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public LockLeftFragment() {
    }

    /**
     * Returns 15, the number of entries in frameIds, so valid indices run from 0 to 14.
     */
    public int getFrameCount() {
        return this.frameIds.length;
    }

    /**
     * An index of 15 or more is only logged and leaves the current image in place.
     */
    public void showFrame(int index) {
        if (index < frameIds.length) {
            this.animImage.setImageResource(frameIds[index]);
        } else {
            HavanaLog.logErrorMsg("LockLeftFragment indexOut setImageIndex = " 
                + index);
        }
    }

    /**
     * Hiding uses INVISIBLE, so the image keeps its layout space.
     */
    public void setAnimVisible(boolean visible) {
        if (visible) {
            animImage.setVisibility(View.VISIBLE);
        } else {
            animImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lock_left, container, false);
        animImage = (ImageView) rootView.findViewById(R.id.lock_left_anim_image);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
