/*
 * Sends ApiRequest objects and routes each reply to an ApiCallback. send copies the request's
 * method, code, creation time and nonce into a new ApiTask. It can also build a signed JSON body
 * from the request's serialized fields, then attaches a finish listener and executes the task. The
 * listener sorts each outcome by status class and, for 2xx replies, by the return code parsed into
 * ApiResponse. baseUrl and signRequests are read when send runs, and the listener field is read
 * when a reply finishes.
 */
package net.dalnebex.havanacore.api;

import com.core.android.common.task.BaseTask;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.Map;
import java.util.TreeMap;

import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.api.request.ApiRequest;
import net.dalnebex.havanacore.response.ApiResponse;

public class ApiClient {

    /**
     * Empty until setBaseUrl is called; each send copies the current value into its task, so a
     * later change affects only later sends.
     */
    private String baseUrl = "";
    private ApiCallback listener;
    /**
     * When false, send skips building the signed JSON body entirely.
     */
    private boolean signRequests = true;
    /**
     * Replaced on every send; each response callback reads its own send's task, not this field.
     */
    private ApiTask currentTask = null;

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void send(final ApiRequest request) {
        final Gson gson = new Gson();

        currentTask = new ApiTask();
        currentTask.setBaseUrl(baseUrl);
        currentTask.setMethod(request.getMethod());
        // The task type is the request's numeric code as text, e.g. 1003 becomes "1003". The hash
        // slot carries the request's creation time, which is 0 to 99999.
        currentTask.setType("" + request.getCode());
        currentTask.setHash("" + request.getCreatedTime());
        // LoginRequest and SignupRequest override getBaseUrl to return their nonce, so for them
        // this passes the nonce. Other requests pass the inherited base URL, which is empty by
        // default.
        currentTask.setNonce(request.getBaseUrl());

        if (signRequests) {
            // set signing params
            JsonElement requestAsJson = gson.toJsonTree(request);
            if (requestAsJson.isJsonObject()) {

                JsonObject jsonObject = requestAsJson.getAsJsonObject();
                // The TreeMap orders keys alphabetically, so the signed string does not depend on
                // field declaration order. getAsString expects every value to be a primitive,
                // which holds while all serialized fields are Strings.
                TreeMap<String, String> sortedJson = new TreeMap<String, String>();
                for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                    sortedJson.put(entry.getKey(), entry.getValue().getAsString());
                }

                StringBuilder builder = new StringBuilder();
                for (String key : sortedJson.keySet()) {
                    builder.append(key).append("=").append(sortedJson.get(key)).append("&");
                }

                // The creation time is appended last as z, outside the sorted order. For example,
                // {"t":"1000","udid":"abc"} created at 4213 yields "t=1000&udid=abc&z=4213".
                builder.append("z");
                builder.append("=");
                builder.append(request.getCreatedTime());

                // The SHA-256 hex digest is added as "s" only after hashing, so the signature
                // never covers itself.
                jsonObject.addProperty("s", HavanaUtils.sha256Hex(builder.toString()));

                currentTask.setBody(gson.toJson(jsonObject));

            }
        }

        // Each listener captures its own task in this local, because currentTask may already point
        // to a newer send by the time this reply finishes.
        final ApiTask task = currentTask;
        currentTask.setListener(new BaseTask.OnFinishListener() {

            @Override
            public void onTaskFinished(BaseTask response) {
                // get http status code
                int statusCode = task.getStatusCode();
                String body = task.getResponseBody();
                String message = task.getMessage();
                String detail = task.getDetail();

                // Integer division buckets the status by hundreds, e.g. 404 / 100 = 4. Anything
                // outside 1 to 5, such as 0, -1 or 600, falls through to the network error branch.
                if (statusCode / 100 == 1) {
                    listener.onStatusResponse(request, statusCode, body, "informational");
                }
                else if (statusCode / 100 == 2) {
                    // success
                    ApiResponse resp;
                    try {
                        // A body that does not match ApiResponse throws JsonSyntaxException and is
                        // reported as a parse error; the return stops any further dispatch.
                        resp = gson.fromJson(body, ApiResponse.class);
                    } catch (JsonSyntaxException e) {
                        // parse failure
                        listener.onParseError(request, statusCode, body);
                        return;
                    }
                    // Gson returns null for an empty body, which is also reported as a parse error
                    // rather than as success.
                    if (resp == null) {
                        // empty body
                        listener.onParseError(request, statusCode, body);
                        return;
                    }
                    // A 2xx status alone does not mean success. retCd -8888 goes to
                    // onSessionError, -9999 goes to onAccountError, and any other value goes to
                    // onResponse with the raw body.
                    if (resp.getRetCd() == -8888) {
                        listener.onSessionError(request, statusCode, body);
                    }
                    else if (resp.getRetCd() == -9999) {
                        listener.onAccountError(request, statusCode, body);
                    }
                    else {
                        listener.onResponse(request, statusCode, body);
                    }
                }
                else if (statusCode / 100 == 3) {
                    listener.onStatusResponse(request, statusCode, body, "redirection");
                }
                else if (statusCode / 100 == 4) {
                    listener.onStatusResponse(request, statusCode, body, "client error");
                }
                else if (statusCode / 100 == 5) {
                    listener.onStatusResponse(request, statusCode, body, "server error");
                }
                else {
                    // message is passed through as is, while detail gets a fixed prefix, e.g.
                    // "timeout" becomes "network connection error : timeout".
                    listener.onNetworkError(request, statusCode, body, message,"network connection error : "+detail);
                }

            }
        });

        // Starts the task; every callback for this send comes from the finish listener set above.
        currentTask.execute();
    }

    /**
     * Read when a reply finishes, not when send runs, so replacing the listener redirects replies
     * for sends already in flight.
     */
    public void setListener(ApiCallback listener) {
        this.listener = listener;
    }

    public void setSignRequests(boolean signRequests) {
        this.signRequests = signRequests;
    }

}
