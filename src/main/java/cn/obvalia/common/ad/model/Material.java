package cn.obvalia.common.ad.model;

import org.json.JSONObject;

/**
 * What an ad shows: an image, or a Lottie animation when its URL ends in .json.
 */
public class Material {
    private final String url;

    Material(JSONObject json) {
        url = json.optString("url");
    }

    public String getUrl() {
        return url;
    }
}
