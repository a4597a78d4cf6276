/*
 * Takes each value delivered to this WebView callback and passes it, cast to String, to WeiCpt.h.
 * A value of any other class throws ClassCastException.
 */
package dorsavan.ads;

import android.webkit.ValueCallback;

import com.mbridge.msdk.config.component.wei.WeiCpt;

public final class ValueCallbackAdapter implements ValueCallback {

    @Override
    public final void onReceiveValue(Object obj) {
        WeiCpt.h((String)obj);
    }
}
