/*
 * Applies one boolean WebView option to a WebViewHolder passed to invoke; a numeric selector fixed
 * at construction chooses the option. Each instance is a one-argument function. invoke casts its
 * argument, checks that it is non-null, and then does one of three things: calls a WebView,
 * WebSettings or CookieManager setter, moves or shows the navigation view, or stores the flag on
 * the holder. Setting several options means building one instance per selector and flag pair and
 * calling invoke on each with the same holder.
 */
package dorsavan.ads;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

public final class WebViewConfigurator extends Lambda implements Function1 {

    // Picks which WebView option invoke() applies.
    public final int selector;

    /**
     * The value the chosen option is set to; for selector 5 it picks the over-scroll mode, for 9
     * the child position, and for 13 the visibility.
     */
    public final boolean flag;

    /**
     * Arguments come flag first and selector second, the reverse of the field order; super(1)
     * declares the one-argument invoke.
     */
    public WebViewConfigurator(boolean flag, int selector) {
        super(1);
        this.selector = selector;
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object holder) {
        // Each case casts holder to WebViewHolder, which throws ClassCastException for any other
        // type, and its getClass() call throws NullPointerException on null before any setting
        // changes.
        switch (this.selector) {
            case 0: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                // CookieManager is process-wide, but third-party cookie acceptance is set only for
                // this holder's WebView.
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptThirdPartyCookies(h.webView, flag);
                return Unit.INSTANCE;
            }
            case 1: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                WebSettings settings = h.webView.getSettings();
                settings.getClass();
                settings.setAllowFileAccess(flag);
                return Unit.INSTANCE;
            }
            case 2: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                WebSettings settings = h.webView.getSettings();
                settings.getClass();
                settings.setAllowFileAccessFromFileURLs(flag);
                return Unit.INSTANCE;
            }
            case 3: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                h.webView.setAllowHTTPAuthPopUpWindow(flag);
                return Unit.INSTANCE;
            }
            case 4: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                // Cases 4, 14, 16 and 18 only record the flag in a holder field, and nothing on
                // the WebView changes here.
                h.storedFlag = flag;
                return Unit.INSTANCE;
            }
            case 5: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                View webView = h.webView;
                int overScrollMode;
                // true gives OVER_SCROLL_ALWAYS and false gives OVER_SCROLL_NEVER, so
                // OVER_SCROLL_IF_CONTENT_SCROLLS is never chosen.
                if (flag) {
                    overScrollMode = View.OVER_SCROLL_ALWAYS;
                } else if (flag) {
                    com.facebook.c0.h();
                    return null;
                } else {
                    overScrollMode = View.OVER_SCROLL_NEVER;
                }
                webView.setOverScrollMode(overScrollMode);
                return Unit.INSTANCE;
            }
            case 6: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                h.webView.setCalloutEnabled(flag);
                return Unit.INSTANCE;
            }
            case 7: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                h.webView.setSendDownloadEventForContextMenu(flag);
                return Unit.INSTANCE;
            }
            case 8: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                h.navigationView.setNavigationButtonsShow(flag);
                return Unit.INSTANCE;
            }
            case 9: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                ViewGroup container = h.container;
                NavigationView nav = h.navigationView;
                // The navigation view is removed first because a View that already has a parent
                // cannot be added again; re-adding at index 0 puts it first in the container,
                // otherwise it goes last.
                container.removeView(nav);
                if (flag) {
                    container.addView(nav, 0);
                } else {
                    container.addView(nav);
                }
                return Unit.INSTANCE;
            }
            case 10: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                h.webView.setHorizontalScrollBarEnabled(flag);
                return Unit.INSTANCE;
            }
            case 11: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                WebSettings settings = h.webView.getSettings();
                settings.getClass();
                settings.setLoadWithOverviewMode(flag);
                return Unit.INSTANCE;
            }
            case 12: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                h.webView.setOpenLinksInExternalBrowser(flag);
                return Unit.INSTANCE;
            }
            case 13: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                // GONE is used rather than INVISIBLE, so a hidden navigation view takes no layout
                // space.
                h.navigationView.setVisibility(flag ? View.VISIBLE : View.GONE);
                return Unit.INSTANCE;
            }
            case 14: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                h.extraFlag = flag;
                return Unit.INSTANCE;
            }
            case 15: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                WebViewWrapper webView = h.webView;
                // Multiple-window support is turned on in the settings whatever the flag is; the
                // flag only reaches the chrome client's multipleWindows field.
                webView.getSettings().setSupportMultipleWindows(true);
                webView.get_webChromeClient().multipleWindows = flag;
                return Unit.INSTANCE;
            }
            case 16: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                h.optionFlag = flag;
                return Unit.INSTANCE;
            }
            case 17: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                WebSettings settings = h.webView.getSettings();
                settings.getClass();
                settings.setUseWideViewPort(flag);
                return Unit.INSTANCE;
            }
            case 18: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                h.customFlag = flag;
                return Unit.INSTANCE;
            }
            case 19: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                h.webView.setVerticalScrollBarEnabled(flag);
                return Unit.INSTANCE;
            }
            // Any selector not matched above, including negative values and values over 19,
            // toggles built-in zoom controls.
            default: {
                WebViewHolder h = (WebViewHolder) holder;
                h.getClass();
                WebSettings settings = h.webView.getSettings();
                settings.getClass();
                settings.setBuiltInZoomControls(flag);
                return Unit.INSTANCE;
            }
        }
    }
}
