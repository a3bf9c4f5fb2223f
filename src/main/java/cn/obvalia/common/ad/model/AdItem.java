package cn.obvalia.common.ad.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad: its title, where a tap leads, what it shows, and the trackers told of its impressions
 * and clicks.
 */
public class AdItem {
    private final String title;
    private final String clickUrl;
    private final List<Material> materials = new ArrayList<>();
    private final List<String> impressionTrackers;
    private final List<String> clickTrackers;

    AdItem(JSONObject json) {
        title = json.optString("title");
        clickUrl = json.optString("click_url");
        JSONArray list = json.optJSONArray("materials");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i) != null) {
                materials.add(new Material(list.optJSONObject(i)));
            }
        }
        impressionTrackers = strings(json.optJSONArray("impression_trackers"));
        clickTrackers = strings(json.optJSONArray("click_trackers"));
    }

    /** The strings of the list; null without a list. */
    private static List<String> strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            strings.add(array.optString(i));
        }
        return strings;
    }

    public String getTitle() {
        return title;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    /** The first material that has a URL; null when none has. */
    public Material getFirstMaterialNotNull() {
        for (Material material : materials) {
            if (!material.getUrl().isEmpty()) {
                return material;
            }
        }
        return null;
    }

    public List<String> getImpressionTrackers() {
        return impressionTrackers;
    }

    public List<String> getClickTrackers() {
        return clickTrackers;
    }
}
