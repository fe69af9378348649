/*
 * Adds the login secrets and the attendance state of a login reply to the inherited account
 * fields, each read by Gson from its snake_case key. The two attendance counters are ints, so a
 * missing key reads as 0, while the point and text fields stay null when absent.
 */
package net.dalnebex.havanacore.auth;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.api.response.member.auth.MemberInfoResponse;

/**
 * An account with its password hash and the token the app keeps for the next automatic login.
 */
public class LoginResponse extends MemberInfoResponse {

    @SerializedName("password")
    String password;

    /**
     * Gson matches this field by the key token, not by its Java name, so the annotation must stay
     * if the field is renamed.
     */
    @SerializedName("token")
    String encryptedToken;

    /** The user's attendance state; see the AppPrefs attendance setters. */
    @SerializedName("attendance_period")
    int attendancePeriod;

    @SerializedName("attendance_index")
    int attendanceIndex;

    /**
     * The key is matched letter for letter, so its spelling must stay exactly as the server sends
     * it.
     */
    @SerializedName("attendance_gived_points")
    String attendanceGivedPoints;

    @SerializedName("attendance_points")
    String attendancePoint;

    @SerializedName("attendance_contexts")
    String attendanceContexts;

    @SerializedName("attendance_description")
    String attendanceDescription;

    public String getPassword() {
        return password;
    }

    public String getEncryptedToken() {
        return encryptedToken;
    }

    public int getAttendancePeriod() {
        return attendancePeriod;
    }

    public int getAttendanceIndex() {
        return attendanceIndex;
    }

    public String getAttendanceGivedPoints() {
        return attendanceGivedPoints;
    }

    public String getAttendancePoint() {
        return attendancePoint;
    }

    public String getAttendanceContexts() {
        return attendanceContexts;
    }

    public String getAttendanceDescription() {
        return attendanceDescription;
    }
}
