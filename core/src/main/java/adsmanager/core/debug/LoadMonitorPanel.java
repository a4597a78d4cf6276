/*
 * A debug overlay is attached to the current activity's content view and lists, for each ad type,
 * the load state of every ad unit, redrawn every 500 ms on the main thread. show builds the view
 * tree once and keeps its key views in static fields. render reads fresh snapshots from the
 * manager, rebuilds the rows, appends a bid floor section, and can toast state changes by
 * comparing against the states recorded on the previous pass. hide stops the refresh loop and
 * clears all shared state, while toggle also writes the enabled flag to DebugPreferences so
 * showIfEnabled respects it later.
 */
package adsmanager.core.debug;

import adsmanager.core.WildlifeAdsManager;
import adsmanager.core.api.AdType;
import adsmanager.core.internal.BidFloorAdTypeDebug;
import adsmanager.core.internal.BidFloorDebugSnapshot;
import adsmanager.core.mediation.AdUnitLoadStateSnapshot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;




import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kotlin.jvm.internal.Ref;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

import kotlin.collections.CollectionsKt;

/**
 * Floating monitor overlay showing per-AdUnit load state.
 */
public final class LoadMonitorPanel {

	/**
	 * Every piece of state is static, so this single instance is only the receiver that the static
	 * click and refresh callbacks route through.
	 */
	public static final LoadMonitorPanel INSTANCE = new LoadMonitorPanel();

	private LoadMonitorPanel() {
	}

	/**
	 * These fields are set by show and nulled by hide; render and showTooltip return early once
	 * manager or appContext is null, so a refresh that runs after hide does nothing.
	 */
	@Nullable private static WildlifeAdsManager manager;
	@Nullable private static View rootView;
	@Nullable private static LinearLayout unitsColumn;
	@Nullable private static TextView behaviorLabel;
	@Nullable private static TextView toastToggle;
	@Nullable private static Context appContext;

	/**
	 * This flag is held in memory only, and hide does not reset it, so a panel shown again keeps
	 * the previous toast choice.
	 */
	private static boolean toastsEnabled = false;
	/**
	 * Maps each ad unit id to the state seen on the previous render, so toastLoadActivity fires
	 * only on transitions. It is cleared on hide, which means the first pass after show compares
	 * against null.
	 */
	private static final HashMap<String, AdUnitLoadStateSnapshot.State> lastState = new HashMap<>();

	/**
	 * Bound to the main looper, so every refresh, deferred show and tooltip dismissal runs on the
	 * UI thread that owns the views.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The runnable reposts itself after each render, so once posted it keeps running until hide
	 * calls removeCallbacks.
	 */
	private static final Runnable refresh = new Runnable() {@Override public void run() {INSTANCE.render(); handler.postDelayed(this, 500);}};

	/**
	 * Does nothing without a debug activity or while already showing. Otherwise it posts show to
	 * the main thread when the stored preference is on. show re-checks isShowing, so two posts
	 * queued before either runs still produce one panel.
	 */
	public final void showIfEnabled(@NonNull WildlifeAdsManager mgr) {
		Activity host1 = mgr.currentDebugActivity();
		if ((host1 == null) || isShowing()) return;
		if (DebugPreferences.INSTANCE.isLoadMonitorEnabled(host1)) handler.post(() -> showDeferred(host1, mgr));
	}

	public final void hide() {
		handler.removeCallbacks(refresh);
		View view = rootView;
		if (view != null) {
			ViewParent parent = view.getParent();
			if (parent instanceof ViewGroup group) group.removeView(view);
		}
		rootView = null;
		unitsColumn = null;
		behaviorLabel = null;
		toastToggle = null;
		manager = null;
		appContext = null;
		lastState.clear();
	}

	/**
	 * Visibility and the stored preference always change together here. Closing through this path
	 * therefore keeps showIfEnabled from bringing the panel back.
	 */
	public final void toggle(@NonNull WildlifeAdsManager mgr) {
		Activity host1 = mgr.currentDebugActivity();
		if (host1 == null) return;
		if (isShowing()) {
			DebugPreferences.INSTANCE.setLoadMonitorEnabled(host1, false);
			hide();
		}
		else {
			DebugPreferences.INSTANCE.setLoadMonitorEnabled(host1, true);
			show(host1, mgr);
		}
	}

