/*
 * Groups nineteen single-argument actions into one class, each constant carrying an id that invoke
 * switches on, and every constant passes 1 to the superclass constructor. Id 0 canonicalizes a
 * file path, 1 formats a map entry, 2 yields an empty value for a context, and 3 and 4 log
 * data-store corruption with the process name. The rest act on a web view holder: reading
 * navigation state, URL, user agent or alpha, navigating, showing, hiding, reloading, stopping,
 * printing or tearing it down. Every case first calls getClass on its argument, so a null argument
 * throws NullPointerException before any work.
 */
package dorsavan.r8;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public final class WebViewAction extends AbstractFunction implements Function1 {
    public static final WebViewAction FUNCTION_0 = new WebViewAction(1, 0);
    public static final WebViewAction FUNCTION_1 = new WebViewAction(1, 1);
    public static final WebViewAction FUNCTION_2 = new WebViewAction(1, 2);
    public static final WebViewAction FUNCTION_3 = new WebViewAction(1, 3);
    public static final WebViewAction FUNCTION_4 = new WebViewAction(1, 4);
    public static final WebViewAction FUNCTION_5 = new WebViewAction(1, 5);
    public static final WebViewAction FUNCTION_6 = new WebViewAction(1, 6);
    public static final WebViewAction FUNCTION_7 = new WebViewAction(1, 7);
    public static final WebViewAction FUNCTION_8 = new WebViewAction(1, 8);
    public static final WebViewAction FUNCTION_9 = new WebViewAction(1, 9);
    public static final WebViewAction FUNCTION_10 = new WebViewAction(1, 10);
    public static final WebViewAction FUNCTION_11 = new WebViewAction(1, 11);
    public static final WebViewAction FUNCTION_12 = new WebViewAction(1, 12);
    public static final WebViewAction FUNCTION_13 = new WebViewAction(1, 13);
    public static final WebViewAction FUNCTION_14 = new WebViewAction(1, 14);
    public static final WebViewAction FUNCTION_15 = new WebViewAction(1, 15);
    public static final WebViewAction FUNCTION_16 = new WebViewAction(1, 16);
    public static final WebViewAction FUNCTION_17 = new WebViewAction(1, 17);
    public static final WebViewAction FUNCTION_18 = new WebViewAction(1, 18);
    /**
     * Values 0 to 17 have their own cases; 18, and any other id, fall to the default, which stops
     * loading.
     */
    public final int id;

    public WebViewAction(int i, int i2) {
        super(i);
        this.id = i2;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (id) {
            case 0: {
                File file = (File) obj;
                file.getClass();
                String absolutePath;
                try {
                    // Canonical form resolves symbolic links and . or .. segments, so /a/./b/../c
                    // yields /a/c when no links are involved.
                    absolutePath = file.getCanonicalFile().getAbsolutePath();
                } catch (IOException e) {
                    // Declaring a RuntimeException return lets this be written as a throw, so the
                    // compiler sees the branch end while the original IOException propagates
                    // unwrapped.
                    throw sneakyThrow(e);
                }
                absolutePath.getClass();
                // The canonical absolute path, not the input path, is what the FilePath wraps.
                return new FilePath(absolutePath);
            }
            case 1: {
                // Produces an indented "  key = value" line; the key must be a StringWrapper or
                // the cast fails.
                Map.Entry entry = (Map.Entry) obj;
                entry.getClass();
                Object value = entry.getValue();
                String s;
                if ((value instanceof byte[])) {
                    byte[] bytes = (byte[]) value;
                    StringBuilder builder = new StringBuilder();
                    builder.append("[");
                    int count = 0;
                    for (byte b : bytes) {
                        // The counter puts a separator before every element after the first, so
                        // bytes {1, -2} render as [1, -2] and an empty array as [].
                        if (++count > 1) {
                            builder.append(", ");
                        }
                        // Each byte prints as a signed decimal, so 0xFF appears as -1.
                        builder.append(String.valueOf(b));
                    }
                    builder.append("]");
                    s = builder.toString();
                } else {
                    // Non-array values use String.valueOf, so a null value prints as null.
                    s = String.valueOf(entry.getValue());
                }
                return StringUtil.concat(new StringBuilder("  "), ((StringWrapper) entry.getKey()).value, " = ", s);
            }
            // The context is only null-checked; the same empty value is returned every time.
            case 2:
                ((Context) obj).getClass();
                return EmptyValues.INSTANCE;
            case 3: {
                DataCorruptionException exception = (DataCorruptionException) obj;
                exception.getClass();
                StringBuilder builder = new StringBuilder("CorruptionException in sessions DataStore in ");
                // Process name lookup uses Process.myProcessName above API 33 and
                // Application.getProcessName from 28 to 33. Below 28, or when that returns null,
                // it falls back to ProcessUtil and finally to an empty string.
                int sdk = Build.VERSION.SDK_INT;
                String h;
                if (sdk > 33) {
                    h = android.os.Process.myProcessName();
                    h.getClass();
                } else if (sdk < 28 || (h = Application.getProcessName()) == null) {
                    h = ProcessUtil.getProcessName();
                    if (h == null) {
                        h = "";
                    }
                }
                Log.w("FirebaseSessionsRepo", builder.append(h).append('.').toString(), exception);
                // The corruption is reported only through the log; the exception is not rethrown
                // and a result object is returned instead.
                return new AdResult2(true);
            }
            case 4: {
                DataCorruptionException exception2 = (DataCorruptionException) obj;
                exception2.getClass();
                // Same as id 3 except for the message text and log tag.
                StringBuilder builder = new StringBuilder("CorruptionException in settings DataStore in ");
                int sdk = Build.VERSION.SDK_INT;
                String h2;
                if (sdk > 33) {
                    h2 = android.os.Process.myProcessName();
                    h2.getClass();
                } else if (sdk < 28 || (h2 = Application.getProcessName()) == null) {
                    h2 = ProcessUtil.getProcessName();
                    if (h2 == null) {
                        h2 = "";
                    }
                }
                Log.w("SessionsSettings", builder.append(h2).append('.').toString(), exception2);
                return new AdResult2(true);
            }
            case 5: {
                WebViewHolder wSWebViewHolder = (WebViewHolder) obj;
                wSWebViewHolder.getClass();
                WebViewWrapper webViewWrapper = wSWebViewHolder.webView;
                // Back is reported possible whenever a child web view exists, whatever its own
                // history, or when the wrapper can go back.
                return Boolean.valueOf(webViewWrapper.client.childWebView != null || webViewWrapper.canGoBack());
            }
            case 6: {
                WebViewHolder wSWebViewHolder = (WebViewHolder) obj;
                wSWebViewHolder.getClass();
                WebViewWrapper webViewWrapper = wSWebViewHolder.webView;
                WebView webView = webViewWrapper.client.childWebView;
                // The child is asked first; only if it is absent or cannot go forward is the
                // wrapper consulted.
                boolean canGoForward = webView != null ? webView.canGoForward() : false;
                if (!canGoForward) {
                    canGoForward = webViewWrapper.canGoForward();
                }
                return Boolean.valueOf(canGoForward);
            }
            case 7: {
                WebViewHolder wSWebViewHolder = (WebViewHolder) obj;
                wSWebViewHolder.getClass();
                wSWebViewHolder.webView.clearCache(true);
                return Unit.INSTANCE;
            }
            case 8: {
                WebViewHolder wSWebViewHolder = (WebViewHolder) obj;
                wSWebViewHolder.getClass();
                WebViewWrapper webViewWrapper = wSWebViewHolder.webView;
                View view = wSWebViewHolder.view;
                // Teardown runs in this order: detach the view from its parent, hide the soft
                // keyboard with the wrapper's window token, destroy the wrapper, drop the named
                // container from the manager, then flush cookies to persistent storage.
                ViewParent parent = view.getParent();
                // A parent that is not a ViewGroup, or no parent at all, skips the detach step.
                ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (group != null) {
                    group.removeView(view);
                }
                Object systemService = wSWebViewHolder.context.getSystemService("input_method");
                InputMethodManager inputMethodManager = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(webViewWrapper.getWindowToken(), 0);
                }
                webViewWrapper.destroy();
                WebViewManager manager = WebViewManager.INSTANCE;
                String name = wSWebViewHolder.name;
                manager.getClass();
                LogUtil.logWithPrefix("Removing web view container from manager: ", name, Logger2.INSTANCE, 2);
                manager.containers.remove(name);
                CookieManager.getInstance().flush();
                return Unit.INSTANCE;
            }
            case 9: {
                WebViewHolder wSWebViewHolder = (WebViewHolder) obj;
                wSWebViewHolder.getClass();
                // The wrapper's URL is returned with no null check.
                return wSWebViewHolder.webView.getUrl();
            }
            case 10: {
                WebViewHolder wSWebViewHolder = (WebViewHolder) obj;
                wSWebViewHolder.getClass();
                return wSWebViewHolder.webView.getUserAgent();
            }
            case 11: {
                WebViewHolder wSWebViewHolder = (WebViewHolder) obj;
                wSWebViewHolder.getClass();
                // Reports the holder's view alpha, not the web view's.
                return Float.valueOf(wSWebViewHolder.view.getAlpha());
            }
            case 12: {
                WebViewHolder wSWebViewHolder = (WebViewHolder) obj;
                wSWebViewHolder.getClass();
                // Back navigation is delegated entirely to navigateBack on the wrapper, whereas
                // forward in id 13 handles the child web view here.
                wSWebViewHolder.webView.navigateBack();
                return Unit.INSTANCE;
            }
            case 13: {
                WebViewHolder wSWebViewHolder = (WebViewHolder) obj;
                wSWebViewHolder.getClass();
                WebViewWrapper webViewWrapper = wSWebViewHolder.webView;
                // Unlike id 6, a present child decides alone: if it cannot go forward nothing
                // happens and the wrapper is not tried.
                WebView webView = webViewWrapper.client.childWebView;
                if (webView != null) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                } else if (webViewWrapper.canGoForward()) {
                    webViewWrapper.goForward();
                }
                return Unit.INSTANCE;
            }
            case 14: {
                WebViewHolder wSWebViewHolder = (WebViewHolder) obj;
                wSWebViewHolder.getClass();
                wSWebViewHolder.show(true);
                return Unit.INSTANCE;
            }
            case 15: {
                WebViewHolder wSWebViewHolder = (WebViewHolder) obj;
                wSWebViewHolder.getClass();
                WebViewWrapper webViewWrapper = wSWebViewHolder.webView;
                // Printing needs a PrintManager from the wrapper's context; without one, or
                // without a page URL, a message is logged and the action returns without printing.
                Object systemService2 = webViewWrapper.context.getSystemService("print");
                PrintManager printManager = systemService2 instanceof PrintManager ? (PrintManager) systemService2 : null;
                if (printManager == null) {
                    Logger2 logger = Logger2.INSTANCE;
                    logger.getClass();
                    logger.log(4, "Didn't find a valid print service in current activity. Abort printing...");
                    return Unit.INSTANCE;
                } else {
                    String url = webViewWrapper.getUrl();
                    if (url == null) {
                        Logger2 logger = Logger2.INSTANCE;
                        logger.getClass();
                        logger.log(4, "The URL of page is null. Abort printing...");
                        return Unit.INSTANCE;
                    } else {
                        // The adapter is created for the current page URL, and printing uses
                        // default attributes from an empty builder.
                        PrintDocumentAdapter createPrintDocumentAdapter = webViewWrapper.createPrintDocumentAdapter(url);
                        createPrintDocumentAdapter.getClass();
                        printManager.print("UniWebView Printing", createPrintDocumentAdapter, new PrintAttributes.Builder().build());
                        return Unit.INSTANCE;
                    }
                }
            }
            case 16: {
                WebViewHolder wSWebViewHolder = (WebViewHolder) obj;
                wSWebViewHolder.getClass();
                wSWebViewHolder.webView.reload();
                return Unit.INSTANCE;
            }
            case 17: {
                WebViewHolder wSWebViewHolder = (WebViewHolder) obj;
                wSWebViewHolder.getClass();
                wSWebViewHolder.hide(true);
                return Unit.INSTANCE;
            }
            default: {
                WebViewHolder wSWebViewHolder = (WebViewHolder) obj;
                wSWebViewHolder.getClass();
                wSWebViewHolder.webView.stopLoading();
                return Unit.INSTANCE;
            }
        }
    }

    // Rethrows a checked exception unchanged, since invoke cannot declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at run time, so the throwable is thrown as is without
        // wrapping.
        throw (T) thrown;
    }
}
