/*
 * Draws 27 index letters evenly down the view and maps a touch's vertical position to one of them.
 * onTouchEvent updates choose, which onDraw uses to colour the picked letter. setTextView and
 * setOnTouchingLetterChangedListener must both be called before the first touch, since
 * onTouchEvent uses both without checks.
 */
package com.example.asp.senqilin_app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter bar beside the contact list: A to Z and "#" down its height. Touching or dragging
 * picks the letter under the finger, tells the listener once per change and shows the letter in
 * the given TextView until the finger lifts.
 */
public class SideBar extends View {
    private static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * -1 means no letter is picked; it is reset on lift or cancel.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float singleHeight = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#0850a3") : Color.parseColor("#666666"));
            // Each letter sits in its own slot, with its baseline at the slot's bottom raised by
            // the font descent: with height 540 each slot is 20 px and A's baseline is 20 minus
            // the descent.
            canvas.drawText(letters[i], getWidth() / 2f, singleHeight * (i + 1) - paint.descent(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Slot from the finger's height: at y 270 of 540, 270/540*27 = 13.5, truncated to 13,
        // which is "N". The cast truncates toward zero, so a y just above the top still gives 0.
        int index = (int) (event.getY() / getHeight() * letters.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            mTextDialog.setVisibility(View.INVISIBLE);
        } else if (index != choose && index >= 0 && index < letters.length) {
            choose = index;
            onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
            mTextDialog.setText(letters[index]);
            mTextDialog.setVisibility(View.VISIBLE);
        }
        invalidate();
        // Returning true keeps move and up events coming for the whole gesture.
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
