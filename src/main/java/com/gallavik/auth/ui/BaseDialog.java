/*
 * Builds a simple prompt dialog entirely in code, laid out as a vertical stack: title, scrollable
 * content, then a row with two buttons. All settings are gathered in Builder, and the constructor
 * reads them once to build the view. Changes made to the Builder after that do not alter a dialog
 * already built. Every button dismisses the dialog before it runs its own callback. Any title or
 * button text left null hides that view.
 */
package com.gallavik.auth.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gallavik.utils.LogUtils;

/**
 * 通用提示框（隐私协议、防沉迷提示）：标题、内容、左右两个按钮，界面在代码里搭建。
 * 点击按钮先关闭对话框，再执行按钮的回调；没有设置文字的按钮不显示。
 */
public class BaseDialog extends Dialog {

    private static final String TAG = "BaseDialog.";

    private final Builder mBuilder;

    public BaseDialog(Builder builder) {
        // The Dialog is tied to the Builder's context. That same context builds every child view.
        super(builder.context);
        mBuilder = builder;
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
        // Taps outside the dialog follow the same flag, so a dialog that cannot be cancelled also
        // ignores them.
        setCanceledOnTouchOutside(builder.cancelable);
        setContentView(buildView(builder.context));
    }

    private View buildView(Context context) {
        int pad = dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        TextView titleTv = new TextView(context);
        titleTv.setText(mBuilder.title);
        titleTv.setTextSize(18);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        titleTv.setGravity(Gravity.CENTER);
        // A null title hides the title view. The content view is always added, even when it is
        // empty.
        titleTv.setVisibility(mBuilder.title == null ? View.GONE : View.VISIBLE);
        root.addView(titleTv, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 内容可能很长，放进ScrollView；LinkMovementMethod让内容里的ClickableSpan可以点击
        TextView contentTv = new TextView(context);
        contentTv.setText(mBuilder.content);
        contentTv.setTextSize(14);
        contentTv.setTextColor(Color.DKGRAY);
        contentTv.setLineSpacing(0, 1.2f);
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        // Makes the press highlight on tapped spans invisible.
        contentTv.setHighlightColor(Color.TRANSPARENT);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(contentTv);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        contentLp.topMargin = pad;
        contentLp.bottomMargin = pad;
        root.addView(scrollView, contentLp);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Each button gets weight 1, so two visible buttons split the width in half. When one is
        // GONE, the other fills the whole row.
        buttons.addView(makeButton(context, mBuilder.leftText, mBuilder.leftClick),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(makeButton(context, mBuilder.rightText, mBuilder.rightClick),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private Button makeButton(Context context, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        // Dismiss runs first, so a callback that opens another dialog does not open it on top of
        // this one.
        button.setOnClickListener(v -> {
            LogUtils.d(TAG + "click " + text);
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        return button;
    }

    private static int dp(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. A value of 22.6 becomes 23
        // rather than 22.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void showDialog() {
        LogUtils.d(TAG + "showDialog " + mBuilder.title);
        show();
    }

    public static class Builder {
        private final Context context;
        private String title;
        private CharSequence content;
        private String leftText;
        private View.OnClickListener leftClick;
        private String rightText;
        private View.OnClickListener rightClick;
        /**
         * Dialogs can be cancelled unless setCancelable(false) is called, and that single flag
         * controls both back presses and taps outside.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder setLeftClick(String text, View.OnClickListener listener) {
            this.leftText = text;
            this.leftClick = listener;
            return this;
        }

        public Builder setRightClick(String text, View.OnClickListener listener) {
            this.rightText = text;
            this.rightClick = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
    }
}
