/*
 * Test screen that drives XlabHelper and PromoSDK calls from buttons. Two spinners each store an
 * ad-type index, and the show and hide buttons switch on that stored index. Other buttons trigger
 * login, payment, vendor purchase queries, analytics events and a deliberate crash, and one copies
 * the Android ID to the clipboard. After the window is laid out it shows the authentication dialog
 * and anti-addiction tips. Back key releases and onBackPressed both end in XlabHelper.appExit.
 */
package com.gallavik.hcrzzrr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavik.Callback;
import com.gallavik.XlabHelper;
import com.gallavik.promo.PromoSDK;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SoundUtils;

import java.util.Arrays;

public class MainActivity extends Activity {
    private Activity mActivity;
    private static final String TAG = "xlab";

    /**
     * The show spinner's position, used by showAd.
     */
    private int ShowType = 0;
    /**
     * The hide spinner's position, used by hideAd.
     */
    private int HideType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mActivity = this;

        Spinner spinnerShow = findViewById(R.id.spinner_show);//获取到布局中的Spinner控件
        // Only records the position and shows nothing until btn_show is pressed, so the spinner's
        // item order must match the case numbers in showAd.
        spinnerShow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d(TAG, "showAd type:" + position);
                ShowType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        findViewById(R.id.btn_show).setOnClickListener(v -> showAd());

        Spinner spinnerHide = findViewById(R.id.spinner_hide);//获取到布局中的Spinner控件
        spinnerHide.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d(TAG, "hideAd type:" + position);
                HideType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        findViewById(R.id.btn_hide).setOnClickListener(v -> hideAd());

        findViewById(R.id.btn_login).setOnClickListener(v -> login());

        findViewById(R.id.btn_pay).setOnClickListener(v -> pay());

        findViewById(R.id.btn_exit).setOnClickListener(v -> exit());

        findViewById(R.id.btn_hw_pay).setOnClickListener(v -> hwPay());
        findViewById(R.id.btn_hw_price).setOnClickListener(v -> hwPrice());
        findViewById(R.id.btn_hw_miss).setOnClickListener(v -> hwMiss());

        findViewById(R.id.btn_event_activation).setOnClickListener(v -> eventActivation());
        findViewById(R.id.btn_event_register).setOnClickListener(v -> eventRegister());
        findViewById(R.id.btn_event_purchase).setOnClickListener(v -> eventPurchase());
        findViewById(R.id.btn_event_custom).setOnClickListener(v -> eventCustom());
        findViewById(R.id.btn_crash).setOnClickListener(v -> crash());

        findViewById(R.id.btn_get_and_copy_android).setOnClickListener(v -> getAndCopyAndroidId());
        findViewById(R.id.btn_test_01).setOnClickListener(v -> test01());
        findViewById(R.id.btn_test_02).setOnClickListener(v -> test02());
        findViewById(R.id.btn_test_03).setOnClickListener(v -> test03());

