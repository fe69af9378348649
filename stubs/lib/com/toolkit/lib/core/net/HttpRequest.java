// Stand-in for the in-house toolkit's HttpRequest, run by the HttpCommand stand-in: with
// parameters it is a POST of them form-encoded (UTF-8, application/x-www-form-urlencoded), without
// any a GET; work off the main thread, completion on it. The response body is the reply's body,
// or null when the call failed (refused connection, timeout, any IOException).
package com.toolkit.lib.core.net;

import com.common.android.lib.http.BaseCommand;
import com.common.android.lib.http.HttpCommand;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest extends BaseRequest {

    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private HttpCommand command;

    public void setUrl(String url) {
        this.url = url;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public String getResponseBody() {
        return command == null ? null : command.getResponseText();
    }

    @Override
    public void execute() {
        command = new HttpCommand();
        command.setUrl(url, !params.isEmpty());
        for (Map.Entry<String, String> param : params.entrySet()) {
            command.addParameter(param.getKey(), param.getValue());
        }
        command.setOnCompleteListener(new BaseCommand.OnCompleteListener() {
            @Override
            public void onComplete(BaseCommand finished) {
                notifyComplete();
            }
        });
        command.execute();
    }
}