	public final boolean isShowing() {return rootView != null;}

	public static void showDeferred(@NonNull Activity host, @NonNull WildlifeAdsManager mgr) {showOnMainThread(host, mgr);}

	private static void showOnMainThread(@NonNull Activity host, @NonNull WildlifeAdsManager mgr) {INSTANCE.show(host, mgr);}

	/**
	 * Builds a header row and a scrollable units column under it, then adds the panel to the
	 * activity at a fixed 325dp width, 12dp from the left and 80dp from the top. The child views
	 * are created with the application context, which is also kept for later renders and toasts.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void show(@NonNull Activity host, @NonNull WildlifeAdsManager mgr) {
		if (isShowing()) return;
		manager = mgr;
		Context app = host.getApplicationContext();
		appContext = app;

		TextView title = new TextView(app);
		title.setText("Load monitor");
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		title.setTypeface(Typeface.DEFAULT_BOLD);

		TextView behavior = new TextView(app);
		behavior.setTextColor(Color.parseColor("#FFB74D"));
		behavior.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
		behavior.setTypeface(Typeface.MONOSPACE);
		behaviorLabel = behavior;

		LinearLayout titleWrap = new LinearLayout(app);
		titleWrap.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams priority = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		priority.gravity = Gravity.CENTER_VERTICAL;
		titleWrap.setLayoutParams(priority);
		titleWrap.addView(title);
		// behaviorLabel was assigned from behavior just above, so this adds the same view that
		// render later updates.
		titleWrap.addView(behaviorLabel);

		TextView toastToggleView = new TextView(app);
		toastToggleView.setText(toastsEnabled ? "\uD83D\uDD14 on" : "\uD83D\uDD14 off");
		toastToggleView.setTextColor(toastsEnabled ? Color.parseColor("#8BC34A") : Color.LTGRAY);
		toastToggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		toastToggleView.setPadding(dp(app, 8), dp(app, 4), dp(app, 8), dp(app, 4));
		toastToggleView.setContentDescription("wildads-monitor-toast-toggle");
		// The click flips the shared static flag; the next render starts or stops the toasts.
		toastToggleView.setOnClickListener(v -> toastToggleClicked(toastToggleView, v));
		toastToggle = toastToggleView;

		TextView close = new TextView(app);
		close.setText("\u2715");
		close.setTextColor(Color.WHITE);
		close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		close.setPadding(dp(app, 8), dp(app, 4), dp(app, 4), dp(app, 4));
		// Close goes through toggle, so it also turns the stored preference off, not just hides
		// the panel.
		close.setOnClickListener(v -> closeClicked(mgr, v));

		LinearLayout header = new LinearLayout(app);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.addView(titleWrap);
		header.addView(toastToggle);
		header.addView(close);

		LinearLayout col = new LinearLayout(app);
		col.setOrientation(LinearLayout.VERTICAL);
		col.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		unitsColumn = col;

		// The height limit is supplied lazily through maxScrollHeight, which works it out from the
		// screen height.
		MaxHeightScrollView scroll = new MaxHeightScrollView(app, () -> maxScrollHeight(app));
		scroll.setVerticalScrollBarEnabled(true);
		LinearLayout.LayoutParams sl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sl.topMargin = dp(app, 6);
		scroll.setLayoutParams(sl);
		scroll.addView(col);

		LinearLayout panel = new LinearLayout(app);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.parseColor("#E6101820"));
		panel.setPadding(dp(app, 10), dp(app, 8), dp(app, 10), dp(app, 8));
		panel.setContentDescription("wildads-load-monitor");
		panel.setElevation(dp(app, 30));
		panel.addView(header);
		panel.addView(scroll);

		// Only the header takes drag touches, so taps on the rows below still reach their click
		// listeners.
		makeDraggable(header, panel);

		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(dp(app, 325), ViewGroup.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP | Gravity.START;
		fl.leftMargin = dp(app, 12);
		fl.topMargin = dp(app, 80);
		// rootView is set before the view is attached. If addContentView throws, it is reset so
		// isShowing reports false and no refresh loop is started.
		rootView = panel;
		try {host.addContentView(panel, fl);} catch (Throwable ignore) {rootView = null; return;}

		// The panel is filled at once; the posted refresh then renders again and starts the 500 ms
		// cycle.
		render();
		handler.post(refresh);
	}

	/**
	 * Skips the whole pass when the panel is hidden or any required snapshot or view is missing.
	 * Otherwise the column is rebuilt from scratch every tick, so no row view outlives one pass.
	 */
	private void render() {
		WildlifeAdsManager manager1 = manager;
		if (manager1 == null) return;

		List<AdUnitLoadStateSnapshot> snapshots;
		// Exceptions from the debug accessors are swallowed and the frame is skipped; the next
		// tick tries again.
		try {snapshots = WildlifeAdsManagerDebugKt.getLoadStateSnapshots(manager1);} catch (Throwable ignored) {snapshots = null;}
		if (snapshots == null) return;

		ViewGroup col = unitsColumn;
		if (col == null) return;
		Context ctx = appContext;
		if (ctx == null) return;

		// Behavior label text
		String beh;
		try {beh = WildlifeAdsManagerDebugKt.getLoadBehavior(manager1);} catch (Throwable ignored) {beh = null;}
		if (beh == null) beh = "";
		String id;
		try {id = WildlifeAdsManagerDebugKt.getMediationLabel(manager1);} catch (Throwable ignored) {id = null;}
		if (id == null) id = "";
		TextView behLabel = behaviorLabel;
		if (behLabel != null) {
			List<String> labelParts = new ArrayList<>();
			// Joins only the non-blank parts with a middle dot. For example, an id of "MAX" with a
			// blank behavior gives just "MAX", and two blank parts give empty text.
			for (String part : new String[]{id, beh}) {
				if (!StringsKt.isBlank(part)) labelParts.add(part);
			}
			behLabel.setText(String.join(" \u00b7 ", labelParts));
		}
		// Only a mediation label exactly equal to "MAX" adds the b2b and retry flags to each row's
		// detail line.
		boolean isMax = id.equals("MAX");

		col.removeAllViews();

		// Group by AdType preserving enum order
		Map<AdType, List<AdUnitLoadStateSnapshot>> byType = snapshots.stream().collect(Collectors.groupingBy(AdUnitLoadStateSnapshot::getAdType, LinkedHashMap::new, Collectors.toList()));

		// The grouped map keeps the order in which types first appear. The section order comes
		// from iterating the enum entries here, and types with no units are skipped.
		for (AdType type : AdType.getEntries()) {
			List<AdUnitLoadStateSnapshot> units = byType.get(type);
			if (units == null) continue;

			// The first unit stands for the whole section. The suffix is produced only when
			// retries are not tracked per unit.
			String retrySuffix = sectionRetrySuffix(units.get(0));
			col.addView(sectionHeader(ctx, type.name(), units.size(), retrySuffix));

			// Top unit: units with ecpm > 0, pick highest, tie-break first in list
			AdUnitLoadStateSnapshot top = units.stream().filter(u -> 0.0d < (u.getLastEcpm() != null ? u.getLastEcpm() : 0f)).max(Comparator.comparing(u -> u.getLastEcpm() != null ? u.getLastEcpm() : 0f)).orElse(null);
			// For example, ecpms of null, 1.2, 2.5 and 2.5 give a top of the first 2.5 unit,
			// because null counts as 0 and is filtered out, and Stream.max keeps the earlier
			// element on a tie. When every ecpm is null or 0, topId is null and no row gets the
			// arrow.
			String topId = top != null ? top.getAdUnitId() : null;

			for (AdUnitLoadStateSnapshot unit : units) {
				col.addView(rowView(ctx, unit, unit.getAdUnitId().equals(topId), isMax));
			}
		}

		// Bid floor debug section
		BidFloorDebugSnapshot bidFloorSnap;
		try {bidFloorSnap = WildlifeAdsManagerDebugKt.getBidFloorDebugSnapshot(manager1);} catch (Throwable ignored) {bidFloorSnap = null;}
		// The bid floor block is appended after all type sections, and only when the snapshot
		// could be read.
		if (bidFloorSnap != null) col.addView(bidFloorSection(ctx, bidFloorSnap));

		// Toasts are checked before the previous states are overwritten, so each comparison sees
		// the last tick. The states are recorded even with toasts off, so turning toasts on does
		// not replay states the units were already in.
		if (toastsEnabled) toastLoadActivity(ctx, snapshots);

		// Update last-state records
		for (AdUnitLoadStateSnapshot unit : snapshots) lastState.put(unit.getAdUnitId(), unit.getState());
	}

