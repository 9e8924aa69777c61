/*
 * Holds the app's channel, ad and promotion settings as mutable static fields, seeded from
 * BuildConfig when the class loads. initConfig can overwrite many of them from manifest meta-data.
 * init can swap in the DEBUG_ values and then copies the current values into SPUtils under "AS_"
 * keys, which getId and idIsNull read back. The getAdId*Arr methods turn an ID into an array of
 * comma-separated IDs, preferring an override stored in SPUtils under keys such as "feed_id".
 * getId and idIsNull run init only while isInit is false, so manifest values reach the stored keys
 * only if initConfig runs before the first init.
 */
package com.gallavik;

import android.content.Context;
import android.content.pm.PackageManager;

import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;

/**
 * 常规配置参数
 */

public class Config {

    //---------------------------常用参数-------------------------------------

    //友盟key
    public static String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    //联运包
    public static String[] OUT_CHANNEL = {"huawei", "toponout"};

    /**
     * Flags are encoded as strings; USE_DEBUG, the only one tested here, counts as on when it
     * contains "true", so its numeric suffix does not affect the test.
     */
    public static String IS_LOGIN_IN_SPLASH = "login_in_splash_false_6833";

    public static String NEED_AGREEMENT = "need_agreement_false_6623";
    public static String NEED_HUAWEI = "need_huawei_false_6726";

    //包是否具备横竖屏幕参数，具备参数时需要修改该值
    public static String ORIENTATION = "orientation_portrait_6623";

    //是否使用debug包,用于测试使用,发包外部包时一定注意该值为false
    public static String USE_DEBUG = "use_debug_false_6833";

    //是否使用obb包
    public static String USE_OBB = "use_obb_false_6833";

    //字体设置
    public static String FONTS_POSITION = "ziti.ttf";

    //服务器上报平台
    public static String UPLOAD_PLATFORM = "channel";

    //---------------------------------渠道服相关参数----------------------------------

    //渠道包
    public static String CHANNEL = "bytedance_topon";

    //---------------------------------广告相关参数------------------------------------

    public static String PROMO_CHANNEL = "bytedance";
    /**
     * Copied from BuildConfig when the class loads; init replaces them with the DEBUG_
     * counterparts, and initConfig replaces most of them with manifest values.
     */
    public static String AD_CHANNEL = "topon";
    public static String PROMO_APP_ID = BuildConfig.PROMO_APP_ID;
    public static String PROMO_APP_KEY = BuildConfig.PROMO_APP_KEY;
    public static String PROMO_APP_NAME = BuildConfig.PROMO_APP_NAME;
    public static String AD_APP_ID = BuildConfig.AD_APP_ID;
    public static String AD_APP_KEY = BuildConfig.AD_APP_KEY;
    public static String AD_ID_SPLASH = BuildConfig.AD_ID_SPLASH;
    public static String AD_ID_BANNER = BuildConfig.AD_ID_BANNER;
    public static String AD_ID_BANNER2 = BuildConfig.AD_ID_BANNER2;
    public static String AD_ID_NATIVE = BuildConfig.AD_ID_NATIVE;
    public static String AD_ID_FULLSCREEN_VIDEO = BuildConfig.AD_ID_FULLSCREEN_VIDEO;
    public static String AD_ID_HALFSCREEN_VIDEO = BuildConfig.AD_ID_HALFSCREEN_VIDEO;
    public static String AD_ID_FULLSCREEN_IMAGE = BuildConfig.AD_ID_FULLSCREEN_IMAGE;
    public static String AD_ID_REWARD_VIDEO = BuildConfig.AD_ID_REWARD_VIDEO;
    public static String AD_ID_FEED = BuildConfig.AD_ID_FEED;

    /**
     * Static initializers run in textual order, so these arrays see the ID fields above and any
     * stored override present at class load; later changes to the ID fields reach them only
     * through initArr or the matching getter.
     */
    public static String[] AD_ID_FEED_ARR = getAdIdFeedArr();
    public static String[] AD_ID_NATIVE_ARR = getAdIdNativeArr();
    public static String[] AD_ID_INTER_ARR = getAdIdInterArr();
    public static String[] AD_ID_HALFINTER_ARR = getAdIdHalfInterArr();
    public static String[] AD_ID_REWARD_ARR = getAdIdRewardArr();
    public static String[] AD_ID_BANNER_ARR = getAdIdBannerArr();

    /**
     * Guards the lazy call to init from getId and idIsNull; init sets it at its end and nothing
     * clears it.
     */
    private static boolean isInit = false;

