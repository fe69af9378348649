/*
 * Builds a report code, then uploads through a fresh ApiRequester a request carrying that code, a
 * UTC timestamp, a token made from that timestamp, any stack trace text, and the log file's path
 * when the file exists. The reply only writes a line to the root log; nothing is retried.
 */
package net.dalnebex.havana.report;

import android.content.Context;

import com.core.android.common.util.HavanaLog;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.log.Log4jConfigurator;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.ApiRequester;
import net.dalnebex.havanacore.request.ApiResponseListener;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.havanacore.request.RequestLogUpload;

/**
 * Uploads the app's log4j file (and, on a failure, the exception) when a push asks for a bug
 * report.
 */
public class BugReporter {

    /**
     * host code, user code and UTC time, e.g. "h1-U0001-20240101120000".
     */
    public String createReportCode(Context context, String hostCode) {
        return hostCode + "-" + AppPrefs.getUserCd(context) + "-" + HavanaUtils.getUtcTimestamp(context);
    }

    public void sendReport(Context context, String reportCode, String hostCode) {
        HavanaLog.logRootInfo("bug report " + reportCode + " host " + hostCode);
        upload(context, reportCode, "", Log4jConfigurator.getLogFile(context));
    }

    public void reportError(Context context, String reportCode, String hostCode, Exception exception) {
        HavanaLog.logRootErrorWithThrowable("bug report failed " + reportCode + " host " + hostCode, exception);
        StringWriter text = new StringWriter();
        // The full stack trace goes in as text, and the log file is still sent alongside it.
        exception.printStackTrace(new PrintWriter(text));
        upload(context, reportCode, text.toString(), Log4jConfigurator.getLogFile(context));
    }

    private void upload(Context context, final String reportCode, String exceptionText, File logFile) {
        RequestLogUpload request = new RequestLogUpload();
        // The same timestamp is sent and hashed into the token, so both values must come from this
        // one call.
        String timestamp = HavanaUtils.getUtcTimestamp(context);
        request.setCrashSessionId(reportCode);
        request.setTimestamp(timestamp);
        request.setHash(HavanaUtils.buildSecureToken(timestamp));
        request.setExceptionText(exceptionText);
        // A missing log file leaves the path unset, and the request still goes out with its text
        // fields.
        if (logFile.exists()) {
            request.setLogFilePath(logFile.getAbsolutePath());
        }

        ApiRequester requester = new ApiRequester();
        requester.setJsonMode(false);
        requester.setPostData(request);
        // Each upload gets its own listener, so the report code in its log lines is always the one
        // that was sent.
        requester.setListener(new ApiResponseListener() {
            @Override
            public void onSuccess(RequestBase request, String body) {
                HavanaLog.logRootInfo("bug report sent " + reportCode);
            }

            @Override
            public void onFailure(int code, String message) {
                HavanaLog.logRootError("bug report upload failed " + reportCode + " : " + code + " / " + message);
            }

            @Override
            public void onSpecialFailure(int code, String message) {
                HavanaLog.logRootError("bug report upload failed " + reportCode + " : " + code + " / " + message);
            }
        });
        requester.setUrlAndPost(request.getUrl(), true);
        requester.send(request);
    }
}
