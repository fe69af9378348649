/*
 * Shows invite buttons for several share channels and sends a referral link that joins a
 * ShareChannel code to the current user code. Most channels first ask a URL-shortening service for
 * a short link through shortenInviteLink, then start the target app from the ShareCallback. The
 * Facebook and Messenger paths share the long Play Store link through the Facebook SDK. Their
 * results come back via onActivityResult, then callbackManager, then shareCallback. onCreate must
 * initialise the SDK and callbackManager and wire the buttons before any click. loadInviteData
 * refreshes the two AppPrefs availability flags that the Facebook and Messenger click handlers
 * read.
 */
package net.dalnebex.havana.ui.home;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.SendButton;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.toolkit.lib.core.net.BaseRequest;
import com.toolkit.lib.core.net.HttpRequest;
import com.core.android.common.util.DialogUtils;
import com.core.android.common.util.HavanaLog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import me.kaede.tagview.Utils;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.gcm.AnalyticsTracker;
import net.dalnebex.havana.analytics.AppsFlyerEvents;
import net.dalnebex.havana.analytics.DialogStyler;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.ApiRequester;
import net.dalnebex.havanacore.request.FriendsEnableRequest;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.havanacore.response.FriendsEnableResponse;

public class InviteFriendActivity extends BaseActivity {
    /**
     * Link shortener endpoint; the API key is appended as the "key" query parameter.
     */
    public static String shortenerUrl = "https://www.googleapis.com/urlshortener/v1/url";

    /**
     * Each button field is assigned only inside its own setup method, so a field whose setup
     * method onCreate does not call stays null.
     */
    private View smsButton;
    private View mailButton;
    private View messengerButton;
    private View viberButton;
    private View lineButton;
    private View twitterButton;
    private View bbmButton;

    private View facebookButton;
    /**
     * These two views are looked up in onCreate before any button is wired; showLoading and
     * hideLoading swap their visibility while a short link is being requested.
     */
    private View loadingProgress;
    private View inviteLayout;

    /**
     * Created once in onCreate and shared by every ShareDialog and SendButton registration;
     * onActivityResult feeds it, and it dispatches results to shareCallback.
     */
    private CallbackManager callbackManager;
    /**
     * Both are reassigned on every Facebook click, immediately before shareFacebookLink reads
     * them.
     */
    private ShareDialog shareDialog;
    private boolean canShowShareDialog;
    /**
     * One callback instance serves all three Facebook share routes: ShareDialog, ShareApi and the
     * Messenger SendButton.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

        // Builds a styled dialog with the given title, message and a single OK button, using the
        // activity as context.
        private void showResultDialog(String title, String message) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(InviteFriendActivity.this);
            DialogStyler.applyButtonStyle(builder);
            builder.title(title);
            builder.content(message);
            builder.positiveText(R.string.ok);

            builder.build().show();
        }

        @Override
        public void onCancel() {
            HavanaLog.logDebugMsg("HelloFacebook Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            HavanaLog.logDebugMsg("HelloFacebook "+String.format("Error: %s", error.toString()));
            HavanaLog.logRootError("InviteFriendActivity FacebookCallback OnError "+String.format("Error: %s", error.toString()));
            showResultDialog(getString(R.string.error), error.getMessage());
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            HavanaLog.logDebugMsg("HelloFacebook Success!");
            // A success dialog appears only when the result carries a post id; a success without
            // one is only logged.
            if (result.getPostId() != null) {
                String title = getString(R.string.success);
                String id = result.getPostId();
                showResultDialog(title, getString(R.string.facebook_successfully_posted_post, id));
            }
        }
    };

    /**
     * Each code is written in front of the user code in referral links, so the landing side can
     * tell which channel an install came from; all ten values are distinct.
     */
    public enum ShareChannel {
        FACEBOOK (2001),
        LINE (2002),
        EMAIL (2003),
        SMS (2004),
        KAKAO (2005),
        CLIPBOARD (2006),

        TWITTER (2007),
        VIBER (2008),
        FB_MESSENGER(2009),
        BBM(2010);

        private final int value;

