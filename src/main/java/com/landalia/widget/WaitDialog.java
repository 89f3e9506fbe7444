/*
 * Shows a non-cancelable, untitled loading dialog whose showLoading posts a timeout task on a
 * handler; unless dismissLoading removes that task first, the task dismisses the dialog and calls
 * the listener. setTimeOut has to come before showLoading, because the delay is read when the task
 * is posted.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.zhianjing.R;

/**
 * A loading dialog that hides itself and tells the listener when it is not dismissed in time.
 */
public class WaitDialog extends Dialog {
    private final Handler handler = new Handler();
    private long timeOut;
    private OnWaitTimeoutListener listener;

    /**
     * With timeOut left at 0, the task is posted with no delay, so it runs on the handler's next
     * pass and the dialog closes right after it shows.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
            if (listener != null) {
                listener.onWaitTimeout();
            }
        }
    };

    public interface OnWaitTimeoutListener {
        void onWaitTimeout();
    }

    public WaitDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wait);
        setCancelable(false);
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public void setOnWaitTimeoutListener(OnWaitTimeoutListener listener) {
        this.listener = listener;
    }

    public void setLoadingText(String text) {
        ((TextView) findViewById(R.id.tv_loading)).setText(text);
    }

    public void showLoading() {
        show();
        // Removing the task first means a second showLoading restarts the countdown instead of
        // leaving two timeouts queued.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, timeOut);
    }

    public void dismissLoading() {
        handler.removeCallbacks(timeoutTask);
        dismiss();
    }
}
