package com.bralerix.plugin.keyboard;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Wraps the keyboard picture inflated from the theme_preview stub. Its animation fades the picture
 * out a little and back, forever until stopped.
 */
public class KeyboardPreview {
    private final View keyboard;
    private ValueAnimator animator;

    public KeyboardPreview(View keyboard) {
        this.keyboard = keyboard;
    }

    /**
     * Hidden while the preview area is laid out; show makes it visible again.
     */
    public void prepare() {
        keyboard.setVisibility(View.INVISIBLE);
    }

    public void show() {
        keyboard.setVisibility(View.VISIBLE);
    }

    public void startAnimation() {
        if (null == animator) {
            animator = ObjectAnimator.ofPropertyValuesHolder(keyboard, PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0.6f));
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
        animator.start();
    }

    public void pause() {
        if (null != animator) {
            animator.pause();
        }
    }

    public void resume() {
        if (null != animator) {
            animator.resume();
        }
    }

    public void stop() {
        if (null != animator) {
            animator.cancel();
        }
    }

    public void release() {
        stop();
        animator = null;
    }
}
