/*
 * Shows a black, full-screen, edge-to-edge screen with a seconds label and a drawn X close button
 * sharing the top-end corner. onCreate reads the skip time from the intent built by
 * Companion.createIntent, builds the views, then posts a call that registers the activity with
 * AdUnderlayController. Nothing counts down until startCountdown runs; the timer then ticks whole
 * seconds, and at the end it hides the label, sets canSkip and shows the button. A click after
 * that runs the close callback and finishes without animation. onDestroy cancels the timer and
 * runs the destroyed callback, which is set through the $core_release setter.
 */
package adsmanager.core.mediation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import android.view.WindowInsets;
import android.view.WindowInsetsController;






import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.functions.Function0;



/**
 * Black full-screen underlay shown between ads. A skip timer counts down, then a [X] button
 * closes it. Back is ignored. No system bars.
 */
public final class AdUnderlayActivity extends AppCompatActivity {

    /**
     * Key of the intent extra holding the skip time in whole seconds; onCreate reads a missing
     * extra as 0, which later shows the close button with no countdown.
     */
    private static final String EXTRA_TIME_TO_SKIP = "extra_time_to_skip";

    /**
     * Static holder for createIntent, built through the public constructor that takes a marker
     * argument and delegates to the private one.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The context.getClass() call throws NullPointerException on a null context before any
         * intent is built. NEW_TASK lets a non-activity context start the screen, and NO_ANIMATION
         * pairs with overridePendingTransition(0, 0) in closeActivity so both opening and closing
         * are instant. For example, i = 5 gives a label counting 5 down to 1 before the button
         * appears.
         */
        public final Intent createIntent(Context context, int i) {
            context.getClass();
            Intent intent = new Intent(context, AdUnderlayActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra(AdUnderlayActivity.EXTRA_TIME_TO_SKIP, i);
            return intent;
        }
    }

    private ImageView closeButton;
    /**
     * Stays false until showCloseButton runs; the click handler ignores taps while it is false.
     */
    private boolean canSkip;
    private CountDownTimer countDownTimer;
    private Function0 onActivityDestroyed;
    private Function0 onCloseButtonClicked;
    private TextView timerTextView;
    private int timeToSkip;

    /**
     * An identifier of 0 means the platform dimen was not found, so it falls back to 24 dp, e.g.
     * 66 px at density 2.75. Both corner views use this as their top offset because the content is
     * drawn behind the status bar.
     */
    private final int getStatusBarHeight() {
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return identifier > 0
                ? getResources().getDimensionPixelSize(identifier)
                : (int) (24 * getResources().getDisplayMetrics().density);
    }

    private final void setupFullscreen() {
        // Content is laid out edge to edge, behind the system bars.

        // Transparent system bars; lay out past the screen edges and keep the screen on.
        Window window = getWindow();
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        // NO_LIMITS lets the window extend past the screen decorations; KEEP_SCREEN_ON keeps the
        // display awake while the underlay waits.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Window insetsWindow = getWindow();
        View decorView = getWindow().getDecorView();
        int sdkInt = Build.VERSION.SDK_INT;
        // Picks the insets API by level: the insets controller from 30 up, system UI flags below.
        if (sdkInt >= 30) {
            // With decor fitting off, content draws behind the bars. Hidden bars come back only
            // briefly on a swipe, and a null controller leaves them as they are.
            insetsWindow.setDecorFitsSystemWindows(false);
            WindowInsetsController insetsController = insetsWindow.getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.systemBars());
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // On older levels these flags give the same result; IMMERSIVE_STICKY re-hides bars
            // shown by a swipe.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

    }

    /**
     * The label and the button sit in the same 48 dp top-end slot and both start GONE; later only
     * one of them is made visible. Storing them in fields here is what lets the timer methods
     * reach them, and those methods null-check them.
     */
    private final View createContentView(int i) {
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(0xFF000000);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // For example, at density 3 the slot is 144 px square and the margin is 72 px.
        int buttonSize = (int) (48 * getResources().getDisplayMetrics().density);
        int margin = (int) (24 * getResources().getDisplayMetrics().density);

        TextView textView = new TextView(this);
        textView.setText(String.valueOf(i));
        textView.setTextSize(16.0f);
        textView.setTextColor(0xFFFFFFFF);
        textView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        layoutParams.topMargin = getStatusBarHeight() + margin;
        layoutParams.setMarginEnd(margin);
        textView.setLayoutParams(layoutParams);
        textView.setVisibility(View.GONE);
        timerTextView = textView;

        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(createCloseDrawable());
        imageView.setContentDescription("Close");
        FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        closeLayoutParams.gravity = Gravity.TOP | Gravity.END;
        closeLayoutParams.topMargin = getStatusBarHeight() + margin;
        closeLayoutParams.setMarginEnd(margin);
        imageView.setLayoutParams(closeLayoutParams);
        // 12 dp padding on every side shrinks the X's bounds, e.g. 144 − 2×36 = 72 px at density
        // 3.
        imageView.setPadding((int) (12 * imageView.getResources().getDisplayMetrics().density), (int) (12 * imageView.getResources().getDisplayMetrics().density), (int) (12 * imageView.getResources().getDisplayMetrics().density), (int) (12 * imageView.getResources().getDisplayMetrics().density));
        imageView.setClickable(true);
        imageView.setVisibility(View.GONE);
        imageView.setOnClickListener(v -> handleCloseButtonClick(this, v));
        closeButton = imageView;

        frameLayout.addView(timerTextView);
        frameLayout.addView(closeButton);
        return frameLayout;
    }

