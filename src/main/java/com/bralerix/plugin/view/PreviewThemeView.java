/*
 * Shows the same blurred keyboard theme preview as the install view, plus an animated finger hint
 * pointing at the button the user should tap next. updateFingerPosition chooses that button from
 * the description's visibility, the source and two stored flags, apply_kb and apply_wallpaper. Its
 * first call also creates and starts an endlessly repeating animator, whose FingerListener makes
 * the chosen button ripple on each repeat. Detaching drops the listener, cancels the animator and
 * pauses and releases the keyboard preview. attachFingerListener must only run once the animator
 * exists, and updateFingerPosition keeps that order.
 */
package com.bralerix.plugin.view;

import lib.base.ui.util.BlurUtils;
import lib.common.analytics.Analytics;
import shared.data.prefs.util.PrefsHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ikeyboard.theme.purple.shiny.diamond.R;
import com.bralerix.plugin.activity.WallpaperActivity;
import com.bralerix.plugin.keyboard.KeyboardPreview;
import com.bralerix.plugin.manager.App;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreviewThemeView extends RelativeLayout {

    private RippleTextView installButton;
    private ImageView fingerImage;
    private ImageView logoIcon;
    private TextView ctaButton;
    private View installContainer;
    /**
     * Created once by the first updateFingerPosition and kept afterwards; detaching only cancels
     * it.
     */
    private ValueAnimator fingerAnimator;

    private KeyboardPreview keyboardView;
    private TextView installDescription;
    private ImageView backgroundImage;
    private ImageView keyboardScreenshot;
    private RelativeLayout previewLayout;
    private boolean laidOut;
    private boolean attached;
    private RippleTextView setAsWallpaperButton;
    private String source;
    /**
     * Null until the first attachFingerListener and again after a detach. Whenever it is non-null,
     * fingerAnimator is non-null too.
     */
    private FingerListener fingerListener;

    public PreviewThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void applyBlur(final Bitmap b) {
        // Each call gets a one-thread executor that ends once the blur finishes. attached is
        // checked on both threads because the view may detach in between, and any blur exception
        // leaves the background unchanged.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = BlurUtils.blur(b, 25);
                    if (attached) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (attached) {
                                    backgroundImage.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                } catch (Exception ignore) {

                }
            }
        });
        executor.shutdown();
    }

    /**
     * Requires fingerAnimator to exist already. The first call creates and adds the listener;
     * later calls retarget it, which stops the ripple on the previous button.
     */
    private void attachFingerListener(RippleTextView view) {
        // After a detach this is null again, so the next call builds a fresh listener and adds it
        // to the animator.
        if (null == fingerListener) {
            fingerListener = new FingerListener(view, fingerImage);
            fingerAnimator.addListener(fingerListener);
        } else {
            fingerListener.setTarget(view);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Stops the current ripple, drops the listener's view references and takes it off the
        // animator. A new listener is created on the next attachFingerListener.
        if (null != fingerListener) {
            fingerListener.setFinger(null);
            fingerListener.setTarget(null);
            fingerAnimator.removeListener(fingerListener);
            fingerListener = null;
        }

        if (null != fingerImage) {
            fingerImage.clearAnimation();
        }
        // The animator is cancelled but kept. Afterwards updateFingerPosition only re-adds a
        // listener, and restartFingerAnimation is the method here that starts the animator again.
        if (null != fingerAnimator) {
            fingerAnimator.cancel();
        }
        // keyboardView stays non-null after release, so ensureKeyboardInflated will not inflate it
        // again.
        if (null != keyboardView) {
            keyboardView.pause();
            keyboardView.release();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundImage = findViewById(R.id.iv_bg_blur);
        installDescription = findViewById(R.id.description);
        keyboardScreenshot = findViewById(R.id.keyboard_screenshot);
        installButton = findViewById(R.id.install);
        installContainer = findViewById(R.id.install_container);
        previewLayout = findViewById(R.id.rlPreview);
        logoIcon = findViewById(R.id.ic_icon);
        ctaButton = findViewById(R.id.ctaBtn);
        fingerImage = findViewById(R.id.finger);

        // The empty click listener makes blockView clickable, so taps on it never reach the views
        // beneath it.
        findViewById(R.id.blockView).setOnClickListener(v -> {});

        setAsWallpaperButton = findViewById(R.id.setAsWallpaperTV);
        setAsWallpaperButton.setOnClickListener(v -> onSetWallpaperClicked(v));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only the first layout pass triggers this. updateFingerPosition needs getWidth and
        // updatePreviewMargin needs heights, and both are zero before layout.
        if (!laidOut) {
            refreshPreview();
            laidOut = true;
        }
    }

    public void setCta(int res) {
        if (null != ctaButton) {
            ctaButton.setText(res);
        }
    }

    public void setInstallDescription(CharSequence s) {
        if (null != installDescription) {
            // This visibility decides where updateFingerPosition places the finger. Null or empty
            // text changes nothing, so the description is never hidden here.
            if (!TextUtils.isEmpty(s)) {
                installDescription.setText(s);
                installDescription.setVisibility(VISIBLE);
            }
        }
    }

    public void setKeyboardScreenshotImageUrl(String url) {
        Glide.with(getContext())
                .load(url)
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (attached) {
                            applyBlur(resource);
                        }
                        return false;
                    }
                })
                .into(keyboardScreenshot);
    }

    public void setKeyboardScreenshotRes(int res) {
        Glide.with(getContext())
                .load(res)
                .asBitmap()
                .listener(new RequestListener<Integer, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Integer model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (attached) {
                            applyBlur(resource);
                        }
                        return false;
                    }
                })
                .into(keyboardScreenshot);
    }

    public void setLogo(int res) {
        logoIcon.setImageResource(res);
    }

    public void setOnInstallListener(OnClickListener clickListener) {
        if (null == clickListener)
            return ;
        if (null != installButton)
            installButton.setOnClickListener(clickListener);
    }

    public void setOnPreviewInstallListener(OnClickListener clickListener) {
        // A null listener is ignored; any other listener handles taps anywhere on the preview
        // area.
        if (null == clickListener)
            return ;
        if (null != previewLayout)
            previewLayout.setOnClickListener(clickListener);
    }

    private void onSetWallpaperClicked(View v) {
        // Logged before the check, so ignored taps on a hidden or detached view are still counted.
        Analytics.logAction(App.getAppContext(), "set_wallpaper_button", "set_click");
		if (!attached || !isShown()) {
			return;
		}
        try {
            Intent intent = new Intent();
            intent.setClass(getContext(), WallpaperActivity.class);
            intent.putExtra("source", source);
            // Required because the activity is started from the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().getApplicationContext().startActivity(intent);
        } catch (Exception e) {
        }
        // The finger target is chosen again after launching, even if starting the activity failed.
        // This is skipped when the view is detached or hidden.
        updateFingerPosition();
    }

    public void stopAnimation() {
        // Cancelling leaves the listener attached; restartFingerAnimation starts the animator
        // again.
        if (null != fingerAnimator) {
            fingerAnimator.cancel();
        }
        if (null != keyboardView) {
			keyboardView.pause();
        }
    }

    public void ensureKeyboardInflated() {
        if (null == keyboardView) {
            ViewStub vs = findViewById(R.id.theme_preview);
            keyboardView = new KeyboardPreview(vs.inflate());
        }
    }

    public void refreshPreview() {
        if (null != keyboardView) {
            keyboardView.prepare();
        }
        // The margin is set before the finger is placed, and the keyboard is shown last. The
        // keyboard steps are skipped until ensureKeyboardInflated has run.
        updatePreviewMargin();
        updateFingerPosition();
        if (null != keyboardView) {
            keyboardView.show();
        }
    }

    // Centers the preview below the install area, scrolling instead when it does not fit
    private void updatePreviewMargin() {
        MarginLayoutParams lp = (MarginLayoutParams) previewLayout.getLayoutParams();
        int margin = (getHeight() - installContainer.getBottom()) / 2;
        if (margin < 0) {
            ScrollView scroll = findViewById(R.id.scrollView);
            scroll.scrollTo(0, installContainer.getBottom() - getHeight());
            margin = 0;
        }
        lp.topMargin = margin;
        previewLayout.setLayoutParams(lp);
    }

    // Places the finger hint next to the button the user should tap next
    private void updateFingerPosition() {
        RelativeLayout.LayoutParams fingerLp = (RelativeLayout.LayoutParams) fingerImage.getLayoutParams();
        RippleTextView target = installButton;
        MarginLayoutParams lp = (MarginLayoutParams) target.getLayoutParams();
        // The finger sits at three quarters of the width; for example, a width of 1080 gives 810.
        int xPos = getWidth() * 3 / 4;
        // A visible description always puts the finger under it and targets the install button.
        // Otherwise the branches are tried in order: a splash source, then apply_kb reading false,
        // then apply_wallpaper reading false.
        if (installDescription.getVisibility() == View.VISIBLE) {
            fingerLp.addRule(RelativeLayout.BELOW, R.id.description);
        } else {
            if ("splash".equals(source)) {
                target = installButton;
                fingerLp.addRule(RelativeLayout.BELOW, R.id.ic_icon);
                lp = (MarginLayoutParams) installButton.getLayoutParams();
            } else if (!PrefsHelper.getBoolean(App.getAppContext(), "apply_kb")) {
                target = installButton;
                fingerLp.addRule(RelativeLayout.BELOW, R.id.ic_icon);
                lp = (MarginLayoutParams) installButton.getLayoutParams();
            } else if (!PrefsHelper.getBoolean(App.getAppContext(), "apply_wallpaper")) {
                // The wallpaper button is targeted only once apply_kb is set and apply_wallpaper
                // is not.
                target = setAsWallpaperButton;
                fingerLp.addRule(RelativeLayout.BELOW, R.id.install_container);
                lp = (MarginLayoutParams) setAsWallpaperButton.getLayoutParams();
            } else {
                // With both flags set, apply_wallpaper is reset. This pass points at the install
                // button, and the next pass, finding apply_wallpaper false, points at the
                // wallpaper button.
                PrefsHelper.putBoolean(App.getAppContext(), "apply_wallpaper", false);
                target = installButton;
                fingerLp.addRule(RelativeLayout.BELOW, R.id.ic_icon);
                lp = (MarginLayoutParams) installButton.getLayoutParams();
            }
        }

        // The top margin is the target's top margin plus half its declared height. A button with
        // top margin 40 and height 120 gives 100.
        fingerLp.setMargins(xPos, lp.topMargin + lp.height / 2, 0, 0);
        fingerImage.setLayoutParams(fingerLp);
        fingerImage.setVisibility(VISIBLE);
        if (null == fingerAnimator) {
            // The movement scales with screen height; for example, 1920 pixels gives 1920 * 8 /
            // 1080 = 14 after integer division.
            int offset = getResources().getDisplayMetrics().heightPixels * 8 / 1080;
            fingerAnimator = createFingerAnimator(fingerImage, offset, 1000);
            attachFingerListener(target);
            fingerAnimator.start();
        } else {
            // Later calls only retarget the listener, which stops the ripple on the old button,
            // and do not start the animator.
            attachFingerListener(target);
        }
    }

    public void restartFingerAnimation() {
        updateFingerPosition();
        if (null != fingerAnimator) {
            // Cancelling then starting replays the movement from zero translation, even if the
            // animator was already running.
            fingerAnimator.cancel();
                fingerAnimator.start();
        }
        if (null != keyboardView) {
            keyboardView.show();
        }
    }

    /**
     * offset is used for both axes, so the finger moves diagonally up and left, then jumps back on
     * each repeat, forever until cancelled.
     */
    private ValueAnimator createFingerAnimator(View target, int offset, int duration) {
        // Both translations are held in one animator so they move in step.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, -offset),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -offset));
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setLogo(String url) {
        int padding = getResources().getDimensionPixelOffset(R.dimen.push_icon_padding);
        logoIcon.setPadding(padding, padding, padding, padding);
        Glide.with(getContext()).load(url).into(logoIcon);
    }

    public void setCta(String actionName) {
        if (null != ctaButton) {
            ctaButton.setText(actionName);
        }
    }

    /**
     * Calls the preview's startAnimation, while showKeyboard calls its resume.
     */
    public void resumeKeyboard() {
        if (null != keyboardView) {
            keyboardView.startAnimation();
        }
    }

    public void showKeyboard() {
        if (null != keyboardView) {
            keyboardView.resume();
        }
    }

    /**
     * Static, so it holds only the button and finger it is given, not the enclosing view. Detach
     * nulls both and removes the listener from the animator, so onAnimationRepeat is not reached
     * with null references.
     */
    public static class FingerListener extends AnimatorListenerAdapter {
        RippleTextView target;
        ImageView finger;
        public FingerListener(RippleTextView target, ImageView finger) {
            this.target = target;
            this.finger = finger;
        }

        public void setFinger(ImageView finger) {
            this.finger = finger;
        }

        public void setTarget(RippleTextView target) {
            // The ripple on the outgoing button is stopped before the swap, so this listener
            // leaves only one button rippling.
            if (null != this.target) {
                this.target.stopRipple();
            }
            this.target = target;
        }

        // Ripples the target at the finger's position on every repeat
        @Override
        public void onAnimationRepeat(Animator animation) {
            // The ripple starts at the finger's offset from the button's top-left corner. For
            // example, a finger left of 810 and a button left of 600 give x = 210. Both target and
            // finger must be non-null here.
            target.startRipple(finger.getLeft() - target.getLeft(), finger.getTop() - target.getTop());
        }
    }
}