    public static void init() {
        // A substring test: "use_debug_false_6833" contains no "true", so this build skips the
        // branch and keeps the release IDs.
        if (USE_DEBUG.contains("true")) {
            LogUtils.d("Game is debug");
            CHANNEL = "bytedance_topon";
            PROMO_CHANNEL = BuildConfig.DEBUG_PROMO_CHANNEL;
            AD_CHANNEL = BuildConfig.DEBUG_AD_CHANNEL;
            PROMO_APP_ID = BuildConfig.DEBUG_PROMO_APP_ID;
            PROMO_APP_KEY = BuildConfig.DEBUG_PROMO_APP_KEY;
            PROMO_APP_NAME = BuildConfig.DEBUG_PROMO_APP_NAME;
            AD_APP_ID = BuildConfig.DEBUG_AD_APP_ID;
            AD_APP_KEY = BuildConfig.DEBUG_AD_APP_KEY;
            AD_ID_SPLASH = BuildConfig.DEBUG_AD_ID_SPLASH;
            AD_ID_BANNER = BuildConfig.DEBUG_AD_ID_BANNER;
            AD_ID_BANNER2 = BuildConfig.DEBUG_AD_ID_BANNER2;
            AD_ID_NATIVE = BuildConfig.DEBUG_AD_ID_NATIVE;
            AD_ID_FULLSCREEN_VIDEO = BuildConfig.DEBUG_AD_ID_FULLSCREEN_VIDEO;
            AD_ID_HALFSCREEN_VIDEO = BuildConfig.DEBUG_AD_ID_HALFSCREEN_VIDEO;
            AD_ID_FULLSCREEN_IMAGE = BuildConfig.DEBUG_AD_ID_FULLSCREEN_IMAGE;
            AD_ID_REWARD_VIDEO = BuildConfig.DEBUG_AD_ID_REWARD_VIDEO;
            AD_ID_FEED = BuildConfig.DEBUG_AD_ID_FEED;

            // The arrays were built from the release IDs at class load, so they are rebuilt here
            // from the debug IDs just assigned.
            AD_ID_FEED_ARR = getAdIdFeedArr();
            AD_ID_NATIVE_ARR = getAdIdNativeArr();
            AD_ID_INTER_ARR = getAdIdInterArr();
            AD_ID_HALFINTER_ARR = getAdIdHalfInterArr();
            AD_ID_REWARD_ARR = getAdIdRewardArr();
            AD_ID_BANNER_ARR = getAdIdBannerArr();
        }

        // Fields changed after this call do not reach these "AS_" keys until init runs again.
        SPUtils.put("AS_UMENG_APP_KEY", UMENG_APP_KEY);
        SPUtils.put("AS_ORIENTATION", ORIENTATION);
        SPUtils.put("AS_NEED_AGREEMENT", NEED_AGREEMENT);
        SPUtils.put("AS_CHANNEL", CHANNEL);
        SPUtils.put("AS_PROMO_CHANNEL", PROMO_CHANNEL);
        SPUtils.put("AS_AD_CHANNEL", AD_CHANNEL);
        // These two calls reuse the keys written just above, so AS_PROMO_CHANNEL and AS_AD_CHANNEL
        // end up holding the BuildConfig values whether or not the debug branch ran.
        SPUtils.put("AS_PROMO_CHANNEL", BuildConfig.PROMO_CHANNEL);
        SPUtils.put("AS_AD_CHANNEL", BuildConfig.AD_CHANNEL);
        SPUtils.put("AS_PROMO_APP_ID", PROMO_APP_ID);
        SPUtils.put("AS_PROMO_APP_KEY", PROMO_APP_KEY);
        SPUtils.put("AS_PROMO_APP_NAME", PROMO_APP_NAME);
        SPUtils.put("AS_AD_APP_ID", AD_APP_ID);
        SPUtils.put("AS_AD_APP_KEY", AD_APP_KEY);
        SPUtils.put("AS_AD_ID_SPLASH", AD_ID_SPLASH);
        SPUtils.put("AS_AD_ID_BANNER", AD_ID_BANNER);
        SPUtils.put("AS_AD_ID_BANNER2", AD_ID_BANNER2);
        SPUtils.put("AS_AD_ID_NATIVE", AD_ID_NATIVE);
        SPUtils.put("AS_AD_ID_FULLSCREEN_VIDEO", AD_ID_FULLSCREEN_VIDEO);
        SPUtils.put("AS_AD_ID_HALFSCREEN_VIDEO", AD_ID_HALFSCREEN_VIDEO);
        SPUtils.put("AS_AD_ID_FULLSCREEN_IMAGE", AD_ID_FULLSCREEN_IMAGE);
        SPUtils.put("AS_AD_ID_REWARD_VIDEO", AD_ID_REWARD_VIDEO);
        SPUtils.put("AS_AD_ID_FEED", AD_ID_FEED);

        LogUtils.d("AD_ID_NATIVE is " + AD_ID_NATIVE);

        // Set only after every write, so if a write throws, isInit stays false and the next getId
        // or idIsNull runs init again.
        isInit = true;
    }

