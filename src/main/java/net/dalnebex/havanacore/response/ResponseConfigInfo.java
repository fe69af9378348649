/*
 * Holds the optional config block of the ad list reply as ints: a maximum ad count, a frequency,
 * and a set of noti_delay values, one per key suffix. There are getters only, so the values come
 * from Gson alone, and any key absent from the block reads as 0.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class ResponseConfigInfo {

    @SerializedName("ad_max_cnt")
    int adMaxCnt;

    @SerializedName("ad_frequency")
    int adFrequency;

    /**
     * No unit conversion happens here; each getter returns the raw number.
     */
    @SerializedName("noti_delay_content")
    int notiDelayContent;

    @SerializedName("noti_delay_cpc")
    int notiDelayCpc;

    @SerializedName("noti_delay_cpm")
    int notiDelayCpm;

    @SerializedName("noti_delay_cpi")
    int notiDelayCpi;

    @SerializedName("noti_delay_cpe")
    int notiDelayCpe;

    @SerializedName("noti_delay_cpv")
    int notiDelayCpv;

    @SerializedName("noti_delay_cpy")
    int notiDelayCpy;

    @SerializedName("noti_delay_cpa")
    int notiDelayCpa;

    public int getAdMaxCnt() {
        return adMaxCnt;
    }

    public int getAdFrequency() {
        return adFrequency;
    }

    public int getNotiDelayContent() {
        return notiDelayContent;
    }

    public int getNotiDelayCpc() {
        return notiDelayCpc;
    }

    public int getNotiDelayCpm() {
        return notiDelayCpm;
    }

    public int getNotiDelayCpi() {
        return notiDelayCpi;
    }

    public int getNotiDelayCpe() {
        return notiDelayCpe;
    }

    public int getNotiDelayCpv() {
        return notiDelayCpv;
    }

    public int getNotiDelayCpy() {
        return notiDelayCpy;
    }

    public int getNotiDelayCpa() {
        return notiDelayCpa;
    }
}
