/*
 * A Runnable reposts itself every hundredth of the wait time, raising the percent by one and
 * redrawing; all timing runs on a Handler bound to the creating thread's looper. onDraw paints a
 * gray track, a filled part for the percent and the number below it.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar with its percent. startLoading runs it from 0 to 100 over the wait time and reports the
 * time-out when it gets there by itself; setPercent sets it and stops it.
 */
public class LoadingView extends View {
    /**
     * 100 seconds in total, so each step is 1000 ms.
     */
    private static final int WAIT_TIME = 100 * 1000; // 等待设备的时间（毫秒）
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler();
    private int percent;
    private OnLoadTimeoutListener listener;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            percent++;
            invalidate();
            // Example: started at 0, the hundredth run reaches 100 after about 100 s, stops
            // reposting and calls the listener if one is set.
            if (percent < 100) {
                handler.postDelayed(this, WAIT_TIME / 100);
            } else if (listener != null) {
                listener.onLoadTimeout();
            }
        }
    };

    public interface OnLoadTimeoutListener {
        void onLoadTimeout();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadTimeoutListener(OnLoadTimeoutListener listener) {
        this.listener = listener;
    }

    public void startLoading() {
        // Removes any pending step first, so a restart doesn't run two chains at once.
        handler.removeCallbacks(step);
        percent = 0;
        invalidate();
        handler.postDelayed(step, WAIT_TIME / 100);
    }

    public void setPercent(int percent) {
        // Stopping the chain means the timeout never fires after this call, even when the value is
        // 100.
        handler.removeCallbacks(step);
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int barHeight = getHeight() / 4;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), barHeight, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // The fill width scales with percent: a view 200 px wide at 30 percent fills 60 px.
        canvas.drawRect(0, 0, getWidth() * percent / 100f, barHeight, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(getHeight() / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is half the view's height with its baseline at 90 percent of it, below the bar
        // in the top quarter.
        canvas.drawText(percent + "%", getWidth() / 2f, getHeight() * 0.9f, paint);
    }
}
