/*
 * Shows the center card area of the lock screen: a clock, a vertically paged list of ad cards
 * taken from the application, and cost labels and a type icon for the card on screen. Items are
 * read from AdItemManager when the view is created and again whenever the application's load
 * listener reports a change. They are stored on AdpocketApp, and the pager adapter maps each of
 * its many pages back onto them by position modulo the item count. A mode value shared through
 * AdpocketApp records the load outcome: 1 after items load, 2 while retrying, 3 when there are
 * none, 4 on code -8888. Each card selection updates the views, tells the host through
 * OnAdItemChangeListener and, while resumed, broadcasts an impression; onPause moves on a card and
 * onResume reports the card that is showing.
 */
package net.dalnebex.havana.ui.lock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.kaede.tagview.Utils;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AdpocketApp;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.lib.VerticalViewPager;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;
import com.core.android.common.util.HavanaLog;

/**
 * Needs a host activity that is a LockActivity and implements OnAdItemChangeListener: onAttach
 * checks the listener cast, and showAdAt, onPause and onResume cast to LockActivity.
 */
public class LockCenterFragment extends Fragment {
    
    /**
     * Item of the card on screen; sendImpression reports it and the host is told of it. showAdAt
     * sets it only while ads are active, and page selection and onCreateView set it themselves.
     */
    ResponseAdItemInfo currentAdItem;
    private OnAdItemChangeListener adItemChangeListener;
    private ContentsPagerAdapter pagerAdapter;
    /**
     * A pager page index, not an item index; the item is found as position modulo the item count.
     * Set in onCreateView and reloadAds and stepped by onPause's delayed runnable.
     */
    private int currentPosition;
    private VerticalViewPager contentsPager;
    /**
     * Set in onAttach and cleared in onDetach; several paths test it for null to tell whether the
     * fragment is still attached.
     */
    private Activity activity;
    private ImageView tutorialImage;
    private View tutorialCloseButton;
    
    private View topDivider;
    
    private View bottomDivider;
    
    private TextView timeText;

    private TextView dateText;

    private TextView dayOfWeekText;

    private TextView adTypeCostText;
    
    private TextView adTypeCostPlusText;
    
    private TextView adTypeCostPointUnitText;

    private TextView offCostText;
    
    private TextView offCostPlusText;
    
    private TextView offCostPointUnitText;

    private ImageView adTypeIcon;

    private ImageView arrowUp;

    private ImageView arrowDown;

    /**
     * Number of pager pages while ads are active; stays Integer.MAX_VALUE until onCreateView or
     * reloadAds sees a non-empty list.
     */
    private int pageCount = Integer.MAX_VALUE;
    /**
     * Counts calls to retryLoadAds; only calls made while it is below 3 post a new request.
     */
    private int retryCount = 0;
    
    /**
     * The entries of bundle are copied into a fresh Bundle, which becomes the fragment's
     * arguments.
     */
    public static LockCenterFragment newInstance(int sectionNumber, Bundle bundle) {
        LockCenterFragment fragment = new LockCenterFragment();
        Bundle args = new Bundle();
        args.putAll(bundle);
        fragment.setArguments(args);
        return fragment;
    }

    public LockCenterFragment() {
    }

