/*
 * Shows a keyboard preview picture over a blurred copy of the same wallpaper, with an install
 * button and a finger image that keeps sliding toward the button. Once inflated, the view looks up
 * its children. On attach, it writes the wallpaper drawable to a file. Glide loads that file into
 * the preview image, and a worker thread blurs the loaded bitmap for the backdrop. The first
 * layout pass places the preview and the finger and starts an endless finger animator, and each
 * repeat triggers a ripple on the button. The attached flag, set on attach and cleared on detach,
 * stops late blur results from reaching the view.
 */
package com.bralerix.plugin.view;

import app.graphics.common.utils.BitmapUtils;
import lib.base.ui.util.BlurUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ikeyboard.theme.purple.shiny.diamond.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WallpaperInstallView extends RelativeLayout {
    private ImageView blurBackground;
    private TextView descriptionView;
    private ImageView screenshotView;
    private RippleTextView installButton;
    private ImageView fingerView;
    private ValueAnimator fingerAnimator;
    private RelativeLayout previewLayout;
    /**
     * Read by the Glide callback, by the blur worker thread and by the runnable it posts.
     */
    private boolean attached;
    /**
     * Created lazily by bindRippleListener and dropped on detach, so the next layoutFinger builds
     * and adds a fresh one.
     */
    private RippleFollowListener rippleListener;
    /**
     * Makes onLayout place the preview and finger only on the first pass, so later passes keep
     * those positions.
     */
    private boolean laidOut;

    public WallpaperInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reuses one listener, added to the animator once. setRippleTarget cancels the ripple on the
     * old target before switching.
     */
    private void bindRippleListener(RippleTextView rippleTarget) {
        if (rippleListener != null) {
            rippleListener.setRippleTarget(rippleTarget);
        } else {
            rippleListener = new RippleFollowListener(rippleTarget, fingerView);
            fingerAnimator.addListener(rippleListener);
        }
    }

    private void blurBackground(final Bitmap bitmap) {
        // Each call makes its own single-thread executor, and shutdown after submitting lets that
        // thread end once the blur finishes. Any exception is swallowed, leaving the backdrop
        // unset.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap blurBitmap = BlurUtils.blur(bitmap, 25);
                    if (!attached) {
                        return;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because the view can detach between
                            // post and run.
                            if (!attached) {
                                return;
                            }
                            blurBackground.setImageBitmap(blurBitmap);
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
        executor.shutdown();
    }

    /**
     * 向左上方移动手指
     *
     * @param view   需要移动的view
     * @param offset 移动距离
     * @param time   单次移动的时间
     * @return 移动动画
     */
    private ValueAnimator createFingerAnimator(View view, int offset, int time) {
        // Both axes move from 0 to -offset, so the finger slides diagonally up-left by offset
        // pixels each cycle.
        ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, -offset),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -offset));
        animator.setDuration(time);
        // With RESTART, each cycle jumps back to the origin and fires onAnimationRepeat.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }

    private int getWallpaperResId(Resources resources, String pkgName) {
        // Zero means no drawable named "wallpaper" exists in the package. That case and any lookup
        // exception both fall back to the bundled keyboard_background.
        int resId = 0;
        try {
            resId = resources.getIdentifier("wallpaper", "drawable", pkgName);
            if (resId != 0) {
                return resId;
            }
        } catch (Exception e) {
        }
        return R.drawable.keyboard_background;
    }

    private File saveWallpaper(Context context) {
        try {
            File dirsFile = context.getExternalFilesDir(null);
            // Returns null when there is no external files directory, when BitmapUtils.saveBitmap
            // reports failure, or on any exception.
            if (dirsFile == null) {
                return null;
            }
            Resources res = context.getResources();
            Bitmap wallpaper = BitmapFactory.decodeResource(res, getWallpaperResId(res, context.getPackageName()));
            File file = new File(dirsFile, "wallpaper.jpg");
            return BitmapUtils.saveBitmap(wallpaper, file) ? file : null;
        } catch (Exception e) {
        }
        return null;
    }

    private void layoutFinger() {
        RelativeLayout.LayoutParams fingerParams = (LayoutParams) fingerView.getLayoutParams();
        RippleTextView rippleTarget = installButton;
        // 手指位于描述文字下方
        fingerParams.addRule(RelativeLayout.BELOW, R.id.description);
        MarginLayoutParams rippleTargetLp = (MarginLayoutParams) rippleTarget.getLayoutParams();
        // The finger sits three quarters across this view. Because it is placed below the
        // description, its top offset is the button's top margin plus half its layout height.
        fingerParams.setMargins(3 * getWidth() / 4,
                rippleTargetLp.height / 2 + rippleTargetLp.topMargin,
                0, 0);
        fingerView.setLayoutParams(fingerParams);
        fingerView.setVisibility(VISIBLE);
        if (fingerAnimator == null) {
            // The offset scales as 8 px per 1080 px of screen height. For example, a 1920 px
            // screen gives 8*1920/1080 = 14 with integer division. The animator is built and
            // started only once, and later calls only rebind the listener.
            fingerAnimator = createFingerAnimator(fingerView, 8 * getResources().getDisplayMetrics().heightPixels / 1080, 1000);
            bindRippleListener(rippleTarget);
            fingerAnimator.start();
        } else {
            bindRippleListener(rippleTarget);
        }
    }

    private void layoutPreview() {
        MarginLayoutParams params = (MarginLayoutParams) previewLayout.getLayoutParams();
        // Puts half the space left under the install button above the preview. For example, a
        // height of 1600 and a button bottom of 1200 give 200. If the button ends below the view,
        // e.g. at 1800, the ScrollView scrolls by 200 instead and the margin becomes 0.
        int topMargin = (getHeight() - installButton.getBottom()) / 2;
        if (topMargin < 0) {
            ScrollView scrollView = findViewById(R.id.scrollView);
            scrollView.scrollTo(0, installButton.getBottom() - getHeight());
            topMargin = 0;
        }
        params.topMargin = topMargin;
        previewLayout.setLayoutParams(params);
    }

    /**
     * Static, so it holds only the two views it is given and no reference to the outer layout.
     */
    public static class RippleFollowListener extends AnimatorListenerAdapter {
        RippleTextView rippleTarget;
        ImageView finger;

        public RippleFollowListener(RippleTextView rippleTarget, ImageView finger) {
            this.rippleTarget = rippleTarget;
            this.finger = finger;
        }

        public void setFinger(ImageView finger) {
            this.finger = finger;
        }

        public void setRippleTarget(RippleTextView rippleTarget) {
            // The null check lets detach pass null. Any ripple still showing on the old target is
            // stopped first.
            if (this.rippleTarget != null) {
                this.rippleTarget.stopRipple();
            }
            this.rippleTarget = rippleTarget;
        }

        /**
         * Fires once per finger cycle and shows the ripple at the finger's position
         * relative to the button.
         */
        @Override
        public void onAnimationRepeat(Animator animation) {
            // 手指相对于按钮的坐标
            rippleTarget.startRipple(finger.getLeft() - rippleTarget.getLeft(),
                    finger.getTop() - rippleTarget.getTop());
        }
    }

    public void stopFingerAnimation() {
        // Cancel keeps the animator object, so restartFingerAnimation can start it again.
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
    }

    /**
     * Both steps read finished sizes such as getWidth and the button's bottom, which is why
     * onLayout calls this.
     */
    public void updateLayout() {
        // 完成 布局
        layoutPreview();
        layoutFinger();
    }

    public void pauseAnimation() {
        stopFingerAnimation();
    }

    public void restartAnimation() {
        restartFingerAnimation();
    }

    /**
     * The preview shows the saved file as it is, while the same decoded bitmap is blurred for the
     * backdrop.
     */
    public void loadBackground() {
        // 虚拟键盘的背景图
        Glide.with(getContext()).load(saveWallpaper(getContext()))
                .asBitmap()
                .listener(new RequestListener<File, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, File model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false in both callbacks leaves Glide's default handling in
                        // place, so the bitmap or error still reaches screenshotView.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, File model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (attached) {
                            // 对 背景图 进行模糊处理
                            blurBackground(resource);
                        }
                        return false;
                    }
                })
                .into(screenshotView);
    }

    public void restartFingerAnimation() {
        // Recomputes the margins and recreates the listener after a detach. Cancel then start
        // makes the finger begin again from its origin.
        layoutFinger();
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
            fingerAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Loads once attached: a picture that arrives before that gets no blurred copy.
        loadBackground();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the ripple references, takes the listener off the animator and cancels the
        // endless animator, so nothing keeps running after detach.
        attached = false;
        // The listener exists only after layoutFinger ran, and that method creates fingerAnimator
        // before binding, so the animator is non-null here.
        if (rippleListener != null) {
            rippleListener.setFinger(null);
            rippleListener.setRippleTarget(null);
            fingerAnimator.removeListener(rippleListener);
            rippleListener = null;
        }
        if (fingerView != null) {
            fingerView.clearAnimation();
        }
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout methods use these views without null checks, so these IDs must be present in
        // the inflated layout.
        blurBackground = findViewById(R.id.iv_bg_blur);
        descriptionView = findViewById(R.id.description);
        screenshotView = findViewById(R.id.keyboard_screenshot);
        installButton = findViewById(R.id.install);
        previewLayout = findViewById(R.id.rlPreview);
        fingerView = findViewById(R.id.finger);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!laidOut) {
            updateLayout();
            laidOut = true;
        }
    }

    public void setInstallDescription(CharSequence description) {
        // A null or empty description is ignored, leaving the earlier text and visibility as they
        // were.
        if (descriptionView != null && !TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
            descriptionView.setVisibility(VISIBLE);
        }
    }

    public void setOnInstallListener(OnClickListener onInstallClickListener) {
        // A null listener is ignored, so it does not clear a listener set earlier.
        if (onInstallClickListener == null) {
            return;
        }
        if (installButton != null) {
            installButton.setOnClickListener(onInstallClickListener);
        }
    }

    public void setOnPreviewInstallListener(OnClickListener previewInstallListener) {
        // As with the install button, null leaves any existing click listener on the preview in
        // place.
        if (previewInstallListener == null) {
            return;
        }
        if (previewLayout != null) {
            previewLayout.setOnClickListener(previewInstallListener);
        }
    }
}
