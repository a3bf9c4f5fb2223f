/*
 * Builds the ad-engine request body for one or more positions. The Builder collects the position
 * id and how many ads to ask for. toJson reads the device facts from the AdFishHelper singleton
 * when it is called, not when the request is built, so two calls may give different bodies. The
 * static toJson collects each request's body under requests.
 */
package cn.obvalia.common.ad.model;

import android.os.Build;

import cn.obvalia.common.ad.AdFishHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for ads at one position, with the facts of the device the ad engine targets by.
 */
public class AdRequest {
    private final long positionId;
    private final int num;

    private AdRequest(Builder builder) {
        positionId = builder.positionId;
        num = builder.num;
    }

    public static class Builder {
        private long positionId;
        /**
         * One ad per position unless num is called, and positionId stays 0 unless it is set.
         */
        private int num = 1;

        public Builder num(int num) {
            this.num = num;
            return this;
        }

        public Builder positionId(long positionId) {
            this.positionId = positionId;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }

    public JSONObject toJson() {
        AdFishHelper helper = AdFishHelper.getInstance();
        try {
            JSONObject device = new JSONObject()
                    .put("android_id", helper.getAndroidId()).put("imei", helper.getImei()).put("oaid", helper.getOaid())
                    .put("mac", helper.getMacAddress()).put("ip", helper.getIpAddress()).put("model", helper.getDeviceModel())
                    .put("brand", helper.getDeviceBrand()).put("carrier", helper.getCarrierName())
                    .put("operator", helper.getOperatorCode()).put("os_version", Build.VERSION.RELEASE)
                    .put("screen_width", helper.getScreenWidth()).put("screen_height", helper.getScreenHeight())
                    .put("dpi", helper.getDensityDpi()).put("scale_x", helper.getScaleX()).put("scale_y", helper.getScaleY())
                    .put("user_agent", helper.getUserAgent());
            return new JSONObject().put("position_id", positionId).put("num", num).put("device", device);
        } catch (JSONException e) {
            // Any JSONException from put gives an empty object, not a partial body, so then
            // neither the position nor the device facts are sent.
            return new JSONObject();
        }
    }

    /** The requests of several positions at once. */
    public static JSONObject toJson(AdRequest[] requests) {
        JSONArray list = new JSONArray();
        for (AdRequest request : requests) {
            // A request whose toJson failed still adds its empty object, so the list keeps one
            // entry per request, in order.
            list.put(request.toJson());
        }
        try {
            return new JSONObject().put("requests", list);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
