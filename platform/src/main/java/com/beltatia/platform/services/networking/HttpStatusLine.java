package com.beltatia.platform.services.networking;

import java.util.Map;

import dorsavan.ads.Maps;
import dorsavan.ads.MessageFormatter;
import dorsavan.ads.ReasonPhrase;

/**
 * Builds HTTP/1.1 status lines from a table that holds only 4xx and 5xx reason phrases.
 */
public final class HttpStatusLine {
    private static final String HTTP_VERSION = "HTTP/1.1";
    public static final HttpStatusLine INSTANCE = new HttpStatusLine();
    private static final Map<Integer, String> REASON_PHRASES = Maps.toMap(new ReasonPhrase(400, "Bad Request"), new ReasonPhrase(401, "Unauthorized"), new ReasonPhrase(402, "Payment Required"), new ReasonPhrase(403, "Forbidden"), new ReasonPhrase(404, "Not Found"), new ReasonPhrase(405, "Method Not Allowed"), new ReasonPhrase(406, "Not Acceptable"), new ReasonPhrase(407, "Proxy Authentication Required"), new ReasonPhrase(408, "Request Timeout"), new ReasonPhrase(409, "Conflict"), new ReasonPhrase(410, "Gone"), new ReasonPhrase(411, "Length Required"), new ReasonPhrase(412, "Precondition Failed"), new ReasonPhrase(413, "Content Too Large"), new ReasonPhrase(414, "URI Too Long"), new ReasonPhrase(415, "Unsupported Media Type"), new ReasonPhrase(416, "Range Not Satisfiable"), new ReasonPhrase(417, "Expectation Failed"), new ReasonPhrase(421, "Misdirected Request"), new ReasonPhrase(422, "Unprocessable Content"), new ReasonPhrase(423, "Locked"), new ReasonPhrase(424, "Failed Dependency"), new ReasonPhrase(425, "Too Early"), new ReasonPhrase(426, "Upgrade Required"), new ReasonPhrase(428, "Precondition Required"), new ReasonPhrase(429, "Too Many Requests"), new ReasonPhrase(431, "Request Header Fields Too Large"), new ReasonPhrase(451, "Unavailable For Legal Reasons"), new ReasonPhrase(500, "Internal Server Error"), new ReasonPhrase(501, "Not Implemented"), new ReasonPhrase(502, "Bad Gateway"), new ReasonPhrase(503, "Service Unavailable"), new ReasonPhrase(504, "Gateway Timeout"), new ReasonPhrase(505, "HTTP Version Not Supported"), new ReasonPhrase(506, "Variant Also Negotiates"), new ReasonPhrase(507, "Insufficient Storage"), new ReasonPhrase(508, "Loop Detected"), new ReasonPhrase(510, "Not Extended"), new ReasonPhrase(511, "Network Authentication Required"));

    private HttpStatusLine() {
    }

    /**
     * Example: of(404) returns "HTTP/1.1 404 Not Found" and of(429) returns "HTTP/1.1 429 Too Many
     * Requests".
     */
    public final String of(int statusCode) {
        String str = REASON_PHRASES.get(Integer.valueOf(statusCode));
        if (str != null) {
            return "HTTP/1.1 " + statusCode + " " + str;
        }
        // Codes not in the table are formatted by MessageFormatter instead. That covers every 1xx
        // to 3xx code and unlisted ones such as 418 or 509.
        return MessageFormatter.format(statusCode, "HTTP/1.1 ");
    }
}
