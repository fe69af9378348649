/*
 * A list screen that shows offerwall ads and runs a Supersonic rewarded-video flow through
 * dialogs. setList wraps AdItemAdapter in a HeaderViewListAdapter and forwards row clicks, shifted
 * past the header, to OnAdSelectListener. showRewardedVideo sets up the SDK on first use, stores
 * currentAd and opens a loading, available or no-available dialog. SDK callbacks later replace a
 * loading dialog and turn a granted reward into a local broadcast. The dialog builders, the
 * loading timeout and the callbacks all share dialog, dialogMode and currentAd, and the context is
 * cast to Activity throughout, so it must be one.
 */
package net.dalnebex.havana.ui.offerwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.core.android.common.util.HavanaLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.util.ArrayList;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;

public class OfferwallAdListView extends LinearLayout implements RewardedVideoListener {

	/**
	 * Stays null until initSupersonic runs, which is why onPause and onResume check it before
	 * forwarding.
	 */
	private Supersonic supersonic;
	/**
	 * Set by onRewardedVideoAdRewarded, then read and cleared by the delayed task in
	 * onRewardedVideoAdClosed, so each grant produces at most one reward broadcast.
	 */
	private Placement rewardedPlacement;
	// Set once any video availability callback has arrived
	private static boolean videoAvailabilityReported;

	/**
	 * Records which dialog was built last; the loading timeout and onVideoAvailabilityChanged act
	 * only while it is LOADING_MODE.
	 */
	public enum DialogMode {
		LOADING_MODE, AVAILABLE_MODE, NO_AVAILABLE_MODE
	}

	Context context;
	ArrayList<ResponseAdItemInfo> adList;
	/**
	 * The ad passed to showRewardedVideo; dialog titles and text, the click and cancel broadcasts
	 * and the reward broadcast all read it.
	 */
	ResponseAdItemInfo currentAd;

	ListView listView;
	/**
	 * Holds the most recently built dialog and is never set back to null after a dismiss, so
	 * dialogMode, not this field, tells whether a loading dialog is current.
	 */
	MaterialDialog dialog;
	DialogMode dialogMode;

	/**
	 * When true, rows render as "Coming soon" placeholders and row clicks are not passed to the
	 * listener.
	 */
	boolean emptyAdList = false;

	OnAdSelectListener listener;
	View headerView;
	View contentLayout;
	View loadingProgress;
	HeaderViewListAdapter headerAdapter;
	/**
	 * Guards initSupersonic so the SDK is set up once per view instance.
	 */
	private boolean supersonicInitialized;

	public interface OnAdSelectListener {
		public void onAdSelected(int position);
	}

	/**
	 * Builds the view hierarchy at once, so a new instance starts with the spinner showing until
	 * showContentView is called.
	 */
	public OfferwallAdListView(Context context, OnAdSelectListener listener) {
		super(context);
		dialog = null;
		this.context = context;
		this.listener = listener;

		initViews(null);
	}

	private void showLoadingDialog(MaterialDialog.Builder builder_) {

		dialogMode = DialogMode.LOADING_MODE;

		setCommonBuilderSetting(builder_);

		// This runs after setCommonBuilderSetting, so cancelable(true) overrides the
		// cancelable(false) set there; only the loading dialog can be dismissed with back.
		builder_.title(R.string.offerwall_supersonic_dialog_loading_title).cancelable(true);

		dialog = builder_.build();

		// The three dialogs share one custom layout; each one shows a single section and hides the
		// other two.
		dialog.getCustomView().findViewById(R.id.supersonic_available).setVisibility(View.GONE);
		dialog.getCustomView().findViewById(R.id.supersonic_no_available).setVisibility(View.GONE);
		dialog.getCustomView().findViewById(R.id.dialog_loading_progress).setVisibility(View.VISIBLE);

		dialog.show();

		// Fall back to the no-available dialog if still loading after 10 seconds
		postDelayed(new Runnable() {

			@Override
			public void run() {

				// If an availability callback has already swapped in another dialog, dialogMode is
				// no longer LOADING_MODE and the timeout does nothing. The task runs through
				// View.postDelayed, so it is on the UI thread.
				if (dialog != null && dialogMode == DialogMode.LOADING_MODE) {

					dialog.dismiss();

					MaterialDialog.Builder builder_ = new MaterialDialog.Builder(context);
					showNoAvailableDialog(builder_);
				}

			}
		}, 10000);
	}

