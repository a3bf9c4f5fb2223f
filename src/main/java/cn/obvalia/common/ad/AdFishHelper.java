/*
 * Collects screen and device values once, in a lazily created singleton, and uses them to report
 * ad impressions and clicks and to request ad lists. The constructor reads every value through the
 * shared context, so that context must be ready before the first getInstance call. Each string
 * getter except getOperatorCode maps null to an empty string. Tracking fills the macros in each
 * tracker URL of an AdItem and fires one GET per URL. The two fetch methods post request JSON and
 * always give the callback a result, with an empty one on failure.
 */
package cn.obvalia.common.ad;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.ArrayMap;

import cn.obvalia.common.ad.model.AdDataInfo;
import cn.obvalia.common.ad.model.AdItem;
import cn.obvalia.common.ad.model.AdRequest;
import cn.obvalia.common.ad.model.AdTrack;

import com.obvalia.baselogic.utils.permission.PermissionUtil;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.tasks.GetTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.ContextUtil;
import com.obvalia.utils.device.DeviceInfoUtil;
import com.obvalia.utils.permission.PermissionHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdFishHelper {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile AdFishHelper instance;

    /**
     * Oaid 的值
     */
    private String oaidValue;

    /**
     * 屏幕参数
     */
    private final float scaleX = 1;
    /**
     * Fixed at 1 and only read through getScaleY and getScaleX.
     */
    private final float scaleY = 1;
    private final int screenWidth;
    private final int screenHeight;
    private final int densityDpi;

    /**
     * 设备参数
     */
    private final String userAgent;
    private final String macAddress;
    private final String ipAddress;
    private final String imei;
    private final String carrierName;
    private final String androidId;
    private final String deviceModel;
    private final String deviceBrand;
    private final String operatorCode;

    /**
     * 其他参数
     */
    private String oaid;

    private AdFishHelper() {
        Context c = ContextUtil.getContext();

        screenWidth = AndroidPlatformUtil.getScreenWidth(c);
        screenHeight = AndroidPlatformUtil.getScreenHeight(c);
        densityDpi = AndroidPlatformUtil.getDensityDpi(c);

        macAddress = DeviceInfoUtil.getMacAddress(c);
        // The carrier name depends on the grant result: when granted, resolveCarrierName derives
        // it from the operator code, and otherwise the DeviceInfoUtil value is used as is.
        if (PermissionHelper.getInstance().isGranted(c)) {
            carrierName = resolveCarrierName();
        } else {
            carrierName = DeviceInfoUtil.getCarrierName(c);
        }
        androidId = AndroidPlatformUtil.getAndroidId(c);
        // The "http.agent" system property can be absent; getUserAgent returns an empty string in
        // that case.
        userAgent = System.getProperty("http.agent");
        ipAddress = AndroidPlatformUtil.getIpAddress(c);
        deviceModel = Build.MODEL;
        imei = DeviceInfoUtil.getImei(c);
        deviceBrand = Build.BRAND;
        //获取运营商
        operatorCode = DeviceInfoUtil.getOperatorCode(c);
    }

    /**
     * Null 输出空字符串, 避免出现"null"
     */
    private String nullToEmpty(String str) {
        // Keeps the text "null" out of substituted URLs: with a null IMEI, "__IMEI__" becomes an
        // empty string.
        return str == null ? "" : str;
    }

    public static AdFishHelper getInstance() {
        // The first check skips locking once the instance exists, and the second stops two threads
        // that both saw null from each creating one.
        if (instance == null) {
            synchronized (AdFishHelper.class) {
                if (instance == null) {
                    instance = new AdFishHelper();
                }
            }
        }
        return instance;
    }

    public String getAndroidId() {
        return nullToEmpty(androidId);
    }

    public String getCarrierName() {
        return nullToEmpty(carrierName);
    }

    public String getOaid() {
        return nullToEmpty(oaid);
    }

    public String getIpAddress() {
        return nullToEmpty(ipAddress);
    }

    public String getDeviceModel() {
        return nullToEmpty(deviceModel);
    }

    public String getDeviceBrand() {
        return nullToEmpty(deviceBrand);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public String getImei() {
        return nullToEmpty(imei);
    }

    public String getOperatorCode() {
        // Unlike the other string getters, this one returns the value without passing it through
        // nullToEmpty.
        return operatorCode;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public String getMacAddress() {
        return nullToEmpty(macAddress);
    }

    public String getOaidValue() {
        return nullToEmpty(oaidValue);
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public String getUserAgent() {
        return nullToEmpty(userAgent);
    }

    private String resolveCarrierName() {
        Context c = ContextUtil.getContext();
        // The permission needed depends on the SDK level. Q and above checks ACCESS_NETWORK_STATE,
        // and lower levels check READ_PHONE_STATE. When it is missing, the plain DeviceInfoUtil
        // name is used.
        if (AndroidPlatformUtil.isSdkAtLeast(Build.VERSION_CODES.Q)) {
            if (!PermissionUtil.INSTANCE.hasPermission(c, "android.permission.ACCESS_NETWORK_STATE")) {
                return DeviceInfoUtil.getCarrierName(c);
            }
        } else if (!PermissionUtil.INSTANCE.hasPermission(c, "android.permission.READ_PHONE_STATE")) {
            return DeviceInfoUtil.getCarrierName(c);
        }
        String operatorCode = DeviceInfoUtil.getOperatorCode(c);
        // A null or empty code gives "unknown" instead of trying the prefix checks.
        if (operatorCode == null || operatorCode.isEmpty()) {
            return "unknown";
        }

        // 检查是否为中国移动的网络运营商代码
        if (operatorCode.startsWith("46000") || operatorCode.startsWith("46002")) {
            return "中国移动";
        }
        // 检查是否为中国联通的网络运营商代码
        else if (operatorCode.startsWith("46001")) {
            return "中国联通";
        }
        // 检查是否为中国电信的网络运营商代码
        else if (operatorCode.startsWith("46003")) {
            return "中国电信";
        }
        return "unknown";
    }

    /**
     * A null list sends nothing, and an empty list loops zero times.
     */
    private void sendTrackers(List<String> trackers, AdTrack adTrack) {
        if (trackers == null) {
            return;
        }
        for (String sourceUrl : trackers) {

            // 构造出一个真正的URL
            // 替换时间戳宏
            String now = String.valueOf(System.currentTimeMillis());
            // The device values and the IP are passed through Uri.encode, so a user agent such as
            // "Mozilla/5.0 (Linux)" arrives with its spaces as %20. The gesture coordinates and
            // timestamps are inserted unencoded, and "__IDFA__" is always replaced with an empty
            // string.
            String url = sourceUrl
                    .replace("___TIMESTAMP___", now)
                    .replace("__IP__", Uri.encode(DeviceInfoUtil.getLocalIpAddress(ContextUtil.getContext())))
                    // 替换点击时间戳宏
                    .replace("___CLICK_UP_TS___", now)
                    // 替换触发点击手势的宏
                    .replace("___DOWN_X___", String.valueOf(adTrack.getDownX()))
                    .replace("___DOWN_Y___", String.valueOf(adTrack.getDownY()))
                    .replace("___UP_X___", String.valueOf(adTrack.getUpX()))
                    .replace("___UP_Y___", String.valueOf(adTrack.getUpY()))
                    // 替换设备参数宏, encoded so that a value with spaces reaches the server whole
                    .replace("__IMEI__", Uri.encode(getImei()))
                    .replace("__IDFA__", "").replace("__ANDROID_ID__", Uri.encode(getAndroidId()))
                    .replace("__OAID__", Uri.encode(getOaidValue())).replace("__MAC__", Uri.encode(getMacAddress()))
                    .replace("__USER_AGENT__", Uri.encode(getUserAgent()));

            // 上报该URL
            GetTask tracker = new GetTask(url, false, HttpEngine.getInstance(ContextUtil.getContext()), false, null);
            // Each tracker runs as its own task, and no result is read, so a failing URL does not
            // stop the ones after it.
            tracker.execute();
        }
    }

    public void trackImpression(AdItem adItem) {
        // The built AdTrack carries only the AdItem, so any gesture coordinates are whatever the
        // builder leaves by default.
        trackImpression(new AdTrack.Builder().adItem(adItem).build());
    }

    public void trackImpression(AdTrack adTrack) {
        // 获取对应的ADItem
        AdItem adItem = adTrack.getAdItem();
        // An AdTrack without an AdItem reports nothing.
        if (adItem != null) {
            // 上报ADItem中对应的曝光上报
            sendTrackers(adItem.getImpressionTrackers(), adTrack);
        }
    }

    public void trackClick(AdItem adItem) {
        trackClick(new AdTrack.Builder().adItem(adItem).build());
    }

    public void trackClick(AdTrack adTrack) {
        // 获取对应的ADItem
        AdItem adItem = adTrack.getAdItem();
        if (adItem != null) {
            // 上报ADItem中对应的点击上报
            sendTrackers(adItem.getClickTrackers(), adTrack);
        }
    }

    public void fetchAds(AdRequest adRequest, final OnAdInfoCallback callback) {
        HttpTaskBuilder builder = new HttpTaskBuilder("/adfish/adengineapi/ad/list/v2");
        builder.setPostData(adRequest.toJson());
        builder.setListener(httpTask -> {
            // The callback is called on both branches, and a failed request yields an empty
            // AdDataInfo instead of null. With a null callback the request is still sent.
            if (httpTask.result.success) {
                if (callback != null) {
                    callback.onResult(AdDataInfo.parse(httpTask.result.data));
                }
            } else {
                if (callback != null) {
                    callback.onResult(new AdDataInfo());
                }
            }
        });
        builder.execute();
    }

    public interface OnAdInfoCallback {
        void onResult(AdDataInfo adDataInfo);
    }

    public void fetchAdsMap(AdRequest[] requests, final OnAdInfoMapCallback callback) {
        HttpTaskBuilder builder = new HttpTaskBuilder("/adfish/adengineapi/ad/list/v3");
        builder.setPostData(AdRequest.toJson(requests));
        builder.setListener(httpTask -> {
            if (httpTask.result.success) {
                if (callback != null) {
                    Map<Long, AdDataInfo> adDataInfoMap = new ArrayMap<>();
                    // The response groups ads under "ent", keyed by a numeric string. For
                    // {"ent":{"101":[...],"102":{}}}, only 101 enters the map, because 102 is not
                    // an array.
                    JSONObject ent = httpTask.result.data.optJSONObject("ent");
                    Iterator<String> keys;
                    // A missing "ent" leaves keys null, so the loop is skipped and the callback
                    // gets an empty map.
                    if (ent == null) {
                        keys = null;
                    } else {
                        keys = ent.keys();
                    }
                    while (keys != null && keys.hasNext()) {
                        String key = keys.next();
                        JSONArray jsonArray = ent.optJSONArray(key);
                        if (jsonArray != null) {
                            // A key that is not a decimal long makes Long.parseLong throw
                            // NumberFormatException inside the listener.
                            adDataInfoMap.put(Long.parseLong(key), AdDataInfo.parse(jsonArray));
                        }
                    }
                    callback.onResult(adDataInfoMap);
                }
            } else {
                if (callback != null) {
                    // A failed request gives an empty HashMap, while success gives an ArrayMap.
                    // Callers should depend only on the Map interface.
                    callback.onResult(new HashMap<Long, AdDataInfo>());
                }
            }
        });
        builder.execute();
    }

    public interface OnAdInfoMapCallback {
        void onResult(Map<Long, AdDataInfo> adDataInfoMap);
    }
}