	/**
	 * Returns null when retries are per unit, since the row detail shows them then, or when there
	 * is nothing to report. For example, count 3 with delay 4000 gives "retry 3 · backoff 4000ms";
	 * count 0 with no delay gives null; a null count is treated as 0.
	 */
	@Nullable
	private String sectionRetrySuffix(@NonNull AdUnitLoadStateSnapshot snapshot) {
		if (snapshot.getRetryIsPerUnit()) return null;
		Integer retryCountBoxed = snapshot.getRetryCount();
		int retryCount = retryCountBoxed != null ? retryCountBoxed : 0;
		Number lastRetryDelay = snapshot.getLastRetryDelayMs();
		if ((retryCount == 0) && (lastRetryDelay == null)) return null;

		List<String> parts = CollectionsKt.arrayListOf(new String[]{"retry " + retryCount});
		if (lastRetryDelay != null) parts.add("backoff " + lastRetryDelay.longValue() + "ms");
		return String.join(" \u00b7 ", parts);
	}

	/**
	 * The result is truncated, not rounded. For example, 12 at density 2.75 gives 33.
	 */
	private int dp(@NonNull Context ctx, int px) {
		float density = ctx.getResources().getDisplayMetrics().density;
		return (int) (px * density);
	}

	/**
	 * The arrow slot always takes 12dp, even when blank, so dots and ids line up whether or not a
	 * row is the top unit. The content description encodes the unit id and the lower-cased state.
	 */
	private View rowView(@NonNull Context ctx, @NonNull AdUnitLoadStateSnapshot s, boolean isTop, boolean isMax) {
		// Arrow / spacer
		TextView arrow = new TextView(ctx);
		arrow.setText(isTop ? "\u25B6" : " ");
		arrow.setTextColor(Color.parseColor("#66BB6A"));
		arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		arrow.setTypeface(Typeface.DEFAULT_BOLD);
		LinearLayout.LayoutParams arrowLp = new LinearLayout.LayoutParams(dp(ctx, 12), ViewGroup.LayoutParams.WRAP_CONTENT);
		arrowLp.setMarginEnd(dp(ctx, 2));
		arrowLp.gravity = Gravity.CENTER_VERTICAL;
		arrow.setLayoutParams(arrowLp);

		// Dot
		View dot = new View(ctx);
		GradientDrawable dotBg = new GradientDrawable();
		dotBg.setShape(GradientDrawable.OVAL);
		dotBg.setColor(colorFor(s.getState()));
		dot.setBackground(dotBg);
		LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(dp(ctx, 12), dp(ctx, 12));
		dotLp.setMarginEnd(dp(ctx, 8));
		dotLp.gravity = Gravity.CENTER_VERTICAL;
		dot.setLayoutParams(dotLp);

		// Unit id text
		TextView unitText = new TextView(ctx);
		unitText.setText(s.getAdUnitId());
		unitText.setTextColor(Color.WHITE);
		unitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		unitText.setTypeface(Typeface.MONOSPACE);
		LinearLayout.LayoutParams unitLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		unitLp.gravity = Gravity.CENTER_VERTICAL;
		unitLp.setMarginEnd(dp(ctx, 8));
		unitText.setLayoutParams(unitLp);

		// State badge
		TextView stateText = new TextView(ctx);
		stateText.setText(s.getState().name());
		stateText.setTextColor(colorFor(s.getState()));
		stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		stateText.setTypeface(Typeface.DEFAULT_BOLD);

		// Row inner
		LinearLayout row = new LinearLayout(ctx);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.addView(arrow);
		row.addView(dot);
		row.addView(unitText);
		row.addView(stateText);

		// Detail line
		TextView detail = new TextView(ctx);
		detail.setText(rowDetailText(s, isMax));
		detail.setTextColor(Color.parseColor("#9E9E9E"));
		detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		detail.setTypeface(Typeface.MONOSPACE);
		detail.setPadding(dp(ctx, 22), 0, 0, 0);

		// Wrapper
		LinearLayout wrapper = new LinearLayout(ctx);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		wrapper.setPadding(0, dp(ctx, 4), 0, dp(ctx, 4));
		wrapper.addView(row);
		wrapper.addView(detail);
		wrapper.setContentDescription("wildads-slot-" + s.getAdUnitId() + "-" + s.getState().name().toLowerCase(Locale.ROOT));
		// The click captures only this pass's snapshot. The tooltip re-reads fresh data by id and
		// type, so it shows the state at the moment of the tap.
		wrapper.setOnClickListener(v -> rowClicked(s, v));
		return wrapper;
	}