	/**
	 * The header view is inflated here but only added to the list in setList. The category
	 * argument is not read.
	 */
	private void initViews(String category) {

		addView(inflate(context, R.layout.offerwall_adlist, null), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		loadingProgress = findViewById(R.id.loading_progress);
		contentLayout = findViewById(R.id.offerwall_fragment_layout);

		headerView = inflate(context, R.layout.offerwall_adlist_header, null);

		loadingProgress.setVisibility(VISIBLE);
		contentLayout.setVisibility(INVISIBLE);

		listView = (ListView) findViewById(R.id.list);
	}

	private void showNoAvailableDialog(MaterialDialog.Builder builder_) {

		// Setting the mode first stops a pending loading timeout from acting on this dialog.
		dialogMode = DialogMode.NO_AVAILABLE_MODE;

		setCommonBuilderSetting(builder_);

		builder_.title(R.string.offerwall_supersonic_dialog_no_available_title).positiveText(R.string.close_text).onPositive(new MaterialDialog.SingleButtonCallback() {

			@Override
			public void onClick(MaterialDialog dialog_, DialogAction which) {
				dialog_.dismiss();
			}
		});

		dialog = builder_.build();

		dialog.getCustomView().findViewById(R.id.supersonic_available).setVisibility(View.GONE);
		dialog.getCustomView().findViewById(R.id.supersonic_no_available).setVisibility(View.VISIBLE);
		dialog.getCustomView().findViewById(R.id.dialog_loading_progress).setVisibility(View.GONE);

		// The dialog is shown only while the hosting Activity is not finishing. When it is, the
		// dialog is still built and kept in the dialog field.
		if (context != null && ((Activity) context).isFinishing() == false) {

			dialog.show();
		}

	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers in this process get it. It marks the
	 * start from the main screen, not the lockscreen, and carries wait_conversion and tracker_id
	 * for the click.
	 */
	private void sendMainBroadcast(ResponseAdItemInfo adItemInfo_) {

		Intent intent = new Intent(AdpocketManagerService.adClickNotificationAction);
		intent.putExtra("type", adItemInfo_.getType());
		intent.putExtra("iserial", adItemInfo_.getIserial());
		intent.putExtra("main_cost", adItemInfo_.getMainCost());
		intent.putExtra("sub_cost", adItemInfo_.getSubCost());
		intent.putExtra("package_name", adItemInfo_.getPackageName());
		intent.putExtra("wait_conversion", adItemInfo_.getWaitConversion());
		intent.putExtra("direction", "main");
		intent.putExtra("tracker_id", adItemInfo_.getTrackerId());
		intent.putExtra("is_lockscreen", false);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

	}

	private void showAvailableDialog(MaterialDialog.Builder builder_) {

		dialogMode = DialogMode.AVAILABLE_MODE;

		setCommonBuilderSetting(builder_);

		// An empty or null ad title falls back to the generic available title. The description
		// below uses the same fallback pattern.
		String title_ = currentAd.getTitle();

		if (TextUtils.isEmpty(title_) == false) {
			builder_.title(title_);

		} else {
			builder_.title(R.string.offerwall_supersonic_dialog_available_title);
		}

		builder_.positiveText(R.string.ok).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {

			@Override
			public void onClick(MaterialDialog dialog_, DialogAction which) {
				// Accepting starts the video and then broadcasts the ad start. Cancelling
				// broadcasts cancelAdItemAction instead.
				supersonic.showRewardedVideo();
				// The video is requested before the click is broadcast. The reward is reported
				// separately, later, through onRewardedVideoAdClosed.
				sendMainBroadcast(currentAd);
				dialog_.dismiss();

			}
		}).onNegative(new MaterialDialog.SingleButtonCallback() {

			@Override
			public void onClick(MaterialDialog dialog_, DialogAction which) {

				sendCancelBroadcast(currentAd);
				dialog_.dismiss();

			}
		});

		dialog = builder_.build();

		String dialogRewardedText = currentAd.getDescription();

		if (TextUtils.isEmpty(dialogRewardedText) == false) {
			((TextView) dialog.getCustomView().findViewById(R.id.supersonic_available)).setText(dialogRewardedText);

		} else {
			((TextView) dialog.getCustomView().findViewById(R.id.supersonic_available)).setText(context.getString(R.string.offerwall_supersonic_dialog_available_text));
		}

		dialog.getCustomView().findViewById(R.id.supersonic_available).setVisibility(View.VISIBLE);
		dialog.getCustomView().findViewById(R.id.supersonic_no_available).setVisibility(View.GONE);
		dialog.getCustomView().findViewById(R.id.dialog_loading_progress).setVisibility(View.GONE);

		if (context != null && ((Activity) context).isFinishing() == false) {

			dialog.show();
		}
	}

	/**
	 * Carries only the ad's identity and costs. There is no tracker_id, wait_conversion or
	 * direction, unlike the click broadcast.
	 */
	private void sendCancelBroadcast(ResponseAdItemInfo adItemInfo_) {

		Intent intent = new Intent(AdpocketManagerService.cancelAdItemAction);
		intent.putExtra("type", adItemInfo_.getType());
		intent.putExtra("iserial", adItemInfo_.getIserial());
		intent.putExtra("main_cost", adItemInfo_.getMainCost());
		intent.putExtra("sub_cost", adItemInfo_.getSubCost());
		intent.putExtra("package_name", adItemInfo_.getPackageName());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

	}

	/**
	 * This is the only broadcast that includes partner_cd. It is sent once per granted reward,
	 * after the video closes.
	 */
	private void sendRewardedVideoBroadcast(ResponseAdItemInfo adItemInfo) {

		HavanaLog.logRootInfo("[0] chk : rewarded_video " + adItemInfo.getIserial());

		Intent intent = new Intent(AdpocketManagerService.videoPlayedNotificationAction);
		intent.putExtra("type", adItemInfo.getType());
		intent.putExtra("iserial", adItemInfo.getIserial());
		intent.putExtra("main_cost", adItemInfo.getMainCost());
		intent.putExtra("sub_cost", adItemInfo.getSubCost());
		intent.putExtra("package_name", adItemInfo.getPackageName());
		intent.putExtra("partner_cd", adItemInfo.getPartnerCd());
		intent.putExtra("tracker_id", adItemInfo.getTrackerId());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

	}

	private void initSupersonic() {

		if (supersonicInitialized == false) {

			// The flag is set before any SDK call, so a later call will not retry setup even if
			// initRewardedVideo fails. initRewardedVideo's result is reported only through
			// onRewardedVideoInitSuccess or onRewardedVideoInitFail.
			supersonicInitialized = true;

			String userId = AppPrefs.getUserCd(context);

			supersonic = SupersonicFactory.getInstance();
			// The listener is registered before initRewardedVideo so that availability callbacks
			// raised during setup reach this view.
			supersonic.setRewardedVideoListener(this);

			supersonic.initRewardedVideo((Activity) context, context.getString(R.string.supersonic_mediation_appKey), userId);
		}
	}

	private void setCommonBuilderSetting(MaterialDialog.Builder builder_) {

		// Every dialog uses this layout, these button styles and cancelable(false). Callers then
		// add their own title and buttons.
		builder_.customView(R.layout.offerwall_supersonic_video_dialog, false)
				.btnSelector(R.drawable.md_positive_btn_selector_custom, DialogAction.POSITIVE).btnSelector(R.drawable.md_negative_btn_selector_custom, DialogAction.NEGATIVE).positiveColor(Color.WHITE)
				.negativeColorRes(R.color.md_positive_material_green_800).cancelable(false);
	}

	/**
	 * The host must forward its lifecycle here and in onResume. Nothing is forwarded before the
	 * first showRewardedVideo, because supersonic is still null.
	 */
	public void onPause() {

		if (supersonic != null) {

			supersonic.onPause((Activity) context);
		}
	}

	public void showRewardedVideo(final ResponseAdItemInfo adItemInfo) {

		initSupersonic();

		// currentAd must be set before any dialog is built, because showAvailableDialog reads its
		// title and description.
		currentAd = adItemInfo;

		HavanaLog.logDebugSubTagged("supersonic", "showRewardedVideo mSupersonicInstance.isRewardedVideoAvailable() = " + supersonic.isRewardedVideoAvailable());

		MaterialDialog.Builder builder_ = new MaterialDialog.Builder(context);

		if (supersonic.isRewardedVideoAvailable()) {
			
			showAvailableDialog(builder_);

		} else {

			// A video that is not ready leads to one of two dialogs. If the SDK has already
			// reported availability, for example false, the user sees "no available" at once. If
			// nothing has been reported yet, a loading dialog waits up to 10 seconds for
			// onVideoAvailabilityChanged.
			if(videoAvailabilityReported)
			{
				showNoAvailableDialog(builder_);
			}
			else
			{
				showLoadingDialog(builder_);
			}
			

		}
	}

	public void onResume() {

		if (supersonic != null) {

			supersonic.onResume((Activity) context);
		}
	}

	/**
	 * Shows the spinner and hides the content, the same state initViews starts in. showContentView
	 * reverses it.
	 */
	public void showLoadingView() {

		loadingProgress.setVisibility(VISIBLE);
		contentLayout.setVisibility(INVISIBLE);
	}

	public void showContentView() {

		loadingProgress.setVisibility(INVISIBLE);
		contentLayout.setVisibility(VISIBLE);
	}

	/**
	 * Invoked when the rewarded video ad has opened.
	 */
	@Override
	public void onRewardedVideoAdOpened() {
		HavanaLog.logDebugSubTagged("supersonic", "onRewardedVideoAdOpened");
	}

	/*Invoked when the rewarded video ad has closed.
	Reports the reward shortly afterwards if one was granted.
	*/
	@Override
	public void onRewardedVideoAdClosed() {

		HavanaLog.logDebugSubTagged("supersonic", "onRewardedVideoAdClosed");
		// Uses a Handler on the calling thread's looper. A reward callback that arrives within one
		// second after the close is still reported; one that arrives later is kept until the next
		// close.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if (rewardedPlacement != null) {

					sendRewardedVideoBroadcast(currentAd);
					// Clearing the placement stops a later close from sending the same reward
					// again.
					rewardedPlacement = null;
				}

			}
		}, 1000);
	}

	/**
	 * Invoked when the rewarded video availability changes.
	 * 
	 * @param - available - whether rewarded videos are available.
	 */
	@Override
	public void onVideoAvailabilityChanged(final boolean available) {

		HavanaLog.logDebugSubTagged("supersonic", "onVideoAvailabilityChanged " + available + ", dialog = " + dialog);

		// The flag is static, so once any instance hears from the SDK, later showRewardedVideo
		// calls skip the loading dialog even when no dialog was open.
		videoAvailabilityReported = true;

		// Only a loading dialog is replaced; an available or no-available dialog already on screen
		// is left as it is.
		if (dialog != null && dialogMode == DialogMode.LOADING_MODE) {

			if (context != null && ((Activity) context).isFinishing() == false) {

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HavanaLog.logDebugSubTagged("supersonic", "onVideoAvailabilityChanged run available = " + available);

						// The swap runs through runOnUiThread because the callback may arrive off
						// the UI thread. The mode changes inside the show methods, so the
						// 10-second timeout then finds a mode other than LOADING_MODE.
						dialog.dismiss();

						MaterialDialog.Builder builder_ = new MaterialDialog.Builder(context);

						if (available) {

							showAvailableDialog(builder_);

						} else {
							showNoAvailableDialog(builder_);
						}
					}
				});

			}
		}

	}

	/**
	 * Invoked when the user completed the video and should be rewarded.
	 * 
	 * @param - placement - the Placement the user completed a video from.
	 */
	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {

		HavanaLog.logDebugSubTagged("supersonic", "onRewardedVideoAdRewarded " + placement);
		// Only stored here; the broadcast waits for the close callback so that it is tied to
		// currentAd after the video ends.
		rewardedPlacement = placement;
	}

	/*Invoked when showing a rewarded video has failed
	@param - Error
	 */
	@Override
	public void onRewardedVideoShowFail(SupersonicError error) {

		HavanaLog.logDebugSubTagged("supersonic", "onRewardedVideoShowFail " + error);
		HavanaLog.logRootDebug("onRewardedVideoShowFail " + error);

		int errorCode = error.getErrorCode();

		// Only these two error codes open the no-available dialog; any other show failure is just
		// logged.
		if (errorCode == 524 || errorCode == 509) {

			showNoAvailableDialog(new MaterialDialog.Builder(context));
		}

	}

	@Override
	public void onRewardedVideoInitSuccess() {
		HavanaLog.logDebugSubTagged("supersonic", "onRewardedVideoInitSuccess");

	}

	@Override
	public void onRewardedVideoInitFail(SupersonicError error) {
		HavanaLog.logDebugSubTagged("supersonic", "onRewardedVideoInitFail " + error);
	}

	@Override
	public void onVideoStart() {
		HavanaLog.logDebugSubTagged("supersonic", "onVideoStart");
	}

	@Override
	public void onVideoEnd() {
		HavanaLog.logDebugSubTagged("supersonic", "onVideoEnd");
	}

	/**
	 * Read live by the click listener and by getView, so set it before setList or refresh the list
	 * after changing it.
	 */
	public void setEmptyAdList(boolean emptyAdList_) {

		emptyAdList = emptyAdList_;
	}

	public void setList(ArrayList<ResponseAdItemInfo> adList_) {

		adList = adList_;
		AdItemAdapter adapter = new AdItemAdapter();

		ArrayList<ListView.FixedViewInfo> headerViewInfoList = new ArrayList<ListView.FixedViewInfo>();

		// The header is shown for the Thailand and Indonesia builds
		if ("indonesia".contentEquals("thailand") || "indonesia".contentEquals("indonesia")) {
			ListView.FixedViewInfo headerViewInfo = listView.new FixedViewInfo();

			headerViewInfo.view = headerView;
			headerViewInfo.data = null;
			headerViewInfo.isSelectable = false;

			headerViewInfoList.add(headerViewInfo);
		}

		headerAdapter = new HeaderViewListAdapter(headerViewInfoList, null, adapter);

		listView.setAdapter(headerAdapter);

		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (emptyAdList == false) {

					// Clicks on the header are not counted as ad rows. With one header, a tap on
					// list position 3 reaches the listener as adList index 2.
					int dataPosition = position - headerAdapter.getHeadersCount();

					listener.onAdSelected(dataPosition);
				}
			}

		});

	}

	/**
	 * An inner class that reads the outer adList and emptyAdList on every call, so replacing
	 * either changes what the next layout pass draws.
	 */
	class AdItemAdapter extends BaseAdapter {

		DisplayImageOptions imageOptions;

		public AdItemAdapter() {

			// The same loading icon is used while loading, for an empty URI and on failure. Images
			// are cached in memory and on disk.
			this.imageOptions = new DisplayImageOptions.Builder()//
					.showImageOnLoading(R.drawable.offerwall_icon_loading)//
					.showImageForEmptyUri(R.drawable.offerwall_icon_loading)//
					.showImageOnFail(R.drawable.offerwall_icon_loading)//
					.resetViewBeforeLoading(false)//
					.delayBeforeLoading(0)//
					.cacheInMemory(true)//
					.cacheOnDisk(true)//
					.considerExifParams(false)//
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//
					.bitmapConfig(Bitmap.Config.ARGB_8888)//
					.displayer(new SimpleBitmapDisplayer()).handler(new Handler())//
					.build();
		}

		@Override
		public int getCount() {

			return adList.size();
		}

		@Override
		public Object getItem(int position) {

			return adList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Every row reports id 0; clicks are resolved by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Out-of-range positions return the passed view unchanged, and that view may be null.
			// A new row is inflated on every call rather than reusing convertView.
			if (position >= 0 && position < adList.size()) {

				ResponseAdItemInfo adItemInfo = adList.get(position);

				convertView = View.inflate(context, R.layout.offerwall_aditem, null);

				View listBack = convertView.findViewById(R.id.list_back);
				ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
				TextView title = (TextView) convertView.findViewById(R.id.title);
				TextView type = (TextView) convertView.findViewById(R.id.type);
				TextView money = (TextView) convertView.findViewById(R.id.money);
				ImageView iconPoint = (ImageView) convertView.findViewById(R.id.offerwall_icon_point);

				View listRecommendHeader = convertView.findViewById(R.id.recommend_header);
				View listRecommendFooter = convertView.findViewById(R.id.recommend_footer);

				// Placeholder icons and titles exist only for positions 0 to 4; rows at position 5
				// or higher keep the layout's defaults with the "Coming soon" styling.
				if (emptyAdList) {

					listBack.setBackgroundColor(0xfffafafa);
					type.setText("Coming soon");
					title.setTextColor(0xffa4a4a4);
					type.setTextColor(0xffcccccc);
					money.setTextColor(0xfff8b8bb);
					iconPoint.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_point02));

					money.setText("-");

					if (position == 0) {

						icon.setImageResource(R.drawable.offerwall_dummy_games);
						title.setText("Game apps");

					} else if (position == 1) {

						icon.setImageResource(R.drawable.offerwall_dummy_shopping);
						title.setText("Shopping apps");

					} else if (position == 2) {

						icon.setImageResource(R.drawable.offerwall_dummy_movie);
						title.setText("Movie apps");

					} else if (position == 3) {

						icon.setImageResource(R.drawable.offerwall_dummy_finance);
						title.setText("Finance apps");

					} else if (position == 4) {

						icon.setImageResource(R.drawable.offerwall_dummy_lifestyle);
						title.setText("Lifestyle apps");
					}
				} else {

					String premium = adItemInfo.getPackageType();
					// Ads whose package type is exactly "premium" get the recommend header and
					// footer. A null or empty type counts as not premium.
					if (TextUtils.isEmpty(premium) == false && premium.contentEquals("premium")) {

						listRecommendHeader.setVisibility(View.VISIBLE);
						listRecommendFooter.setVisibility(View.VISIBLE);
					} else {

						listRecommendHeader.setVisibility(View.GONE);
						listRecommendFooter.setVisibility(View.GONE);
					}

					listBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_offerwall_even));

					// Loading runs asynchronously with imageOptions. A failure is only logged, and
					// the icon keeps the fail drawable.
					ImageLoader.getInstance().displayImage(adItemInfo.getContentUrlIcon(), icon, imageOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

							HavanaLog.logErrorMsg("AdListView onLoadingFailed imageUri = " + imageUri + ", FailReason.getType() = " + failReason.getType() + ", FailReason.getCause() = "
									+ failReason.getCause());
							HavanaLog.logRootError("AdListView onLoadingFailed imageUri = " + imageUri + ", FailReason.getType() = " + failReason.getType() + ", FailReason.getCause() = "
									+ failReason.getCause());
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});

					title.setText(adItemInfo.getTitle());
					// The row shows the ad's main cost formatted by HavanaUtils; sub_cost is not
					// displayed.
					money.setText(HavanaUtils.formatNumberString(adItemInfo.getMainCost()));

					String adType = adItemInfo.getType();

					// Maps the ad type to the label: cpv and cpy both show the video text, cpi
					// install, cpe run and cpa action. Any other type leaves the layout's default
					// type text.
					if ("cpv".contentEquals(adType)) {

						// Partner code "3" marks Supersonic rewarded video offers
						if (adItemInfo.getPartnerCd().contentEquals("3")) {

							// For partner code "3", this overrides the title set above and swaps
							// in the video icon, then hides the points layout.
							title.setText(context.getString(R.string.offerwall_supersonic_list_title));
							icon.setImageResource(R.drawable.offerwall_icon_video);
							
							convertView.findViewById(R.id.point_layout).setVisibility(View.GONE);
							
						}
						type.setText(R.string.offer_video_text);

					} else if ("cpy".contentEquals(adType)) {

						type.setText(R.string.offer_video_text);

					} else if ("cpi".contentEquals(adType)) {

						type.setText(R.string.offer_install_text);

					} else if ("cpe".contentEquals(adType)) {

						type.setText(R.string.offer_run_text);

					} else if ("cpa".contentEquals(adType)) {

						type.setText(R.string.offer_action_text);
					}
				}

			}

			return convertView;
		}
	}

}
