/*
 * Shows a privacy consent dialog when one is needed and runs the caller's callback after consent.
 * showPrivacyAgreement first asks PromoSDK whether consent is needed; if it is not, the callback
 * runs at once. If the agreePrivacyAgreement flag is already stored, it goes straight to
 * PromoSDK.onUserAgreed. Otherwise it builds a text with four tappable bracketed titles, each
 * opening a web page through openUrl, and shows a dialog: agree stores the flag and hands off,
 * disagree finishes the activity. Both later paths need a current activity from
 * ActivityLifecycleTracker and do nothing without one.
 */
package com.gallavik.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.gallavik.Callback;
import com.gallavik.R;
import com.gallavik.auth.ui.BaseDialog;
import com.gallavik.promo.PromoSDK;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.StringUtils;

/** 隐私协议相关 */
public class PrivacyAgreement {

  private static final String TAG = "PrivacyAgreement.";

  /**
   * onAgreed may be null, and every path that reaches it checks for null. When no activity is
   * current, the method returns without calling it.
   */
  public static void showPrivacyAgreement(Callback onAgreed) {
    if (!PromoSDK.showPrivacyAgreement()){
      LogUtils.d(TAG + "not privacy");
      if(onAgreed != null) onAgreed.callback();
      return;
    }

    // The flag defaults to false, so a fresh install shows the dialog; the agree button writes the
    // same key.
    boolean isAgreed = SPUtils.getBoolean("agreePrivacyAgreement", false);
    if (isAgreed) {
      final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
      if (currentActivity == null) {
        LogUtils.d(TAG + "not currentActivity is null");
        return;
      }
      PromoSDK.onUserAgreed(currentActivity, onAgreed);
      return;
    }
    final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
    if (currentActivity == null) {
      return;
    }

    String content = currentActivity.getString(R.string.tips_privacy_agreement_new);
    // The four spans below are placed by the bracket occurrence numbers 5 to 8 given to
    // StringUtils.getIndex, so their positions depend on the bracket layout of this string
    // resource.
    SpannableString spannableString = new SpannableString(content);
    ClickableSpan userAgreementSpan =
            new ClickableSpan() {
              // This overrides without calling super, so only the link color is set and the
              // default underline is not drawn; the same holds for all four spans.
              @Override
              public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#2878ff"));
              }

              @Override
              public void onClick(View widget) {
                openUrl(
                        currentActivity,
                        "https://static.example/pages/game1/用户协议.html");
              }
            };
    ClickableSpan privacyPolicySpan =
            new ClickableSpan() {
              @Override
              public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#2878ff"));
              }

              @Override
              public void onClick(View widget) {
                String url;
                // An app name of "0" yields an empty name parameter; any other name is appended as
                // is, without URL encoding.
                if (!AppUtils.getAppName().equals("0")) {
                  url = "http://pages.example/privacy-policy.html?name="+AppUtils.getAppName();
                } else {
                  url = "http://pages.example/privacy-policy.html?name=";
                }
                openUrl(
                        currentActivity,
                        url);
              }
            };
    ClickableSpan childPrivacySpan =
            new ClickableSpan() {
              @Override
              public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#2878ff"));
              }

              @Override
              public void onClick(View widget) {
                openUrl(
                        currentActivity,
                        "https://static.example/pages/game1/儿童隐私保护声明.html");//儿童隐私保护声明.html
              }
            };
    ClickableSpan permissionsSpan =
            new ClickableSpan() {
              @Override
              public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#2878ff"));
              }

              @Override
              public void onClick(View widget) {
                openUrl(
                        currentActivity,
                        "http://pages.example/permissions.html");
              }
            };

    // The end index adds 1 because setSpan's end is exclusive, so the closing 》 itself is part of
    // the tappable range.
    spannableString.setSpan(
            userAgreementSpan,
            StringUtils.getIndex(content, '《', 5),
            StringUtils.getIndex(content, '》', 5) + 1,
            SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
    spannableString.setSpan(
            privacyPolicySpan,
            StringUtils.getIndex(content, '《', 6),
            StringUtils.getIndex(content, '》', 6) + 1,
            SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
    spannableString.setSpan(
            childPrivacySpan,
            StringUtils.getIndex(content, '《', 7),
            StringUtils.getIndex(content, '》', 7) + 1,
            SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
   spannableString.setSpan(
            permissionsSpan,
            StringUtils.getIndex(content, '《', 8),
            StringUtils.getIndex(content, '》', 8) + 1,
            SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
    new BaseDialog(
            new BaseDialog.Builder(currentActivity)
                    .setTitle(currentActivity.getString(R.string.privacy_agreement_title))
                    .setContent(spannableString)
                    .setLeftClick(
                            currentActivity.getString(R.string.privacy_agreement_disagree),
                            view -> {
                              // Declining closes the current activity and stores nothing, so the
                              // dialog appears again on the next call.
                              currentActivity.finish();
                            })
                    .setRightClick(
                            currentActivity.getString(R.string.privacy_agreement_agree),
                            view -> {
                              // The flag is saved before onUserAgreed so later calls skip the
                              // dialog and take the already-agreed branch.
                              SPUtils.put("agreePrivacyAgreement", true);
                              PromoSDK.onUserAgreed(currentActivity, onAgreed);
                            })
                    .setCancelable(false)).showDialog();
  }

  /**
   * Opens the url in whatever app handles ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
   * context start it, and startActivity throws ActivityNotFoundException if nothing can handle the
   * URI.
   */
  public static void openUrl(Context context, String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}