        private ShareChannel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The channel code and user code are joined with no separator, e.g. FACEBOOK (2001) with user
     * code "U12" gives referrer=2001U12. The Facebook and Messenger paths use it, and the
     * clipboard handler builds the same form inline.
     */
    private String buildPlayStoreLink(String userCd, ShareChannel shareChannel) {
        String link = AppPrefs.apiBaseUrl+"/api/landing/google_play_store/?referrer="+shareChannel.getValue()+ userCd;
        return link;
    }

    /**
     * Gson serialises this as {"longUrl": ...} and reads the shortened address back from the "id"
     * field of ShortenResponse.
     */
    class ShortenRequest {
        @SerializedName("longUrl")
        String longUrl;
    }
    class ShortenResponse{
        @SerializedName("id")
        String  id;
    }
    /**
     * onLinkReady receives the non-empty short URL; onLinkFailed is called on each failure path of
     * shortenInviteLink.
     */
    interface ShareCallback{
        void onLinkReady(String shortLink);
        void onLinkFailed();
    }

    /**
     * Logs the failure reason and then notifies the callback; a null callback is tolerated, so
     * only the log entry remains.
     */
    private void logAndCallback(String message, ShareCallback callback){
        HavanaLog.logErrorMsg(message);
        if(callback!=null){
            callback.onLinkFailed();
        }
    }

    /**
     * Builds the long link under "/i/r/" (a different path from buildPlayStoreLink) with the same
     * channel-code-plus-user-code suffix. It posts it as JSON to shortenerUrl with the API key and
     * returns the result asynchronously through callback.
     */
    private void shortenInviteLink(final ShareChannel shareChannel, final ShareCallback callback) {
        final String userCd = AppPrefs.getUserCd(getApplicationContext());

        String makeLinkUrl = AppPrefs.apiBaseUrl+"/i/r/"+shareChannel.getValue()+ userCd;
        HavanaLog.logDebug("makeLink = " + makeLinkUrl);

        ShortenRequest request = new ShortenRequest();
        request.longUrl = makeLinkUrl;
        final Gson gson = new Gson();

        final HttpRequest client = new HttpRequest();
        client.setUrl(
                shortenerUrl+"?key="+getString(R.string.google_url_shorten_api_key));
        // The Gson JSON of the request object is the value of the single parameter added to the
        // request.
        client.addParam("dummy", (gson.toJson(request, ShortenRequest.class)));
        client.setOnCompleteListener(new BaseRequest.OnCompleteListener() {
            @Override
            public void onComplete(BaseRequest response) {
                try {
                    // The nested checks separate a null response, a null id and an empty id, each
                    // with its own log message. Any exception, such as unparseable JSON, is
                    // reported with the raw body. Because onLinkReady runs inside the try, an
                    // exception thrown from it also leads to onLinkFailed.
                    ShortenResponse shortenResponse = gson.fromJson(client.getResponseBody(), ShortenResponse.class);
                    HavanaLog.logDebugMsg("GoogleShortenResponse = " + client.getResponseBody());
                    if (shortenResponse != null) {
                        if (shortenResponse.id != null) {
                            if (shortenResponse.id.length() > 0) {
                                HavanaLog.logDebugCode(0,
                                        "success response id= " + shortenResponse.id);
                                if (callback!=null) {
                                    callback.onLinkReady(shortenResponse.id);
                                }
                            } else {
                                logAndCallback("fail response.id.length() <= 0", callback);
                            }
                        } else {
                            logAndCallback("fail response.id = null", callback);
                        }
                    } else {
                        logAndCallback("fail response = null", callback);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    logAndCallback("fail response = "+client.getResponseBody(), callback);
                }


            }
        });
        // Starts the request; the outcome arrives only through the listener set above.
        client.execute();
    }

    /**
     * When isFirstButton is true, the left margin is set to 18dp converted to pixels and the other
     * margins are kept; the cast assumes the button sits in a LinearLayout. onCreate passes true
     * only in the "indonesia" branch.
     */
    private void setupFacebookButton(boolean isFirstButton) {
        facebookButton = findViewById(R.id.invite_activity_facebook);

        if (isFirstButton) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) facebookButton.getLayoutParams();
            params.setMargins(Utils.dpToPx(this, 18.0F), params.topMargin, params.rightMargin, params.bottomMargin);
        }

