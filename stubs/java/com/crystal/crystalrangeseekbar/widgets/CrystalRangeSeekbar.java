/*
 * Stand-in written for this project for the Crystal range seekbar library
 * (com.crystal.crystalrangeseekbar), which no package registry serves. A horizontal bar with two
 * round thumbs over the range [minValue, maxValue]. Dragging a thumb, apply() and setting the
 * listener report the selected range (as whole numbers, Long) to the OnRangeSeekbarChangeListener.
 * Only the members this project calls are given.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {
    private double minValue = 0;
    private double maxValue = 100;
    private double minStartValue = 0;
    private double maxStartValue = 100;
    private double selectedMin = 0;
    private double selectedMax = 100;

    private int barColor = Color.LTGRAY;
    private int barHighlightColor = Color.DKGRAY;
    private int leftThumbColor = Color.DKGRAY;
    private int rightThumbColor = Color.DKGRAY;
    private int leftThumbHighlightColor = Color.BLACK;
    private int rightThumbHighlightColor = Color.BLACK;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int dragging; // 0 none, 1 left thumb, 2 right thumb
    private OnRangeSeekbarChangeListener listener;

    /**
     * Only the View's own attributes are read here, so the range, the start values and the colours
     * come from the setters alone. The library also reads its own XML attributes for these.
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public CrystalRangeSeekbar setMinValue(Number value) {
        minValue = value.doubleValue();
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(Number value) {
        maxValue = value.doubleValue();
        return this;
    }

    public CrystalRangeSeekbar setMinStartValue(Number value) {
        minStartValue = value.doubleValue();
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(Number value) {
        maxStartValue = value.doubleValue();
        return this;
    }

    /** Moves the thumbs to the start values (kept inside the range) and reports the range. */
    public void apply() {
        selectedMin = clamp(minStartValue);
        selectedMax = Math.max(selectedMin, clamp(maxStartValue));
        invalidate();
        report();
    }

    /** Sets the listener and tells it the current range at once. */
    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
        report();
    }

    public CrystalRangeSeekbar setBarColor(int color) {
        barColor = color;
        invalidate();
        return this;
    }

    public CrystalRangeSeekbar setBarHighlightColor(int color) {
        barHighlightColor = color;
        invalidate();
        return this;
    }

    public CrystalRangeSeekbar setLeftThumbColor(int color) {
        leftThumbColor = color;
        invalidate();
        return this;
    }

    public CrystalRangeSeekbar setRightThumbColor(int color) {
        rightThumbColor = color;
        invalidate();
        return this;
    }

    public CrystalRangeSeekbar setLeftThumbHighlightColor(int color) {
        leftThumbHighlightColor = color;
        invalidate();
        return this;
    }

    public CrystalRangeSeekbar setRightThumbHighlightColor(int color) {
        rightThumbHighlightColor = color;
        invalidate();
        return this;
    }

    private double clamp(double value) {
        double low = Math.min(minValue, maxValue);
        double high = Math.max(minValue, maxValue);
        return Math.max(low, Math.min(high, value));
    }

    private void report() {
        if (listener != null) {
            listener.valueChanged(Math.round(selectedMin), Math.round(selectedMax));
        }
    }

    private float xOf(double value) {
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        double span = maxValue - minValue;
        double fraction = span == 0 ? 0 : (value - minValue) / span;
        return (float) (getPaddingLeft() + thumbRadius + fraction * usable);
    }

    private double valueAt(float x) {
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        double fraction = usable <= 0 ? 0 : (x - getPaddingLeft() - thumbRadius) / usable;
        return clamp(minValue + fraction * (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize((int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = xOf(selectedMin);
        float right = xOf(selectedMax);
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(barColor);
        canvas.drawLine(xOf(minValue), cy, xOf(maxValue), cy, paint);
        paint.setColor(barHighlightColor);
        canvas.drawLine(left, cy, right, cy, paint);
        paint.setColor(dragging == 1 ? leftThumbHighlightColor : leftThumbColor);
        canvas.drawCircle(left, cy, thumbRadius, paint);
        paint.setColor(dragging == 2 ? rightThumbHighlightColor : rightThumbColor);
        canvas.drawCircle(right, cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = Math.abs(x - xOf(selectedMin)) <= Math.abs(x - xOf(selectedMax)) ? 1 : 2;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
                moveThumb(x);
                dragging = 0;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        double value = valueAt(x);
        if (dragging == 1) {
            selectedMin = Math.min(value, selectedMax);
        } else if (dragging == 2) {
            selectedMax = Math.max(value, selectedMin);
        } else {
            return;
        }
        invalidate();
        report();
    }
}