    /**
     * Rebuilds every ID array from the current fields and any stored overrides, for use after
     * either of them changes.
     */
    public static void initArr(){
        AD_ID_FEED_ARR = getAdIdFeedArr();
        AD_ID_NATIVE_ARR = getAdIdNativeArr();
        AD_ID_INTER_ARR = getAdIdInterArr();
        AD_ID_HALFINTER_ARR = getAdIdHalfInterArr();
        AD_ID_REWARD_ARR = getAdIdRewardArr();
        AD_ID_BANNER_ARR = getAdIdBannerArr();
    }

    /**
     * Returns whatever SPUtils holds for the key, so callers pass an "AS_" key such as
     * "AS_AD_ID_SPLASH" to get a value init stored.
     */
    public static String getId(String key) {
        if (!isInit) {
            init();
        }
        return SPUtils.getString(key);
    }

    /**
     * Treats a missing value, an empty string and "1" alike as unset; with this build,
     * "AS_PROMO_APP_KEY" holds "1" and reports true, while "AS_AD_ID_BANNER" holds "2" and reports
     * false.
     */
    public static boolean idIsNull(String key) {
        if (!isInit) {
            init();
        }
        String value = SPUtils.getString(key);
        if (value == null || value.equals("1") || value.equals("")) {
            return true;
        }
        return false;
    }


    /**
     * Set to true only by initConfig, when the manifest's IS_GAME value resolves to "GAME".
     */
    public static boolean IS_OUT_GAME = false;
    /**
     * Prefers a comma-separated list stored under "feed_id" and falls back to AD_ID_FEED; "0", the
     * default when nothing is stored, marks an absent override. A stored "a,b" gives ["a","b"],
     * and with nothing stored an AD_ID_FEED of "x" gives ["x"].
     */
    public static String[] getAdIdFeedArr() {
        String[] data = new String[0];
        try {
            String newId = SPUtils.getString("feed_id","0");
            String idData = "0";
            if(!newId.equals("0")){
                idData = newId;
                LogUtils.d("getAdIdFeedArr,newId");
            }else {
                idData = AD_ID_FEED;
            }
            LogUtils.d("getAdIdFeedArr,idData="+idData);
            data = idData.split(",");
            // A value made only of commas, such as ",", splits to an empty array, so this index
            // throws and the catch returns the single AD_ID_FEED entry.
            String firstId = data[0];
            LogUtils.d("getAdIdFeedArr,callBackSrt=" + firstId);
        } catch (Exception e) {
            // Any exception while reading or splitting yields a one-element array holding
            // AD_ID_FEED.
            data = new String[1];
            data[0] = AD_ID_FEED;
            LogUtils.e(true, "getAdIdFeedArr error = " + e);
        }
        return data;
    }

    /**
     * Same pattern with "native_id" and AD_ID_NATIVE, but without a first-element read, so a
     * stored "," returns an empty array instead of falling back.
     */
    public static String[] getAdIdNativeArr() {
        String[] data = new String[0];
        try {
            String newId = SPUtils.getString("native_id","0");
            LogUtils.d("getAdIdNativeArr newId="+newId);
            String idData = "0";
            if(!newId.equals("0")){
                idData = newId;
            }else {
                idData = AD_ID_NATIVE;
                LogUtils.d("getAdIdNativeArr idData="+idData);
            }
            data = idData.split(",");
        } catch (Exception e) {
            data = new String[1];
            data[0] = AD_ID_NATIVE;
            LogUtils.e(true, "getAdIdNativeArr error = " + e);
        }
            return data;
    }

    /**
     * The inter list comes from "inter_id" or, when that holds "0", from AD_ID_FULLSCREEN_VIDEO.
     */
    public static String[] getAdIdInterArr() {
        String[] data = new String[0];
        try {
            String newId = SPUtils.getString("inter_id","0");
            String idData = "0";
            if(!newId.equals("0")){
                idData = newId;
            }else {
                idData = AD_ID_FULLSCREEN_VIDEO;
            }
            data = idData.split(",");
        } catch (Exception e) {
            data = new String[1];
            data[0] = AD_ID_FULLSCREEN_VIDEO;
            LogUtils.e(true, "getAdIdInterArr error = " + e);
        }
        return data;
    }

    /**
     * Uses "half_inter_id" or AD_ID_HALFSCREEN_VIDEO; initConfig does not rebuild this array, so
     * it changes only through initArr, init's debug branch or a direct call.
     */
    public static String[] getAdIdHalfInterArr() {
        String[] data = new String[0];
        try {
            String newId = SPUtils.getString("half_inter_id","0");
            String idData = "0";
            if(!newId.equals("0")){
                idData = newId;
            }else {
                idData = AD_ID_HALFSCREEN_VIDEO;
            }
            data = idData.split(",");
        } catch (Exception e) {
            data = new String[1];
            data[0] = AD_ID_HALFSCREEN_VIDEO;
            LogUtils.e(true, "getAdIdHalfInterArr error = " + e);
        }
        return data;
    }

