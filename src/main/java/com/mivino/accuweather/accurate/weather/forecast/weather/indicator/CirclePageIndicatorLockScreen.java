/*
 * Sizes itself from the adapter's page count and the radius, then draws the circles as a centred
 * row with centres three radii apart. It registers itself as a page-change listener on the pager
 * and tracks the current page from onPageSelected. All three page events are forwarded to at most
 * one listener, set with setOnPageChangeListener. The page count is read live from the adapter on
 * every measure and draw. currentPage changes only on selection or setViewPager.
 */
package com.mivino.accuweather.accurate.weather.forecast.weather.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of the ViewPager it follows: every circle is outlined in the stroke colour and
 * the current page's circle is filled with the fill colour. Used by the home pager, the lock screen
 * and the widget guide.
 */
public class CirclePageIndicatorLockScreen extends View implements ViewPager.OnPageChangeListener {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Circle radius in pixels. It sets both the measured size and the spacing between circles.
     */
    private float radius;
    private ViewPager viewPager;
    /**
     * Holds at most one listener: setting another replaces it, and null stops forwarding.
     */
    private ViewPager.OnPageChangeListener listener;
    /**
     * Index of the filled circle. onDraw clamps it to the last circle when the adapter has fewer
     * pages.
     */
    private int currentPage;

    public CirclePageIndicatorLockScreen(Context context) {
        this(context, null);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        // 3 dp circles with a 1 dp white outline and a white fill until the callers set their own.
        radius = 3 * density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // requestLayout is needed because the measured width and height both grow with the radius.
        requestLayout();
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    /**
     * Follows the pager from now on; the pager needs its adapter before the circles can be counted.
     */
    public void setViewPager(ViewPager view) {
        // Detaching from the old pager first stops that pager from still moving the filled circle.
        // view must not be null, since addOnPageChangeListener is called on it.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        // Reads the pager's page now, because onPageSelected reports only later changes.
        currentPage = viewPager.getCurrentItem();
        // Relayout, because the new pager's page count may differ from the old one's.
        requestLayout();
        invalidate();
    }

    /**
     * The pager's page events are passed on to this listener after the indicator has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getPageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        // No pager or no adapter counts as zero pages. That measures to padding plus one pixel and
        // draws nothing.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Circle centres are three radii apart, so neighbouring circles have one radius between them.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(count - 1, 0) * radius + 1);
        // The stroke width is added because the outline is centred on the circle's edge, so half
        // of it lies outside the radius on each side.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + strokePaint.getStrokeWidth() + 1);
        // resolveSize lets an exact parent size replace these desired sizes and an at-most size
        // cap them.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float step = 3 * radius;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The row of circles is centred in the view.
        float firstX = getPaddingLeft() + (contentWidth - (count - 1) * step) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(firstX + i * step, y, radius, strokePaint);
        }
        // The clamp keeps the fill on the last circle if the adapter has shrunk since the last
        // selection.
        int page = Math.min(currentPage, count - 1);
        canvas.drawCircle(firstX + page * step, y, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only selection moves the filled circle; scrolling never does, so the fill jumps rather
        // than slides between circles.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
