/*
 * Turns a click on a view into a "video_play_click" call on the MBridgeVideoView reached through
 * the wrapped outer object.
 */
package com.mbridge.msdk.video.module;

import android.view.View;

import com.mbridge.msdk.widget.ViewClickListener;

final class PlayClickListener extends ViewClickListener {
	final MBridgeVideoView$12 outer;

	@Override
	protected final void onViewClick(View view) {
		// The clicked view goes unused, so the call is the same whatever view was clicked.
		MBridgeVideoView.access$20800(outer.this$0, "video_play_click");
	}

	PlayClickListener(MBridgeVideoView$12 outer) {
		this.outer = outer;
	}
}
