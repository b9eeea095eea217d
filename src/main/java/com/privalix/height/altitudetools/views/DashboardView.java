/*
 * Draws an altitude gauge: a full 270° track, a value arc whose sweep is proportional to the
 * clamped value, and the unclamped value as text in the centre. setBoardValue stores the value and
 * asks for a redraw, and setCreditValueWithAnim steps through intermediate values via
 * setBoardValue over one second.
 */
package com.privalix.height.altitudetools.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Gauge for an altitude in metres: a track arc, a value arc over 0 to MAX_VALUE (clamped at its
 * ends) and the value itself in the middle.
 */
public class DashboardView extends View {
    private static final int MAX_VALUE = 9000;
    /**
     * Canvas angles run clockwise from three o'clock, so the arc starts at lower left, ends at
     * 405° (lower right) and leaves the bottom open.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private int mCreditValue = 0;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRectF = new RectF();

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Animates from the value shown to the new one, redrawing as it goes.
     */
    public void setCreditValueWithAnim(int value) {
        // Starts from the value currently stored, so a new target animates on from wherever the
        // gauge is.
        ValueAnimator animator = ValueAnimator.ofInt(mCreditValue, value);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBoardValue((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void setBoardValue(int value) {
        mCreditValue = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getHeight() / 12f;
        // The stroke is centred on the circle, so pulling the radius in by a whole stroke keeps it
        // inside the view: 240×240 gives stroke 20, radius 100 and an outer edge at 230.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        mRectF.set(getWidth() / 2f - radius, getHeight() / 2f - radius,
                getWidth() / 2f + radius, getHeight() / 2f + radius);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.parseColor("#CFD8DC"));
        canvas.drawArc(mRectF, START_ANGLE, SWEEP_ANGLE, false, mPaint);
        mPaint.setColor(Color.parseColor("#4CAF50"));
        // Values below 0 leave the arc empty and values above 9000 fill it; 4500 sweeps 270 × 4500
        // / 9000 = 135°.
        float value = Math.max(0, Math.min(mCreditValue, MAX_VALUE));
        canvas.drawArc(mRectF, START_ANGLE, SWEEP_ANGLE * value / MAX_VALUE, false, mPaint);
        // The shared paint is switched to fill here because the arcs above left it in stroke mode.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#212121"));
        mPaint.setTextSize(radius / 2);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mCreditValue + " m", getWidth() / 2f, getHeight() / 2f + radius / 6, mPaint);
    }
}
