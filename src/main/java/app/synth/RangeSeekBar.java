/*
 * Draws a track with two thumbs and their values, and maps values to x positions and back, so that
 * a touch can move either thumb. Every setter goes through clamp, which keeps the thumbs within
 * the absolute range. refreshRange clamps both thumbs again after that range changes. toX and
 * valueAt share one geometry: the thumb radius is a fifth of the height and is left free at both
 * ends, and the rest of the width is spread over the span.
 */
package app.synth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that choose a range between absoluteMinValue and absoluteMaxValue. A
 * touch moves the nearer thumb; the texts of the two ends are drawn above the bar.
 */
public class RangeSeekBar extends View {
    public Number absoluteMinValue = 0;
    public Number absoluteMaxValue = 100;
    public Number selectedMinValue = 0;
    public Number selectedMaxValue = 100;
    /** True while a touch moves the low thumb. */
    public boolean movingMin;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRangeValues(Number min, Number max) {
        absoluteMinValue = min;
        absoluteMaxValue = max;
        // Thumbs left from the old range may lie outside the new one, so both are clamped to it.
        refreshRange();
    }

    /** Keeps both thumbs within the range, then redraws. */
    public void refreshRange() {
        selectedMinValue = clamp(selectedMinValue.intValue());
        selectedMaxValue = clamp(selectedMaxValue.intValue());
        invalidate();
    }

    public Number getSelectedMinValue() {
        return selectedMinValue;
    }

    public Number getSelectedMaxValue() {
        return selectedMaxValue;
    }

    public void setSelectedMinValue(Number value) {
        selectedMinValue = clamp(value.intValue());
        invalidate();
    }

    public void setSelectedMaxValue(Number value) {
        selectedMaxValue = clamp(value.intValue());
        invalidate();
    }

    public String getMinText() {
        return String.valueOf(selectedMinValue);
    }

    public String getMaxText() {
        return String.valueOf(selectedMaxValue);
    }

    public Integer clamp(int value) {
        // Limits a value to the absolute range: with 21 and 108, 10 becomes 21 and 200 becomes
        // 108.
        return Math.max(absoluteMinValue.intValue(), Math.min(absoluteMaxValue.intValue(), value));
    }

    /** Horizontal position of a value; the thumbs' radius is kept free at each end. */
    public float toX(Number value) {
        float radius = getHeight() / 5f;
        // The span is at least 1, so an empty range does not divide by zero. Example: height 50
        // gives radius 10; with width 500 and range 0 to 100, value 50 gives 10 + 50 * 480 / 100 =
        // 250.
        int span = Math.max(1, absoluteMaxValue.intValue() - absoluteMinValue.intValue());
        return radius + (value.intValue() - absoluteMinValue.intValue()) * (getWidth() - 2 * radius) / span;
    }

    public int valueAt(float x) {
        float radius = getHeight() / 5f;
        int span = absoluteMaxValue.intValue() - absoluteMinValue.intValue();
        // The inverse of toX, with rounding: on the same bar, x 250 gives 0 + round(240 * 100 /
        // 480) = 50. The width is at least 1 for a bar narrower than two radii.
        float width = Math.max(1f, getWidth() - 2 * radius);
        return clamp(absoluteMinValue.intValue() + Math.round((x - radius) * span / width));
    }

    @Override
    public void onDraw(Canvas canvas) {
        float radius = getHeight() / 5f;
        // The track lies three fifths of the way down, which leaves the top for the value texts;
        // their size and baseline are both 1.5 radii.
        float y = getHeight() - 2 * radius;
        float low = toX(selectedMinValue);
        float high = toX(selectedMaxValue);
        paint.setStrokeWidth(radius / 2);
        // The colour is set before each part because one Paint is shared by the track, the
        // selected span, the thumbs and the texts.
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(0xFF1E88E5);
        canvas.drawLine(low, y, high, y, paint);
        canvas.drawCircle(low, y, radius, paint);
        canvas.drawCircle(high, y, radius, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(radius * 1.5f);
        paint.setTextAlign(Paint.Align.LEFT);
        // The low text is left-aligned at x 0 and the high text right-aligned at the full width,
        // so both stay inside the view.
        canvas.drawText(getMinText(), 0, radius * 1.5f, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(getMaxText(), getWidth(), radius * 1.5f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = valueAt(event.getX());
        int low = selectedMinValue.intValue();
        int high = selectedMaxValue.intValue();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Picks the nearer thumb, and a tie goes to the high one. Low 20, high 80, touch
                // at 50: 30 < 30 is false, so the high thumb moves.
                movingMin = value - low < high - value;
                // fall through: the chosen thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (movingMin) {
                    // Neither thumb passes the other: the low thumb stops at high and the high
                    // thumb stops at low.
                    selectedMinValue = Math.min(value, high);
                } else {
                    selectedMaxValue = Math.max(value, low);
                }
                invalidate();
                break;
            default:
                break;
        }
        // Returns true for every event, down included, so the move events that follow keep coming
        // to this view.
        return true;
    }
}
