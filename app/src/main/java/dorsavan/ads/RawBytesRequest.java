/*
 * Request that sends an optional raw body with optional headers and decodes the reply bytes to a
 * String using the charset named in Content-Type. It attaches cache metadata from CacheHeaders and
 * hands the String to the ResponseListener, first recording the body with the RequestTracker when
 * tracking is enabled.
 */
package dorsavan.ads;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

public final class RawBytesRequest extends BaseRequest {
    public final byte[] body;
    public final Map headers;
    public final ResponseListener listener;
    public final Object lock;
    public final RequestTracker tracker;

    public RawBytesRequest(RequestOwner owner, int method, String url, ResponseListener responseListener, ErrorListener errorListener, byte[] bodyBytes, Map map, RequestTracker requestTracker) {
        super(method, url, errorListener);
        Object obj = new Object();
        lock = obj;
        body = bodyBytes;
        headers = map;
        tracker = requestTracker;
        listener = responseListener;
    }

    @Override
    public final Map getHeaders() {
        Map map = headers;
        if (map == null) {
            return Collections.EMPTY_MAP;
        }
        return map;
    }

    @Override
    public final byte[] getBody() {
        byte[] bArr = body;
        if (bArr == null) {
            return null;
        }
        return bArr;
    }

    @Override
    public final ParsedResponse parseNetworkResponse(RawResponse response) {
        String str;
        byte[] data = response.data;
        try {
            Map map = response.headers;
            // Charset from the Content-Type header, ISO-8859-1 when absent
            String str2 = "ISO-8859-1";
            if (map != null) {
                String str3 = (String) map.get("Content-Type");
                if (str3 != null) {
                    // Example: "text/html; charset=UTF-8" splits into the media type and "
                    // charset=UTF-8"; index 0 is skipped, the trimmed part splits on "=" into
                    // exactly two pieces, and UTF-8 is chosen. Only the exact lowercase key
                    // "charset" with no spaces around "=" is recognised.
                    String[] strArrSplit = str3.split(";", 0);
                    int i = 1;
                    while (true) {
                        if (i >= strArrSplit.length) {
                            break;
                        }
                        String[] strArrSplit2 = strArrSplit[i].trim().split("=", 0);
                        if (strArrSplit2.length == 2 && strArrSplit2[0].equals("charset")) {
                            str2 = strArrSplit2[1];
                            break;
                        }
                        i++;
                    }
                }
            }
            str = new String(data, str2);
        } catch (UnsupportedEncodingException unused) {
            str = new String(data);
        }
        CacheEntry cacheEntry = CacheHeaders.parse(response);
        return new ParsedResponse(str, cacheEntry);
    }

    @Override
    public final void deliverResponse(Object obj) {
        String str = (String) obj;
        final RequestTracker requestTracker = this.tracker;
        if (RequestTracker.isEnabled() && str != null) {
            // getBytes uses the platform default charset, so the recorded bytes can differ from
            // the bytes received.
            final byte[] bytes = str.getBytes();
            requestTracker.record("onNetworkResponseBody", new BodyPayload(bytes, 1));
        }
        ResponseListener responseListener;
        synchronized (lock) {
            responseListener = listener;
        }
        // The listener is called after the lock is released, so the callback never runs while
        // holding it.
        responseListener.onResponse(str);
    }
}
