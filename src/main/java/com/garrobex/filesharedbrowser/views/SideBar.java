/*
 * Draws a vertical A to Z and "#" index and turns touch position into a letter. onTouchEvent maps
 * the touch's y value to an index in letters and stores it in choose. When the index changes, it
 * calls the listener and updates the optional text view. onDraw reads choose to highlight that
 * letter. Lifting or cancelling the touch resets choose to -1 and hides the text view.
 */
package com.garrobex.filesharedbrowser.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical letter index, A to Z and "#", each letter taking an equal share of the height. Moving a
 * touch over it reports each new letter, and shows it in the text view while touching.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    static final String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index of the highlighted letter, or -1 when nothing is being touched.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float letterHeight = (float) getHeight() / letters.length;
        // The text size is 70% of the smaller of a letter's slot height and the view width, so
        // letters fit in narrow or short bars.
        paint.setTextSize(Math.min(letterHeight, getWidth()) * 0.7f);
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.rgb(0x21, 0x96, 0xF3) : Color.DKGRAY);
            float x = (getWidth() - paint.measureText(letters[i])) / 2;
            // The baseline is placed half a text size below the slot's middle, which roughly
            // centres the glyph; with 20 px slots and 14 px text, letter 0 sits at y 17.
            float y = letterHeight * i + (letterHeight + paint.getTextSize()) / 2;
            canvas.drawText(letters[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
        } else {
            // Splits the height into 27 equal bands; with height 540 and y 100, the index is
            // floor(2700 / 540) = 5, which is "F".
            int index = (int) Math.floor(event.getY() * letters.length / getHeight());
            // A touch above or below the view gives an out-of-range index and is ignored, and
            // staying on the same letter does not re-notify.
            if (index != choose && index >= 0 && index < letters.length) {
                choose = index;
                if (listener != null) {
                    listener.onTouchingLetterChanged(letters[index]);
                }
                if (textView != null) {
                    textView.setText(letters[index]);
                    textView.setVisibility(View.VISIBLE);
                }
            }
        }
        invalidate();
        // Returning true claims the gesture, so move and up events keep arriving.
        return true;
    }
}
