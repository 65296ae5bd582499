// Stand-in for com.github.mikephil.charting.charts.LineChart of MPAndroidChart (served by no
// registry here): a small working line chart. It draws each data set's line through its entries,
// the optional fill below it and circles on it, and each entry's value label from the set's
// IValueFormatter. The x range comes from the data; the y range is the left axis's (fixed by
// setAxisMinimum / setAxisMaximum, otherwise the data's). Axes, legend and description are not
// drawn, and the chart takes no touch input.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {

    /** Space around the content area, in dp, so that edge points and labels stay inside the view. */
    private static final float MIN_OFFSET = 15f;
    /** Gap between a point and its value label, in dp. */
    private static final float VALUE_OFFSET = 5f;
    private static final float CIRCLE_RADIUS = 4f;
    private static final int FILL_ALPHA = 85;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint renderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Fits the axes to the data again after its entries changed; the caller then invalidates.
     */
    public void notifyDataSetChanged() {
        if (data == null) return;
        xAxis.calculate(data.getXMin(), data.getXMax());
        // Only the left axis is fitted here. MPAndroidChart fits the right axis too, so here
        // getAxisRight keeps whatever range was last set on it (0 to 0 if none was).
        axisLeft.calculate(data.getYMin(), data.getYMax());
    }

    // The stand-in takes no touch input and draws no grid background: these settings change nothing.

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float offset = MIN_OFFSET * getResources().getDisplayMetrics().density;
        viewPortHandler.setChartDimens(w, h);
        viewPortHandler.restrainViewPort(offset, offset, offset, offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, where the MPAndroidChart chart shows its no-data
        // text instead.
        if (data == null) return;

        float density = getResources().getDisplayMetrics().density;
        RectF content = viewPortHandler.getContentRect();
        float xMin = xAxis.getAxisMinimum();
        float xRange = xAxis.getAxisMaximum() - xMin;
        // A flat y range only gets a span of 1 below, so the line lies on the bottom edge.
        // MPAndroidChart's YAxis widens a flat range by 1 each way.
        float yMin = axisLeft.getAxisMinimum();
        float yRange = axisLeft.getAxisMaximum() - yMin;
        // A single point or a flat line: avoid dividing by zero.
        if (xRange == 0) xRange = 1;
        if (yRange == 0) yRange = 1;

        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            int count = set.getEntryCount();
            if (count == 0) continue;

            float[] xs = new float[count];
            float[] ys = new float[count];
            Path line = new Path();
            for (int j = 0; j < count; j++) {
                Entry entry = set.getEntryForIndex(j);
                xs[j] = content.left + (entry.getX() - xMin) / xRange * content.width();
                ys[j] = content.bottom - (entry.getY() - yMin) / yRange * content.height();
                if (j == 0) line.moveTo(xs[j], ys[j]);
                else line.lineTo(xs[j], ys[j]);
            }

            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xs[count - 1], content.bottom);
                fill.lineTo(xs[0], content.bottom);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                    drawable.draw(canvas);
                    canvas.restore();
                } else {
                    renderPaint.setStyle(Paint.Style.FILL);
                    renderPaint.setColor(set.getFillColor());
                    renderPaint.setAlpha(FILL_ALPHA);
                    canvas.drawPath(fill, renderPaint);
                }
            }

            renderPaint.setStyle(Paint.Style.STROKE);
            renderPaint.setColor(set.getColor());
            renderPaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(line, renderPaint);

            if (set.isDrawCirclesEnabled()) {
                renderPaint.setStyle(Paint.Style.FILL);
                for (int j = 0; j < count; j++) {
                    canvas.drawCircle(xs[j], ys[j], CIRCLE_RADIUS * density, renderPaint);
                }
            }

            valuePaint.setColor(set.getValueTextColor());
            valuePaint.setTextSize(set.getValueTextSize() * density);
            valuePaint.setTextAlign(Paint.Align.CENTER);
            for (int j = 0; j < count; j++) {
                Entry entry = set.getEntryForIndex(j);
                String label = set.getValueFormatter().getFormattedValue(entry.getY(), entry, i, viewPortHandler);
                canvas.drawText(label, xs[j], ys[j] - VALUE_OFFSET * density, valuePaint);
            }
        }
    }
}
