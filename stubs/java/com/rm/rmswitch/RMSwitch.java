// Stand-in written for this project: the RMSwitch library (com.rm.rmswitch) is not served by any
// registry this build can use. This is a small checkable switch view: a click toggles it, and it
// draws a rounded track with a round thumb, on the right and coloured when checked, on the left
// and grey when not.
package com.rm.rmswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/** A two-state switch usable from XML layouts. Used as the "remember me" switch in Login. */
public class RMSwitch extends View implements Checkable {

    private static final int TRACK_ON = 0xFF80CBC4;
    private static final int TRACK_OFF = 0xFFBDBDBD;
    private static final int THUMB_ON = 0xFF009688;
    private static final int THUMB_OFF = 0xFFF5F5F5;
    private static final int THUMB_BORDER = 0xFF9E9E9E;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;

    public RMSwitch(Context context) {
        this(context, null);
    }

    public RMSwitch(Context context, AttributeSet attrs) {
        // Only the standard View attributes in attrs are applied, so this switch always starts
        // unchecked and uses the fixed colours above. The RMSwitch library also reads its own XML
        // attributes, such as the initial checked state and the track and thumb colours.
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = (int) (48 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (28 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        if (right <= left || height <= 0) {
            return;
        }
        float radius = height / 2f;
        float inset = height / 4f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? TRACK_ON : TRACK_OFF);
        track.set(left, top + inset, right, bottom - inset);
        canvas.drawRoundRect(track, radius - inset, radius - inset, paint);

        float cx = checked ? right - radius : left + radius;
        float cy = top + radius;
        paint.setColor(checked ? THUMB_ON : THUMB_OFF);
        canvas.drawCircle(cx, cy, radius - 1, paint);
        if (!checked) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(THUMB_BORDER);
            canvas.drawCircle(cx, cy, radius - 1, paint);
        }
    }
}
