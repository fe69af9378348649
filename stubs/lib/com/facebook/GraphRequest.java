// Stand-in for the Facebook SDK's GraphRequest (only the "me" request). There is no Graph server
// here: the answer is computed from the access token and the current Profile, with only the
// fields asked for in the "fields" parameter (default "id,name"): id = token user id; name = the
// current Profile's name when its id is the token's user id, else the user id; email =
// "<user id>@facebook.com", only when the token was granted the "email" permission. Other fields
// are left out. Without a token, or without a connected network (as the device's
// ConnectivityManager reports it), the callback gets a null object and an error. The callback runs
// on the main thread.
package com.facebook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing here; the SDK's executeAsync returns a GraphRequestAsyncTask and sends the
     * request to the Graph API.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                FacebookException error = null;
                try {
                    me = answerMe();
                } catch (FacebookException e) {
                    error = e;
                }
                callback.onCompleted(me, new GraphResponse(me, error));
            }
        });
    }

    private JSONObject answerMe() {
        if (accessToken == null) {
            throw new FacebookException("An active access token must be used to query information about the current user.");
        }
        NetworkInfo network = ((ConnectivityManager) FacebookSdk.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new FacebookException("Could not reach the Graph API: no network connection.");
        }
        String fields = parameters.getString("fields", "id,name");
        String userId = accessToken.getUserId();
        Profile profile = Profile.getCurrentProfile();
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    me.put("id", userId);
                } else if (field.equals("name")) {
                    me.put("name", profile != null && userId.equals(profile.getId()) ? profile.getName() : userId);
                } else if (field.equals("email") && accessToken.getPermissions().contains("email")) {
                    me.put("email", userId + "@facebook.com");
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return me;
    }
}
