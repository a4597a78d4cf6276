/*
 * Decides where a banner sits and how long a span it takes. getBannerPosition turns a requested
 * position into a concrete one, reading the current display rotation for the two auto cases.
 * adaptiveSpan then picks the preferred height, the preferred width or their minimum, based on the
 * span family and on isSide. The outer class only forwards to the companion's methods.
 */
package adsmanager.core.utils;

import adsmanager.core.api.BannerAutoPosition;
import adsmanager.core.api.BannerPosition;
import adsmanager.core.api.BannerSpanFamily;

import android.app.Activity;


import android.view.Surface;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BannerPositioner {
  public static final Companion Companion = new Companion(null);

  // Static forms of the companion's members, for Kotlin callers.
  public static int adaptiveSpan(int h, int w, BannerPosition p, BannerSpanFamily f) { return Companion.adaptiveSpan(h, w, p, f); }
  public static boolean isSide(BannerPosition p) { return Companion.isSide(p); }
  public static boolean isCorner(BannerPosition p) { return Companion.isCorner(p); }
  public static BannerPosition getBannerPosition(Activity a, BannerAutoPosition p) { return Companion.getBannerPosition(a, p); }

  public static final class Companion {
    private Companion() {}

    public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }

    /**
     * Picks the span for the placement; the smaller of the two preferred sizes is the fallback
     * whenever the position runs across the family's main axis.
     */
    public final int adaptiveSpan(
        int preferredHeight,
        int preferredWidth,
        BannerPosition position,
        BannerSpanFamily spanFamily) {
      int narrowestSpan = Math.min(preferredHeight, preferredWidth);
      if (spanFamily != null) {
        switch (spanFamily) {
          case TOP_BOTTOM:
            // For example, height 50 and width 320 give 50 at BOTTOM, and also 50 at LEFT, where
            // the minimum applies.
            return !isSide(position) ? preferredHeight : narrowestSpan;
          case LEFT_RIGHT:
            // With the same sizes, LEFT yields 320, while TOP falls back to the minimum, 50.
            return isSide(position) ? preferredWidth : narrowestSpan;
          default:
            throw new kotlin.NoWhenBranchMatchedException();
        }
      }
      // A null family skips both branches and always gets the minimum.
      return narrowestSpan;
    }

    public final boolean isSide(BannerPosition position) {
      return position == BannerPosition.LEFT || position == BannerPosition.RIGHT;
    }

    public final boolean isCorner(BannerPosition position) {
      // Only the two top corners count, so no bottom position is ever treated as a corner.
      return position == BannerPosition.TOP_RIGHT || position == BannerPosition.TOP_LEFT;
    }

    public final BannerPosition getBannerPosition(Activity activity, BannerAutoPosition position) {
      // The activity is read only in the two auto cases. A null position fails in the switch
      // before any branch runs.
      switch (position) {
        case TOP:
          return BannerPosition.TOP;
        case BOTTOM:
          return BannerPosition.BOTTOM;
        case LEFT:
          return BannerPosition.LEFT;
        case RIGHT:
          return BannerPosition.RIGHT;
        case TOP_RIGHT:
          return BannerPosition.TOP_RIGHT;
        case TOP_LEFT:
          return BannerPosition.TOP_LEFT;
        case TOP_BOTTOM:
          int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
          // An upside-down display puts the banner at TOP; every other rotation puts it at BOTTOM.
          return rotation == Surface.ROTATION_180 ? BannerPosition.TOP : BannerPosition.BOTTOM;
        case LEFT_RIGHT:
          int rotation2 = activity.getWindowManager().getDefaultDisplay().getRotation();
          // ROTATION_270 maps to LEFT. All other rotations map to RIGHT.
          return rotation2 == Surface.ROTATION_270 ? BannerPosition.LEFT : BannerPosition.RIGHT;
        default:
          throw new kotlin.NoWhenBranchMatchedException();
      }
    }
  }
}
