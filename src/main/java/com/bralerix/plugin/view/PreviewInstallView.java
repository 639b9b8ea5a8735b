/*
 * Shows a keyboard theme preview over a blurred copy of its screenshot, with an install button,
 * logo, call-to-action text and a set-wallpaper button. Child views are looked up once in
 * onFinishInflate. The keyboard preview comes from a ViewStub only when ensureKeyboardInflated is
 * called, and until then every keyboard method does nothing. The first layout pass calls
 * refreshPreview, because centring needs real sizes. A loaded screenshot is blurred on a
 * background thread and posted back as the background, but only while the view is attached;
 * detaching pauses and releases the keyboard preview.
 */
package com.bralerix.plugin.view;

import lib.base.ui.util.BlurUtils;
import lib.common.analytics.Analytics;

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

public class PreviewInstallView extends RelativeLayout {

    private RippleTextView installButton;
    private ImageView logoIcon;
    private TextView ctaButton;
    private View installContainer;

    private KeyboardPreview keyboardView;
    private TextView installDescription;
    private ImageView backgroundImage;
    private ImageView keyboardScreenshot;
    private RelativeLayout previewLayout;
    /**
     * Makes refreshPreview run on the first layout pass only.
     */
    private boolean laidOut;
    /**
     * Set by attach and detach, and read on both the blur thread and the UI thread so a blurred
     * bitmap is never applied after the view has left the window.
     */
    private boolean attached;
    private RippleTextView setAsWallpaperButton;
    /**
     * Passed to WallpaperActivity as the source extra; it stays null until setSource is called.
     */
    private String source;

    public PreviewInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void applyBlur(final Bitmap b) {
        // Each call gets its own one-thread executor. Calling shutdown right after submitting lets
        // the queued blur finish and then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception thrown while blurring is swallowed, so the background stays as it
                // was.
                try {
                    final Bitmap bitmap = BlurUtils.blur(b, 25);
                    if (attached) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread because the view may detach
                                // between posting and running.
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // keyboardView stays non-null after release, so a later ensureKeyboardInflated will not
        // inflate it again.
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

        // The empty click listener makes blockView clickable, so it consumes taps instead of
        // letting them reach the views beneath it.
        findViewById(R.id.blockView).setOnClickListener(v -> {});

        setAsWallpaperButton = findViewById(R.id.setAsWallpaperTV);
        setAsWallpaperButton.setOnClickListener(v -> onSetWallpaperClicked(v));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super.onLayout, so updatePreviewMargin sees laid-out values for getHeight and
        // installContainer.getBottom.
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
            // Null or empty text leaves both the text and the visibility untouched, so this method
            // can show the description but never hide it.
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
        // A null listener is ignored, so an existing listener cannot be cleared through this
        // method.
        if (null == clickListener)
            return ;
        if (null != installButton)
            installButton.setOnClickListener(clickListener);
    }

    private void onSetWallpaperClicked(View v) {
        // Logged before the visibility check, so taps on a hidden or detached view are counted
        // too.
        Analytics.logAction(App.getAppContext(), "set_wallpaper_button", "set_click");
        if (!attached || !isShown()) {
            return;
        }
        try {
            // The activity is started from the application context, which is why
            // FLAG_ACTIVITY_NEW_TASK is set. Any failure to start it is swallowed.
            Intent intent = new Intent();
            intent.setClass(getContext(), WallpaperActivity.class);
            intent.putExtra("source", source);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().getApplicationContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void pauseKeyboard() {
        if (null != keyboardView)
            keyboardView.pause();
    }

    public void resumeKeyboard() {
        if (null != keyboardView)
            keyboardView.resume();
    }

    public void showKeyboard() {
        if (null != keyboardView)
            keyboardView.show();
    }

    public void stopKeyboard() {
        if (null != keyboardView) {
            // Paused first and then stopped.
            keyboardView.pause();
            keyboardView.stop();
        }

    }

    public void ensureKeyboardInflated() {
        // A ViewStub can be inflated only once and is removed from the hierarchy afterwards; the
        // null check keeps inflate from running a second time.
        if (null == keyboardView) {
            ViewStub vs = findViewById(R.id.theme_preview);
            keyboardView = new KeyboardPreview(vs.inflate());
        }
    }

    public void refreshPreview() {
        // The keyboard is prepared before the margin update and shown after it. Both steps are
        // skipped until ensureKeyboardInflated has run.
        if (null != keyboardView) {
            keyboardView.prepare();
        }
        updatePreviewMargin();
        if (null != keyboardView) {
            keyboardView.show();
        }
    }

    // Centers the preview below the install area, scrolling instead when it does not fit
    private void updatePreviewMargin() {
        MarginLayoutParams lp = (MarginLayoutParams) previewLayout.getLayoutParams();
        // This is half the space left below the install container. A height of 1000 with a bottom
        // of 600 gives 200. A height of 800 with a bottom of 1000 gives -100, so the scroll view
        // moves down 200 and the margin becomes 0.
        int margin = (getHeight() - installContainer.getBottom()) / 2;
        if (margin < 0) {
            ScrollView scroll = findViewById(R.id.scrollView);
            scroll.scrollTo(0, installContainer.getBottom() - getHeight());
            margin = 0;
        }
        lp.topMargin = margin;
        previewLayout.setLayoutParams(lp);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setLogo(String url) {
        // Padding is added only for URL logos; setLogo(int) leaves whatever padding is already
        // set.
        int padding = getResources().getDimensionPixelOffset(R.dimen.push_icon_padding);
        logoIcon.setPadding(padding, padding, padding, padding);
        Glide.with(getContext()).load(url).into(logoIcon);
    }

    public void setCta(String actionName) {
        if (null != ctaButton) {
            ctaButton.setText(actionName);
        }
    }

    public void startKeyboardAnimation() {
		if (null != keyboardView) {
            keyboardView.startAnimation();
        }
    }
}
