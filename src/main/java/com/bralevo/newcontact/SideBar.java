/*
 * Draws the 27 entries of LETTERS in equal bands down the view's height. Each touch event's y
 * position is turned into the band it falls in, and that entry is reported to the listener, so a
 * drag reports letter after letter.
 */
package com.bralevo.newcontact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** The letters A-Z and #, one above the other; touching one reports it. */
public class SideBar extends View {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each band is one 27th of the height. Each letter's baseline sits a quarter band above
        // the bottom of its band.
        float height = getHeight() / (float) LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, height * (i + 1) - height / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: in a 540-pixel view, y 45 gives 45 / 540 * 27 = 2.25, which is index 2, "C". A
        // touch below the view gives 27 or more and is ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length());
        if (listener != null && index >= 0 && index < LETTERS.length()) {
            listener.onTouchingLetterChanged(LETTERS.substring(index, index + 1));
        }
        // Returning true keeps the move and up events of this touch coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
