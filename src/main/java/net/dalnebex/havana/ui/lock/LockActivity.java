/*
 * Shows a full-screen view over the keyguard, built from two stacked ViewPagers. Swiping the
 * bottom pager to its left page reports the current ad item through one of several local
 * broadcasts and closes the activity. Swiping the top pager to its right page opens or confirms
 * the ad. The center fragment reports each new item through onAdItemChanged, which stores it in
 * currentAdItemInfo and counts it in upDownCount, and both unlock paths read that shared state.
 * For some ad types a server request decides whether a LockDialog or an error dialog follows.
 * onResume reads the keyguard state that drives the left page's frame animation, while onCreate
 * and onDestroy set the app's lockscreen state and register and unregister the user-present
 * receiver.
 */
package net.dalnebex.havana.ui.lock;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.core.android.common.util.HavanaLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AdpocketApp;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.analytics.DialogStyler;
import net.dalnebex.havana.gcm.AnalyticsTracker;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.ActivityLogRequest;
import net.dalnebex.havanacore.request.ApiRequester;
import net.dalnebex.havanacore.request.ApiResponseListener;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;

/**
 * LockScreen
 */
public class LockActivity extends android.support.v7.app.AppCompatActivity implements LockCenterFragment.OnAdItemChangeListener {

    /**
     * Counts ad item changes since onCreate resets it to 0. Both analytics calls, in unlock and in
     * unlockWithLandingUrl, send it as the event value.
     */
    int upDownCount = 0;

    private CustomViewPager topPager;
    private ViewPager bottomPager;
    private UnlockReceiver unlockReceiver;

    /**
     * Assigned only when a participation request succeeds; isDialogShowing reads it.
     */
    LockDialog lockDialog;
    /**
     * The bottom pager's page 0 and page 1 fragments, assigned by BottomPagerAdapter in getItem or
     * instantiateItem. They stay null until the pager instantiates those pages, so every caller
     * null-checks before casting.
     */
    Fragment bottomFragment;
    Fragment centerFragment;

    private BottomPagerAdapter bottomPagerAdapter;
    private TopPagerAdapter topPagerAdapter;

    /**
     * Created in onCreate before the adapters are attached. TopPagerAdapter returns these
     * instances from getItem and swaps in restored fragments in instantiateItem.
     */
    private LockFragment lockFragment;
    private LockRightFragment rightFragment;

    /**
     * Last item reported through onAdItemChanged. While it is still null, unlock only asks the
     * service for a new item.
     */
    private ResponseAdItemInfo currentAdItemInfo;
    /**
     * Overlay whose black alpha follows the top pager's drag; it is cleared when the LockDialog
     * appears.
     */
    private View middleTransparentBg;

    /**
     * Refreshed on every onResume. The bottom pager's scroll listener plays the left page's frames
     * only while it is true.
     */
    boolean isKeyguardLocked = false;

    /**
     * Forwards a touch to the center page so it can update its arrows, or logs when page 1 has not
     * been instantiated yet.
     */
    public void dispatchTouchToCenter(MotionEvent ev) {
        if (centerFragment != null) {
            ((LockCenterFragment) centerFragment).updateArrowVisibility(ev);
        } else {
            HavanaLog.logErrorMsg("onTouchForCenterContentFragment lockCenterFragment == null");
        }
    }

