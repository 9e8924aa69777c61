/*
 * Runs the ad actions configured for a spot name reported by the game. init parses the plan JSON
 * from planConfig and walks its entries keyed 点0, 点1 and so on. For every entry whose spot names
 * include the key, it runs each listed action name through exeName. exeName matches the name
 * case-insensitively against the alias arrays; for most show actions it first reports a timing
 * event, then calls the matching ad helper, usually on the UI thread. getPosition turns an entry's
 * 位置 value into the gravity code passed to the banner helpers.
 */
package com.gallavik.spot;

import com.gallavik.GamePlan;
import com.gallavik.XlabHelper;
import com.gallavik.XlabMean;
import com.gallavik.ad.AdUtils;
import com.gallavik.ad.BannerAdHelper;
import com.gallavik.ad.FeedAdHelper4;
import com.gallavik.ad.HalfInterstitialAdHelper;
import com.gallavik.ad.InterstitialAdHelper;
import com.gallavik.ad.NativeAdHelper;
import com.gallavik.ad.RewardVideoAdHelper;
import com.gallavik.backstage.backstageControlMean;
import com.gallavik.backstage.jsondata.planConfig;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotMean {
    private static final String TAG = "SpotMean.";
    /**
     * Each alias array accepts any of its entries as the action name, compared ignoring case by
     * stringIsInArr.
     */
    private static final String[] bannerOnlineName = {"Banner"};
    private static final String[] nativeOnlineName = {"Native", "信息流"};
    private static final String[] interOnlineName = {"Inter", "插屏"};
    private static final String[] halfInterOnlineName = {"halfInter", "半插屏", "半屏插屏"};
    private static final String[] rewardOnlineName = {"Reward", "激励"};
    private static final String[] SquareOnlineName = {"Square", "gezi", "格子"};
    private static final String[] feedBannerOnlineName = {"feedBanner", "自渲染Banner", "原生Banner"};
    private static final String[] feedNativeOnlineName = {"feedNative", "自渲染信息流", "原生信息流"};
    private static final String[] feedSquareOnlineName = {"feedSquare", "自渲染格子", "原生格子"};
    private static final String[] CloseBannerOnlineName = {"关闭Banner"};
    private static final String[] CloseSquareOnlineName = {"关闭格子"};
    private static final String[] CloseFeedBannerOnlineName = {"关闭自渲染Banner","关闭feedBanner"};
    private static final String[] CloseFeedSquareOnlineName = {"关闭自渲染格子"};

    /**
     * spotKey is matched against spot names with case-sensitive equals, unlike action names.
     * Malformed plan JSON is caught and logged, and entries handled before the error keep their
     * effects.
     */
    public static void init(String spotKey) {
        try {
            LogUtils.d(TAG + "游戏传入的埋点名称:" + spotKey);
            XlabHelper.onEventCustom("SDK_GAME_SPOT", "AD_PARA_MSG", spotKey);
            JSONObject jsonObject = new JSONObject(planConfig.getData());
            int length = jsonObject.length();
            LogUtils.d(TAG + "获得方案的长度:" + length);

            // Keys are built from the entry count: with three entries only 点0, 点1 and 点2 are read,
            // whatever other keys the object holds.
            for (int i = 0; i < length; i++) {
                // Entries that are not objects are logged and skipped instead of ending the loop.
                if (!backstageControlMean.isJSONObject(jsonObject, "点" + i)) {
                    LogUtils.e(TAG + "点" + i + "输入有误，不是json");
                    continue;
                }
                JSONObject json = jsonObject.getJSONObject("点" + i);
                String[] spotNames = planConfig.gameSpotName(json);
                // Actions run in their listed order; if the key appears twice in one entry's spot
                // names, its actions run twice.
                for (int j = 0; j < spotNames.length; j++) {
                    if (spotKey.equals(spotNames[j])) {
                        String[] exeNames = planConfig.gameExeName(json);
                        for (int z = 0; z < exeNames.length; z++) {
                            LogUtils.d(TAG + "执行 " + exeNames[z]);
                            exeName(exeNames[z], json);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.d(TAG + "error,is need json.e=" + e);
        }
    }

    /**
     * Action names not in any list do nothing. The order of checks
     * decides which branch wins if a name appears in more than one list.
     */
    private static void exeName(String name, JSONObject json) {
        // Each show branch except Square first reports a *_01_CALL event carrying the value
        // AdUtils.timeInterval returns for that same name, and only then shows the ad.
        if (stringIsInArr(name, bannerOnlineName)) {
            XlabHelper.onEventCustom("AD_BANNER_01_CALL", "AD_PARA_MSG", AdUtils.timeInterval("AD_BANNER_01_CALL"));
            showBannerAd(json);
        } else if (stringIsInArr(name, nativeOnlineName)) {
            XlabHelper.onEventCustom("AD_NATIVE_01_CALL", "AD_PARA_MSG", AdUtils.timeInterval("AD_NATIVE_01_CALL"));
            showNativeAd(json);
        } else if (stringIsInArr(name, interOnlineName)) {
            XlabHelper.onEventCustom("AD_FULLSCREEN_01_CALL", "AD_PARA_MSG", AdUtils.timeInterval("AD_FULLSCREEN_01_CALL"));
            showInter(json);
        } else if (stringIsInArr(name, halfInterOnlineName)) {
            XlabHelper.onEventCustom("AD_HALFSCREEN_01_CALL", "AD_PARA_MSG", AdUtils.timeInterval("AD_HALFSCREEN_01_CALL"));
            showHalfInter(json);
        } else if (stringIsInArr(name, rewardOnlineName)) {
            XlabHelper.onEventCustom("AD_REWARD_01_CALL", "AD_PARA_MSG", AdUtils.timeInterval("AD_REWARD_01_CALL"));
            showReward(json);
        } else if (stringIsInArr(name, SquareOnlineName)) {
            showSquare(json);
        } else if (stringIsInArr(name, feedBannerOnlineName)) {
            XlabHelper.onEventCustom("AD_FEED_BANNER_01_CALL", "AD_PARA_MSG", AdUtils.timeInterval("AD_FEED_BANNER_01_CALL"));
            showFeedBannerAd(json);
        } else if (stringIsInArr(name, feedNativeOnlineName)) {
            XlabHelper.onEventCustom("AD_FEED_NATIVE_01_CALL", "AD_PARA_MSG", AdUtils.timeInterval("AD_FEED_NATIVE_01_CALL"));
            showFeedNativeAd(json);
        } else if (stringIsInArr(name, feedSquareOnlineName)) {
            XlabHelper.onEventCustom("AD_FEED_SQUARE_01_CALL", "AD_PARA_MSG", AdUtils.timeInterval("AD_FEED_SQUARE_01_CALL"));
            showFeedSquare(json);
        } else if (stringIsInArr(name, CloseBannerOnlineName)) {
            closeBannerAd(json);
        } else if (stringIsInArr(name, CloseFeedBannerOnlineName)) {
            closeFeedBannerAd(json);
        } else if (stringIsInArr(name, CloseSquareOnlineName) || stringIsInArr(name, CloseFeedSquareOnlineName)) {
            XlabHelper.hideSquareAd();
        }
    }

    private static void showBannerAd(JSONObject json) {
        // The position is resolved on the calling thread; only the helper call is posted to the UI
        // thread.
        int position = getPosition(json);
        LogUtils.d("SpotMean.gravity=" + position);
        ThreadUtils.runOnUiThread(() -> BannerAdHelper.showAd(XlabMean.convertGravity(position)));
    }

    private static void closeBannerAd(JSONObject json) {
        ThreadUtils.runOnUiThread(() -> {
            BannerAdHelper.hideAd();
        });
    }

    private static void showNativeAd(JSONObject json) {
        ThreadUtils.runOnUiThread(() -> {
            // Ignores the entry and always passes code 2 (居中 in getPosition's mapping) with both
            // extra arguments 0.
            NativeAdHelper.showAd(XlabMean.convertGravity(2), 0, 0);
        });
    }

    private static void showInter(JSONObject json) {
        ThreadUtils.runOnUiThread(() -> {
            InterstitialAdHelper.showAd(false);
        });
    }

    private static void showHalfInter(JSONObject json) {
        ThreadUtils.runOnUiThread(() -> {
            HalfInterstitialAdHelper.showAd(false);
        });
    }

    private static void showReward(JSONObject json) {
        // Unlike the other show methods, this is called directly on the current thread, with a
        // null argument.
        RewardVideoAdHelper.showAd(null);
    }

    private static void showSquare(JSONObject json) {
        // Sends a fixed parameter string, the same as showFeedSquare's, so entry settings such as
        // 位置 do not change square placement.
        GamePlan.ymAdEvent("showSquareAdMean", "Native_Special_type:3_x:" + (-1) + "_y:" + 350 + "_h:" + 80 + "_w:" + 80);
    }


    private static void showFeedBannerAd(JSONObject json) {
        int position = getPosition(json);
        LogUtils.d("SpotMean.gravity=" + position + ",jsonObject=" + json.toString());
        ThreadUtils.runOnUiThread(() -> {
            // Unlike the plain banner path, the whole entry JSON is passed along with the gravity.
            FeedAdHelper4.showAd(XlabMean.convertGravity(position), json, false);
        });
    }

    private static void closeFeedBannerAd(JSONObject json) {
        ThreadUtils.runOnUiThread(() -> {
            FeedAdHelper4.hideAd();
        });
    }

    private static void showFeedNativeAd(JSONObject json) {
        // The spot event is chosen by orientation, portrait or landscape, as AdUtils.isPortrait
        // reports it.
        if (AdUtils.isPortrait()) {
            XlabHelper.sendGameSpot("ShowFeedNativeAd");
        } else {
            XlabHelper.sendGameSpot("ShowLandscapeFeedNativeAd");
        }
    }

    private static void showFeedSquare(JSONObject json) {
        GamePlan.ymAdEvent("showSquareAdMean", "Native_Special_type:3_x:" + (-1) + "_y:" + 350 + "_h:" + 80 + "_w:" + 80);
    }


    // 1 顶部, 2 居中, 3 底部（默认）
    private static int getPosition(JSONObject json) {
        // A missing 位置 value gives an empty string, which matches none of the names and keeps the
        // default 3.
        String position = AdUtils.getJsonValue(json, "位置", "");

        String[] parts;
        // With no comma, split would also yield one element, so both branches give the same array
        // for simple values.
        if (position.contains(",")) {
            parts = position.split(",");
        } else {
            parts = new String[]{position};
        }
        int positionCode = 3;
        // Later recognised parts override earlier ones, so "顶部,居中" yields 2. Parts must match
        // exactly, so " 居中" with a leading space is ignored.
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("底部")) {
                positionCode = 3;
            } else if (parts[i].equals("居中")) {
                positionCode = 2;
            } else if (parts[i].equals("顶部")) {
                positionCode = 1;
            }
        }
        return positionCode;
    }

    private static String getPositionToString(JSONObject json) {
        // Codes 1 and 3 get a name; code 2 leaves the result as the empty string.
        int positionCode = getPosition(json);
        String position = "";
        switch (positionCode) {
            case 1:
                position = "Top";
                break;
            case 2:
                break;
            case 3:
                position = "Bottom";
                break;
        }
        return position;
    }


    /**
     * 查找字符串在数组里是否存在（忽略大小写）
     */
    private static boolean stringIsInArr(String key, String[] arr) {
        boolean isIn = false;
        // Scans the whole array without stopping at a match; an empty array gives false.
        for (int i = 0; i < arr.length; i++) {
            if (key.equalsIgnoreCase(arr[i])) isIn = true;
        }
        return isIn;
    }

}