    /**
     * Reports a card whose type is not a cost type, sending only its type and iserial through the
     * in-process LocalBroadcastManager.
     */
    private void broadcastUndefinedItemImpression(ResponseAdItemInfo currentAdItemInfo) {
        Intent intent = new Intent(AdpocketManagerService.undefinedItemImpressAction);
        intent.putExtra("type", currentAdItemInfo.getType());
        intent.putExtra("iserial", currentAdItemInfo.getIserial());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
    
    /**
     * Matching is exact and case-sensitive, so "cpc" counts as a cost type but "CPC" does not and
     * is reported as an undefined item.
     */
    private boolean isCostType(String type){
        return "cpm".contentEquals(type) 
        || "cpc".contentEquals(type) 
        || "cpv".contentEquals(type) 
        || "cpy".contentEquals(type)
        || "cpi".contentEquals(type)
        || "cpe".contentEquals(type)
        || "cpa".contentEquals(type)
        || "content".contentEquals(type);
    }

    /**
     * Fills the cost labels and type icon for a page and mirrors the cost and icon to
     * LockActivity. Main and sub costs are shown or hidden independently of each other.
     */
    private void showAdAt(int position) {
        
        // Without active ads, all six cost labels are hidden and LockActivity gets no cost and the
        // "cpm" icon. currentAdItem keeps its old value because the method returns early.
        if (!isAdActive()) {
            ((LockActivity) activity).setAdTypeCost(false, "");
            ((LockActivity) activity).setAdTypeImage("cpm");

            adTypeCostText.setVisibility(View.GONE);
            adTypeCostPlusText.setVisibility(View.GONE);
            adTypeCostPointUnitText.setVisibility(View.GONE);
            offCostText.setVisibility(View.GONE);
            offCostPlusText.setVisibility(View.GONE);
            offCostPointUnitText.setVisibility(View.GONE);

            adTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_landing));
            return;
        }

        // Updates the item that sendImpression will report; for example, page 1501 of 3 items
        // gives item 1.
        currentAdItem = getAdItemAt(position);
        // Null when the fragment is detached or the application holds no list; the views then keep
        // their earlier contents.
        if (currentAdItem == null) {
            return;
        }

        String mainCost = currentAdItem.getMainCost();
        Drawable imageDrawable;
        if ("0".equals(mainCost)) { // main_cost = "0" 表示不显示花费
            ((LockActivity) activity).setAdTypeCost(false, "");

            adTypeCostText.setVisibility(View.GONE);
            adTypeCostPlusText.setVisibility(View.GONE);
            adTypeCostPointUnitText.setVisibility(View.GONE);
        } else {
            if ("indonesia".contentEquals("thailand")) {
                adTypeCostPlusText.setVisibility(View.VISIBLE);
            }
            
            ((LockActivity) activity).setAdTypeCost(true, mainCost);
            // Only the left margin of the main cost text changes; top, right and bottom are copied
            // from its current params.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adTypeCostText.getLayoutParams();
            int pointLeftMargin = "indonesia".contentEquals("thailand")?Utils.dpToPx(activity, 2.0F)
                        :Utils.dpToPx(activity, 6.0F);
            params.setMargins(pointLeftMargin
                    , params.topMargin, 
                    params.rightMargin, 
                    params.bottomMargin);
            // The cost string is shown as received, e.g. "50", next to its point-unit label.
            adTypeCostText.setText(mainCost);
            adTypeCostText.setVisibility(View.VISIBLE);
            adTypeCostPointUnitText.setVisibility(View.VISIBLE);
        }

        // Handled apart from the main cost: a main cost of "0" with a sub cost of "20" hides the
        // main labels but shows "20" with its unit.
        String subCost = currentAdItem.getSubCost();
        if ("0".equals(subCost)) { // sub_cost = "0" 表示不显示花费
            offCostText.setVisibility(View.GONE);
            
            offCostPlusText.setVisibility(View.GONE);
            
            offCostPointUnitText.setVisibility(View.GONE);
        } else {
            if ("indonesia".contentEquals("thailand")) {
                offCostPlusText.setVisibility(View.VISIBLE);
            }
            
            offCostText.setText(subCost);
            offCostText.setVisibility(View.VISIBLE);
            offCostPointUnitText.setVisibility(View.VISIBLE);
        }