        facebookButton.setVisibility(View.VISIBLE);

        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //facebookの利用可否チェック
                String fb_use = AppPrefs.getFriendsFbUse(InviteFriendActivity.this);
                // A null or empty flag, or "0", blocks sharing with an alert; any other value
                // allows it. The flag holds whatever loadInviteData last stored, so a click before
                // the first reply uses the earlier stored value.
                if (TextUtils.isEmpty(fb_use)||fb_use.contentEquals("0")) {
                    String message = getString(R.string.facebook_unavailable_message);
                    DialogUtils.showAlert(InviteFriendActivity.this, message);
                    return;
                }

                AnalyticsTracker.getInstance().sendEvent(InviteFriendActivity.this, "InviteFriendActivity",
                        "FACEBOOK", "FACEBOOK label", 1L);
                AppsFlyerEvents.trackInvite(InviteFriendActivity.this, "FACEBOOK");

                // A fresh ShareDialog is created and registered with the shared callbackManager on
                // every click, and canShow is re-checked each time.
                shareDialog = new ShareDialog(InviteFriendActivity.this);
                shareDialog.registerCallback(callbackManager, shareCallback);

                canShowShareDialog = ShareDialog.canShow(ShareLinkContent.class);

                // shareFacebookLink depends on shareDialog and canShowShareDialog having just been
                // set above.
                shareFacebookLink();
            }
        });
    }

    /**
     * Returns false only when the package manager throws NameNotFoundException for the package
     * name.
     */
    private Boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    private void openPlayStore(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(appStoreIntent);
    }

    /**
     * With currentCountry set to "indonesia", the chain picks "id". The query string is the
     * current date as yyyyMMdd, so the image URL changes once per day, e.g.
     * /assets/images/id/facebook_friends.jpg?<yyyyMMdd>.
     */
    private String buildCoverImageUrl() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();

        String currentCountry = "indonesia";

        String  countryCode = "th";
        if (currentCountry.contentEquals("thailand"))
            countryCode = "th";
        else if (currentCountry.contentEquals("vietnam"))
            countryCode = "vn";
        else if (currentCountry.contentEquals("indonesia"))
            countryCode = "id";

        String imageName = "facebook_friends";

        String imageUrl = AppPrefs.apiBaseUrl+"/assets/images/"+countryCode+"/"+ imageName +".jpg?"+df.format(cal.getTime());

        return imageUrl;
    }

    /**
     * Prefers the share dialog. If it cannot show, it posts directly through ShareApi, but only
     * with a current profile and the publish_actions permission. If neither route applies, nothing
     * is shown to the user.
     */
    private void shareFacebookLink() {
        Profile profile = Profile.getCurrentProfile();

        String userCd = AppPrefs.getUserCd(getApplicationContext());

        String link = buildPlayStoreLink(userCd, ShareChannel.FACEBOOK);
        String description = getString(R.string.facebook_invite_content_description);
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(getString(R.string.facebook_invite_title))
                .setContentDescription(description)
                .setContentUrl(Uri.parse(link))
                .setImageUrl(Uri.parse(buildCoverImageUrl()))
                .build();

        if (canShowShareDialog) {
            shareDialog.show(content);
        } else if (profile != null && hasPublishPermission()) {
            ShareApi.share(content, shareCallback);

        }
    }

    /**
     * Returns false when there is no current access token, so no permission lookup happens without
     * one.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * INVISIBLE rather than GONE keeps the invite layout's space, so the screen does not reflow
     * while loading.
     */
    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        inviteLayout.setVisibility(View.INVISIBLE);
    }

    public void hideLoading() {
        loadingProgress.setVisibility(View.INVISIBLE);
        inviteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * If the target package is missing, the store page opens instead. Otherwise a short BBM link
     * is requested, and the app is opened through a bbmi URI that carries the URL-encoded app name
     * and message.
     */
    private void setupBbmButton() {
        bbmButton = findViewById(R.id.invite_activity_bbm);
        bbmButton.setVisibility(View.VISIBLE);
        bbmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPackageInstalled("com.bbm")) {
                    showLoading();

                    ShareCallback callback = new ShareCallback() {
                        @Override
                        public void onLinkFailed() {
                            hideLoading();
                            onInviteDone();
                        }

                        @Override
                        public void onLinkReady(String shortLink) {
                            hideLoading();
                            AnalyticsTracker.getInstance().sendEvent(InviteFriendActivity.this, "InviteFriendActivity",
                                    "BBM", "BBM label", 1L);
                            AppsFlyerEvents.trackInvite(InviteFriendActivity.this, "BBM");

                            // Every channel builds its message the same way: the invite
                            // description, a space, then the link.
                            String content = getString(R.string.invite_to_app_desc) + " " + shortLink;

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("bbmi://api/share?message="+ URLEncoder.encode(getString(R.string.app_name)) +"&userCustomMessage="+URLEncoder.encode(content)));
                            startActivity(intent);
                        }
                    };
                    shortenInviteLink(ShareChannel.BBM, callback);


                } else {
                    openPlayStore("com.bbm");
                }
            }
        });
    }

    /**
     * Unlike the other channels, the clipboard path does not wait for a short link. It copies the
     * long Play Store link with the CLIPBOARD code (2006) at once, using the legacy
     * android.text.ClipboardManager, and confirms with a long toast.
     */
    private void setupClipboardButton() {
        findViewById(R.id.invite_activity_url).setVisibility(View.VISIBLE);
        findViewById(R.id.invite_activity_url).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().sendEvent(InviteFriendActivity.this, "InviteFriendActivity",
                        "CLIPBOARD", "CLIPBOARD label", 1L);
                AppsFlyerEvents.trackInvite(InviteFriendActivity.this, "CLIPBOARD");

                String userCd = AppPrefs.getUserCd(getApplicationContext());


                String link = AppPrefs.apiBaseUrl+"/api/landing/google_play_store/?referrer="+ShareChannel.CLIPBOARD.getValue()+ userCd;

                android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                        getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                clipboard.setText(link);
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.invite_copied_to_clipboard),
                        Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * The SMS path does no install check. It shows loading, waits for a short link, and only then
     * records analytics and opens the messaging app.
     */
    private void setupSmsButton() {
        smsButton = findViewById(R.id.invite_activity_sms);
        smsButton.setVisibility(View.VISIBLE);
        smsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoading();

                ShareCallback callback = new ShareCallback() {
                    @Override
                    public void onLinkFailed() {
                        hideLoading();
                        onInviteDone();
                    }

                    @Override
                    public void onLinkReady(String shortLink) {
                        hideLoading();
                        AnalyticsTracker.getInstance().sendEvent(InviteFriendActivity.this, "InviteFriendActivity",
                                "SMS", "SMS label", 1L);
                        AppsFlyerEvents.trackInvite(InviteFriendActivity.this, "SMS");

                        String content = getString(R.string.invite_to_app_desc) + " " + shortLink;

                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        // The "sms_body" extra together with the mms-sms type is what targets the
                        // platform messaging app with the text filled in.
                        intent.putExtra("sms_body", content);
                        intent.setType("vnd.android-dir/mms-sms");
                        startActivity(intent);
                    }
                };
                shortenInviteLink(ShareChannel.SMS, callback);

            }
        });
    }

    /**
     * Sends subject and body through ACTION_SEND with the rfc822 type, and wraps it in a chooser
     * so the user picks a mail client.
     */
    private void setupMailButton() {
        mailButton = findViewById(R.id.invite_activity_mail);
        mailButton.setVisibility(View.VISIBLE);
        mailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoading();

                ShareCallback callback = new ShareCallback() {
                    @Override
                    public void onLinkFailed() {
                        hideLoading();
                        onInviteDone();
                    }

                    @Override
                    public void onLinkReady(String shortLink) {
                        hideLoading();
                        AnalyticsTracker.getInstance().sendEvent(InviteFriendActivity.this, "InviteFriendActivity",
                                "EMAIL", "EMAIL label", 1L);
                        AppsFlyerEvents.trackInvite(InviteFriendActivity.this, "EMAIL");

                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.invite_email_title));
                        intent.putExtra(android.content.Intent.EXTRA_TEXT,
                                getString(R.string.invite_to_app_desc) + " " + shortLink);

                        intent.setType("message/rfc822");

                        startActivity(Intent.createChooser(intent, getString(R.string.choose_email_client)));
                    }
                };
                shortenInviteLink(ShareChannel.EMAIL, callback);
            }
        });
    }

    /**
     * Gated by its own AppPrefs flag, separate from the Facebook one, and then by the
     * installed-package check. It shares the long Play Store link with the FB_MESSENGER code
     * (2009) without shortening.
     */
    private void setupMessengerButton() {
        messengerButton = findViewById(R.id.invite_activity_fb_messenger);
        messengerButton.setVisibility(View.VISIBLE);
        messengerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //facebook messengerの利用可否チェック
                String fbm_use = AppPrefs.getFriendsFbmUse(InviteFriendActivity.this);
                if (TextUtils.isEmpty(fbm_use)||fbm_use.contentEquals("0")) {
                    String message = getString(R.string.facebook_unavailable_message);
                    DialogUtils.showAlert(InviteFriendActivity.this, message);
                    return;
                }

                if (isPackageInstalled("com.facebook.orca")) {
                    AnalyticsTracker.getInstance().sendEvent(InviteFriendActivity.this, "InviteFriendActivity",
                            "FB_MESSENGER", "FB_MESSENGER label", 1L);
                    AppsFlyerEvents.trackInvite(InviteFriendActivity.this, "FB_MESSENGER");

                    String userCd = AppPrefs.getUserCd(getApplicationContext());

                    String link = buildPlayStoreLink(userCd, ShareChannel.FB_MESSENGER);

                    String content = getString(R.string.invite_to_app_desc) + " " + link;

                    ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                            .setContentTitle(getString(R.string.facebook_invite_title))
                            .setContentDescription(content)
                            .setContentUrl(Uri.parse(link))
                            .setImageUrl(Uri.parse(buildCoverImageUrl()))
                            .build();

                    // The SendButton is never added to the layout; performClick starts its send
                    // flow, and the result reaches shareCallback through callbackManager.
                    SendButton sendButton = new SendButton(InviteFriendActivity.this);
                    sendButton.setShareContent(shareLinkContent);
                    sendButton.registerCallback(callbackManager, shareCallback);
                    sendButton.performClick();

                } else {
                    openPlayStore("com.facebook.orca");
                }
            }
        });
    }

    private void setupViberButton() {
        viberButton = findViewById(R.id.invite_activity_viber);
        viberButton.setVisibility(View.VISIBLE);
        viberButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPackageInstalled("com.viber.voip")) {
                    showLoading();
                    ShareCallback callback = new ShareCallback() {
                        @Override
                        public void onLinkFailed() {
                            hideLoading();
                            onInviteDone();
                        }

                        @Override
                        public void onLinkReady(String shortLink) {
                            hideLoading();
                            AnalyticsTracker.getInstance().sendEvent(InviteFriendActivity.this, "InviteFriendActivity",
                                    "VIBER", "VIBER label", 1L);
                            AppsFlyerEvents.trackInvite(InviteFriendActivity.this, "VIBER");

                            String content = getString(R.string.invite_to_app_desc) + " " + shortLink;

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("viber://forward?text=" + URLEncoder.encode(content)));
                            startActivity(intent);
                        }
                    };
                    shortenInviteLink(ShareChannel.VIBER, callback);



                } else {
                    openPlayStore("com.viber.voip");
                }
            }
        });
    }

    private void setupLineButton() {
        lineButton = findViewById(R.id.invite_activity_line);
        lineButton.setVisibility(View.VISIBLE);
        lineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPackageInstalled("jp.naver.line.android")) {
                    showLoading();
                    ShareCallback callback = new ShareCallback() {
                        @Override
                        public void onLinkFailed() {
                            hideLoading();
                            onInviteDone();
                        }

                        @Override
                        public void onLinkReady(String shortLink) {
                            hideLoading();
                            AnalyticsTracker.getInstance().sendEvent(InviteFriendActivity.this, "InviteFriendActivity",
                                    "LINE", "LINE label", 1L);
                            AppsFlyerEvents.trackInvite(InviteFriendActivity.this, "LINE");

                            String description = getString(R.string.invite_to_app_desc) + " " + shortLink;

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("line://msg/text/" + URLEncoder.encode(description)));
                            startActivity(intent);
                        }
                    };
                    shortenInviteLink(ShareChannel.LINE, callback);
                } else {
                    openPlayStore("jp.naver.line.android");
                }
            }
        });
    }

    /**
     * Checks for the target app, then sends an ACTION_SEND restricted to that package. The type is
     * image/png, but only EXTRA_TEXT is attached.
     */
    private void setupTwitterButton() {
        twitterButton = findViewById(R.id.invite_activity_twitter);
        twitterButton.setVisibility(View.VISIBLE);
        twitterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPackageInstalled("com.twitter.android")) {
                    showLoading();
                    ShareCallback callback = new ShareCallback() {

                        @Override
                        public void onLinkFailed() {
                            hideLoading();
                            onInviteDone();
                        }

                        @Override
                        public void onLinkReady(String shortLink) {
                            hideLoading();
                            AnalyticsTracker.getInstance().sendEvent(InviteFriendActivity.this, "InviteFriendActivity",
                                    "TWITTER", "TWITTER label", 1L);
                            AppsFlyerEvents.trackInvite(InviteFriendActivity.this, "TWITTER");

                            String description = getString(R.string.invite_to_app_desc) + " " + shortLink;

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setPackage("com.twitter.android");
                            // The intent is locked to com.twitter.android via setPackage, so no
                            // chooser appears; its type is image/png even though only text is put
                            // in.
                            intent.setType("image/png");
                            intent.putExtra(Intent.EXTRA_TEXT, description);
                            startActivity(intent);
                        }
                    };
                    shortenInviteLink(ShareChannel.TWITTER, callback);

                } else {
                    openPlayStore("com.twitter.android");
                }
            }
        });
    }

    /**
     * Called from every onLinkFailed handler after hideLoading. It has no body, so a failed
     * shortening leaves the user back on the invite screen with no message.
     */
    private void onInviteDone() {
    }

    /**
     * Only FriendsEnableRequest replies are handled. The two availability values are stored in
     * AppPrefs, where the Facebook and Messenger click handlers read them on the next click.
     */
    @Override
    public void onSuccess(RequestBase request, String response) {
        if (request instanceof FriendsEnableRequest) {
            FriendsEnableResponse friendsEnableResponse = gson.fromJson(response, FriendsEnableResponse.class);
            AppPrefs.setFriendsFbUse(this, friendsEnableResponse.getFacebookUse());
            AppPrefs.setFriendsFbmUse(this, friendsEnableResponse.getFbMessengerUse());
        }
    }

    /**
     * The activity itself receives the reply through onSuccess.
     */
    public void loadInviteData() {
        // Builds a FriendsEnableRequest, sets its URL and passes true to setUrlAndPost, then sends
        // it.
        FriendsEnableRequest request = new FriendsEnableRequest();
        ApiRequester apiRequester = new ApiRequester();
        apiRequester.setListener(this);
        apiRequester.setUrlAndPost(request.getUrl(), true);
        apiRequester.send(request);
    }

    /**
     * Share results come back through the activity result and reach shareCallback only through
     * the callback manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // callbackManager must receive every activity result; without this line the Facebook share
        // callbacks would never run.
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_invite_friend);
        ((TopView)findViewById(R.id.topview)).setTitle(getString(R.string.title_activity_invite_friend));

        ((TopView)findViewById(R.id.topview)).setBackBtnAction(null);

        // The SDK is initialised before the CallbackManager is created and before any ShareDialog
        // or SendButton, which are only created later on click.
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();

        loadingProgress = findViewById(R.id.loading_progress);
        inviteLayout = findViewById(R.id.invite_friend_layout);

        // With this value only the "indonesia" branch runs: BBM, Facebook (with the first-button
        // margin) and LINE. Mail, SMS and clipboard follow in every branch.
        String currentCountry = "indonesia";

        if (currentCountry.contentEquals("thailand")) {
            setupFacebookButton(false);
            setupLineButton();
            setupTwitterButton();
        } else if (currentCountry.contentEquals("vietnam")) {
            setupFacebookButton(false);
            setupViberButton();
            setupMessengerButton();
        } else if (currentCountry.contentEquals("indonesia")) {
            setupBbmButton();
            setupFacebookButton(true);
            setupLineButton();
        } else {
            setupViberButton();
            setupMessengerButton();
            setupFacebookButton(false);
        }

        setupMailButton();
        setupSmsButton();
        setupClipboardButton();

        // Runs last, after all buttons are wired; a click made before the reply arrives uses the
        // previously stored flags.
        loadInviteData();
    }
}
