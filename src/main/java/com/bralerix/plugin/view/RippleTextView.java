/*
 * startRipple grows a circle's radius from 0 to the view's larger side over 600 ms, while its
 * alpha falls from 0x80 to 0. Each animation update invalidates the view, and onDraw paints the
 * circle over the text whenever the radius is above zero. stopRipple cancels the animation and
 * sets the radius to 0, so the circle is gone on the next draw.
 */
package com.bralerix.plugin.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text button that can draw a growing, fading translucent circle over itself.
 */
public class RippleTextView extends TextView {
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator rippleAnimator;
    private float rippleX;
    private float rippleY;
    private float rippleRadius;

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripplePaint.setColor(0xFFFFFFFF);
    }

    /**
     * Starts a new ripple centred at (x, y) in this view's coordinates, ending any current one.
     */
    public void startRipple(float x, float y) {
        stopRipple();
        rippleX = x;
        rippleY = y;
        // Uses the size at call time; on a 200x60 view the radius grows to 200. Before layout both
        // sides are 0, so nothing is drawn.
        rippleAnimator = ValueAnimator.ofFloat(0, Math.max(getWidth(), getHeight()));
        rippleAnimator.setDuration(600);
        rippleAnimator.addUpdateListener(animation -> {
            rippleRadius = (float) animation.getAnimatedValue();
            // Alpha follows the time fraction, not the radius: at fraction 0.5 it is (int) (128 *
            // 0.5) = 64.
            ripplePaint.setAlpha((int) (0x80 * (1 - animation.getAnimatedFraction())));
            invalidate();
        });
        rippleAnimator.start();
    }

    public void stopRipple() {
        if (null != rippleAnimator) {
            rippleAnimator.cancel();
            // Nulled so a second stopRipple does nothing and every startRipple builds a fresh
            // animator with the new centre.
            rippleAnimator = null;
        }
        rippleRadius = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rippleRadius > 0) {
            canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
        }
    }
}
