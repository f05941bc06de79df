// Plain stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart (the library isn't served here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.List;

/**
 * A View that keeps its data, colours and centre text and draws the slices as a ring with a hole
 * and the centre text. A tap (touch down then up, or performClick) reaches the
 * OnChartGestureListener as onChartGestureStart, onChartSingleTapped, onChartGestureEnd.
 * setData takes ChartData (the app holds its PieData in a ChartData variable).
 */
public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ChartData<IPieDataSet> data;
    private CharSequence centerText = "";
    private int centerTextColor = Color.BLACK;
    private int holeColor = Color.WHITE;
    private float holeRadiusPercent = 50f;
    /**
     * The transparent-circle radius is kept but never drawn in this stub, unlike MPAndroidChart,
     * which draws a translucent ring around the hole at this percentage.
     */
    private float transparentCircleRadiusPercent = 55f;
    /**
     * The slices-under-hole, rotation and highlight-per-tap flags are stored but change nothing
     * here, while MPAndroidChart acts on them when drawing and handling touches.
     */
    private boolean drawHole = true, drawSlicesUnderHole, rotationEnabled = true, highlightPerTap = true;
    private OnChartGestureListener gestureListener;
    private MotionEvent pendingUp;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(ChartData<IPieDataSet> data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return (PieData) data;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** @param percent of the chart radius */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setDrawSlicesUnderHole(boolean enabled) {
        drawSlicesUnderHole = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return gestureListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Gesture start always reports NONE, and no long press, drag or rotation is ever
                // detected in this stub, unlike MPAndroidChart, whose touch listener does detect
                // them.
                if (gestureListener != null) gestureListener.onChartGestureStart(event, ChartGesture.NONE);
                return true;
            case MotionEvent.ACTION_UP:
                pendingUp = event;
                performClick();
                return true;
            default:
                return true;
        }
    }

    /** Also reports a single tap to the OnChartGestureListener. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        MotionEvent event = pendingUp;
        pendingUp = null;
        if (gestureListener != null) {
            if (event == null) {
                long now = SystemClock.uptimeMillis();
                event = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, getWidth() / 2f, getHeight() / 2f, 0);
            }
            gestureListener.onChartSingleTapped(event);
            gestureListener.onChartGestureEnd(event, ChartGesture.SINGLE_TAP);
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.FILL);
        // Only the first data set's slices are drawn, with no values, entry labels, description or
        // legend, which MPAndroidChart draws on the chart.
        if (data != null && data.getDataSetCount() > 0) {
            IPieDataSet set = data.getDataSets().get(0);
            float total = 0;
            for (int i = 0; i < set.getEntryCount(); i++) total += Math.max(0f, set.getEntryForIndex(i).getValue());
            List<Integer> colors = set.getColors();
            float angle = 270f;
            for (int i = 0; total > 0 && i < set.getEntryCount(); i++) {
                float sweep = 360f * Math.max(0f, set.getEntryForIndex(i).getValue()) / total;
                paint.setColor(colors == null || colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
                canvas.drawArc(oval, angle, sweep, true, paint);
                angle += sweep;
            }
        }
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadiusPercent / 100f, paint);
        }
        if (centerText.length() > 0) {
            paint.setColor(centerTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(radius / 3f);
            canvas.drawText(centerText.toString(), cx, cy - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }
}
