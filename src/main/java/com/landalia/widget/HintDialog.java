/*
 * Dialog with a title and a content area from the dialog_hint layout; callers supply the content
 * as a view.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zhianjing.R;

/**
 * 提示对话框：标题和一段内容
 */
public class HintDialog extends Dialog {

    public HintDialog(Context context) {
        super(context);
        // Must come before setContentView, as a window feature can't be requested once content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hint);
    }

    public void setTitleText(String text) {
        ((TextView) findViewById(R.id.tv_title)).setText(text);
    }

    /**
     * Each call adds another child, so calling twice shows both views.
     */
    public void setContentLayout(View view) {
        ((ViewGroup) findViewById(R.id.fl_content)).addView(view);
    }
}
