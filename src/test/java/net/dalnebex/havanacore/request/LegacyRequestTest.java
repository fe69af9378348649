/*
 * Pins the wire format of the legacy request classes: the query URL built from their fields and
 * the activity-log base URL in AppPrefs, URL-encoding of query values, the Gson field names and
 * the fixed request id each class reports. clickLog builds one fully set ActivityLogRequest that
 * three tests reuse, so its values, the expected URL and the expected JSON size must change
 * together.
 */
package net.dalnebex.havanacore.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.dalnebex.havanacore.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegacyRequestTest {

    private static ActivityLogRequest clickLog() {
        ActivityLogRequest request = new ActivityLogRequest();
        request.setIp("10.0.2.15");
        request.setDeviceModel("Pixel_3");
        request.setOs("15");
        request.setAppVersion("1.0");
        request.setUserCd("U100");
        request.setUdid("abc-x36y");
        request.setAdid("ad-1");
        request.setLocale("in");
        request.setType("cpc");
        request.setMethod("click");
        request.setDirection("main");
        request.setIserial("77");
        request.setTimestamp("20240101000000");
        request.setHash("h1");
        return request;
    }

    @Test
    public void activityLogUrlFollowsTheActSetting() {
        // The static actUrl is saved and restored in finally, so other tests keep the original URL
        // even when the assertion fails.
        String saved = AppPrefs.actUrl;
        AppPrefs.actUrl = "http://127.0.0.1:9/CaulySlideAct";
        try {
            // Compared as a whole string, so parameter order counts; the timestamp goes out as t
            // and the hash as h.
            assertEquals("http://127.0.0.1:9/CaulySlideAct?ip=10.0.2.15&device_model=Pixel_3&os=15"
                    + "&app_version=1.0&user_cd=U100&udid=abc-x36y&adid=ad-1&locale=in&type=cpc"
                    + "&method=click&direction=main&iserial=77&t=20240101000000&h=h1", clickLog().getUrl());
        } finally {
            AppPrefs.actUrl = saved;
        }
    }

    /** A device model with a space and an ampersand reaches the query of each log and ad-list URL intact. */
    @Test
    public void queryValuesAreUrlEncoded() {
        ActionLogRequest action = new ActionLogRequest();
        // An unencoded ampersand would cut the value at "Moto G "; getQueryParameter decodes, so
        // only a correctly encoded value compares equal.
        action.setDeviceModel("Moto G & Co");
        UserProfileRequest profile = new UserProfileRequest();
        profile.setDeviceModel("Moto G & Co");
        profile.setMethod("offerwall");
        ActivityLogRequest activity = clickLog();
        activity.setDeviceModel("Moto G & Co");
        for (RequestBase request : new RequestBase[] {action, profile, activity}) {
            assertEquals("Moto G & Co", Uri.parse(request.getUrl()).getQueryParameter("device_model"));
        }
    }

    @Test
    public void jsonUsesServerNamesAndLeavesOutTheCreationTime() {
        JsonObject json = new Gson().toJsonTree(clickLog()).getAsJsonObject();
        assertEquals("Pixel_3", json.get("device_model").getAsString());
        assertEquals("abc-x36y", json.get("udid").getAsString());
        assertEquals("20240101000000", json.get("t").getAsString());
        // Fourteen keys match the fourteen setters called in clickLog, so no other field is
        // serialized.
        assertEquals(14, json.size());
        assertFalse(json.has("createdAt"));

        RequestGetNoticeList notices = new RequestGetNoticeList();
        notices.setNoticeType("help");
        // Only notice_type appears because Gson leaves out null fields by default.
        assertEquals("{\"notice_type\":\"help\"}", new Gson().toJson(notices));
    }

    @Test
    public void requestIdsFollowRegistrationOrder() {
        assertEquals(1, clickLog().getRequestId());
        assertEquals(3, new UserProfileRequest().getRequestId());
        assertEquals(15, new RequestGetNoticeList().getRequestId());
        assertEquals(30, new GetProductListRequest().getRequestId());
        try {
            // An anonymous subclass is its own class with no registered id, so getRequestId must
            // throw IllegalArgumentException; the empty catch is the expected path.
            new RequestGetNoticeList() { }.getRequestId();
            fail("a subclass is not registered");
        } catch (IllegalArgumentException expected) {
        }
    }
}
