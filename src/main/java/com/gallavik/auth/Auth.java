/*
 * Provides the real-name check and the anti-addiction notice. showAuthenticationDialog builds its
 * dialog in code and will not let the user close it until a name is given and isValidIdNumber
 * accepts the ID number. A passing entry stores a flag through SPUtils, and isAuthPassed reads
 * that flag, so the dialog is never shown again on that install. showAntiAddictionTips uses
 * BaseDialog with a single button and cannot be cancelled. Nothing here calls a remote service.
 */
package com.gallavik.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavik.auth.ui.BaseDialog;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 实名认证与防沉迷提示。实名认证服务不可用，身份证号在本地校验（18位，出生日期，校验码），
 * 通过后记入SPUtils，以后不再询问。
 */
public class Auth {

    private static final String TAG = "Auth.";
    /**
     * Once this is stored as true, both isAuthPassed and the dialog's early return skip
     * authentication for good.
     */
    private static final String PREF_AUTH_PASSED = "auth_real_name_passed";
    // ISO 7064 MOD 11-2: 前17位的权重与校验码
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11. Remainder 0 needs '1', remainder 2 needs 'X', and
     * remainder 10 needs '2'.
     */
    private static final String ID_CHECK_CODES = "10X98765432";

    /** 同意隐私协议后调用 */
    public static void init(Context context) {
        // Only logs the stored state. Nothing else needs setting up.
        LogUtils.d(TAG + "init,isAuthPassed=" + isAuthPassed());
    }

    public static boolean isAuthPassed() {
        return SPUtils.getBoolean(PREF_AUTH_PASSED, false);
    }

    /** 实名认证框：填写姓名和身份证号，通过之前不能关闭 */
    public static void showAuthenticationDialog(Activity activity) {
        if (activity == null) {
            LogUtils.d(TAG + "showAuthenticationDialog,activity is null");
            return;
        }
        if (isAuthPassed()) {
            LogUtils.d(TAG + "showAuthenticationDialog,auth is passed");
            return;
        }
        LogUtils.d(TAG + "showAuthenticationDialog");
        // 16dp converted to pixels for the current screen density, truncated.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and taps outside are both ignored, so only a successful submit dismisses
        // this dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        TextView titleTv = new TextView(activity);
        titleTv.setText("实名认证");
        titleTv.setTextSize(18);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        titleTv.setGravity(Gravity.CENTER);
        root.addView(titleTv);
        TextView tipsTv = new TextView(activity);
        tipsTv.setText("根据国家相关规定，网络游戏用户需要进行实名认证，请填写您的真实姓名和身份证号码。");
        tipsTv.setTextColor(Color.DKGRAY);
        tipsTv.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(tipsTv);
        EditText nameEt = new EditText(activity);
        nameEt.setHint("请输入真实姓名");
        nameEt.setSingleLine();
        root.addView(nameEt, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        EditText idEt = new EditText(activity);
        idEt.setHint("请输入身份证号码");
        idEt.setSingleLine();
        root.addView(idEt, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button submitBtn = new Button(activity);
        submitBtn.setText("提交认证");
        // The checks run in order: both fields non-empty, then a valid ID. Only then is anything
        // stored. The name is checked only for being non-empty.
        submitBtn.setOnClickListener(v -> {
            String name = nameEt.getText().toString().trim();
            String idNumber = idEt.getText().toString().trim();
            if (name.isEmpty() || idNumber.isEmpty()) {
                LogUtils.d(TAG + "auth,empty");
                Toast.makeText(activity, "请输入姓名和身份证号码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isValidIdNumber(idNumber)) {
                LogUtils.d(TAG + "auth,id number is invalid");
                Toast.makeText(activity, "身份证号码不正确，请重新输入", Toast.LENGTH_SHORT).show();
                return;
            }
            LogUtils.d(TAG + "auth,passed");
            // Stored before dismissing, so the pass is kept even if the activity goes away right
            // after.
            SPUtils.put(PREF_AUTH_PASSED, true);
            Toast.makeText(activity, "实名认证成功", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });
        root.addView(submitBtn, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        dialog.show();
    }

    /** 18位居民身份证号：17位数字 + 校验码（数字或X），第7到14位是真实的出生日期 */
    public static boolean isValidIdNumber(String idNumber) {
        // After the regex passes, the first 17 characters are ASCII digits, so charAt(i) - '0'
        // below is always in 0 to 9.
        if (idNumber == null || !idNumber.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects dates such as 20230230 instead of rolling them into March.
        format.setLenient(false);
        try {
            // Characters 7 to 14 (indexes 6 to 13) must form a real yyyyMMdd date.
            format.parse(idNumber.substring(6, 14));
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // For example, a weighted sum of 189 gives 189 % 11 = 2, so the 18th character must be
            // 'X'.
            sum += (idNumber.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // A lowercase 'x' is accepted because it is upper-cased before the comparison.
        return Character.toUpperCase(idNumber.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    /** 防沉迷提示 */
    public static void showAntiAddictionTips(Activity activity) {
        if (activity == null) {
            LogUtils.d(TAG + "showAntiAddictionTips,activity is null");
            return;
        }
        LogUtils.d(TAG + "showAntiAddictionTips");
        // Only a right button is set. The left button has no text, so BaseDialog hides it. The
        // null click handler means the button just dismisses the dialog.
        new BaseDialog(new BaseDialog.Builder(activity)
                .setTitle("防沉迷提示")
                .setContent("根据国家新闻出版署相关规定，未成年人仅可在周五、周六、周日和法定节假日每日20时至21时进行游戏。\n"
                        + "抵制不良游戏，拒绝盗版游戏。注意自我保护，谨防受骗上当。适度游戏益脑，沉迷游戏伤身。合理安排时间，享受健康生活。")
                .setRightClick("我知道了", null)
                .setCancelable(false)).showDialog();
    }
}
