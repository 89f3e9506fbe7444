/*
 * Dialog with a title and confirm and cancel buttons built from the dialog_confirm layout. The
 * constructor looks up the three views once, and the setters only forward text, colors and click
 * listeners to them, so the buttons do nothing until listeners are set and don't dismiss the
 * dialog by themselves.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zhianjing.R;

/**
 * 确认对话框：标题、确认和取消按钮
 */
public class ConfirmDialog extends Dialog {
    private TextView titleText;
    private Button confirmButton;
    private Button cancelButton;

    public ConfirmDialog(Context context) {
        super(context);
        // Must precede setContentView; requesting a window feature after content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        titleText = (TextView) findViewById(R.id.tv_title);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
    }

    /**
     * @param confirmColor 确认按钮文字的颜色状态列表
     * @param cancelColor  取消按钮文字的颜色状态列表
     */
    public ConfirmDialog(Context context, int confirmColor, int cancelColor) {
        this(context);
        // The arguments are color state list resource ids, not color values.
        confirmButton.setTextColor(context.getResources().getColorStateList(confirmColor));
        cancelButton.setTextColor(context.getResources().getColorStateList(cancelColor));
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