        TextView tvFramework = findViewById(R.id.tv_framework);
        tvFramework.setText(Arrays.toString(Build.SUPPORTED_ABIS));
        // Posting to the decor view delays the dialogs until the window is attached, which is
        // after onCreate returns.
        getWindow().getDecorView().post(() -> {
            XlabHelper.showAuthenticationDialog();
            XlabHelper.showAntiAddictionTips();
        });
    }

    private void showAd() {
        // Positions 0 to 11 each map to one ad call, and any other position only logs an error.
        // Case 2 adds a JSON string with Chinese keys giving a tracking point, render type,
        // position, margins and width.
        switch (ShowType) {
            case 0:
                XlabHelper.showBannerAd(3, 0, 1);
                break;
            case 1:
                XlabHelper.showBannerAd(3, 0, 2);
                break;
            case 2:
                XlabHelper.showBannerAd(3, 0, 2, "{\"埋点\":\"主界面\",\"执行\":\"自渲染banner\",\"位置\":\"底部\",\"边距\":\"左边距200,下边距1\",\"宽度\":\"减小40\"}");
                break;
            case 3:
                XlabHelper.showNativeAd(2, 0, 1);
                break;
            case 4:
                XlabHelper.showNativeAd(2, 0, 2);
                break;
            case 5:
                XlabHelper.showNativeAd(2.0, 0.0, 2.0, 0.0, 0.0, 200.0, 320.0);
                break;
            case 6:
                XlabHelper.showInterstitialAd();
                break;
            case 7:
                XlabHelper.showHalfInsertScreen();
                break;
            case 8:
                // There is no full-screen image ad for position 8. It shows a toast saying so,
                // then still fires rewardInterstitialCallBack.
                Toast.makeText(mActivity, "暂时没有 全屏图片广告", Toast.LENGTH_LONG).show();
                XlabHelper.rewardInterstitialCallBack();
                break;
            case 9:
                // Positions 9 and 10 differ only in the final int argument. The callback only logs
                // whether a reward was granted.
                XlabHelper.showRewardVideoAd(new XlabHelper.Action() {
                    @Override
                    public void onReward(boolean isReward) {
                        Log.e(TAG, "show reward video ad result=" + (isReward));
                    }
                }, 1);
                break;
            case 10:
                XlabHelper.showRewardVideoAd(new XlabHelper.Action() {
                    @Override
                    public void onReward(boolean isReward) {
                        Log.e(TAG, "show reward video ad result=" + (isReward));
                    }
                }, 2);
                break;
            case 11:
                XlabHelper.showSquareAd(2, 0, 2, -10, 200, 80, 80);
                break;
            default:
                Log.e(TAG, "showAd type error");
                break;
        }
    }

    private void hideAd() {
        // Positions 0, 1 and 2 hide the banner, native and square ads in that order, so this
        // spinner's item order must match too.
        switch (HideType) {
            case 0:
                XlabHelper.hideBannerAd();
                break;
            case 1:
                XlabHelper.hideNativeAd();
                break;
            case 2:
                XlabHelper.hideSquareAd();
                break;
            default:
                Log.e(TAG, "hideAd type error");
                break;
        }
    }

    private void login() {
        // The callback body is empty, so the login result is not used on this screen.
        PromoSDK.login(mActivity, new Callback() {
            @Override
            public void callback() {

            }
        });
    }

    private void pay() {
        // Buys a test item named "测试物品" (test item). The Action callback is reused for payment,
        // and its boolean is only logged.
        XlabHelper.showPay("测试物品", "1", "1", new XlabHelper.Action() {
            @Override
            public void onReward(boolean isPay) {
                Log.d(TAG, "pay result=" + isPay);
            }
        });
    }

    private void exit() {
        XlabHelper.appExit();
    }

    private void eventActivation() {
        XlabHelper.onEventActivation();
    }

    private void eventRegister() {
        XlabHelper.onEventRegister();
    }

    private void eventPurchase() {
        XlabHelper.onEventPurchase();
    }

    private void eventCustom() {
        XlabHelper.onEventCustom("OPEN_GAME", "USER", "TOM");
    }

    private void crash() {
        // The exception is not caught, so pressing this button ends the app process.
        throw new IllegalArgumentException("hello");
    }

    private void getAndCopyAndroidId() {
        // Reads ANDROID_ID through Settings.System.getString using the Settings.Secure key name.
        // The value is logged, shown in a toast and placed on the clipboard with the package name
        // as its label.
        @SuppressLint("HardwareIds") String androidId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        LogUtils.d("androidId: " + androidId);
        Toast.makeText(mActivity, "Android id已复制：" + androidId, Toast.LENGTH_LONG).show();
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(getPackageName(), androidId);
        cm.setPrimaryClip(clipData);
    }

    @Override
    public void onBackPressed() {
        LogUtils.d("onBackPressed");
        // Hardware back key events never reach this method, because dispatchKeyEvent consumes them
        // first. It only runs when the back action comes from another path.
        XlabHelper.appExit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Stops asset music whenever the activity stops being visible, so sound does not continue
        // in the background.
        SoundUtils.stopAssetMusics();
    }

    private void hwPay() {
        Log.d(TAG, "click hwPay");
        // Starts a purchase through PromoSDK with fixed literal arguments. hwPrice and hwMiss
        // below likewise query the same product id and check for missed payments.
        PromoSDK.payOnPMS("001", 0, "167");
    }

    private void hwPrice() {
        Log.d(TAG, "click hwPrice");
        PromoSDK.queryProduct("001", 0);
    }

    private void hwMiss() {
        Log.d(TAG, "click hwMiss");
        PromoSDK.checkPayMiss();
    }

    private void test01() {
        Log.d(TAG, "click test01");
        XlabHelper.sendGameSpot("游戏中点击部署");
    }

    private void test02() {
        Log.d(TAG, "click test02");
        XlabHelper.showHalfInsertScreen();
        // Opens the half-screen insert and a native ad in one tap, to exercise both ads at once.
        XlabHelper.showNativeAd(2,0,1);
    }

    private void test03() {
        Log.d(TAG, "click test03");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up events of the back key are consumed. appExit runs only on
        // ACTION_UP, so one press triggers one exit rather than two.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                XlabHelper.appExit();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
