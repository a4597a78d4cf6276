/*
 * Draws the force-close control as a small panel window tied to the activity's decor view token.
 * attach builds the button through createButton, whose default paints a bitmap from
 * Companion.closeButtonBitmap. It places the button at the top end, below the status bar plus a
 * fixed clearance, and keeps it only if WindowManager accepted it. detach removes the kept button
 * and forgets it even if removal fails.
 */
package adsmanager.core.mediation.forceclose;

import adsmanager.core.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;

/**
 * The Android force-close control: a small circular "X" added as a non-focusable
 * TYPE_APPLICATION_PANEL window on the host activity's token, so it draws above a full-screen
 * interstitial without taking focus (see {@link ForceCloseController}).
 *
 * Kept separate from the controller so the framework surface (WindowManager, Bitmap, IBinder) is
 * confined to one place; the controller only ever sees the [ForceCloseOverlay] contract.
 */
public final class WindowManagerForceCloseOverlay implements ForceCloseOverlay {
    /**
     * Every size below is in dp and is multiplied by the display density before use.
     */
    private static final float BORDER_WIDTH_DP = 1.5f;
    private static final int BUTTON_MARGIN_DP = 16;
    private static final int BUTTON_SIZE_DP = 22;
    public static final Companion Companion = new Companion(null);
    private static final int DEFAULT_STATUS_BAR_DP = 24;
    private static final int TOP_CLEARANCE_DP = 45;
    private static final float X_PADDING_DP = 7.0f;
    private static final float X_STROKE_DP = 1.5f;
    private final Activity activity;
    /**
     * Non-null only between a successful addView in attach and the next detach.
     */
    private ImageButton button;
    /**
     * Turns the activity into the button to show; tests or callers can supply their own.
     */
    private final Function1 createButton;


    /**
     * A null background and zero padding make the drawn bitmap fill the whole view under FIT_XY.
     */
    private static final ImageButton createCloseButton(Activity activity) {
        ImageButton imageButton = new ImageButton(activity);
        Companion companion = Companion;
        float density = activity.getResources().getDisplayMetrics().density;
        imageButton.setImageBitmap(companion.closeButtonBitmap(density));
        imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
        imageButton.setBackground(null);
        imageButton.setPadding(0, 0, 0, 0);
        return imageButton;
    }

    public WindowManagerForceCloseOverlay(Activity activity, Function1 createButton) {
        this.activity = activity;
        this.createButton = createButton;
    }

    /**
     * Mask bit 2 replaces createButton with createCloseButton; the controller's default factory
     * passes mask 2 with a null createButton.
     */
    public WindowManagerForceCloseOverlay(Activity activity, Function1 createButton, int mask, DefaultConstructorMarker marker) {
        this(activity, (mask & 2) != 0 ? host -> createCloseButton((Activity) host) : createButton);
    }

    /**
     * Reads the platform's status_bar_height dimension. If no such resource exists, it falls back
     * to 24 dp, for example 48 px at density 2.0.
     */
    private final int statusBarInsetPx() {
        int identifier = this.activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            return this.activity.getResources().getDimensionPixelSize(identifier);
        }
        return (int) (DEFAULT_STATUS_BAR_DP * this.activity.getResources().getDisplayMetrics().density);
    }

    @Override
    public void attach(Function0 onClick) {
        Window window = this.activity.getWindow();
        View decorView = window != null ? window.getDecorView() : null;
        IBinder windowToken = decorView != null ? decorView.getWindowToken() : null;
        // Without a window token the activity's window is not attached, so nothing is added,
        // button stays null and detach becomes a no-op.
        if (windowToken == null) {
            return;
        }
        float density = this.activity.getResources().getDisplayMetrics().density;
        // Example at density 3.0: the button is 66 px square with a 48 px margin.
        int sizePx = (int) (BUTTON_SIZE_DP * density);
        int marginPx = (int) (BUTTON_MARGIN_DP * density);
        ImageButton closeButton = (ImageButton) this.createButton.invoke(this.activity);
        closeButton.setContentDescription(this.activity.getString(R.string.wild_ads_force_close_content_description));
        closeButton.setOnClickListener(view -> onClick.invoke());
        // TYPE_APPLICATION_PANEL on the activity token layers the button above that window.
        // FLAG_NOT_FOCUSABLE leaves key input with the activity, and TRANSLUCENT keeps the
        // bitmap's transparent corners.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(sizePx, sizePx, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.token = windowToken;
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        // Under Gravity.END, x measures inward from the end edge rather than the left.
        layoutParams.x = marginPx;
        // Example at density 3.0 with a 72 px status bar: 48 + 72 + 135 gives 255 px from the top.
        layoutParams.y = marginPx + statusBarInsetPx() + (((int) (TOP_CLEARANCE_DP * density)));
        // A failing addView is swallowed, and the button is then not stored.
        try {
            this.activity.getWindowManager().addView(closeButton, layoutParams);
            this.button = closeButton;
        } catch (Throwable th) {
            // The button is only kept once it was added to the window.
        }
    }

    @Override
    public void detach() {
        // Removal errors are ignored and button is cleared anyway, so repeated detach calls do
        // nothing further.
        ImageButton imageButton = this.button;
        if (imageButton != null) {
            try {
                WindowManager windowManager = this.activity.getWindowManager();
                if (windowManager != null) {
                    windowManager.removeView(imageButton);
                }
            } catch (Throwable ignored) {
            }
        }
        this.button = null;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The oval is inset by half the border width so the stroke stays inside the bitmap. It is
         * filled black at alpha 153 of 255, outlined in light red, and crossed by a white X inset
         * 7 dp. Example at density 2.0: a 44 px bitmap, 3 px border, oval from 1.5 to 42.5, and X
         * lines from 14 to 30.
         */
        private final Bitmap closeButtonBitmap(float density) {
            float sizePx = BUTTON_SIZE_DP * density;
            // Bitmap dimensions are truncated to whole pixels, while the drawing coordinates use
            // the unrounded sizePx.
            Bitmap bitmap = Bitmap.createBitmap((int) sizePx, (int) sizePx, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            float borderPx = BORDER_WIDTH_DP * density;
            RectF rectF = new RectF(borderPx / 2.0f, borderPx / 2.0f, sizePx - (borderPx / 2.0f), sizePx - (borderPx / 2.0f));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(153, 0, 0, 0));
            canvas.drawOval(rectF, paint);
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderPx);
            borderPaint.setColor(Color.rgb(255, 140, 140));
            canvas.drawOval(rectF, borderPaint);
            Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            crossPaint.setStyle(Paint.Style.STROKE);
            crossPaint.setStrokeWidth(X_STROKE_DP * density);
            crossPaint.setStrokeCap(Paint.Cap.ROUND);
            crossPaint.setColor(Color.WHITE);
            float crossStartPx = X_PADDING_DP * density;
            float crossEndPx = sizePx - crossStartPx;
            canvas.drawLine(crossStartPx, crossStartPx, crossEndPx, crossEndPx, crossPaint);
            canvas.drawLine(crossEndPx, crossStartPx, crossStartPx, crossEndPx, crossPaint);
            return bitmap;
        }
    }
}
