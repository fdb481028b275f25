/*
 * Turns ad events into JSON and passes them to the third-party statistics uploader. Ad error
 * reports go instead through AdStatisticNetController. Each public event method picks an operation
 * code from 0 to 5 and leads into the eight-argument sendData. sendData fills the fixed fields,
 * merges the extra parameters, and adds the city and the show and click counts.
 * uploadAdEventToYingzhong then maps the code to an event name, flattens the nested extraParam and
 * uploads. There is one instance per process, created lazily under double-checked locking.
 */
package com.obraren.sceneadsdk.statistics.net;

import android.content.Context;
import android.text.TextUtils;

import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest;
import com.obraren.sceneadsdk.base.services.ISdkConfigService;
import com.obraren.sceneadsdk.base.services.ModuleService;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.statistics.third_party.ThirdPartyFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告打点上报统计
 */

public class AdStatisticController {

    /**
     * volatile makes the double-checked locking in getInstance sound, so no thread can see a
     * half-built instance.
     */
    private static volatile AdStatisticController sIns;
    private Context mContext;
    private AdStatisticNetController mAdStatisticNetController;

    private AdStatisticController(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the Activity
        // that happened to call first.
        this.mContext = context.getApplicationContext();
        mAdStatisticNetController = new AdStatisticNetController(context.getApplicationContext());
    }

    /**
     * Only the first caller's context is used. Contexts passed in later calls are ignored.
     */
    public static AdStatisticController getInstance(Context context) {
        if(sIns == null){
            synchronized (AdStatisticController.class){
                if(sIns == null){
                    sIns = new AdStatisticController(context);
                }
            }
        }
        return sIns;
    }

    /**
     * 广告展示
     * @param sceneAdRequest 请求参数
     * @param adSource 广告来源
     */
    public void adShowed(SceneAdRequest sceneAdRequest, String adSource, String adSourceId, int adPosition, Map<String, Object> extraParam) {
        // Show events use operation 0 and take the ad id from the scene request.
        sendData(sceneAdRequest.getSceneAdIdInt(), adSource, adSourceId, adPosition, 0, sceneAdRequest, extraParam);
    }

    public void adShowed(SceneAdRequest sceneAdRequest, String adSource, String adSourceId,int adPosition, Map<String, Object> statisticsExtraParam, Map<String, Object> adRequestExtraParam) {
        sendData(sceneAdRequest.getSceneAdIdInt(), adSource, adSourceId, adPosition, 0, sceneAdRequest, statisticsExtraParam, adRequestExtraParam);
    }

    /**
     * 广告点击
     * @param sceneAdRequest 请求参数
     * @param adSource 广告来源
     */
    public void adClicked(SceneAdRequest sceneAdRequest, String adSource, String adSourceId, int adPosition, Map<String, Object> extraParam) {
        // Click events use operation 1.
        sendData(sceneAdRequest.getSceneAdIdInt(), adSource, adSourceId, adPosition, 1, sceneAdRequest, extraParam);
    }

    public void adClicked(SceneAdRequest sceneAdRequest, String adSource, String adSourceId,int adPosition, Map<String, Object> statisticsExtraParam, Map<String, Object> adRequestExtraParam) {
        sendData(sceneAdRequest.getSceneAdIdInt(), adSource, adSourceId, adPosition, 1, sceneAdRequest, statisticsExtraParam, adRequestExtraParam);
    }

    /**
     * 安装
     */
    public void adInstall(int adId, String adSource, String adSourceId,int adPosition, Map<String, Object> extraParam) {
        // Operation 2 has no event name in uploadAdEventToYingzhong, so this call builds the JSON
        // and then uploads nothing.
        sendData(adId, adSource, adSourceId, adPosition, 2, null, extraParam);
    }

    /**
     * 视频广告统计
     */
    public void adVideo(int adId, String adSource, String adSourceId, int adPosition, Map<String, Object> extraParam) {
        sendData(adId, adSource, adSourceId, adPosition,3, null, extraParam);
    }

    /**
     * 广告下载
     */
    public void adDownload(int adId, String adSource, String adSourceId, int adPosition, Map<String, Object> extraParam) {
        sendData(adId, adSource, adSourceId, adPosition,4, null, extraParam);
    }

    /**
     * 自定义广告预下载
     */
    public void adPreDownload(int adId, String adSourceId, int adPosition, Map<String, Object> extraParam) {
        // The ad source is always set to "Mustang" here, with operation 5.
        sendData(adId, "Mustang", adSourceId, adPosition,5, null, extraParam);
    }

