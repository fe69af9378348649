// Stand-in for the Facebook SDK's GraphResponse: the JSON object a Graph request answered with,
// or the error when there was none.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final FacebookException error;

    public GraphResponse(JSONObject jsonObject, FacebookException error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + jsonObject + ", error: "
                + (error == null ? null : error.getMessage()) + "}";
    }
}
