/*
 * Formats an HTTP/1.1 status line from a numeric code, adding a reason phrase when the code is in
 * a fixed table of client and server error codes. The single shared INSTANCE holds no mutable
 * state.
 */
package com.beltatia.platform.services.networking;

import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.Pair;

public final class HttpStatusLine {
    private static final String HTTP_VERSION = "HTTP/1.1";
    public static final HttpStatusLine INSTANCE = new HttpStatusLine();
    /**
     * Only 4xx and 5xx codes appear here; a lookup miss returns null, which of uses to choose the
     * shorter form.
     */
    private static final Map<Integer, String> REASON_PHRASES = MapsKt.mapOf(new Pair(400, "Bad Request"), new Pair(401, "Unauthorized"), new Pair(402, "Payment Required"), new Pair(403, "Forbidden"), new Pair(404, "Not Found"), new Pair(405, "Method Not Allowed"), new Pair(406, "Not Acceptable"), new Pair(407, "Proxy Authentication Required"), new Pair(408, "Request Timeout"), new Pair(409, "Conflict"), new Pair(410, "Gone"), new Pair(411, "Length Required"), new Pair(412, "Precondition Failed"), new Pair(413, "Content Too Large"), new Pair(414, "URI Too Long"), new Pair(415, "Unsupported Media Type"), new Pair(416, "Range Not Satisfiable"), new Pair(417, "Expectation Failed"), new Pair(421, "Misdirected Request"), new Pair(422, "Unprocessable Content"), new Pair(423, "Locked"), new Pair(424, "Failed Dependency"), new Pair(425, "Too Early"), new Pair(426, "Upgrade Required"), new Pair(428, "Precondition Required"), new Pair(429, "Too Many Requests"), new Pair(431, "Request Header Fields Too Large"), new Pair(451, "Unavailable For Legal Reasons"), new Pair(500, "Internal Server Error"), new Pair(501, "Not Implemented"), new Pair(502, "Bad Gateway"), new Pair(503, "Service Unavailable"), new Pair(504, "Gateway Timeout"), new Pair(505, "HTTP Version Not Supported"), new Pair(506, "Variant Also Negotiates"), new Pair(507, "Insufficient Storage"), new Pair(508, "Loop Detected"), new Pair(510, "Not Extended"), new Pair(511, "Network Authentication Required"));

    private HttpStatusLine() {
    }

    /**
     * For example, of(404) yields "HTTP/1.1 404 Not Found" and of(200) yields "HTTP/1.1 200"; the
     * code is printed as given, so -1 gives "HTTP/1.1 -1".
     */
    public final String of(int statusCode) {
        // The int is boxed here for the lookup against the Integer keys.
        String str = REASON_PHRASES.get(Integer.valueOf(statusCode));
        if (str != null) {
            return "HTTP/1.1 " + statusCode + " " + str;
        }
        // Codes not in the table are formatted as "HTTP/1.1 <code>" instead. That covers every 1xx
        // to 3xx code and unlisted ones such as 418 or 509.
        return ("HTTP/1.1 " + statusCode);
    }
}
