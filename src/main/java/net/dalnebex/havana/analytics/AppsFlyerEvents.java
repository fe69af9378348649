/*
 * Static helpers that each pack a few values into a fresh map and send it as one named in-app
 * event through the AppsFlyerLib singleton. The methods share no state and need no call order, so
 * every call is independent of the others. The map keys and event names are what the reporting
 * side sees, so renaming a key changes the reported data.
 */
package net.dalnebex.havana.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerEvents {
    /**
     * The two int amounts are autoboxed into the map as Integer values next to the provider
     * string, so the event carries numbers rather than text for cash and points.
     */
    public static void trackSpentCredits(Context context, int buyingCash, int buyingPoint, String provider) {
        Map<String, Object> purchaseCredits = new HashMap<String, Object>();
        purchaseCredits.put("cg_redeem_provider", provider);
        purchaseCredits.put("cg_redeem_cash", buyingCash);
        purchaseCredits.put("cg_redeem_point", buyingPoint);
        AppsFlyerLib.getInstance().trackEvent(context, "af_spent_credits", purchaseCredits);
    }
    public static void trackInvite(Context context, String accessType) {
        Map<String, Object> invite = new HashMap<String, Object>();
        invite.put("cg_invite_type", accessType);
        AppsFlyerLib.getInstance().trackEvent(context, "af_invite", invite);
    }

    /**
     * Records the registration event with the sign-up method and the customer user id as given; a
     * HashMap accepts null, so null arguments are put into the map unchanged.
     */
    public static void trackRegistration(Context context, String method, String afCustomerUserId) {
        Map<String, Object> register = new HashMap<String, Object>();
        register.put("af_registration_method", method);
        register.put("af_customer_user_id", afCustomerUserId);
        AppsFlyerLib.getInstance().trackEvent(context, "af_complete_registration", register);
    }

    public static void trackAdComplete(Context context, String cashgoId, String type, String adItemId) {
        Map<String, Object> complete = new HashMap<String, Object>();
        complete.put("cg_user_cd", cashgoId);
        complete.put("cg_ad_type", type);
        complete.put("cg_iserial", adItemId);
        AppsFlyerLib.getInstance().trackEvent(context, "cg_ad_action_complete", complete);
    }

    public static void trackAdLockImpression(Context context, String cashgoId, String udid) {
        Map<String, Object> impression = new HashMap<String, Object>();
        impression.put("cg_user_cd", cashgoId);
        impression.put("cg_udid", udid);
        AppsFlyerLib.getInstance().trackEvent(context, "cg_ad_lock_impress", impression);
    }

}