	/**
	 * Floor and ecpm always appear; the b2b and retry flags appear only for MAX, and backoff only
	 * for per-unit retries with a known delay. For example: "floor $0.50 · ecpm — · b2b on · retry
	 * on · backoff 2000ms".
	 */
	@NonNull
	private String rowDetailText(@NonNull AdUnitLoadStateSnapshot s, boolean isMax) {
		List<String> parts = CollectionsKt.arrayListOf(new String[]{"floor " + formatNullableEcpm(s.getLastBidFloor()), "ecpm " + formatNullableEcpm(s.getLastEcpm())});
		if (isMax) {
			parts.add("b2b " + (s.getDisableMaxB2bLoad() ? "off" : "on"));
			parts.add("retry " + (s.getDisableMaxAutoRetries() ? "off" : "on"));
		}
		if (s.getRetryIsPerUnit()) {
			Number delay = s.getLastRetryDelayMs();
			if (delay != null) parts.add("backoff " + delay.longValue() + "ms");
		}
		return String.join(" \u00b7 ", parts);
	}

	private static final String formatNullableEcpm(@Nullable Double ecpm) {
		// String.format without a locale uses the default locale, so the decimal separator can be
		// a comma on some devices.
		if (ecpm != null) return String.format("$%.2f", ecpm);
		return "—";
	}