    /**
     * 发送数据
     */
    private void sendData(int adId, String adSource, String adSourceId, int adPosition, int operation, SceneAdRequest sceneAdRequest, Map<String, Object> extraParam) {
        // Passing null lets the full overload create a fresh map for the city entry.
        sendData(adId, adSource, adSourceId, adPosition, operation, sceneAdRequest, extraParam, null);
    }

    /**
     * 发送数据
     *
     * @param sceneAdRequest 请求参数
     * @param operation      操作
     * @param extraParam     自定义参数
     */
    private void sendData(int adId, String adSource, String adSourceId, int adPosition, int operation, SceneAdRequest sceneAdRequest, Map<String, Object> extraParam, Map<String, Object> adRequestParam) {
        JSONObject jsonObject = new JSONObject();
        try {
            //广告位ID
            jsonObject.put("adPlacement", adId);
            //广告平台
            jsonObject.put("adSource", adSource);
            //操作
            jsonObject.put("operation", operation);
            //广告平台返回的广告id
            jsonObject.put("ad_source_id", adSourceId);
            //广告样式
            String adPositionStr = adPosition > 0 ? String.valueOf(adPosition) : "";
            jsonObject.put("ad_style", adPositionStr);
            //接入方式
            jsonObject.put("adMode", TextUtils.equals("commonad", adSource) ? "通用广告" : "SDK广告");

            if (sceneAdRequest != null) {
                //页面来源
                jsonObject.put("activityEntrance", sceneAdRequest.getActivityEntrance());
                //跳转来源
                jsonObject.put("sourceActivity", sceneAdRequest.getActivitySource());
            }
            //自定义参数
            if (extraParam != null) {
                // Extra entries are written after the fixed fields. A key such as "operation" in
                // extraParam therefore replaces the fixed value.
                Set<Map.Entry<String, Object>> entries = extraParam.entrySet();
                for (Map.Entry<String, Object> entry: entries) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
            //城市信息
            if (adRequestParam == null) {
                // A non-null map from the caller is changed in place, so it gains the ad_location
                // entry.
                adRequestParam = new HashMap<>();
            }
            // 获取城市信息
            ISdkConfigService sdkConfigService = ModuleService.getService(ISdkConfigService.class);
            adRequestParam.put("ad_location", sdkConfigService.getCity());
            // These entries stay nested for now. uploadAdEventToYingzhong later lifts them to the
            // top level.
            jsonObject.put("extraParam", new JSONObject(adRequestParam));


            //获取广告展示次数、点击次数
            ISdkConfigService service = ModuleService.getService(ISdkConfigService.class);
            int showTimes = service.getAdShowTimes(mContext);
            // Counts are only added when they are positive, so a count of 0 leaves the key out.
            if (showTimes > 0) {
                jsonObject.put("adShowTimes", showTimes);
            }

            int clickTimes = service.getAdClickTimes(mContext);
            if (clickTimes > 0) {
                jsonObject.put("adClickTimes", clickTimes);
            }
        } catch (JSONException e) {
            // After a JSON error, the fields written so far are still uploaded below.
            e.printStackTrace();
        }

        uploadAdEventToYingzhong(jsonObject, operation);
    }

    /**
     * 上传广告相关事件到鹰众
     */
    private void uploadAdEventToYingzhong(JSONObject uploadParam, int eventType) {
        String adEventName = "";
        // The mapping is 0 show, 1 click, 3 video, 4 download, 5 pre-download. Any other code,
        // including 2, leaves the name empty and returns without uploading.
        switch (eventType) {
            case 0:
                adEventName = "ad_show";
                break;
            case 1:
                adEventName = "ad_click";
                break;
            case 3:
                adEventName = "ad_video_show";
                break;
            case 4:
                adEventName = "self_custom_app_download";
                break;
            case 5:
                adEventName = "self_custom_ad_pre_donwload";
                break;
        }

        if (TextUtils.isEmpty(adEventName)) {
            return;
        }

        //将自定义参数提取出来
        JSONObject extraParam = uploadParam.optJSONObject("extraParam");
        if (extraParam != null) {
            uploadParam.remove("extraParam");
            try {
                Iterator<String> keys = extraParam.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = extraParam.opt(key);
                    uploadParam.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        ThirdPartyFactory.getStatistics().execUpload(mContext, adEventName, uploadParam);
    }

    /**
     * 广告报错打点统计
     */
    public void adErrorStat(int type,  String adPlatform,
                            String adPosition, String adId, String message) {
        // adErrorStat takes the platform before the position, while postAdErrorStat takes the
        // position first. The arguments are reordered here so each value lands in its own field.
        mAdStatisticNetController.postAdErrorStat(type, adPosition, adPlatform, adId, message,
                (json)-> LogUtils.logd(null,"错误统计请求返回正常"),
                (error)->LogUtils.loge(null,"错误统计请求返回异常 "+error.getMessage()));
    }
}
