/*
 * Caps a ScrollView's height at a value asked from a supplied provider on every measure pass, so
 * shorter content wraps and taller content scrolls.
 */
package adsmanager.core.debug;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function0;

/**
 * ScrollView whose height is capped by the supplied provider.
 */
public final class MaxHeightScrollView extends ScrollView {
	final Function0 maxHeight;

	public MaxHeightScrollView(@NonNull Context context, @NonNull Function0 maxHeight) {
		super(context);
		this.maxHeight = maxHeight;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is dropped entirely, and the provider must return a Number or
		// the cast throws.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(((Number) maxHeight.invoke()).intValue(), View.MeasureSpec.AT_MOST));
	}
}