	/**
	 * Each state has a fixed color that is used for both the row's dot and its state text. A state
	 * not listed here throws instead of getting a color.
	 */
	private int colorFor(@NonNull AdUnitLoadStateSnapshot.State state) {
		return switch (state) {
			case READY -> Color.parseColor("#43A047");

			case LOADING -> Color.parseColor("#FFA000");

			case FAILED -> Color.parseColor("#C62828");

			case QUEUED -> Color.parseColor("#FFE082");

			case RETRYING -> Color.parseColor("#FF6D00");

			case IDLE -> Color.parseColor("#9E9E9E");

			default -> {
				throw new kotlin.NoWhenBranchMatchedException();
			}
		};
	}

	/**
	 * Produces text such as "title (3)  ·  retry 2 · backoff 500ms" over a one-pixel-density
	 * divider line, with 8dp of space above the section.
	 */
	private View sectionHeader(@NonNull Context ctx, @NonNull String title, int count, @Nullable String retrySuffix) {
		TextView header = new TextView(ctx);
		header.setText(title + " (" + count + ")" + (retrySuffix != null ? "  \u00B7  " + retrySuffix : ""));
		header.setTextColor(Color.parseColor("#90CAF9"));
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		header.setTypeface(Typeface.DEFAULT_BOLD);
		header.setPadding(0, dp(ctx, 2), 0, dp(ctx, 2));

		View divider = new View(ctx);
		divider.setBackgroundColor(Color.parseColor("#3390CAF9"));
		divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(ctx, 1)));

		LinearLayout wrap = new LinearLayout(ctx);
		wrap.setOrientation(LinearLayout.VERTICAL);
		wrap.setPadding(0, dp(ctx, 8), 0, 0);
		wrap.addView(header);
		wrap.addView(divider);
		return wrap;
	}

	/**
	 * Drags the panel by changing its translation, not its layout position. Raw screen coordinates
	 * are used because the header moves with the panel. For example, a press at rawX 100 with
	 * translationX 0 that moves to rawX 160 sets translationX to 60.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void makeDraggable(@NonNull View header, @NonNull View panel) {
		Ref.FloatRef ox = new Ref.FloatRef();
		Ref.FloatRef oy = new Ref.FloatRef();
		Ref.FloatRef rx = new Ref.FloatRef();
		Ref.FloatRef ry = new Ref.FloatRef();
		// The Ref holders give the lambda mutable state that is shared between the down and move
		// events. Other actions return false, so they are not consumed.
		header.setOnTouchListener((view, event) -> switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN -> {
				ox.element = panel.getTranslationX();
				oy.element = panel.getTranslationY();
				rx.element = event.getRawX();
				ry.element = event.getRawY();
				yield true;
			}

			case MotionEvent.ACTION_MOVE -> {
				panel.setTranslationX(ox.element + (event.getRawX() - rx.element));
				panel.setTranslationY(oy.element + (event.getRawY() - ry.element));
				yield true;
			}

			default -> false;
		});
	}

	public static void toastToggleClicked(@NonNull TextView toggle, @NonNull View v) {toggleToasts(toggle, v);}

	/**
	 * Updates the toggle's label and color right away; the toasts themselves start or stop on the
	 * next render.
	 */
	private static void toggleToasts(@NonNull TextView toggle, @NonNull View v) {
		toastsEnabled = !toastsEnabled;
		toggle.setText(toastsEnabled ? "\uD83D\uDD14 on" : "\uD83D\uDD14 off");
		toggle.setTextColor(toastsEnabled ? Color.parseColor("#8BC34A") : Color.LTGRAY);
	}

	public static void closeClicked(@NonNull WildlifeAdsManager mgr, @NonNull View v) {onToggleClick(mgr, v);}

	private static void onToggleClick(@NonNull WildlifeAdsManager mgr, @NonNull View v) {INSTANCE.toggle(mgr);}

	/**
	 * A toast fires when a unit enters LOADING or READY, or moves into a failure state from a
	 * non-failure or unknown state. A null previous state counts as a change, so the first pass
	 * after show can toast every unit already loading or ready.
	 */
	private void toastLoadActivity(@NonNull Context ctx, @NonNull List<AdUnitLoadStateSnapshot> snapshots) {
		for (AdUnitLoadStateSnapshot s : snapshots) {
			AdUnitLoadStateSnapshot.State previous = lastState.get(s.getAdUnitId());
			if ((s.getState() == AdUnitLoadStateSnapshot.State.LOADING) && (previous != s.getState())) {
				String text = String.join("", "\u27F3 ", s.getAdType().name(), " loading\n", s.getAdUnitId());
				Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
			}
			else if ((s.getState() == AdUnitLoadStateSnapshot.State.READY) && (previous != s.getState())) {
				Number floor = s.getLastBidFloor();
				String floorText = floor != null ? String.format("$%.2f", floor.doubleValue()) : "no floor";
				Toast.makeText(ctx, "\u2713 " + s.getAdType().name() + " loaded \u00B7 " + floorText + "\n" + s.getAdUnitId(), Toast.LENGTH_SHORT).show();
			}
			else if (s.getState().isFailure() && ((previous == null) || !previous.isFailure())) {
				// The error code is taken from the mediation code, then the generic code, then
				// "?".
				String errorCode = s.getLastMediationErrorCode();
				if (errorCode == null) {
					errorCode = s.getLastErrorCode();
					if (errorCode == null) errorCode = "?";
				}
				Toast.makeText(ctx, "\u2717 " + s.getAdType().name() + " failed \u00B7 " + errorCode + "\n" + s.getAdUnitId(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Looks up a fresh snapshot matching both the unit id and the ad type. Nothing is shown if the
	 * panel was hidden or the unit has disappeared since the row was drawn.
	 */
	private void showTooltip(@NonNull View anchor, @NonNull AdType type, @NonNull String adUnitId) {
		Context ctx = appContext;
		if (ctx == null) return;
		List<AdUnitLoadStateSnapshot> snapshots;
		try {
			WildlifeAdsManager managerRef = manager;
			snapshots = managerRef != null ? WildlifeAdsManagerDebugKt.getLoadStateSnapshots(managerRef) : null;
		} catch (Throwable ignored) {
			snapshots = null;
		}
		if (snapshots == null) return;
		AdUnitLoadStateSnapshot snapshot = snapshots.stream().filter(item -> item.getAdUnitId().equals(adUnitId) && (item.getAdType() == type)).findFirst().orElse(null);
		if (snapshot == null) return;

		Double floor = snapshot.getLastBidFloor();
		String floorText = floor != null ? String.format("$%.2f", floor) : "—";
		Double ecpm = snapshot.getLastEcpm();
		String ecpmText = ecpm != null ? String.format("$%.2f", ecpm) : "—";
		Number retryDelay = snapshot.getLastRetryDelayMs();
		// Retry details appear only for per-unit retries. For example: "retry 2 · floorRetry 1 ·
		// retryDelay 3000ms"; the retryDelay part is left out when there is no delay.
		String retryInfo = snapshot.getRetryIsPerUnit() ? "\nretry " + snapshot.getRetryCount() + " \u00B7 floorRetry " + snapshot.getFloorRetryCount() + (retryDelay != null ? " \u00B7 retryDelay " + retryDelay.longValue() + "ms" : "") : "";
		String errorInfo = snapshot.getLastErrorCode() != null ? "\nerror " + snapshot.getLastErrorCode() + (snapshot.getLastMediationErrorCode() != null ? " \u00B7 " + snapshot.getLastMediationErrorCode() : "") : "";
		String text = snapshot.getAdType().name() + " " + snapshot.getAdUnitId() + "\nstate " + snapshot.getState() + "\nfloor " + floorText + " \u00B7 ecpm " + ecpmText + retryInfo + errorInfo;

		TextView tip = new TextView(ctx);
		tip.setText(text);
		tip.setTextColor(Color.WHITE);
		tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		tip.setTypeface(Typeface.MONOSPACE);
		tip.setPadding(dp(ctx, 12), dp(ctx, 8), dp(ctx, 12), dp(ctx, 8));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#F51B2A38"));
		bg.setCornerRadius(dp(ctx, 6));
		bg.setStroke(dp(ctx, 1), Color.parseColor("#5590CAF9"));
		tip.setBackground(bg);
		tip.setContentDescription("wildads-monitor-tooltip");

		// The popup is non-focusable so the activity keeps input focus. It is outside-touchable
		// and has a transparent background drawable, so that PopupWindow can close it on an
		// outside touch.
		PopupWindow popup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setOutsideTouchable(true);
		popup.setFocusable(false);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		// If the anchor is no longer attached, the error is swallowed and the scheduled dismiss
		// becomes a no-op.
		try {popup.showAsDropDown(anchor, dp(ctx, 16), 0);} catch (Throwable ignored) {}

		// The popup closes after 4 seconds. Dismiss errors are swallowed, for example when an
		// outside touch already closed it.
		handler.postDelayed(() -> runTooltipDismiss(popup), 4000);
	}

	public static void rowClicked(@NonNull AdUnitLoadStateSnapshot snapshot, @NonNull View view) {onRowClick(snapshot, view);}

	private static void onRowClick(@NonNull AdUnitLoadStateSnapshot snapshot, @NonNull View view) {INSTANCE.showTooltip(view, snapshot.getAdType(), snapshot.getAdUnitId());}

	public static void runTooltipDismiss(@NonNull PopupWindow popup) {dismissTooltip(popup);}

	private static void dismissTooltip(@NonNull PopupWindow popup) {
		try {popup.dismiss();} catch (Throwable ignored) {}
	}

	public static int maxScrollHeight(@NonNull Context ctx) {return computeMaxHeight(ctx);}

	/**
	 * The cap is 60% of the screen height, but never below 160dp. For example, 2400 px gives 1440;
	 * 400 px at density 3 gives 240, which is below 480, so 480 is used.
	 */
	private static int computeMaxHeight(@NonNull Context ctx) {
		int maxHeight = (int) ((ctx.getResources().getDisplayMetrics().heightPixels * 0.6));
		int min = INSTANCE.dp(ctx, 160);
		if (maxHeight < min) return min;
		return maxHeight;
	}

	// ─── Bid floor debug section ───────────────────────────────────────────────

	@NonNull
	private View bidFloorSection(@NonNull Context ctx, @NonNull BidFloorDebugSnapshot snap) {
		// Shows the global region and the last impression of any type, then one block per entry of
		// the per-type map, in that map's iteration order.
		TextView header = new TextView(ctx);
		header.setText("Bid floor");
		header.setTextColor(Color.parseColor("#FFB74D"));
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		header.setTypeface(Typeface.DEFAULT_BOLD);
		header.setPadding(0, dp(ctx, 8), 0, dp(ctx, 2));

		LinearLayout container = new LinearLayout(ctx);
		container.setOrientation(LinearLayout.VERTICAL);
		container.addView(header);

		// Global summary
		String region = snap.getRegion();
		container.addView(kvRow(ctx, "region", region != null ? region : "—"));
		container.addView(kvRow(ctx, "last imp (any type)", formatEcpm(snap.getGlobalLastImpressionEcpm())));

		// Per-type sections
		for (Map.Entry<AdType, BidFloorAdTypeDebug> entry : snap.getPerAdType().entrySet()) {
			AdType adType = entry.getKey();
			BidFloorAdTypeDebug typeDebug = entry.getValue();

			TextView typeHeader = new TextView(ctx);
			String overrideTag = typeDebug.getOverridden() ? " (override)" : "";
			typeHeader.setText(adType.name() + " — base " + formatEcpm(typeDebug.getResolvedBaseEcpm()) + overrideTag);
			typeHeader.setTextColor(Color.parseColor("#90CAF9"));
			typeHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			typeHeader.setTypeface(Typeface.DEFAULT_BOLD);
			typeHeader.setPadding(0, dp(ctx, 6), 0, 0);
			container.addView(typeHeader);

			container.addView(kvRow(ctx, "  enabled", typeDebug.getEnabled() ? "yes" : "no"));
			container.addView(kvRow(ctx, "  strategy", typeDebug.getBaseEcpmCalculation()));
			container.addView(kvRow(ctx, "  algorithm", typeDebug.getAlgorithm()));
			// Shows the fallback choice followed by its multiplier with two decimals, such as
			// "×1.50".
			container.addView(kvRow(ctx, "  fallback", typeDebug.getPreviousSessionFallback() + " ×" + String.format("%.2f", typeDebug.getPreviousSessionMultiplier())));
			container.addView(kvRow(ctx, "  static fallback", typeDebug.getStaticFallbackEnabled() ? "on" : "off"));

			// This session imp
			String sessionImp = formatEcpm(typeDebug.getLastImpressionEcpm()) + "  n" + typeDebug.getImpressionCount() + " avg " + formatEcpm(typeDebug.getMeanImpressionEcpm());
			// Formatted as the last value, the count and the mean, for example "$1.20  n4 avg
			// $0.95".
			container.addView(kvRow(ctx, "  session imp", sessionImp));

			// This session cache
			String sessionCache = formatEcpm(typeDebug.getLastCachedEcpm()) + "  n" + typeDebug.getCachedCount() + " avg " + formatEcpm(typeDebug.getMeanCachedEcpm());
			// Uses the same last, count and mean layout as the impression line, but with cached
			// ecpm values.
			container.addView(kvRow(ctx, "  session cache", sessionCache));

			// Prev imp / cache
			container.addView(kvRow(ctx, "  prev imp", formatEcpm(typeDebug.getPreviousSessionShownEcpm())));
			container.addView(kvRow(ctx, "  prev cache", formatEcpm(typeDebug.getPreviousSessionCachedEcpm())));
		}

		return container;
	}

	/**
	 * Takes a primitive double, so unlike formatNullableEcpm it never produces a dash.
	 */
	@NonNull
	private static final String formatEcpm(double ecpm) {return String.format("$%.2f", ecpm);}

	/**
	 * The key column is fixed at 120dp, so values line up across rows; the value takes the
	 * remaining width.
	 */
	@NonNull
	private View kvRow(@NonNull Context ctx, @NonNull String key, @NonNull String value) {
		TextView keyView = new TextView(ctx);
		keyView.setText(key);
		keyView.setTextColor(Color.parseColor("#8C8C8C"));
		keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		keyView.setTypeface(Typeface.MONOSPACE);
		LinearLayout.LayoutParams keyLp = new LinearLayout.LayoutParams(dp(ctx, 120), ViewGroup.LayoutParams.WRAP_CONTENT);
		keyLp.setMarginEnd(dp(ctx, 6));
		keyView.setLayoutParams(keyLp);

		TextView valView = new TextView(ctx);
		valView.setText(value);
		valView.setTextColor(Color.parseColor("#D9D9D9"));
		valView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		valView.setTypeface(Typeface.MONOSPACE);
		valView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		LinearLayout row = new LinearLayout(ctx);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.addView(keyView);
		row.addView(valView);
		return row;
	}
}
