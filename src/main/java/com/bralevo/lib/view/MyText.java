package com.bralevo.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/** A one-line notice that scrolls across the screen from right to left, again and again. */
public class MyText extends TextView implements Runnable {
    private int screenWidth;
    private int textWidth;
    private int x;

    public MyText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
    }

    /** Measures the screen and the text; call after setText. */
    public void init(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        textWidth = (int) getPaint().measureText(getText().toString());
        x = -screenWidth;
    }

    public void startScroll() {
        removeCallbacks(this);
        post(this);
    }

    @Override
    public void run() {
        scrollTo(x, 0);
        x = x >= textWidth ? -screenWidth : x + 2;
        postDelayed(this, 16);
    }
}
