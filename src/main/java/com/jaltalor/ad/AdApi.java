/*
 * Talks to the ad backend and keeps its answer in the static adResp. getAdData posts an
 * RC4-encrypted JSON description of the app and device to the config URL. On a 200 reply it stores
 * the decoded AdResp, marks it valid and copies data.v10 into AdBase.coolTime. The two report
 * methods reuse the same encrypt-and-post path, but they send only once adResp is valid and the
 * matching switch in its data equals 1. getUID supplies a persistent id for all three requests,
 * and the tag counters keep per-tag show counts that AdManager uses to rotate placement ids.
 */
package com.jaltalor.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSONObject;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.jaltalor.common.LogUtils;
import com.jaltalor.common.RC4Util;
import com.jaltalor.common.Utils;
import com.jaltalor.game.App;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class AdApi {
    public static final int AD_REQ_SUCCEED = 1;
    public static final int AD_REQ_FAILED = 2;
    public static final int AD_SHOW = 3;
    public static final int AD_CLICKED = 4;
    public static final int AD_CLOSED = 5;

    /**
     * Values for the pval field of reportPosState; AdManager's showAd callbacks send them on show
     * success, on failure of the last id, on click and on close.
     */
    public static final int POS_AD_SHOW_SUCCEED = 1;
    public static final int POS_AD_SHOW_FAILED = 2;
    public static final int POS_AD_CLICKED = 3;
    public static final int POS_AD_CLOSED = 4;

    public static String userId;
    /**
     * Read by the report calls and by isValid. It is replaced only when getAdData receives code
     * 200; a failed fetch only sets its code to -1, so the earlier response and its valid flag
     * stay in place.
     */
    public static AdResp adResp = new AdResp();

    /**
     * Returns false only if adResp is null; otherwise returns the valid flag, which getAdData sets
     * to true on a 200 reply.
     */
    public static boolean isValid() {
        if (adResp != null) {
            return adResp.valid;
        }
        return false;
    }

    /**
     * Counts per tag in a preferences file named after the package, not the default preferences
     * used by getUID. A missing key counts as 0, so the first call stores 1. apply() writes to
     * disk in the background but updates the in-memory value at once, so a following getTagNum
     * already sees the new count.
     */
    public static void addTagNum(String tag) {
        SharedPreferences spf = Utils.getApp().getSharedPreferences(Utils.getApp().getPackageName(), Context.MODE_PRIVATE);
        int ret = spf.getInt(tag, 0);
        ret++;
        LogUtils.e("set key:" + tag + ",value:" + ret);
        spf.edit().putInt(tag, ret).apply();
    }

    /**
     * Returns 0 for a tag that was never incremented.
     */
    public static int getTagNum(String tag) {
        SharedPreferences spf = Utils.getApp().getSharedPreferences(Utils.getApp().getPackageName(), Context.MODE_PRIVATE);
        int ret = spf.getInt(tag, 0);
        LogUtils.e("get key:" + tag + ",value:" + ret);
        return ret;
    }

    /**
     * Returns as soon as the request is queued; the outcome arrives later through the callback,
     * which may change adResp and the App config.
     */
    public static void getAdData() {
        JSONObject json = new JSONObject();
        json.put("pkg", Utils.getPackageName());
        json.put("version", Utils.getAppVersionName());
        json.put("uid", getUID());
        // oaid is added only when the device supports it; uid may hold that same OAID, see getUID.
        if(DeviceID.supportedOAID(App.inst())) {
            json.put("oaid", DeviceIdentifier.getOAID(App.inst()));
        }
        json.put("sdk_int", Build.VERSION.SDK_INT);
        json.put("model", Build.MODEL);
        try {
            // The body is RC4-encrypted with KEY1 and sent as plain text, and the reply is
            // decrypted with the same key, so both ends must share it.
            String data = RC4Util.encryRC4String(json.toJSONString(), RC4Util.KEY1, "utf-8");
            OkHttpUtils.postString()
                    .url(AppConfig.URL_CONFIG)
                    .content(data)
                    .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Response response, Exception e, int id) {
                            LogUtils.e(response);
                            // Marks the failure on the existing response object; valid is not
                            // touched, so the reports keep whatever gate they had before.
                            adResp.code = -1;
                            // Only packages whose name starts with this prefix get setCfg(1) after
                            // a failed fetch; the config of any other package is left as it was.
                            if (Utils.getPackageName().startsWith("com.zn.heliescape")) {
                                App.inst().setCfg(1);
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                response = RC4Util.decryRC4(response, RC4Util.KEY1, "utf-8");
                                LogUtils.e(response);
                                AdResp rsp = (AdResp) Utils.json2Object(response, AdResp.class);
                                // Code 200 adopts the new response, 300 calls setCfg(-1), and any
                                // other code is only logged while adResp stays unchanged.
                                if (rsp.code == 200) {
                                    LogUtils.toast("后台接口数据:" + response);
                                    adResp = rsp;
                                    adResp.valid = true;
                                    // The server value replaces the 30 * 1000 default cool-down
                                    // shared by all ads.
                                    AdBase.coolTime = adResp.data.v10;
                                    App.inst().setCfg(1);
                                } else if (rsp.code == 300) {
                                    App.inst().setCfg(-1);
                                } else {
                                    LogUtils.e(response);
                                }
                            } catch (UnsupportedEncodingException e) {
                                LogUtils.e("getAdData UnsupportedEncodingException");
                                if (Utils.getPackageName().startsWith("com.zn.heliescape")) {
                                    App.inst().setCfg(1);
                                }
                            }catch (Exception e){
                                LogUtils.e("getAdData UnsupportedEncodingException");
                                if (Utils.getPackageName().startsWith("com.zn.heliescape")) {
                                    App.inst().setCfg(1);
                                }
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //报告广告情况
    public static void reportAdState(String adid, int atype) {
        // Reports with an empty error string.
        reportAdState(adid, atype, "");
    }

    /**
     * Sends nothing until a valid response exists and its data.v01 is 1. The request is
     * fire-and-forget: its reply is ignored and errors are only logged.
     */
    public static void reportAdState(String adid, int atype, String error) {
        if (!isValid()) {
            return;
        }
        if (adResp == null || adResp.data == null || adResp.data.v01 != 1) {
            return;
        }
        JSONObject json = new JSONObject();
        json.put("adid", adid);
        json.put("atype", atype);
        json.put("error", error);
        json.put("uid", getUID());
        json.put("pkg", Utils.getPackageName());
        json.put("version", Utils.getAppVersionName());
        try {
            String data = RC4Util.encryRC4String(json.toJSONString(), RC4Util.KEY1, "utf-8");
            OkHttpUtils.postString()
                    .url(AppConfig.URL_I_DATA)
                    .content(data)
                    .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Response response, Exception e, int id) {
                            LogUtils.e(response);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //报告场景比例情况
    public static void reportPosState(String pname, int pval) {
        // The shorter overloads fill error and adcontent with empty strings.
        reportPosState(pname, pval, "","");
    }

    public static void reportPosState(String pname, int pval, String error) {
        reportPosState(pname, pval, error,"");
    }

    /**
     * Uses the same gate as reportAdState, but keyed on data.v02. AdManager passes the TextView
     * text gathered by AdBase.getAdDetail as adcontent when it reports a successful show.
     */
    public static void reportPosState(String pname, int pval, String error,String adcontent) {
        if (!isValid()) {
            return;
        }
        if (adResp == null || adResp.data == null || adResp.data.v02 != 1) {
            return;
        }

        JSONObject json = new JSONObject();
        json.put("error", error);
        json.put("pname", pname);
        json.put("adcontent", adcontent);
        json.put("pval", pval);
        json.put("uid", getUID());
        json.put("pkg", Utils.getPackageName());
        json.put("version", Utils.getAppVersionName());
        try {
            String data = RC4Util.encryRC4String(json.toJSONString(), RC4Util.KEY1, "utf-8");
            OkHttpUtils.postString()
                    .url(AppConfig.URL_I_POSITION)
                    .content(data)
                    .mediaType(MediaType.parse("text/plain; charset=utf-8"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Response response, Exception e, int id) {
                            LogUtils.e(response);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the id from the default preferences. On the first call it tries the OAID and falls
     * back to a random UUID when OAID is unsupported, null or empty. It stores the result, so
     * later calls return the same id for as long as the stored value remains.
     */
    public static String getUID() {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(App.inst());
        String uid = spf.getString("uid", null);
        if (uid == null) {
            if (DeviceID.supportedOAID(App.inst())) {
                uid = DeviceIdentifier.getOAID(App.inst());
            }
            if (uid == null || uid.length() == 0) {
                uid = UUID.randomUUID().toString();
            }
            spf.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