    /**
     * One-button dialog whose OK returns the top pager to page 0. That fires the top listener's
     * position 0 branch, which calls setStopMoving(false). Nothing is shown once the activity is
     * finishing.
     */
    protected void showErrorDialog(String msg) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        DialogStyler.applyButtonStyle(builder);
        builder.content(msg);
        builder.positiveText(R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                topPager.setCurrentItem(0);
            }
        });
        MaterialDialog dialog = builder.build();

        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Called with each new item from the center fragment. Snapping the top pager back to page 0
     * closes a half-open right page whenever the item changes.
     */
    @Override
    public void onAdItemChanged(ResponseAdItemInfo responseAdItemInfo) {
        upDownCount++;
        currentAdItemInfo = responseAdItemInfo;

        if (topPager.getCurrentItem() != 0) {
            topPager.setCurrentItem(0);
        }
    }

    /**
     * Passes the cost label to the right page. This is skipped while finishing and only logged
     * when the right page is missing; setAdTypeImage follows the same pattern.
     */
    public void setAdTypeCost(boolean isFree, String cost) {
        if (!isFinishing()) {
            if (rightFragment != null) {
                rightFragment.setAdTypeCost(isFree, cost);
            } else {
                HavanaLog.logErrorMsg("setAdTypeCost lockRightFragment == null");
            }
        }
    }

    public void setAdTypeImage(String type) {
        if (!isFinishing()) {
            if (rightFragment != null) {
                rightFragment.setIconKey(type);
            } else {
                HavanaLog.logErrorMsg("setAdTypeImage lockRightFragment == null");
            }
        }
    }

    /**
     * Picks one broadcast from currentAdItemInfo, checked in this order. No item asks the service
     * for a new one. A type outside isPaidType sends an undefined-item skip. A non-empty subCost
     * other than "0" sends an ad click with direction "sub". Anything else goes to broadcastSkip.
     * For example, type "cpc" with subCost "15" sends the "sub" click, while subCost "0" goes to
     * the skip.
     */
    protected void unlock() {
        HavanaLog.logErrorMsg("unlock : " + currentAdItemInfo);
        HavanaLog.logVerbose("unlock upDownCount = " + upDownCount);
        AnalyticsTracker.getInstance().sendEvent(this, "LockActivity", "unlock", "unlock label", upDownCount);

        if (currentAdItemInfo == null) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AdpocketManagerService.requestAdItemAction));
        } else if (!isPaidType(currentAdItemInfo.getType())) {
            broadcastUndefinedItemSkip(currentAdItemInfo);
        } else if (!"0".contentEquals(currentAdItemInfo.getSubCost()) && currentAdItemInfo.getSubCost().length() != 0) {
            broadcastLockscreenAd(currentAdItemInfo, "sub");
        } else {
            broadcastSkip(currentAdItemInfo);
        }
    }

    /**
     * Applies no_animator to both directions of the closing transition; overridePendingTransition
     * has to follow finish to take effect.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_animator, R.anim.no_animator);
    }

    /**
     * Decides what a swipe to the top pager's right page does, checking
     * AdpocketApp.getLockscreenAdType before the item type. It returns whether the caller should
     * finish now. Only the participation branch returns false, which keeps the activity open for
     * the server reply.
     */
    protected boolean unlockWithLandingUrl() {
        HavanaLog.logErrorMsg("unlockWithLandingUrl : " + currentAdItemInfo);
        HavanaLog.logVerbose("participate upDownCount = " + upDownCount);
        AnalyticsTracker.getInstance().sendEvent(this, "LockActivity", "participate", "participate label", upDownCount);

        boolean isTerminate = true;

        final int lockscreenAdType = AdpocketApp.getLockscreenAdType();

        // Lockscreen ad type 2 opens the default landing URL and requests a new item, 3 opens
        // "home", and 4 does nothing but still returns true.
        if (lockscreenAdType == 2) {
            HavanaUtils.openUrl(this, getString(R.string.default_landing_url));

            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AdpocketManagerService.requestAdItemAction));
        } else if (lockscreenAdType == 3) {
            HavanaUtils.openUrl(this, "home");
        } else if (lockscreenAdType == 4) {

        } else if (currentAdItemInfo != null) {
            // These five types need a click accepted by the server before the ad dialog shows.
            // confirmParticipation then owns the rest of the flow, including when the activity
            // finishes.
            if ("cpv".contentEquals(currentAdItemInfo.getType())
                    || "cpy".contentEquals(currentAdItemInfo.getType())
                    || "cpi".contentEquals(currentAdItemInfo.getType())
                    || "cpe".contentEquals(currentAdItemInfo.getType())
                    || "cpa".contentEquals(currentAdItemInfo.getType())) {
                isTerminate = false;

                confirmParticipation(currentAdItemInfo);
            } else if ("cpm".contentEquals(currentAdItemInfo.getType())
                    || "cpc".contentEquals(currentAdItemInfo.getType())
                    || "content".contentEquals(currentAdItemInfo.getType())) {
                HavanaUtils.openUrl(this, currentAdItemInfo.getLandingUrl());
                broadcastLockscreenAd(currentAdItemInfo, "main");
            } else {
                // An unrecognized type is logged and reported as an undefined click, and its
                // landing URL is still opened.
                HavanaLog.logErrorMsg("unlockWithLandingUrl : undefined type = " + currentAdItemInfo.getType());
                HavanaLog.logWarn("unlockWithLandingUrl : landUrl = " + currentAdItemInfo.getLandingUrl());
                HavanaLog.logRootError("unlockWithLandingUrl: unsupported type = " + currentAdItemInfo.getType());
                HavanaLog.logRootError("unlockWithLandingUrl: landing_url = " + currentAdItemInfo.getLandingUrl());
                broadcastUndefinedItemClick(currentAdItemInfo, "main");
                HavanaUtils.openUrl(this, currentAdItemInfo.getLandingUrl());
            }
        } else {
            HavanaLog.logErrorMsg("ERROR_MSG - unlockWithLandingUrl :  currentAdItemInfo == null");
            HavanaLog.logRootError("unlockWithLandingUrl: currentAdItemInfo == null");
        }

        return isTerminate;
    }

    /**
     * Each broadcast helper copies item fields into an Intent under string keys and sends it
     * through LocalBroadcastManager, so only receivers registered in this process for the action
     * get it. The key names must match what the receiver reads.
     */
    private void broadcastUndefinedItemClick(ResponseAdItemInfo adItem, String direction) {
        Intent unknownClickIntent = new Intent(AdpocketManagerService.undefinedItemClickAction);
        unknownClickIntent.putExtra("type", adItem.getType());
        unknownClickIntent.putExtra("iserial", adItem.getIserial());
        unknownClickIntent.putExtra("direction", direction);
        LocalBroadcastManager.getInstance(this).sendBroadcast(unknownClickIntent);
    }

    private void broadcastUndefinedItemSkip(ResponseAdItemInfo adItem) {
        Intent skipIntent = new Intent(AdpocketManagerService.undefinedItemSkipAction);
        skipIntent.putExtra("type", adItem.getType());
        skipIntent.putExtra("iserial", adItem.getIserial());
        LocalBroadcastManager.getInstance(this).sendBroadcast(skipIntent);
    }

    /**
     * Full click report. unlock sends direction "sub" and the right-page path sends "main";
     * is_lockscreen is always true here.
     */
    private void broadcastLockscreenAd(ResponseAdItemInfo adItem, String direction) {
        Intent lockAdItemClickIntent = new Intent(AdpocketManagerService.adClickNotificationAction);
        lockAdItemClickIntent.putExtra("type", adItem.getType());
        lockAdItemClickIntent.putExtra("iserial", adItem.getIserial());
        lockAdItemClickIntent.putExtra("main_cost", adItem.getMainCost());
        lockAdItemClickIntent.putExtra("sub_cost", adItem.getSubCost());
        lockAdItemClickIntent.putExtra("package_name", adItem.getPackageName());
        lockAdItemClickIntent.putExtra("wait_conversion", adItem.getWaitConversion());
        lockAdItemClickIntent.putExtra("direction", direction);
        lockAdItemClickIntent.putExtra("tracker_id", adItem.getTrackerId());
        lockAdItemClickIntent.putExtra("is_lockscreen", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(lockAdItemClickIntent);
    }

    /**
     * Sent only when AdpocketApp.isSkipReportEnabled() is true. Otherwise an unlock that ends here
     * broadcasts nothing.
     */
    private void broadcastSkip(ResponseAdItemInfo adItem) {
        if (AdpocketApp.isSkipReportEnabled()) {
            Intent skipIntent = new Intent(AdpocketManagerService.skipAdItemAction);
            skipIntent.putExtra("type", adItem.getType());
            skipIntent.putExtra("iserial", adItem.getIserial());
            skipIntent.putExtra("main_cost", adItem.getMainCost());
            skipIntent.putExtra("sub_cost", adItem.getSubCost());
            skipIntent.putExtra("package_name", adItem.getPackageName());
            LocalBroadcastManager.getInstance(this).sendBroadcast(skipIntent);
        }
    }

    /**
     * The union of the eight types that unlockWithLandingUrl handles by name. unlock reports any
     * other type as an undefined skip, so the two lists must stay in step.
     */
    private boolean isPaidType(String type) {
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
     * Logs a click for the item with the server and opens the ad dialog only when the server
     * accepts it. The request is filled from AppPrefs and device data. The hash is built from the
     * same timestamp string that is sent, so both come from one getUtcTimestamp call.
     */
    private void confirmParticipation(final ResponseAdItemInfo info) {
        ActivityLogRequest request = new ActivityLogRequest();
        request.setUserCd(AppPrefs.getUserCd(this));
        request.setIp(AppPrefs.getLocalIpAddress());
        request.setAppVersion(AppPrefs.getVersionName(this));
        request.setUdid(AppPrefs.getAdCode(this));
        request.setDeviceModel(AppPrefs.getModel());
        request.setAdid(AppPrefs.getAdId(this));
        request.setOs(AppPrefs.getOsVersion());
        request.setLocale(AppPrefs.getLocale(this));
        request.setType(info.getType());
        request.setMethod("click");
        request.setDirection("main");
        request.setIserial(info.getIserial());
        String timestamp = HavanaUtils.getUtcTimestamp(this);
        request.setTimestamp(timestamp);
        request.setHash(HavanaUtils.buildSecureToken(timestamp));

        HavanaLog.logErrorMsg("action_server:" + info.getType() + "/main/" + info.getMainCost() + "/click");

        // This check runs before any network call. With no user code, the error dialog shows code
        // -10008, nothing is sent, and the activity waits on the right page until OK resets the
        // pager.
        if (request.getUserCd() == null || request.getUserCd().isEmpty()) {
            HavanaLog.logDebugCode(0, "checkAdItems errorMsg = user cd is empty, errorCode = -10008" );
            HavanaLog.logRootError("LockActivity:checkAdItems errorMsg = user cd is empty, errorCode = -10008" );
            showErrorDialog("user cd is empty (ErrorCode = -10008 )");
            return;
        }

        ApiRequester apiRequester = new ApiRequester();
        apiRequester.setListener(new ApiResponseListener() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // No failure path finishes the activity. Only the showErrorDialog dialogs reset
                // the top pager on OK; the -8888 message dialog comes from HavanaUtils and shows
                // the server's own text.
                HavanaLog.logRootError("LockActivity:checkAdItems:onRequestInfoFail errorCode = " + errorCode + ", errorMsg = " + errorMsg);

                if (errorCode == -600) { // 이 광고는 이미 참여하셨습니다.
                    showErrorDialog(getString(R.string.lock_activity_this_ad_is_already_participated_error_popup));
                } else if (errorCode == -700 || errorCode == -710 || errorCode == -720) {
                    // -700, -710 and -720 share one message; any other code is appended to the
                    // default message.
                    showErrorDialog(getString(R.string.lock_activity_this_ad_is_exhausted_error_popup));
                } else if (errorCode == -8888) {
                    HavanaUtils.showMessageDialog(LockActivity.this, errorMsg);
                } else {
                    showErrorDialog(getString(R.string.lock_activity_default_error_popup) + " (ErrorCode = " +
                            errorCode + " )");
                }
            }

            @Override
            public void onSuccess(RequestBase request, String response) {
                showAdDialog();
            }

            @Override
            public void onSpecialFailure(int errorCode, String errorMsg) {
                // Shows the force-update dialog whatever the code is.
                HavanaUtils.showForceUpdateDialog(LockActivity.this, true);
            }

            // In this flow, closing the LockDialog is what finishes the activity. onShown clears
            // the dark overlay the drag left behind, and the show listener jumps the top pager
            // back to page 0 without animation.
            private void showAdDialog() {
                lockDialog = new LockDialog(LockActivity.this, info, true);
                lockDialog.setDialogCallback(new LockDialog.DialogCallback() {
                    @Override
                    public void onShown() {
                        middleTransparentBg.setBackgroundColor(0x00000000);
                    }

                    @Override
                    public void onClosed() {
                        finish();
                    }
                });
                lockDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        topPager.setCurrentItem(0, false);
                    }
                });
                lockDialog.show();
            }
        });
        // The URL comes from the request itself, and the replies arrive in the listener set above.
        apiRequester.setUrlAndPost(request.getUrl(), false);
        apiRequester.send(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is added, so it comes before
        // super.onCreate and setContentView. The flags let the window show over the keyguard and
        // dismiss it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        getWindow().addFlags(flags);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock);

        HavanaUtils.initScreenType(this);

        bottomPagerAdapter = new BottomPagerAdapter(getSupportFragmentManager());
        topPagerAdapter = new TopPagerAdapter(getSupportFragmentManager());

        // Both top fragments receive the same empty Bundle.
        Bundle args = new Bundle();

        lockFragment = LockFragment.newInstance(args);
        rightFragment = LockRightFragment.newInstance(args);

        upDownCount = 0;
        bottomPager = (ViewPager) findViewById(R.id.bottomPager);
        bottomPager.setAdapter(bottomPagerAdapter);
        bottomPager.setPageTransformer(false, new IdPageTransformer(R.id.bottomPager));
        // Starts on the center page, so page 0 lies to the left; reaching it is the unlock
        // gesture.
        bottomPager.setCurrentItem(1);
        bottomPager.setPageMargin(0);
        bottomPager.setPadding(0, 0, 0, 0);
        bottomPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting page 0 reports through unlock and then closes; page 1 needs no action.
                switch (position) {
                    case 0:
                        unlock();

                        finish();
                        break;
                    default:
                        break;
                }
            }

            // Frame index last passed to showFrame, so showFrame runs only when the index changes;
            // the starting -1 never matches a frame.
            int lastTarget = -1;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // When the device is not locked, the left page's animation is hidden during any
                // drag.
                if (!isKeyguardLocked && bottomFragment != null)
                    ((LockLeftFragment) bottomFragment).setAnimVisible(false);
                // While dragging from page 1 to page 0, positionOffset falls from 1 toward 0.
                // Between 0.8 and 0.65 the frame moves from about maxFrame - 14 up to maxFrame,
                // one frame per 0.01, and below 0.65 it holds at maxFrame. For example, with 30
                // frames maxFrame is 29, and an offset near 0.70 shows about frame 24.
                if (position == 0 && isKeyguardLocked && bottomFragment != null) {
                    int maxFrame = ((LockLeftFragment) bottomFragment).getFrameCount() - 1;
                    if (positionOffset < 0.8f && positionOffset > 0.65f) {
                        int target = maxFrame - (int)((positionOffset - 0.65f) * 100);
                        if (lastTarget != target) {
                            lastTarget = target;
                            ((LockLeftFragment)bottomFragment).showFrame(lastTarget);
                        }
                    } else if (positionOffset < 0.65f) {
                        if (lastTarget != maxFrame) {
                            lastTarget = maxFrame;
                            ((LockLeftFragment)bottomFragment).showFrame(lastTarget);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        middleTransparentBg = findViewById(R.id.middleTransparentBg);

        // setBottomViewPager links the two pagers, and the top pager starts on page 0.
        topPager = (CustomViewPager) findViewById(R.id.topPager);
        topPager.setBottomViewPager(bottomPager);
        topPager.setAdapter(topPagerAdapter);
        topPager.setPageTransformer(false, new IdPageTransformer(R.id.topPager));
        topPager.setCurrentItem(0);
        topPager.setPageMargin(0);
        topPager.setPadding(0, 0, 0, 0);
        topPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 1 sets setStopMoving(true) and runs unlockWithLandingUrl, finishing only
                // when that returns true. Page 0 sets it back to false, which also happens after
                // error dialogs and item changes.
                if (position == 1) {
                    topPager.setStopMoving(true);

                    if (unlockWithLandingUrl())
                        finish();
                } else if (position == 0) {
                    topPager.setStopMoving(false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs only while moving between pages 0 and 1. 204 * offset goes into the alpha
                // byte of a black ARGB color, so the overlay darkens from transparent up to alpha
                // 204 of 255. For example, offset 0.5 gives 102, which is 0x66000000.
                if (position == 0 && positionOffset > 0 && positionOffset <= 1) {
                    if (rightFragment != null) {
                        rightFragment.updateLeftMargin(positionOffset, positionOffsetPixels);
                    }

                    final int color = (int) (204.0f * positionOffset);
                    middleTransparentBg.setBackgroundColor(0x00000000 + color * 0x01000000);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The window background is cleared again after the content view is set. Below API 16 the
        // decor view's own background is removed as well.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        if (Build.VERSION.SDK_INT < 16) {
            getWindow().getDecorView().setBackgroundDrawable(null);
        }

        // The lockscreen state is set to 1 here and to 2 in onDestroy.
        AdpocketApp.setLockscreenState(1);

        // ACTION_USER_PRESENT arrives after the user unlocks the keyguard, and the receiver then
        // hides the left page's animation. The receiver has to be unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        unlockReceiver = new UnlockReceiver();
        registerReceiver(unlockReceiver, filter);

        initImageCache();
    }

    @Override
    protected void onDestroy() {
        AdpocketApp.setLockscreenState(2);

        if (unlockReceiver != null) {
            unregisterReceiver(unlockReceiver);
        }

        super.onDestroy();
    }

    /**
     * Consumes the back key so back cannot dismiss the screen; other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the image loader's whole disk cache when its cache directory has no "journal" file.
     */
    private void initImageCache() {
        File journalFile = new File(ImageLoader.getInstance()
                .getDiskCache().getDirectory(), "journal");

        if (!journalFile.exists())
            ImageLoader.getInstance().clearDiskCache();
    }

    /**
     * The keyguard state is read on every resume because the screen can appear with or without the
     * lock. When locked, the left page's animation is shown; when unlocked, it is hidden.
     */
    @Override
    protected void onResume() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        isKeyguardLocked = km.inKeyguardRestrictedInputMode();

        if (isKeyguardLocked) {
            if (bottomFragment != null)
                ((LockLeftFragment) bottomFragment).setAnimVisible(true);
        } else
            updateBottomFragmentState();

        super.onResume();
    }

    private void updateBottomFragmentState() {
        if (bottomFragment != null)
            ((LockLeftFragment) bottomFragment).setAnimVisible(false);
    }

    /**
     * Registered only for ACTION_USER_PRESENT, so every delivery means the device was just
     * unlocked.
     */
    private class UnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBottomFragmentState();
        }
    }

    /**
     * Bottom pager pages: 0 is the left unlock target and 1 is the center; each newInstance gets
     * the 1-based page number.
     */
    public class BottomPagerAdapter extends FragmentPagerAdapter {
        public BottomPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    bottomFragment = LockLeftFragment.newInstance(position + 1);
                    return bottomFragment;
                case 1:
                    centerFragment = LockCenterFragment.newInstance(position + 1, args);
                    return centerFragment;
                default:
                    return LockCenterFragment.newInstance(position + 1, args);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the pager reuses the restored fragments without calling getItem, so
            // the fields are pointed at the pages really shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                bottomFragment = fragment;
            } else if (position == 1) {
                centerFragment = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Returns the instances made in onCreate instead of building new ones. Selecting page 1, the
     * right page, triggers unlockWithLandingUrl.
     */
    public class TopPagerAdapter extends FragmentPagerAdapter {
        public TopPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return lockFragment;
                case 1:
                    return rightFragment;
                default:
                    return lockFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the pager reuses the restored fragments without calling getItem, so
            // the fields are pointed at the pages really shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                lockFragment = (LockFragment) fragment;
            } else if (position == 1) {
                rightFragment = (LockRightFragment) fragment;
            }
            return fragment;
        }
        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Returns false until a successful participation request has built a dialog.
     */
    public boolean isDialogShowing() {
        return lockDialog != null ? lockDialog.isShowing() : false;
    }
}