    /**
     * Uses "reward_id" or AD_ID_REWARD_VIDEO; like the half list, initConfig leaves this array as
     * it was.
     */
    public static String[] getAdIdRewardArr() {
        String[] data = new String[0];
        try {
            String newId = SPUtils.getString("reward_id","0");
            String idData = "0";
            if(!newId.equals("0")){
                idData = newId;
            }else {
                idData = AD_ID_REWARD_VIDEO;
            }
            data = idData.split(",");
        } catch (Exception e) {
            data = new String[1];
            data[0] = AD_ID_REWARD_VIDEO;
            LogUtils.e(true, "getAdIdRewardArr error = " + e);
        }
        return data;
    }

    /**
     * With nothing stored and this build's AD_ID_BANNER of "2", this returns ["2"]; AD_ID_BANNER2
     * is not consulted.
     */
    public static String[] getAdIdBannerArr() {
        String[] data = new String[0];
        try {
            String newId = SPUtils.getString("banner_id","0");
            String idData = "0";
            if(!newId.equals("0")){
                idData = newId;
            }else {
                idData = AD_ID_BANNER;
            }
            data = idData.split(",");
        } catch (Exception e) {
            data = new String[1];
            data[0] = AD_ID_BANNER;
            LogUtils.e(true, "getAdIdBannerArr error = " + e);
        }
        return data;
    }

    /**
     * Touches no SPUtils keys, so init must run afterwards for getId and idIsNull to see the
     * values read here.
     */
    public static void initConfig(Context context){
        IS_OPEN_DEBUG = getData(context,"OPEN_DEBUG");
        IS_GAME = getData(context,"IS_GAME");
        // getData yields "GAME" from a meta value such as "id_GAME"; a missing or malformed entry
        // gives "0", so the build values stay in place.
        if(IS_GAME.equals("GAME")){
            IS_OUT_GAME = true;
            // A failed lookup returns "0", which replaces the build value; an AD_ID_FEED of "0"
            // then gives ["0"], since the "0" test applies only to the stored override.
            // AD_APP_KEY, AD_ID_BANNER2 and PROMO_APP_NAME are not read and keep their earlier
            // values.
            UMENG_APP_KEY = getData(context,"UMENG_APP_KEY");
            PROMO_APP_ID = getData(context,"PROMO_APP_ID");
            PROMO_APP_KEY = getData(context,"PROMO_APP_KEY");
            AD_APP_ID = getData(context,"AD_APP_ID");
            AD_ID_SPLASH = getData(context,"AD_ID_SPLASH");
            AD_ID_BANNER = getData(context,"AD_ID_BANNER");
            AD_ID_NATIVE = getData(context,"AD_ID_NATIVE");
            AD_ID_FULLSCREEN_VIDEO = getData(context,"AD_ID_FULLSCREEN_VIDEO");
            AD_ID_HALFSCREEN_VIDEO = getData(context,"AD_ID_HALFSCREEN_VIDEO");
            AD_ID_FULLSCREEN_IMAGE = getData(context,"AD_ID_FULLSCREEN_IMAGE");
            AD_ID_REWARD_VIDEO = getData(context,"AD_ID_REWARD_VIDEO");
            AD_ID_FEED = getData(context,"AD_ID_FEED");

            // Only the feed, native and inter arrays are rebuilt here; XlabHelper.initSDK then
            // rebuilds all of them through initArr.
            AD_ID_FEED_ARR = getAdIdFeedArr();
            AD_ID_NATIVE_ARR = getAdIdNativeArr();
            AD_ID_INTER_ARR = getAdIdInterArr();
        }
    }
    /**
     * Defaults until initConfig runs; "inGame" differs from "GAME", so these defaults never
     * trigger the overwrite.
     */
    public static String IS_GAME = "inGame";
    public static String IS_OPEN_DEBUG = "close";
    // Reads a manifest meta-data value and returns the part after "id_", or "0" on failure
    private static String getData(Context context, String keyName){
        String value = "0";
        try {
            String metaValue = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(keyName);
            // Takes the text between the first and second "id_": "id_123" gives "123" and
            // "ab_id_7" gives "7". A value with no "id_" has no element 1, and a missing key makes
            // getString return null, so both throw and leave "0".
            value = metaValue.split("id_")[1];
        } catch (Exception e) {
            LogUtils.e(true, keyName+" is error");
        }
        LogUtils.d(keyName+"="+value);
        return  value;
    }
}
