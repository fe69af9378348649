/*
 * Receives the outcome of each request that ApiClient sends. For every finished task the client
 * calls exactly one of these methods, picked by the HTTP status class and, for 2xx replies, by the
 * return code in the body.
 */
package net.dalnebex.havanacore.api;

import net.dalnebex.havanacore.api.request.ApiRequest;

public interface ApiCallback {
    void onResponse(ApiRequest apiRequest, int statusCode, String response);

    void onStatusResponse(ApiRequest apiRequest, int statusCode, String response, String message);

    void onNetworkError(ApiRequest apiRequest, int statusCode, String response, String message, String detail);

    void onParseError(ApiRequest apiRequest, int statusCode, String response);

    void onSessionError(ApiRequest apiRequest, int statusCode, String response);

    void onAccountError(ApiRequest apiRequest, int statusCode, String response);

}
