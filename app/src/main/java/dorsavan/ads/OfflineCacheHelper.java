/*
 * Serves as a multi-purpose helper whose five generic fields (host, store, key, listener, closed)
 * mean something different for each constructor, and each group of methods casts them back to the
 * types its own constructor stored. One group records an offline signal row in SQLite, reports a
 * load error to a listener and abandons an HTTP cache write. Another drives nested scrolling for a
 * NestedScrollView, and another decides how a plugin WebView handles each URL, trying app intents
 * before letting the page load. The rest call a loaded object by reflection to build Base64 signal
 * tokens, and they install program files under a per-id cache directory while the static LOCK is
 * held. Calling a method on an instance built by a different constructor can fail at a cast or a
 * null dereference.
 */
package dorsavan.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.widget.NestedScrollView;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class OfflineCacheHelper implements DatabaseCallback, ListenerEvent {

  /**
   * Static monitor shared by every instance; installCache and updateCache both hold it, so cache
   * files and the stored program state are never rewritten by two threads at once.
   */
  public static final Object LOCK = new Object();

  /**
   * Context, signal holder, cache editor, impression owner or reflective target, depending on the
   * constructor; getParentForType also reads it as the touch-type nested scroll parent.
   */
  public Object host;

  /**
   * SharedPreferences, Logger2, entry list, cache DataSink or media-events owner; getParentForType
   * reads it as the non-touch nested scroll parent.
   */
  public Object store;

  /**
   * The only final field: the id string that names the cache subdirectory and suffixes preference
   * keys, the URL scheme set, the scroll view, signal params, the cache body sink or the creative
   * type.
   */
  public final Object key;

  /**
   * EventReporter/EventLogger for timing, the PluginWebView, the signal outcome, the HttpCache, or
   * the scratch consumed array reused by dispatchNestedScroll.
   */
  public Object listener;

  /**
   * Overloaded flag: in the signal constructor it is the request success, for the cache editor it
   * marks release as done, for scrolling it enables dispatch, for the WebView it allows opening
   * links externally, and for the token methods it clears maps after use.
   */
  public boolean closed = false;

  /**
   * Sets up the program cache and token instance: key is the settings id as a decimal string (id 7
   * gives "7"), which both getCacheDir and the preference key names depend on.
   */
  public OfflineCacheHelper(Context context, CacheSettings zSettings, EventReporter vsh,
      boolean z) {
    this.host = context;
    this.key = Integer.toString(zSettings.id);
    // Private preferences file holding the encoded current and previous program state written by
    // installCache and updateCache.
    this.store = context.getSharedPreferences(
            "pcvmspf",
            Context.MODE_PRIVATE);
    this.listener = vsh;
    this.closed = z;
  }

  /**
   * Sets up URL routing for a plugin WebView; closed starts false, so shouldOverrideUrl never
   * opens links in an external browser unless the flag is set later.
   */
  public OfflineCacheHelper(Context context, PluginWebView webView) {
    this.host = context;
    this.listener = webView;
    this.store = Logger2.instance;
    // URL schemes whose links are forwarded to Unity.
    String[] schemes = {"uniwebview"};
    // Insertion-ordered set, so shouldOverrideUrl tests the schemes in the order they were added.
    LinkedHashSet set = new LinkedHashSet<>(CollectionSizes.mapCapacity(1));
    ArrayCollections.toCollection(schemes, set);
    this.key = set;
  }

  /**
   * Only key is set; host and store (the parent views) and closed (enabled) must be assigned
   * later, or dispatchNestedScroll returns false.
   */
  public OfflineCacheHelper(NestedScrollView view) {
    this.key = view;
  }

  /**
   * Plain field-by-field constructor used where no typed setup applies.
   */
  public OfflineCacheHelper(Object host, Object store, Object key, Object listener, boolean z) {
    this.host = host;
    this.store = store;
    this.key = key;
    this.listener = listener;
    this.closed = z;
  }

  /**
   * Captures one finished signal request; recordRequestStats later turns these fields into an
   * OfflineSignal row.
   */
  public OfflineCacheHelper(SignalHolder holder, boolean success, ArrayList entries,
      SignalParams params, SignalOutcome outcome) {
    this.host = holder;
    this.closed = success;
    this.store = entries;
    this.key = params;
    this.listener = outcome;
  }

  /**
   * Opens the editor's sink at index 1 and wraps it in a CacheBodySink that receives this helper,
   * so the sink can reach release() on failure.
   */
  public OfflineCacheHelper(HttpCache cache, CacheEditor editor) {
    this.listener = cache;
    this.host = editor;
    DataSink sink = editor.newSink(1);
    this.store = sink;
    this.key = new CacheBodySink(cache, this, sink);
  }

  /**
   * Stores an ad session configuration as is; use create() to get the ownership checks.
   */
  public OfflineCacheHelper(AdCreativeType creativeType, AdImpressionType impressionType,
      AdOwner impressionOwner, AdOwner mediaEventsOwner, boolean enabled) {
    this.key = creativeType;
    this.listener = impressionType;
    this.host = impressionOwner;
    this.store = mediaEventsOwner;
    this.closed = enabled;
  }

  /**
   * Validates the combination before building: a NONE impression owner, or a NATIVE owner together
   * with a DEFINED_BY_JAVASCRIPT creative or impression type, is passed to com.facebook.c0.j with
   * a message and ends in null; every other combination yields a new instance.
   */
  public static OfflineCacheHelper create(AdCreativeType creativeType,
      AdImpressionType impressionType, AdOwner impressionOwner, AdOwner mediaEventsOwner,
      boolean enabled) {
    if (impressionOwner != AdOwner.NONE) {
      AdCreativeType byJavascript = AdCreativeType.DEFINED_BY_JAVASCRIPT;
      AdOwner nativeOwner = AdOwner.NATIVE;
      // Creative type is checked first; the impression type check below runs only when the
      // creative type passes.
      if (creativeType == byJavascript && impressionOwner == nativeOwner) {
        com.facebook.c0.j("ImpressionType/CreativeType can only be defined as DEFINED_BY_JAVASCRIPT if Impression Owner is JavaScript");
      } else {
        if (impressionType != AdImpressionType.DEFINED_BY_JAVASCRIPT
            || impressionOwner != nativeOwner) {
          return new OfflineCacheHelper(creativeType, impressionType, impressionOwner,
              mediaEventsOwner, enabled);
        }
        com.facebook.c0.j("ImpressionType/CreativeType can only be defined as DEFINED_BY_JAVASCRIPT if Impression Owner is JavaScript");
      }
    } else {
      com.facebook.c0.j("Impression owner is none");
    }
    return null;
  }

  /**
   * Runs with an open SQLiteDatabase and writes one OfflineSignal row plus statistic counters,
   * unless the collector's feature flag is set, in which case nothing is written.
   */
  @Override
  public Object recordRequestStats(Object obj) {
    SignalCollector collector = (SignalCollector) ((SignalHolder) this.host).collector;
    SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
    if (((FeatureFlag) collector.flag).isSet()) {
      return null;
    }

    SignalOutcome outcome = (SignalOutcome) this.listener;
    SignalParams params = (SignalParams) this.key;
    ArrayList arrayList = (ArrayList) this.store;
    boolean z = this.closed;
    MessageBuilder builder = OfflineSignal.newBuilder();
    // Each setter is preceded by copyOnWrite so the builder modifies its own instance and not a
    // message that may already be shared.
    builder.copyOnWrite();
    ((OfflineSignal) builder.instance).addAllEntries(arrayList);
    Context context = collector.context;
    // Airplane mode is encoded as 1 when off and 2 when on, read from the global setting with a
    // default of 0 (off).
    int i = 1;
    if (Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0) {
      i = 2;
    }
    builder.copyOnWrite();
    ((OfflineSignal) builder.instance).setAirplaneMode(i);
    TelephonyManager telephonyManager = collector.telephonyManager;
    AdServices services = AdServices.instance;
    int networkType = services.deviceInfo.getNetworkType(context, telephonyManager);
    builder.copyOnWrite();
    ((OfflineSignal) builder.instance).setNetworkType(networkType);
    RequestStats stats = collector.stats;
    long j;
    // Each statistic is read under its own lock; duration is read while holding both the stats
    // monitor and durationLock, in that order.
    synchronized (stats.timestampLock) {
      j = stats.timestamp;
    }
    builder.copyOnWrite();
    ((OfflineSignal) builder.instance).setTimestamp(j);
    long duration;
    synchronized (stats) {
      synchronized (stats.durationLock) {
        duration = stats.duration;
      }
    }
    builder.copyOnWrite();
    ((OfflineSignal) builder.instance).setDuration(duration);
    int count;
    synchronized (stats.countLock) {
      count = stats.count;
    }
    builder.copyOnWrite();
    ((OfflineSignal) builder.instance).setCount(count);
    builder.copyOnWrite();
    ((OfflineSignal) builder.instance).setOutcome(outcome);
    builder.copyOnWrite();
    ((OfflineSignal) builder.instance).setParams(params);
    int signalType = collector.signalType;
    builder.copyOnWrite();
    ((OfflineSignal) builder.instance).setSignalType(signalType);
    // Result is 1 when the request failed (closed false) and 2 when it succeeded.
    int result = !z ? 1 : 2;
    builder.copyOnWrite();
    ((OfflineSignal) builder.instance).setResult(result);
    long elapsedTime = stats.getElapsedTime();
    builder.copyOnWrite();
    ((OfflineSignal) builder.instance).setElapsedTime(elapsedTime);
    long currentTimeMillis = System.currentTimeMillis();
    builder.copyOnWrite();
    ((OfflineSignal) builder.instance).setCreatedAt(currentTimeMillis);
    // Wi-Fi state uses the same encoding as airplane mode: 1 off, 2 on.
    int wifiState =
        Settings.Global.getInt(context.getContentResolver(), "wifi_on", 0) != 0 ? 2 : 1;
    builder.copyOnWrite();
    ((OfflineSignal) builder.instance).setWifiState(wifiState);
    byte[] bytes = ((OfflineSignal) builder.build()).toByteArray();
    // Every recorded request raises completed_requests; failed ones also raise failed_requests, so
    // a failure changes both counters.
    sQLiteDatabase.execSQL(
        "UPDATE offline_signal_statistics SET value = value+1 WHERE statistic_name = 'completed_requests'");
    if (!z) {
      sQLiteDatabase.execSQL(
          "UPDATE offline_signal_statistics SET value = value+1 WHERE statistic_name = 'failed_requests'");
    }
    // The row is keyed by a fresh elapsed-time read, not by the value already stored in the
    // message above.
    OfflineSignalDb.insert(sQLiteDatabase, collector.stats.getElapsedTime(), bytes);
    return null;
  }

  /**
   * Forwards the stored load error to one listener, always using window index 0 and the media
   * period id taken from the target.
   */
  @Override
  public void dispatchResult(Object obj) {
    EventTarget target = (EventTarget) this.host;
    MediaPeriodKey mediaPeriodId = (MediaPeriodKey) target.mediaPeriodId;

    ((LoadEventListener) obj).onLoadError(0, mediaPeriodId, (LoadInfo) this.store,
        (LoadData) this.key, (IOException) this.listener, this.closed);
  }

  /**
   * Abandons the cache write at most once: closed is tested and set while the HttpCache monitor is
   * held, so a second or concurrent call returns before closing the sink again.
   */
  public void release() {
    boolean z;
    HttpCache cache = (HttpCache) this.listener;

    synchronized (cache) {
      z = this.closed;
      this.closed = true;
    }

    if (z) {
      return;
    }

    // The sink is closed before the editor is aborted, so no more body bytes reach the entry being
    // discarded.
    IoUtils.closeQuietly((DataSink) this.store);

    try {
      if (false) {
        throw (IOException) null;
      }
      ((CacheEditor) this.host).abort();
    } catch (IOException unused) {
    }
  }

  /**
   * Passes a scroll the child did not consume on to the parent for the given type (0 touch, 1
   * non-touch); it returns true only when dispatch is enabled, a parent exists and at least one
   * delta is non-zero.
   */
  public boolean dispatchNestedScroll(int i, int i2, int i3, int i4, int[] iArr, int i5, int[] iArr2) {
    NestedScrollView nestedScrollView = (NestedScrollView) this.key;
    if (!this.closed) {
      return false;
    }
    ViewParent parentForType = getParentForType(i5);
    if (parentForType == null) {
      return false;
    }
    if (i != 0 || i2 != 0 || i3 != 0 || i4 != 0) {
      int i6 = 0;
      int i7 = 0;
      // The window position is recorded before the parent scrolls so the offset written back
      // afterwards is the change the parent caused.
      if (iArr != null) {
        nestedScrollView.getLocationInWindow(iArr);
        i6 = iArr[0];
        i7 = iArr[1];
      }
      // With no caller array, the consumed amounts go into a reused two-element scratch array kept
      // in listener and reset to zero each time.
      if (iArr2 == null) {
        if (((int[]) this.listener) == null) {
          this.listener = new int[2];
        }
        iArr2 = (int[]) this.listener;
        iArr2[0] = 0;
        iArr2[1] = 0;
      }
      if (parentForType instanceof NestedParentWithConsumed) {
        ((NestedParentWithConsumed) parentForType).onNestedScroll(nestedScrollView, i, i2, i3, i4, i5, iArr2);
      } else {
        // Parents without the consumed-reporting callback are assumed to take all of the
        // unconsumed distance, e.g. unconsumed (0, 30) adds 30 to consumed y.
        iArr2[0] = iArr2[0] + i3;
        iArr2[1] = iArr2[1] + i4;
        if (parentForType instanceof NestedParentTyped) {
          ((NestedParentTyped) parentForType).onNestedScroll(nestedScrollView, i, i2, i3, i4, i5);
        } else if (i5 == 0) {
          try {
            ViewParentHelper.onNestedScroll(parentForType, nestedScrollView, i, i2, i3, i4);
          } catch (AbstractMethodError e) {
            Log.e("ViewParentCompat", "ViewParent " + String.valueOf(parentForType) + " does not implement interface method onNestedScroll", e);
          }
        }
      }
      // Offset is the window movement caused by the parent, e.g. y 200 before and 150 after gives
      // -50.
      if (iArr != null) {
        nestedScrollView.getLocationInWindow(iArr);
        iArr[0] = iArr[0] - i6;
        iArr[1] = iArr[1] - i7;
      }
      return true;
    }
    // Zero deltas dispatch nothing, but a provided offset array is still cleared so the caller
    // never reads stale values.
    if (iArr == null) {
      return false;
    }
    iArr[0] = 0;
    iArr[1] = 0;
    return false;
  }

  /**
   * Type 0 maps to host, type 1 to store; any other type has no parent and yields null.
   */
  public ViewParent getParentForType(int i) {
    if (i == 0) {
      return (ViewParent) this.host;
    }
    if (i != 1) {
      return null;
    }
    return (ViewParent) this.store;
  }

  /**
   * Returns true when the URL was handled outside the WebView and false when the WebView should
   * load it itself; z reports whether the load came from a redirect, which blocks the
   * external-browser path below.
   */
  public boolean shouldOverrideUrl(String str, boolean z) {
    String str2;
    str2 = str;
    Context context = (Context) this.host;
    PluginWebView webView = (PluginWebView) this.listener;
    String str3 = webView.name;
    MessageSender messageSender = webView.messageSender;
    Logger2 logger2 = (Logger2) this.store;
    Locale locale = Locale.ROOT;
    // Matching uses the lower-cased copy, while intents and messages use the original URL so case
    // in paths and queries survives.
    String lowerUrl = MessageFormatter.toLowerCase(locale, str2, locale);
    // file: URLs are never sent to other apps: they load when file access is enabled and are
    // otherwise blocked with an error message to Unity.
    if (StringMatching.startsWith(lowerUrl, "file:", false)) {
      WebSettings settings = webView.getSettings();
      if (settings.getAllowFileAccess()) {
        Logger2.instance.log(2, "Loading a local file. The local file loading will never be overridden.");
        return false;
      }
      Logger2.instance.log(3,
          "Local file loading is disabled. To enable loading from a `file://` URL, call `SetAllowFileAccess` with true.");

      messageSender.sendError(str3, 3, new ErrorPayload(0, "", "-1",
          "Local file loading is disabled."));
      return true;
    }
    // Internal URLs are always consumed; the video-end marker also closes any full-screen custom
    // view.
    if (StringMatching.startsWith(lowerUrl, "uniwebviewinternal://", false)) {
      if (StringUtils.contains(lowerUrl, "__uniwebview_internal_video_end", false)) {
        webView.chromeClient.onHideCustomView();
      }
      logger2.log(2, "Url handled internally in UniWebView");
      return true;
    }
    LogHelper.logWithPrefix("Checking url could match with a defined url scheme: ", lowerUrl,
        logger2, 1);
    Set set = (Set) this.key;
    if (set == null || !set.isEmpty()) {
      Iterator it = set.iterator();
      while (it.hasNext()) {
        String str4 = (String) it.next();
        StringBuilder sb2 = new StringBuilder();
        sb2.append(str4);
        sb2.append("://");
        if (StringMatching.startsWith(lowerUrl, sb2.toString(), false)) {
          StringBuilder sb3 = new StringBuilder("Found url matching scheme: ");
          sb3.append(lowerUrl);
          logger2.log(1, sb3.toString());
          StringBuilder sb4 = new StringBuilder("Url handled by defined scheme. Redirected to Unity. ");
          sb4.append(str2);
          logger2.log(2, sb4.toString());
          messageSender.sendMessage(5, str3, str2);
          return true;
        }
      }
    }
    StringBuilder sb5 = new StringBuilder("Did not find a matched scheme for: ");
    sb5.append(lowerUrl);
    logger2.log(1, sb5.toString());
    Intent intent = null;
    // sms, tel, mailto, intent and market are tried in that order; as soon as one intent starts an
    // activity, control skips to the final "handled by intent" return, and a null or failed intent
    // moves on to the next prefix.
    if (StringMatching.startsWith(lowerUrl, "sms:", false)) {
      logger2.log(2, "Received sms url...");
      intent = new Intent("android.intent.action.VIEW", Uri.parse(str2));
      intent.addCategory("android.intent.category.DEFAULT");
      intent.addCategory("android.intent.category.BROWSABLE");
    }
    if (!tryStartActivity(intent)) {
      Intent intent2 = null;
      if (StringMatching.startsWith(lowerUrl, "tel:", false)) {
        logger2.log(2, "Received tel url...");
        intent2 = new Intent("android.intent.action.DIAL", Uri.parse(str2));
      }
      if (!tryStartActivity(intent2)) {
        Intent intent3 = null;
        if (StringMatching.startsWith(lowerUrl, "mailto:", false)) {
          logger2.log(2, "Received mailto url...");
          intent3 = new Intent("android.intent.action.SENDTO", Uri.parse(str2));
        }
        if (!tryStartActivity(intent3)) {
          Intent intent4 = null;
          if (StringMatching.startsWith(lowerUrl, "intent:", false)) {
            logger2.log(2, "Received intent url...");
            try {
              // Flag 1 is Intent.URI_INTENT_SCHEME, which parses the "intent:" syntax.
              Intent parseUri = Intent.parseUri(str2, 1);
              limitToBrowsable(parseUri);
              // 65536 is PackageManager.MATCH_DEFAULT_ONLY; when no activity matches but the
              // intent names a package, a market details link for that package is opened instead.
              if (context.getPackageManager().resolveActivity(parseUri, 65536) != null) {
                intent4 = parseUri;
              } else {
                String packageName = parseUri.getPackage();
                if (packageName != null) {
                  intent4 = new Intent("android.intent.action.VIEW");
                  intent4.setData(Uri.parse("market://details?id=" + packageName));
                }
              }
            } catch (Exception e) {
              StringBuilder sb6 = new StringBuilder();
              sb6.append("Parsing intent url error: ");
              sb6.append(e.getMessage());
              logger2.log(4, sb6.toString());
            }
          }
          if (!tryStartActivity(intent4)) {
            Intent intent5 = null;
            if (StringMatching.startsWith(lowerUrl, "market:", false)) {
              logger2.log(2, "Received market url...");
              try {
                // Parse errors here and above are logged and leave the intent null, so the chain
                // simply moves on.
                intent5 = Intent.parseUri(str2, 1);
                limitToBrowsable(intent5);
              } catch (Exception e2) {
                StringBuilder sb7 = new StringBuilder();
                sb7.append("Parsing market url error. ");
                sb7.append(e2.getMessage());
                logger2.log(4, sb7.toString());
              }
            }
            if (!tryStartActivity(intent5)) {
              // Only user-initiated navigations (not redirects) with the flag set, and whose hit
              // test type is not 0 (unknown), are opened in an external browser.
              if (!z && this.closed) {
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                if (hitTestResult.getType() != 0) {
                  logger2.log(2, "UniWebView is opening links in external browser.");
                  Intent intent6 = new Intent("android.intent.action.VIEW");
                  intent6.setData(Uri.parse(str2));
                  tryStartActivity(intent6);
                  return true;
                }
              }
              // Schemes the web view loads itself; anything else may go to another app.
              Iterable schemes = (Iterable) ListFactory.listOf(new String[]{"http:", "https:", "file:", "about:blank"});
              Intent intent7 = null;
              // The scheme list is never empty, so the else branch runs: URLs starting with any
              // listed prefix break out with no intent and are left to the WebView.
              if ((schemes instanceof Collection) && ((Collection) schemes).isEmpty()) {
                intent7 = new Intent("android.intent.action.VIEW", Uri.parse(str2));

                List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent7, 0);
                if (activities.isEmpty()) {
                  intent7 = null;
                }

              } else {
                Iterator it2 = schemes.iterator();
                while (true) {
                  if (!it2.hasNext()) {
                    // Any other scheme becomes a VIEW intent, kept only if at least one activity
                    // can resolve it; otherwise the URL falls through to loading in the WebView.
                    intent7 = new Intent("android.intent.action.VIEW", Uri.parse(str2));

                    List<ResolveInfo> activities2 = context.getPackageManager().queryIntentActivities(intent7, 0);
                    if (activities2.isEmpty()) {
                      intent7 = null;
                    }

                    break;
                  } else if (StringMatching.startsWith(lowerUrl, (String) it2.next(), false)) {
                    break;
                  }
                }
              }
              if (tryStartActivity(intent7)) {
                StringBuilder sb8 = new StringBuilder("Url handled by a third party app: ");
                sb8.append(str2);
                logger2.log(2, sb8.toString());
                return true;
              }
              StringBuilder sb9 = new StringBuilder("Url is opening without overridden: ");
              sb9.append(str2);
              logger2.log(2, sb9.toString());
              return false;
            }
          }
        }
      }
    }
    logger2.log(2, "Url handled by intent.");
    return true;
  }

  /**
   * Adds the browsable category and clears explicit component and selector, so the parsed intent
   * can only reach activities that accept browser links rather than any component named in the
   * URL.
   */
  private static void limitToBrowsable(Intent intent) {
    intent.addCategory(Intent.CATEGORY_BROWSABLE);
    intent.setComponent(null);
    intent.setSelector(null);
  }

  /**
   * Null means no intent applies and returns false without logging; a start failure is logged with
   * the intent's data and also returns false, so callers try the next option.
   */
  public boolean tryStartActivity(Intent intent) {
    if (intent == null) {
      return false;
    }
    try {
      ((Context) this.host).startActivity(intent);
      return true;
    } catch (Exception e) {
      Logger2 logger2 = (Logger2) this.store;
      logger2.log(4, "No Activity found to handle Intent: " + String.valueOf(intent.getData()));
      return false;
    }
  }

  /**
   * Builds a query-signal token: the map tagged "q" goes to the reflective xss call and the
   * returned bytes are wrapped by toBase64, so a failed call yields null.
   */
  public synchronized String getQuerySignals(Context context) {

    HashMap queryMap = ((ParameterMaps) key).forQuery();
    queryMap.put("f", "q");
    queryMap.put("ctx", context);
    queryMap.put("aid", null);

    byte[] bArrInvokeNative = invokeNative(queryMap);
    // With the flag set, the map is emptied after use so the context is no longer held by it.
    if (closed) {
      queryMap.clear();
    }

    return toBase64(bArrInvokeNative);
  }

  /**
   * Installs a new program under its header name while LOCK is held; it returns false when that
   * name is already current, when a directory, file or verification step fails, or when the
   * preferences commit fails.
   */
  public boolean installCache(ProgramBundle bundle, VerificationPolicy policy) {
    long jCurrentTimeMillis = System.currentTimeMillis();
    Object obj = LOCK;
    synchronized (obj) {
      StoredProgram currentState = readStoredState(1);
      String programName = bundle.getHeader().getName();
      // Installing the program that is already current is refused.
      if (currentState != null && currentState.getName().equals(programName)) {
        reportTiming(4014, jCurrentTimeMillis);
        return false;
      }

      long j = System.currentTimeMillis();
      File dir = this.getCacheDir(programName);
      // An existing directory is only reported; installation still continues and overwrites the
      // two files inside it.
      if (dir.exists()) {
        String isDirectory = dir.isDirectory() ? "1" : "0";
        String isFile = dir.isFile() ? "1" : "0";
        String detail = new StringBuilder(7).append("d:").append(isDirectory).append(",f:")
            .append(isFile).toString();
        ((EventReporter) listener).reportDetail(4023, j, detail);
        reportTiming(4015, j);
      } else if (!dir.mkdirs()) {
        String detail = "cw:".concat(dir.canWrite() ? "1" : "0");
        ((EventReporter) listener).reportDetail(4024, j, detail);
        reportTiming(4015, j);
        return false;
      }

      File cacheDir = this.getCacheDir(programName);
      File programFile = new File(cacheDir, "pcam.jar");
      File bytecodeFile = new File(cacheDir, "pcbc");

      if (!FileUtils.writeBytes(programFile, bundle.getProgram().toByteArray())) {
        reportTiming(4016, jCurrentTimeMillis);
        return false;
      }
      if (!FileUtils.writeBytes(bytecodeFile, bundle.getBytecode().toByteArray())) {
        reportTiming(4017, jCurrentTimeMillis);
        return false;
      }
      boolean verified = true;
      // Verification runs only when a policy is given, and a failed check deletes the whole
      // program directory so no unverified jar remains.
      if (policy != null) {

        try {
          verified = JarVerifier.verify(programFile);
        } catch (GeneralSecurityException unused) {
          verified = false;
        }

        if (!verified) {
          reportTiming(4018, jCurrentTimeMillis);
          FileUtils.deleteRecursively(cacheDir);
          return false;
        }
      }
      String strEncodeState = encodeState(bundle);
      long jCurrentTimeMillis2 = System.currentTimeMillis();
      // The state being replaced is read before the edit so it can be kept as the previous entry.
      String strString = ((SharedPreferences) this.store).getString("LATMTD".concat(String.valueOf((String) this.key)), null);
      SharedPreferences.Editor editorEdit = ((SharedPreferences) this.store).edit();
      editorEdit.putString("LATMTD".concat(String.valueOf((String) this.key)), strEncodeState);
      if (strString != null) {
        editorEdit.putString("FBAMTD".concat(String.valueOf((String) this.key)), strString);
      }
      // commit() is synchronous, so cleanup runs only after both keys are durably written.
      if (editorEdit.commit()) {
        HashSet hashSet = new HashSet();
        StoredProgram latestState = readStoredState(1);
        if (latestState != null) {
          hashSet.add(latestState.getName());
        }
        StoredProgram fallbackState = readStoredState(2);
        if (fallbackState != null) {
          hashSet.add(fallbackState.getName());
        }
        // Keeps just the current and previous program directories, e.g. with A, B and C present, B
        // current and C just installed, A is deleted.
        for (File file : new File(((Context) this.host).getDir("pccache", 0),
            (String) this.key).listFiles()) {
          if (!hashSet.contains(file.getName())) {
            FileUtils.deleteRecursively(file);
          }
        }
        reportTiming(5014, jCurrentTimeMillis);
        return true;
      }
      reportTiming(4019, jCurrentTimeMillis2);
      return false;
    }
  }

  /**
   * Same flow as getQuerySignals with the "v" tag, adding the view and activity to the map.
   */
  public synchronized String getViewSignals(Context context, View view, Activity activity) {

    HashMap viewMap = ((ParameterMaps) key).forView();
    viewMap.put("f", "v");
    viewMap.put("ctx", context);
    viewMap.put("aid", null);
    viewMap.put("view", view);
    viewMap.put("act", activity);

    byte[] bArrInvokeNative = invokeNative(viewMap);
    if (closed) {
      viewMap.clear();
    }

    return toBase64(bArrInvokeNative);
  }

  /**
   * Rewrites only the bytecode file and the current state for an already installed program; the
   * previous entry and the jar stay unchanged, and no directory is created or verified.
   */
  public boolean updateCache(ProgramBundle bundle) {
    long jCurrentTimeMillis = System.currentTimeMillis();
    synchronized (LOCK) {
      File cacheDir = getCacheDir(bundle.getHeader().getName());
      if (!FileUtils.writeBytes(new File(cacheDir, "pcbc"), bundle.getBytecode().toByteArray())) {
        reportTiming(4020, jCurrentTimeMillis);
        return false;
      }
      String strEncodeState = encodeState(bundle);
      SharedPreferences.Editor editorEdit = ((SharedPreferences) this.store).edit();
      editorEdit.putString("LATMTD".concat(String.valueOf((String) this.key)), strEncodeState);
      boolean zCommit = editorEdit.commit();
      if (zCommit) {
        reportTiming(5015, jCurrentTimeMillis);
      } else {
        reportTiming(4021, jCurrentTimeMillis);
      }
      return zCommit;
    }
  }

  /**
   * Same flow as getQuerySignals with the "c" tag, adding the creative category, view and
   * activity.
   */
  public synchronized String createClickToken(Context context, String creativeCategory, View view,
      Activity activity) {

    HashMap clickMap = ((ParameterMaps) key).forClick();
    clickMap.put("f", "c");
    clickMap.put("ctx", context);
    clickMap.put("cs", creativeCategory);
    clickMap.put("aid", null);
    clickMap.put("view", view);
    clickMap.put("act", activity);

    byte[] bArrInvokeNative = invokeNative(clickMap);
    if (closed) {
      clickMap.clear();
    }

    return toBase64(bArrInvokeNative);
  }

  /**
   * Passes the touch event to the reflective "he" method and logs the elapsed time; any failure,
   * including a missing method, becomes SignalException 2005.
   */
  public synchronized void sendTouchEvent(MotionEvent event) throws SignalException {
    try {
      long jCurrentTimeMillis = System.currentTimeMillis();
      HashMap touchMap = ((ParameterMaps) key).forTouch();

      touchMap.put("aid", null);
      touchMap.put("evt", event);

      host.getClass().getDeclaredMethod("he", Map.class).invoke(host, touchMap);

      ((EventLogger) listener).logDuration(3003, System.currentTimeMillis() - jCurrentTimeMillis);
    } catch (Exception e) {
      throw new SignalException(2005, e);
    }
  }

  /**
   * Resolves to pccache/<id>/<name>, e.g. id "7" and name "abc" give pccache/7/abc inside the
   * app's private directory area.
   */
  public File getCacheDir(String str) {
    File file = ((Context) this.host).getDir("pccache", 0);
    String str2 = (String) this.key;

    return new File(new File(file, str2), str);
  }

  /**
   * Reflective call to host's "init"; any failure, including a non-boolean result, becomes
   * SignalException 2001.
   */
  public synchronized boolean init()
      throws SignalException {
    try {
      return (boolean) host.getClass().getDeclaredMethod("init").invoke(host);
    } catch (Exception e) {
      throw new SignalException(2001, e);
    }
  }

  /**
   * Reflective "close" call timed in milliseconds; failures become SignalException 2003.
   */
  public synchronized void shutdown() throws SignalException {

    try {
      long elapsed = System.currentTimeMillis();
      host.getClass().getDeclaredMethod("close").invoke(host);

      EventLogger eventLogger = (EventLogger) this.listener;
      eventLogger.logDuration(3001, System.currentTimeMillis() - elapsed);
    } catch (Exception e) {
      throw new SignalException(2003, e);
    }
  }

  /**
   * Reflective "lcs" call returning an int; failures become SignalException 2006.
   */
  public synchronized int lastCallStatus() throws SignalException {
    try {
      return (int) host.getClass().getDeclaredMethod("lcs").invoke(host);
    } catch (Exception e) {
      throw new SignalException(2006, e);
    }
  }

  public void reportTiming(int n, long j) {
    ((EventReporter) this.listener).reportElapsed(n, j);
  }

  /**
   * Calls host's "xss" with a null first map and the given map; any failure is logged with its
   * elapsed time and yields null, which toBase64 passes through.
   */
  public synchronized byte[] invokeNative(Map map) {
    long startTime = System.currentTimeMillis();
    try {
      return (byte[]) host.getClass().getDeclaredMethod("xss", Map.class, Map.class).invoke(host, null, map);
    } catch (Exception e) {
      ((EventLogger) this.listener).logError(2007, System.currentTimeMillis() - startTime, e);
      return null;
    }
  }

  /**
   * Slot 1 reads the current program state and any other value reads the previous one; a missing
   * entry yields null.
   */
  public StoredProgram readStoredState(int i) {
    SharedPreferences sharedPreferences = (SharedPreferences) store;
    Object obj = key;

    String string = null;
    if (i == 1) {
      string = sharedPreferences.getString("LATMTD".concat(String.valueOf((String) obj)), null);
    }else{
      string =  sharedPreferences.getString("FBAMTD".concat(String.valueOf((String) obj)), null);
    }

    if (string != null) {

      long jCurrentTimeMillis = System.currentTimeMillis();
      try {
        if (false) {
          throw (InvalidMessageException) null;
        }
        byte[] decoded = Base64Codec.decode(string);
        ArrayBytes data = Bytes.copyOf(decoded, 0, decoded.length);
        ExtensionRegistry registry;
        // The closed flag selects the empty extension registry instead of the default instance.
        if (closed) {
          // These reads only force class initialization.
          ExtensionRegistry shared = ExtensionRegistry.sharedInstance;
          int androidMode = ProtoRuntime.androidMode;
          registry = ExtensionRegistry.emptyInstance;
        } else {
          registry = ExtensionRegistry.getInstance();
        }
        return StoredProgram.parseFrom(data, registry);
      } catch (InvalidMessageException unused) {

          return null;
      } catch (NullPointerException unused2) {
        reportTiming(2029, jCurrentTimeMillis);
        return null;
      } catch (RuntimeException unused3) {
        reportTiming(2032, jCurrentTimeMillis);
        return null;
      }
    }
    return null;
  }

  /**
   * Copies name, digest and the create, expire and check times from the bundle header into a
   * StoredProgram and Base64-encodes it, the form readStoredState decodes.
   */
  public static String encodeState(ProgramBundle model6Settings) {
    MessageBuilder builder = StoredProgram.newBuilder();
    String name = model6Settings.getHeader().getName();
    builder.copyOnWrite();
    ((StoredProgram) builder.instance).setName(name);

    String digest = model6Settings.getHeader().getDigest();
    builder.copyOnWrite();
    ((StoredProgram) builder.instance).setDigest(digest);

    long createTime = model6Settings.getHeader().getCreateTime();
    builder.copyOnWrite();
    ((StoredProgram) builder.instance).setCreateTime(createTime);

    long expireTime = model6Settings.getHeader().getExpireTime();
    builder.copyOnWrite();
    ((StoredProgram) builder.instance).setExpireTime(expireTime);

    long checkTime = model6Settings.getHeader().getCheckTime();
    builder.copyOnWrite();
    ((StoredProgram) builder.instance).setCheckTime(checkTime);

    return Base64Codec.encode(((StoredProgram) builder.build()).toByteArray());
  }

  /**
   * Wraps the bytes in an envelope and encodes it as URL-safe Base64.
   */
  public static String toBase64(byte[] input) {
    // A null input stays null so a failed reflective call reaches the caller as a null token.
    if (input == null) {
      return null;
    }

    MessageBuilder builder = SignalEnvelope.newBuilder();

    // Every envelope carries format 5 alongside a copy of the payload bytes.
    builder.copyOnWrite();
    ((SignalEnvelope) builder.instance).setFormat(5);

    ArrayBytes payload = Bytes.copyOf(input, 0, input.length);

    builder.copyOnWrite();
    ((SignalEnvelope) builder.instance).setPayload(payload);

    byte[] bArrB = ((SignalEnvelope) builder.build()).toByteArray();
    // Flag 11 combines Base64.URL_SAFE, NO_WRAP and NO_PADDING, so the token fits in a URL without
    // line breaks or '=' padding.
    return Base64.encodeToString(bArrB, 11);
  }
}
