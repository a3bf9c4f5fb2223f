package cn.obvalia.common.ad.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The ads the ad engine gave for one position; none when it gave nothing.
 */
public class AdDataInfo {
    private final ArrayList<AdItem> adItemList = new ArrayList<>();

    /** The ads of the engine's answer, under `ent`. */
    public static AdDataInfo parse(JSONObject data) {
        return parse(data == null ? null : data.optJSONArray("ent"));
    }

    public static AdDataInfo parse(JSONArray ads) {
        AdDataInfo info = new AdDataInfo();
        for (int i = 0; ads != null && i < ads.length(); i++) {
            if (ads.optJSONObject(i) != null) {
                info.adItemList.add(new AdItem(ads.optJSONObject(i)));
            }
        }
        return info;
    }

    public ArrayList<AdItem> getAdItemList() {
        return adItemList;
    }
}