        // The item type is the key for the landing icon here and for LockActivity's icon.
        String imageName = currentAdItem.getType();
        imageDrawable = HavanaUtils.getLandingIcon(activity, imageName);
        adTypeIcon.setImageDrawable(imageDrawable);
        ((LockActivity) activity).setAdTypeImage(imageName);
    }

    /**
     * Reports a cost-type card with both costs and its package name, more than the undefined-item
     * broadcast carries.
     */
    private void broadcastImpression(ResponseAdItemInfo currentAdItemInfo) {
        Intent intent = new Intent(AdpocketManagerService.impressAdItemAction);
        intent.putExtra("type", currentAdItemInfo.getType());
        intent.putExtra("iserial", currentAdItemInfo.getIserial());
        intent.putExtra("main_cost", currentAdItemInfo.getMainCost());
        intent.putExtra("sub_cost", currentAdItemInfo.getSubCost());
        intent.putExtra("package_name", currentAdItemInfo.getPackageName());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Pages map onto items by position modulo the list size, so 4 items and page 2001 give item 1.
     * Returns null when detached or when the application has no list yet.
     */
    private ResponseAdItemInfo getAdItemAt(int position) {
        if (activity == null) {
            return null;
        }
        
        AdpocketApp app = (AdpocketApp) activity.getApplication();
        if (app == null) {
            return null;
        }
        
        List<ResponseAdItemInfo> adItems = app.getAdItems();
        if (adItems != null) {
            return adItems.get(position % adItems.size());
        } else {
            return null;
        }
    }

    /**
     * Replaces whatever load listener the application held; onDetach sets it back to null. Both
     * change callbacks go through reloadAds, which does nothing while the fragment is not visible.
     */
    private void registerAdListener() {
        AdpocketApp app = (AdpocketApp) getActivity().getApplication();

        app.setAdItemLoadListener(new AdpocketApp.AdItemLoadListener() {

            @Override
            public void onNoAdItems(int responseCode, String message) {
                setModeEmpty();
            }

            @Override
            public void onAdItemsChanged() {
                reloadAds();
            }

            @Override
            public void onLoadFailed(int responseCode, String message) {
                // Code -8888 ends in error mode 4 with no retry; any other code, e.g. 500, goes
                // through retryLoadAds.
                if (responseCode == -8888) {
                    setModeError();
                } else {
                    retryLoadAds();
                }
            }

            @Override
            public void onAdItemsLoaded() {
                reloadAds();
            }
        });
    }
    
    /**
     * Runs on resume and then every second from clockTicker. The time uses the default locale in
     * 12-hour form without a leading zero, e.g. "9:05"; date and weekday use English, e.g. "03.7"
     * and "Tue".
     */
    private void updateClock() {
        Calendar todayCal = Calendar.getInstance();
        String time = new SimpleDateFormat("h:mm").format(todayCal.getTime());
        timeText.setText(time);
        String date = new SimpleDateFormat("MM.d", Locale.ENGLISH).format(todayCal.getTime());
        dateText.setText(date);
        String dayOfWeek = new SimpleDateFormat("EEE",Locale.ENGLISH).format(todayCal.getTime());
        dayOfWeekText.setText(dayOfWeek);
    }
    
    private void resetSlot(int position) {
    }

    /**
     * Mode 3 is set when the application reports no items; like every mode but 1, it hides the
     * arrows.
     */
    private void setModeEmpty() {
        setAdItemMode(3);
    }

    /**
     * Mode 4 is set only for load failure code -8888.
     */
    private void setModeError() {
        setAdItemMode(4);
    }

    /**
     * Sets mode 2 on every call. The post-increment compares the old count, so calls seeing 0, 1
     * and 2 each broadcast requestAdItemAction 3 seconds later; any later call only sets the mode.
     */
    private void retryLoadAds() {
        setAdItemMode(2);
        if (retryCount++ < 3) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    // The delayed request may run after onDetach; a null activity means the
                    // fragment is gone, and nothing is sent.
                    if (activity != null) {
                        LocalBroadcastManager
                                .getInstance(activity)
                                .sendBroadcast(
                                        new Intent(
                                                AdpocketManagerService.requestAdItemAction));
                    }
                }
            }, 3000);
        }
    }
    
    /**
     * True from onResume until onPause; page selections send an impression only while it is set.
     */
    boolean isResumed = false;
    /**
     * Whether the last page selection already sent an impression. onResume's delayed runnable
     * sends one only when this is false. onPause's page advance runs while not resumed and so sets
     * it to false, and the next resume reports the new card.
     */
    boolean impressed = false;
    
    /**
     * Cost types send impressAdItemAction with both costs and the package name. Other types
     * send undefinedItemImpressAction with only type and serial.
     */
    private void sendImpression(){
        // Null before any item has been selected, e.g. when no list was available in onCreateView;
        // that case is only logged.
        if (currentAdItem != null) {
            if (!isCostType(currentAdItem.getType())) {
                broadcastUndefinedItemImpression(currentAdItem);
            } else {
                broadcastImpression(currentAdItem);
            }
        } else {
            HavanaLog.logErrorTagged("hwh", "impress API called currentAdItemInfo == null");
        }
    }

    /**
     * Applies a fresh list from AdItemManager to the application and the adapter, rebuilds the
     * page count, sets mode 1 and moves the pager. A null list starts a retry instead.
     */
    private void reloadAds() {
        // While the fragment is not visible, the new list is not applied to the application or the
        // adapter.
        if (!isVisible()) {
            return;
        }
        AdItemManager adItemManager = AdItemManager.getInstance(getActivity());
        List<ResponseAdItemInfo> responseAdItemInfoList = adItemManager.getAdItemList();
        if (responseAdItemInfoList == null) {
            retryLoadAds();
            return;
        }
        AdpocketApp app = (AdpocketApp) getActivity().getApplication();
        app.setAdItems(responseAdItemInfoList);
        
        pagerAdapter.setAdItems(responseAdItemInfoList);
        
        // A large page count lets the pager cycle through the items; start in the middle. One item
        // gets exactly one page, as in onCreateView.
        pageCount = responseAdItemInfoList.size() == 1 ? 1 : responseAdItemInfoList.size() * 1000;
        currentPosition = pageCount / 2;
        
        setAdItemMode(1);
        pagerAdapter.notifyDataSetChanged();
        // Lands one past the middle: 3 items give 3000 pages and position 1501, which maps to item
        // 1. A single item stays on page 0.
        currentPosition = (currentPosition + 1) % pageCount;
        contentsPager.setCurrentItem(currentPosition);

        // Labels and currentAdItem are refreshed directly for the new page, apart from any
        // selection callback the pager raises.
        showAdAt(currentPosition);
    }
    
    /**
     * The mode is a static value on AdpocketApp, shared by every instance and by the application.
     */
    public int getAdItemMode() {
        return AdpocketApp.getAdItemMode();
    }

    /**
     * Any mode other than 1 hides both arrows; mode 1 leaves them to updateArrowVisibility. The
     * adapter is notified so the pager asks getCount again. In onCreateView this runs before the
     * adapter exists, so the null check lets it run there.
     */
    public void setAdItemMode(int mode) {
        HavanaLog.logErrorMsg("setAdItemMode = " + mode);
        if (mode != 1) {
            arrowUp.setVisibility(View.INVISIBLE);
            arrowDown.setVisibility(View.INVISIBLE);
        }
        AdpocketApp.setAdItemMode(mode);
        if(pagerAdapter != null){
            pagerAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Arrows show while a touch is down and hide on up or cancel. With a single item, no list or no
     * active ads they are left untouched.
     */
    public void updateArrowVisibility(MotionEvent motionEvent){
        AdpocketApp app = (AdpocketApp) getActivity().getApplication();
        List<ResponseAdItemInfo> adItems = app.getAdItems();
        if(isAdActive() && adItems != null && adItems.size() != 1){
            // The whole action value is compared, so moves and secondary-pointer events leave the
            // arrows as they are.
            int action = motionEvent.getAction();
            if(action == MotionEvent.ACTION_DOWN){
                arrowUp.setVisibility(View.VISIBLE);
                arrowDown.setVisibility(View.VISIBLE);
            }else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
                arrowUp.setVisibility(View.INVISIBLE);
                arrowDown.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * False once detached, whatever the application reports; getCount then gives a single page.
     */
    public boolean isAdActive() {
        if (activity == null) {
            return false;
        }
        return AdpocketApp.isAdItemAvailable();
    }
    
    /**
     * Keeps the activity for broadcasts, resources and casts before the superclass runs. A host
     * that does not implement OnAdItemChangeListener fails here with a ClassCastException naming
     * the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        HavanaLog.logDebug("LockCenterFragment onAttach");
        this.activity = activity;
        try {
            adItemChangeListener = (OnAdItemChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAdItemChangeListener");
        }

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        HavanaLog.logDebug("LockCenterFragment onCreate");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    /**
     * Binds the views, shows the tutorial once, starts the arrow animation and registers the load
     * listener. It then reads the current list, builds the pager and shows its first card. No
     * impression is sent here; onResume's delayed runnable does that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HavanaLog.logDebug("LockCenterFragment onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_lock_center, container, false);
        
        tutorialImage = (ImageView) rootView.findViewById(R.id.lock_screen_tutorial);
        tutorialCloseButton = rootView.findViewById(R.id.lock_screen_tutorial_close);
        // Shown only on the first lock screen after a login with stored credentials. The flag is
        // cleared at once, so a later view skips the tutorial even if it was never closed.
        if (AppPrefs.isFirstLockscreenAfterLogin(activity) && AppPrefs.hasCredentials(activity)) {
            if(AppPrefs.isUseHighScreenResolution(activity)){
                tutorialImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.lock_tutorial));
            }else{
                tutorialImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.lock_tutorial_480));
            }
            tutorialCloseButton.setVisibility(View.VISIBLE);
            tutorialImage.setVisibility(View.VISIBLE);
            AppPrefs.setFirstLockscreenAfterLogin(activity, false);
        }
        // Closing hides both views with INVISIBLE, so they keep their layout space.
        tutorialCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                tutorialCloseButton.setVisibility(View.INVISIBLE);
                tutorialImage.setVisibility(View.INVISIBLE);
            }
        });
        
        topDivider = rootView.findViewById(R.id.lock_activity_top_div);
        bottomDivider = rootView.findViewById(R.id.lock_activity_bottom_div);
        timeText = (TextView) rootView.findViewById(R.id.lock_screen_time);
        dateText = (TextView) rootView.findViewById(R.id.lock_screen_date);
        dayOfWeekText = (TextView) rootView.findViewById(R.id.lock_screen_day_of_the_week);
        adTypeCostText = (TextView) rootView.findViewById(R.id.lock_ad_type_cost);
        adTypeCostPlusText = (TextView) rootView.findViewById(R.id.lock_ad_type_cost_plus);
        adTypeCostPointUnitText = (TextView) rootView.findViewById(R.id.lock_ad_type_cost_point_unit);
        offCostText = (TextView) rootView.findViewById(R.id.lock_screen_off_cost);
        offCostPlusText = (TextView) rootView.findViewById(R.id.lock_screen_off_cost_plus);
        offCostPointUnitText = (TextView) rootView.findViewById(R.id.lock_screen_off_cost_point_unit);
        adTypeIcon = (ImageView) rootView.findViewById(R.id.icon_ad_type);
        arrowUp = (ImageView) rootView.findViewById(R.id.lock_card_arrow_up);
        arrowDown = (ImageView) rootView.findViewById(R.id.lock_card_arrow_down);
        
        ImageView leftArrow = (ImageView) rootView.findViewById(R.id.left_arrow);
        leftArrow.setVisibility(View.VISIBLE);
        // The frame animation is set as the background, so getBackground returns the
        // AnimationDrawable that start runs.
        leftArrow.setBackgroundResource(R.anim.lock_left_arrow_frame_anim);
        AnimationDrawable leftArrowframeAnimation = (AnimationDrawable) leftArrow
                .getBackground();
        leftArrowframeAnimation.start();
        
        HavanaUtils.getLockMargin(activity);
       
        resetSlot(0);

        registerAdListener();

        AdItemManager adItemManager = AdItemManager.getInstance(getActivity());
        List<ResponseAdItemInfo> responseAdItemInfoList = adItemManager.getAdItemList();
        AdpocketApp app = (AdpocketApp) getActivity().getApplication();
        // The list may be null here; getAdItemAt then returns null and the adapter falls back to
        // raw page indices.
        app.setAdItems(responseAdItemInfoList);
        
        // One item gets exactly one page, so it cannot be paged past. With no items, the mode and
        // pageCount keep their earlier values.
        if (responseAdItemInfoList != null && responseAdItemInfoList.size() != 0) {
            if (responseAdItemInfoList.size() == 1) {
                pageCount = 1;
                currentPosition = 0;
                setAdItemMode(1);
            } else {
                // For example, 4 items give 4000 pages and start at page 2000, which maps to item
                // 0.
                pageCount = responseAdItemInfoList.size() * 1000;
                currentPosition = pageCount / 2;
                setAdItemMode(1);
            }
        } else {
            currentPosition = 0;
        }
        
        HavanaLog.logErrorMsg("LockCenterFragment onCreateView getAdItemMode() = " 
                + getAdItemMode());
        if (responseAdItemInfoList != null) {
            HavanaLog.logErrorMsg("LockCenterFragment onCreateView responseAdItemInfoList.size() = " 
                + responseAdItemInfoList.size());
        }
        
        int offscreenPageLimit = 1;
        if (responseAdItemInfoList != null && responseAdItemInfoList.size() > 0) {
            // About a quarter of the item count, rounded: 2 items give 1, 6 give 2 and a single
            // item gives 0; with no list it stays 1.
            offscreenPageLimit = Math.round(responseAdItemInfoList.size() / 2.0f / 2.0f);
        }
        // The application keeps the adapter until onDetach, and the adapter holds the same list
        // reference it is given.
        pagerAdapter = new ContentsPagerAdapter(getFragmentManager(), responseAdItemInfoList);
        app.setContentsPagerAdapter(pagerAdapter);
        contentsPager = (VerticalViewPager) rootView.findViewById(R.id.contentsPager);
        contentsPager.setOffscreenPageLimit(offscreenPageLimit);
        contentsPager.setPageTransformer(true, new CardPageTransformer());
        contentsPager.setAdapter(pagerAdapter);
        contentsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Runs on every page change. showAdAt sets currentAdItem only while ads are active, so
            // the item is read again here; the listener and the impression then get it even when
            // ads are not active.
            @Override
            public void onPageSelected(int position) {
                HavanaLog.logErrorTagged("hwh", "onPageSelected position = " + position );
                showAdAt(position);
                currentAdItem = getAdItemAt(position);
                if (adItemChangeListener != null) {
                    adItemChangeListener.onAdItemChanged(currentAdItem);
                }
                // When not resumed, impressed is cleared so that onResume reports this card later.
                if(isResumed){
                    sendImpression();
                    impressed = true;
                }else{
                    impressed = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The labels, currentAdItem and the listener are then set directly for the starting page.
        contentsPager.setCurrentItem(currentPosition);
        showAdAt(currentPosition);
        currentAdItem = getAdItemAt(currentPosition);
        if (adItemChangeListener != null) {
            adItemChangeListener.onAdItemChanged(currentAdItem);
        }
        
        return rootView;
    }

    @Override
    public void onDetach() {
        HavanaLog.logDebug("LockCenterFragment onDetach");
        super.onDetach();
        // The listener and adapter that onCreateView gave the application are taken back, so it no
        // longer keeps this fragment, its views and its activity.
        AdpocketApp app = (AdpocketApp) activity.getApplication();
        app.setAdItemLoadListener(null);
        app.setContentsPagerAdapter(null);
        adItemChangeListener = null;
        // A null activity makes isAdActive false and stops the pending retry and resume runnables
        // from acting.
        activity = null;
    }

    @Override
    public void onLowMemory() {
        HavanaLog.logErrorMsg("LockCenterFragment onLowMemory");
        super.onLowMemory();
    }
    
    /**
     * Runs clockTicker; onPause removes the ticker from this handler.
     */
    Handler handler = new Handler();
    
    /**
     * Stops the clock and, unless the activity is finishing or a dialog is up, moves one card on
     * 10 ms later. The move wraps at pageCount, so with one page, position 0 becomes 1 and is
     * reset to 0.
     */
    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        handler.removeCallbacks(clockTicker);
        
        boolean isPopupShowing = ((LockActivity) getActivity()).isDialogShowing();
        HavanaLog.logErrorTagged("hwh", "****LockCenterFragment onPause isPopupShowing = " + isPopupShowing);

        if(!getActivity().isFinishing() && !isPopupShowing){
            // Advance to the next card, wrapping around at the end
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    currentPosition++;
                    if(currentPosition == pageCount){
                        currentPosition = 0;
                    }
                    contentsPager.setCurrentItem(currentPosition);
                }
                
            }, 10);
        }
        
    }

    /**
     * Refreshes the clock and reposts itself every 1000 ms on handler until onPause removes it.
     */
    private Runnable clockTicker = new Runnable() {
        public void run() {
            updateClock();
           handler.postDelayed(this, 1000);
        }
    };
    
    /**
     * Starts the clock at once and, unless a dialog is showing, refreshes and reports the current
     * card after 100 ms. super.onResume runs last.
     */
    @Override
    public void onResume() {
        HavanaLog.logErrorTagged("hwh", "****LockCenterFragment onResume");
        isResumed = true;
        updateClock();
        handler.postDelayed(clockTicker, 0);
        
        boolean isPopupShowing = ((LockActivity) getActivity()).isDialogShowing();
        if(!isPopupShowing){
            Handler handler = new Handler();
            // After 100 ms it refreshes the current card and reports it, but only if still resumed
            // and not already reported by a page change. Like the retry runnable, it checks
            // activity, since an unlock can detach the fragment before it runs.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (activity == null) {
                        return;
                    }
                    showAdAt(currentPosition);
                    
                    HavanaLog.logErrorTagged("hwh", "****LockCenterFragment onResume postDelayed "
                            + "isResumed = " + isResumed
                            + ", isLockTop() = " + HavanaUtils.isLockScreenOnTop(activity));
                    if(isResumed && !impressed){
                        sendImpression();
                    }
                }
                
            }, 100);
        }
        
        super.onResume();
    }

    /**
     * Called on each page selection and once from onCreateView, with the item on screen or null.
     */
    public interface OnAdItemChangeListener {

        void onAdItemChanged(ResponseAdItemInfo adItem);
    }
    
    /**
     * Page count is pageCount while ads are active and 1 otherwise.
     */
    public class ContentsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Stored as passed, without a copy; reloadAds replaces it through setAdItems.
         */
        private List<ResponseAdItemInfo> adItems;
        
        public ContentsPagerAdapter(FragmentManager fm, List<ResponseAdItemInfo> adItemListInfoList) {
            super(fm);
            adItems = adItemListInfoList;
        }

        /**
         * Each page's fragment gets an item index, e.g. page 2001 of 4 items gives index 1. With
         * no items, the raw page index is passed.
         */
        @Override
        public Fragment getItem(int position) {
            HavanaLog.logDebugMsg("ContentsPagerAdapter getItem position = " + position);
            if (adItems != null && adItems.size() > 0) {
                return AdDetailFragment.newInstance(position % adItems.size());
            } else {
                HavanaLog.logErrorTagged("hwh2", "adItemListInfoList = null OR adItemListInfoList <= 0");
                return AdDetailFragment.newInstance(position);
            }
        }

        /**
         * Does not notify the pager itself; reloadAds calls notifyDataSetChanged after it.
         */
        public void setAdItems(List<ResponseAdItemInfo> adItemListInfoList) {
            adItems = adItemListInfoList;
        }

        /**
         * Reads isAdActive and pageCount from the enclosing fragment, so it returns 1 once the
         * fragment is detached.
         */
        @Override
        public int getCount() {
            if(!isAdActive()){
                return 1;
            }else{
                return pageCount;
            }
        }
    }
}
