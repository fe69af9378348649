/*
 * Check-in screen built from stored attendance settings: onCreate lists one row per day of the
 * period with today's row in bold, and the button sends a check-in request signed with a timestamp
 * token. A success, or the server's -600 reply, goes through markTodayGiven, which records today's
 * marker, shows the message, returns RESULT_OK and closes; any other failure goes to the base
 * class's error handling.
 */
package net.dalnebex.havana.ui.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.CheckAttendanceRequest;
import net.dalnebex.havanacore.request.RequestBase;

/**
 * Attendance check-in. Lists the attendance days from AppPrefs (points and texts per day are
 * comma-separated) with today's day marked, and sends the check-in to the server. Once the server
 * has given today's points, today's 'O' marker becomes 'X', so the check-in is no longer due.
 */
public class AttendanceActivity extends BaseActivity {

    /**
     * Reply of check_attendance besides ret_cd and ret_msg.
     */
    static class AttendanceResponse {
        @SerializedName("point")
        String point;
    }

    /**
     * Missing entries become empty text, so a list shorter than the period still fills every row:
     * with a period of 7 and points "10,20", rows 3 to 7 show no points.
     */
    private static String partAt(String[] parts, int index) {
        return index < parts.length ? parts[index].trim() : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        ((TopView) findViewById(R.id.topview)).setTitle(getString(R.string.title_activity_attendance));
        ((TopView) findViewById(R.id.topview)).setBackBtnAction(null);

        int period = AppPrefs.getAttendancePeriod(this);
        int attendanceIndex = AppPrefs.getAttendanceIndex(this);
        // Points and texts are matched to days by position.
        String[] points = AppPrefs.getAttendancePoint(this).split(",");
        String[] contexts = AppPrefs.getAttendanceContexts(this).split(",");

        LinearLayout days = (LinearLayout) findViewById(R.id.attendance_days);
        for (int i = 0; i < period; i++) {
            TextView day = new TextView(this);
            day.setText(getString(R.string.attendance_day, i + 1, partAt(points, i), partAt(contexts, i)));
            // attendanceIndex is zero-based, like i, while the row text counts days from 1.
            if (i == attendanceIndex) {
                day.setTypeface(Typeface.DEFAULT_BOLD);
            }
            days.addView(day);
        }
        ((TextView) findViewById(R.id.attendance_description)).setText(AppPrefs.getAttendanceDescription(this));

        findViewById(R.id.attendance_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCheckAttendance();
            }
        });
    }

    private void requestCheckAttendance() {
        CheckAttendanceRequest req = new CheckAttendanceRequest();
        req.setId(AppPrefs.getEmail(this));
        req.setPwd(AppPrefs.getPassword(this));
        // The timestamp sent and the one hashed into the token are the same value.
        req.setTimestamp(HavanaUtils.getUtcTimestamp(this));
        req.setHash(HavanaUtils.buildSecureToken(req.getTimestamp()));
        apiRequester.setUrlAndPost(req.getUrl(), true);
        apiRequester.send(req);
        // Shown after send; the reply callbacks dismiss it.
        showLoading("");
    }

    @Override
    public void onSuccess(RequestBase request, String response) {
        hideLoading();
        // apiRequester is shared by the whole activity, so the request's type decides which reply
        // this is.
        if (request instanceof CheckAttendanceRequest) {
            AttendanceResponse result = gson.fromJson(response, AttendanceResponse.class);
            markTodayGiven(getString(R.string.attendance_checked, HavanaUtils.formatNumberString(result.point)));
        }
    }

    /**
     * -600 means today's points were given already (for example on another device), so the day is
     * done as after a check-in and the screen does not come back on the next resume.
     */
    @Override
    public void onFailure(int code, String message) {
        if (code != -600) {
            super.onFailure(code, message);
            return;
        }
        hideLoading();
        markTodayGiven(message);
    }

    private void markTodayGiven(String message) {
        String givedPoints = AppPrefs.getAttendanceGivedPoints(this);
        int attendanceIndex = AppPrefs.getAttendanceIndex(this);
        // A marker string too short for today's index is left unchanged, but the toast, result and
        // close still happen; markers "XXOO" with index 2 become "XXXO".
        if (attendanceIndex < givedPoints.length()) {
            AppPrefs.setAttendanceGivedPoints(this, givedPoints.substring(0, attendanceIndex) + "X"
                    + givedPoints.substring(attendanceIndex + 1));
        }
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        // RESULT_OK tells the caller the check-in is done for today.
        setResult(RESULT_OK);
        finish();
    }
}
