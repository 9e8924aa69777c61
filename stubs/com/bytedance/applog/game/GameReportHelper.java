// Stand-in for the Bytedance AppLog (Ranger) SDK: writes each event to the log, nothing is sent.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/** 游戏的预置事件：注册、付费，经 AppLog.onEventV3 记录 */
public class GameReportHelper {
    public static final String REGISTER = "register";
    public static final String PURCHASE = "purchase";

    public static void onEventRegister(String method, boolean isSuccess) {
        try {
            JSONObject params = new JSONObject();
            params.put("method", method);
            params.put("is_success", isSuccess ? "yes" : "no");
            AppLog.onEventV3(REGISTER, params);
        } catch (JSONException e) {
            AppLog.onEventV3(REGISTER, null);
        }
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        try {
            JSONObject params = new JSONObject();
            params.put("content_type", contentType);
            params.put("content_name", contentName);
            params.put("content_id", contentId);
            params.put("content_num", contentNumber);
            params.put("payment_channel", paymentChannel);
            params.put("currency", currency);
            params.put("is_success", isSuccess ? "yes" : "no");
            params.put("currency_amount", currencyAmount);
            AppLog.onEventV3(PURCHASE, params);
        } catch (JSONException e) {
            AppLog.onEventV3(PURCHASE, null);
        }
    }
}
