/*
 * Draws a rounded track that fills the padded area and a circle whose diameter is the padded
 * height, shifted right by thumbOffset. Touch events set thumbOffset from the finger's distance to
 * where it first landed, clamped to 0..getMaxOffset(), and redraw. Reaching the maximum sets
 * unlocked, and every touch is refused until reset() clears it.
 */
package com.mivino.accuweather.accurate.weather.forecast.weather.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-unlock bar: a round thumb at the start of a track. Dragging the thumb to the end of the
 * track reports onUnlock once; letting go earlier puts it back at the start. reset() puts it back
 * after an unlock.
 */
public class UnlockBar extends View {

    /** Told when the thumb reaches the end of the bar. */
    public interface OnUnlockListener {
        void onUnlock();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private OnUnlockListener onUnlockListener;
    /**
     * Pixels the thumb has moved right of its start. The move handler keeps it within
     * 0..getMaxOffset().
     */
    private float thumbOffset;
    /**
     * The finger's x minus the thumb offset at touch down. The thumb keeps its distance from the
     * finger instead of jumping under it.
     */
    private float touchStartX;
    /**
     * Set on reaching the end. While true, onTouchEvent returns false, so no further unlock is
     * reported.
     */
    private boolean unlocked;

    public UnlockBar(Context context) {
        this(context, null);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnlockBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The 0x55 alpha gives a translucent white track behind the opaque white thumb.
        trackPaint.setColor(0x55FFFFFF);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        onUnlockListener = listener;
    }

    /** Thumb back at the start, ready for the next unlock. */
    public void reset() {
        unlocked = false;
        thumbOffset = 0;
        invalidate();
    }

    private float getThumbRadius() {
        // Example: a height of 60 with 5 px top and bottom padding gives a radius of 25.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /** How far the thumb can travel: the track length less the thumb's own width. */
    private float getMaxOffset() {
        // Example: width 300, 10 px side padding and radius 25 leave 230 px of travel. A bar
        // narrower than its thumb gives 0, and then the first move already reaches the end.
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * getThumbRadius());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getThumbRadius();
        trackRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);
        canvas.drawCircle(getPaddingLeft() + radius + thumbOffset, getPaddingTop() + radius, radius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (unlocked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX() - thumbOffset;
                // The drag is the bar's: the pages around it must not take it over as a swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped both ways, so dragging left of the start or past the end keeps the thumb
                // on the track.
                thumbOffset = Math.max(0, Math.min(event.getX() - touchStartX, getMaxOffset()));
                invalidate();
                // Checked after clamping, so landing exactly on the end counts. The listener runs
                // once, because unlocked then blocks every later event.
                if (thumbOffset >= getMaxOffset()) {
                    unlocked = true;
                    if (onUnlockListener != null) {
                        onUnlockListener.onUnlock();
                    }
                }
                return true;
            // Reached only while not unlocked, so a thumb that got to the end stays there until
            // reset().
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Let go before the end: the thumb goes back to the start.
                thumbOffset = 0;
                invalidate();
                return true;
        }
        // Any other action, such as a second pointer, gets View's default handling.
        return super.onTouchEvent(event);
    }
}
