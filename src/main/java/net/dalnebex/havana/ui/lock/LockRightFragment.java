/*
 * Shows the right lock page: a frame holding a landing icon and an optional point label. Callers
 * push the icon key and cost through setIconKey and setAdTypeCost, which store the values and
 * apply them at once if the views and activity exist. onCreateView applies the stored values
 * again, so calls made before the view exists still take effect. updateLeftMargin shifts the frame
 * right as a tracked left edge moves past a point derived from the screen width.
 */
package net.dalnebex.havana.ui.lock;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.HavanaUtils;
import com.core.android.common.util.HavanaLog;

public class LockRightFragment extends Fragment {

    private TextView pointText;

    private View frameView;
    private Activity activity;

    private View pointLayout;

    private ImageView iconView;
    /**
     * Applied by onCreateView and replaced by setIconKey.
     */
    private String iconKey = "";
    
    /**
     * Last values from setAdTypeCost, kept so that onCreateView can apply them to new views.
     */
    private boolean adVisible;
    private String adTypeCost;

    public static LockRightFragment newInstance(Bundle bundle) {
        LockRightFragment fragment = new LockRightFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public LockRightFragment() {
    }

    /**
     * Shifts the frame right once the given left edge passes half of the screen width plus 140 dp.
     * At 1080 px wide and density 3, 140 dp is 420 px and the midpoint is 750, so a left of 900
     * gives a margin of 150 and a left of 700 gives 0. Does nothing before onCreateView or after
     * onDetach.
     */
    public void updateLeftMargin(float rate, int currentViewLeft) {
        if (frameView != null && activity != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameView.getLayoutParams();
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, dm);
            int middle = (screenWidth + width)/2;
            if (currentViewLeft > middle) {
                int leftoffset = currentViewLeft - middle;
                params.leftMargin = leftoffset;
            }else{
                params.leftMargin = 0;
            }
            frameView.setLayoutParams(params);
        }
    }
    
    /**
     * Stores the key and updates the icon now if the view exists; otherwise onCreateView applies
     * it.
     */
    public void setIconKey(String key){
        this.iconKey = key;
        updateIcon(iconKey);
    }
    
    public void setAdTypeCost(boolean isAdVisible, String cost){
        HavanaLog.logDebugMsg("setAdTypeCost isVisible = " 
                + isAdVisible
                + ", cost = " + cost);
        this.adVisible = isAdVisible;
        this.adTypeCost = cost;
        updateCostLayout(adVisible, adTypeCost);
    }
    
    /**
     * Skipped until the view is created and the fragment is attached.
     */
    void updateIcon(String key){
        if(iconView != null && activity != null){
            Drawable iconDrawable = HavanaUtils.getRightLandingIcon(activity, key);
            iconView.setImageDrawable(iconDrawable);
        }
    }
    
    /**
     * A visible cost shrinks the icon to 35 dp and shows the point layout with the cost text.
     * Otherwise the icon is 40 dp and the layout is GONE. Skipped while pointText or activity is
     * null; iconView and pointLayout are bound in the same onCreateView, so they are set whenever
     * pointText is.
     */
    void updateCostLayout(boolean isVisible, String cost){
        if(pointText != null && activity != null){
            Resources r = getResources();
            LinearLayout.LayoutParams iconParams = 
                    (LinearLayout.LayoutParams) iconView.getLayoutParams();
            if (isVisible) {
                float size = 
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
                                35, r.getDisplayMetrics());
                iconParams.width = (int) size;
                iconParams.height = (int)size;
                iconView.setLayoutParams(iconParams);
                
                pointText.setText(cost);
                pointLayout.setVisibility(View.VISIBLE);
            } else {
                float size = 
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
                                40, r.getDisplayMetrics());
                iconParams.width = (int) size;
                iconParams.height = (int) size;
                iconView.setLayoutParams(iconParams);
                
                pointLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept for display metrics and icons; onDetach clears it, which turns updateLeftMargin,
        // updateIcon and updateCostLayout into no-ops.
        this.activity = activity;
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
        View rootView = inflater.inflate(R.layout.fragment_lock_right_blank, container, false);
        frameView = rootView.findViewById(R.id.lock_right_frame);
        pointLayout = rootView.findViewById(R.id.lock_right_point_layout);
        pointText = (TextView)rootView.findViewById(R.id.lock_right_point_text);
        iconView = (ImageView) rootView.findViewById(R.id.lock_right_image);
        // Replays values that were set before the view existed.
        updateCostLayout(adVisible, adTypeCost);
        updateIcon(iconKey);
        return rootView;
    }

    @Override
    public void onDetach() {
        this.activity = null;
        super.onDetach();
    }
}