    /**
     * Does nothing until canSkip is set. The close callback runs before finish is requested.
     */
    private static final void createContentView$lambda$2$1(AdUnderlayActivity adUnderlayActivity, View view) {
        if (adUnderlayActivity.canSkip) {
            Function0 onCloseButtonClicked = adUnderlayActivity.onCloseButtonClicked;
            if (onCloseButtonClicked != null) {
                onCloseButtonClicked.invoke();
            }
            adUnderlayActivity.closeActivity();
        }
    }

    public static void handleCloseButtonClick(AdUnderlayActivity adUnderlayActivity, View view) {
        createContentView$lambda$2$1(adUnderlayActivity, view);
    }

    /**
     * Runs from the post in onCreate, after the content view is attached, so the controller gets a
     * fully built activity.
     */
    public static void handleContentPosted(AdUnderlayActivity adUnderlayActivity) {
        onCreate$lambda$0(adUnderlayActivity);
    }

    private static final void onCreate$lambda$0(AdUnderlayActivity adUnderlayActivity) {
        AdUnderlayController.Companion.onActivityCreated$core_release(adUnderlayActivity);
    }

    /**
     * The label is set and shown before the timer starts, so the full count appears at once
     * instead of waiting for a tick.
     */
    private final void startSkipTimer(int i) {
        TextView textView = timerTextView;
        if (textView != null) {
            textView.setText(String.valueOf(i));
        }
        TextView timerView = timerTextView;
        if (timerView != null) {
            timerView.setVisibility(View.VISIBLE);
        }
        // The seconds value is turned into milliseconds and ticks come every second; onFinish
        // swaps the label for the close button.
        countDownTimer = new CountDownTimer(i * 1000, 1000L) {
            @Override
            public void onFinish() {
                showCloseButton();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so the +1 rounds the shown seconds up: 4300 ms left
                // gives 4 + 1 = 5, and 999 ms gives 1.
                int secondsLeft = ((int) (millisUntilFinished / 1000)) + 1;
                TextView view = timerTextView;
                if (view != null) {
                    view.setText(String.valueOf(secondsLeft));
                }
            }
        }.start();
    }

    private final void showCloseButton() {
        // Set first so the click handler is already enabled by the time the button becomes
        // visible.
        canSkip = true;
        TextView textView = timerTextView;
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        ImageView imageView = closeButton;
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancelling first stops a pending onFinish from touching the views after finish; passing zero
     * to overridePendingTransition drops the exit animation.
     */
    public final void closeActivity() {
        CountDownTimer countDownTimer = this.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        this.countDownTimer = null;
        finish();
        overridePendingTransition(0, 0);
    }

    public final Function0 getOnActivityDestroyed$core_release() {
        return this.onActivityDestroyed;
    }

    public final Function0 getOnCloseButtonClicked$core_release() {
        return this.onCloseButtonClicked;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A non-null bundle means the system is recreating the activity, so it finishes at once
        // instead of rebuilding and registering again.
        if (bundle != null) {
            finish();
            return;
        }
        this.timeToSkip = getIntent().getIntExtra(EXTRA_TIME_TO_SKIP, 0);
        setupFullscreen();
        View contentView = createContentView(this.timeToSkip);
        setContentView(contentView);
        // Posting defers controller registration until after setContentView has attached the
        // views.
        contentView.post(() -> handleContentPosted(this));
    }

    private final Drawable createCloseDrawable() {
        // Draws the X as two rounded 4 dp white strokes inset 20% on each side, e.g. 14.4 px inset
        // in 72 px bounds.
        return new Drawable() {
            private final Paint paint;

            {
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(4.0f * getResources().getDisplayMetrics().density);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setAntiAlias(true);
                this.paint = paint;
            }

            @Override
            public void draw(Canvas canvas) {
                // Throws NullPointerException on a null canvas before drawing.
                canvas.getClass();
                Rect bounds = getBounds();
                float width = bounds.width() * 0.2f;
                canvas.drawLine(bounds.left + width, bounds.top + width, bounds.right - width, bounds.bottom - width, this.paint);
                canvas.drawLine(bounds.right - width, bounds.top + width, bounds.left + width, bounds.bottom - width, this.paint);
            }

            @Override
            public int getOpacity() {
                // Reported as TRANSLUCENT because only the two strokes are painted and the rest
                // stays transparent.
                return PixelFormat.TRANSLUCENT;
            }

            @Override
            public void setAlpha(int alpha) {
                this.paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                this.paint.setColorFilter(colorFilter);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CountDownTimer countDownTimer = this.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The destroyed callback is read, invoked and then cleared, so each destroy calls it at
        // most once; the close callback is cleared without being called.
        this.countDownTimer = null;
        this.onCloseButtonClicked = null;
        Function0 intProvider = this.onActivityDestroyed;
        if (intProvider != null) {
            intProvider.invoke();
        }
        this.onActivityDestroyed = null;
    }

    @Override
    public void onTrimMemory(int i) {
        super.onTrimMemory(i);
    }

    public final void setOnActivityDestroyed$core_release(Function0 intProvider) {
        this.onActivityDestroyed = intProvider;
    }

    public final void setOnCloseButtonClicked$core_release(Function0 intProvider) {
        this.onCloseButtonClicked = intProvider;
    }

    /**
     * Called through the controller, from whichever thread the ad's close came on; the views are
     * touched on the UI thread. A skip time of 0 or less shows the close button immediately, with
     * no timer.
     */
    public final void startCountdown() {
        // The skip time is read on the UI thread together with the view changes.
        runOnUiThread(() -> {
        int i = this.timeToSkip;
        if (i > 0) {
            startSkipTimer(i);
        } else {
            showCloseButton();
        }
        });
    }
}
