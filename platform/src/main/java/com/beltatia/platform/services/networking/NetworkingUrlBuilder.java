/*
 * Rebuilds a URL string with extra query parameters and returns the result with its host, or null
 * when no usable host is found. build calls parse, which splits the text with an RFC 3986-style
 * regex into UrlParts, retries with an http scheme when none is given, and uses splitAuthority to
 * separate user info, host and port. build then rejects parts without an authority or with a host
 * that isValidHost refuses. It merges the parameters into the existing query through buildQuery
 * and escapeQueryComponent, and settles the port with resolvePort. Nothing is mutable; all calls
 * go through INSTANCE.
 */
package com.beltatia.platform.services.networking;

import com.beltatia.platform.api.networking.NetworkingQueryParameter;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchGroupCollection;
import kotlin.text.MatchGroup;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;
import kotlin.text.Regex;

public final class NetworkingUrlBuilder {

    private static final String AUTHORITY_DELIMITER = "://";

    private static final String DEFAULT_SCHEME = "http";

    private static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * Only lowercase letters are listed because hosts are lowercased before isValidHost checks
     * them; brackets and colons let bracketed IPv6 literals through.
     */
    private static final String HOST_SAFE_CHARACTERS = "abcdefghijklmnopqrstuvwxyz0123456789-._~!$&'()*+,;=%[]:";

    public static final NetworkingUrlBuilder INSTANCE = new NetworkingUrlBuilder();

    private static final String NO_AUTHORITY_DELIMITER = ":";
    private static final int NO_PORT = -1;

    /**
     * '&', '=', '+', '#' and space are absent, so they are always escaped and cannot break
     * name=value pairs, while '%' is present, so text that is already percent-encoded passes
     * unchanged.
     */
    private static final String QUERY_SAFE_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~!$'()*,;:@/?%";

    /**
     * Joins several values of one parameter before escaping, so values [a, b] become a,%20b in the
     * query.
     */
    private static final String QUERY_VALUE_SEPARATOR = ", ";

    private static final String ROOT_PATH = "/";

    /**
     * Capturing groups are 1 scheme, 2 authority, 3 path, 4 query, 5 fragment; groups 2, 4 and 5
     * are absent rather than empty when their delimiter is missing, which toParts relies on.
     */
    private static final Regex URL_PATTERN = new Regex("^(?:([^:/?#]+):)?(?://([^/?#]*))?([^?#]*)(?:\\?([^#]*))?(?:#(.*))?$");
    private static final int HTTP_DEFAULT_PORT = 80;
    private static final int HTTPS_DEFAULT_PORT = 443;

    /**
     * Result of splitAuthority: userInfo is null without an '@', port is null when missing or not
     * an integer, and host is lowercased.
     */
    public static final class AuthorityParts {

        private final String host;

        private final Integer port;

        private final String userInfo;

        public AuthorityParts(String userInfo, String host, Integer port) {
            this.userInfo = userInfo;
            this.host = host;
            this.port = port;
        }

        public final String getHost() {
            return this.host;
        }

        public final Integer getPort() {
            return this.port;
        }

        public final String getUserInfo() {
            return this.userInfo;
        }
    }

    /**
     * hasAuthority records whether a // authority was present; host is empty rather than null
     * without one, userInfo, port, query and fragment are null when missing, and an empty query or
     * fragment means its delimiter appeared with nothing after it.
     */
    public static final class UrlParts {

        private final String fragment;
        private final boolean hasAuthority;

        private final String host;

        private final String path;

        private final Integer port;

        private final String query;

        private final String scheme;

        private final String userInfo;

        public UrlParts(String scheme, boolean hasAuthority, String userInfo, String host, Integer port, String path, String query, String fragment) {
            this.scheme = scheme;
            this.hasAuthority = hasAuthority;
            this.userInfo = userInfo;
            this.host = host;
            this.port = port;
            this.path = path;
            this.query = query;
            this.fragment = fragment;
        }

        public final String getFragment() {
            return this.fragment;
        }

        public final boolean getHasAuthority() {
            return this.hasAuthority;
        }

        public final String getHost() {
            return this.host;
        }

        public final String getPath() {
            return this.path;
        }

        public final Integer getPort() {
            return this.port;
        }

        public final String getQuery() {
            return this.query;
        }

        public final String getScheme() {
            return this.scheme;
        }

        public final String getUserInfo() {
            return this.userInfo;
        }
    }

    private NetworkingUrlBuilder() {
    }

    /**
     * Starts from the existing query, which is not re-escaped, and appends one name=value pair per
     * parameter, adding '&' only once the builder holds text. Example: query x=1 plus tag with
     * values [a, b] gives x=1&tag=a,%20b; an empty parameter list returns the existing query, or
     * empty text when it was null.
     */
    private final String buildQuery(String str, List<NetworkingQueryParameter> list) {
        StringBuilder sb = new StringBuilder(str != null ? str : "");
        for (NetworkingQueryParameter networkingQueryParameter : list) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(INSTANCE.escapeQueryComponent(networkingQueryParameter.getName()));
            sb.append('=');
            sb.append(INSTANCE.escapeQueryComponent(String.join(QUERY_VALUE_SEPARATOR, networkingQueryParameter.getValues())));
        }
        return sb.toString();
    }

    /**
     * Compares against the already-lowercased scheme; any scheme other than http or https gets
     * NO_PORT, meaning no port is written.
     */
    private final int defaultPortFor(String str) {
        if (Intrinsics.areEqual(str, DEFAULT_SCHEME)) {
            return HTTP_DEFAULT_PORT;
        }
        if (Intrinsics.areEqual(str, "https")) {
            return HTTPS_DEFAULT_PORT;
        }
        return NO_PORT;
    }

    // Percent-encodes every UTF-8 byte that is not in the query-safe set.
    private final String escapeQueryComponent(String str) {
        StringBuilder sb = new StringBuilder(str.length());
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        int length = bytes.length;
        int i = 0;
        while (i < length) {
            byte b = bytes[i];
            i++;
            // Masking with 255 maps the signed byte to 0..255; bytes of 128 and up are never in
            // the ASCII safe set, so é is written as %C3%A9.
            int unsignedByte = b & 255;
            if ((QUERY_SAFE_CHARACTERS.indexOf((char) unsignedByte) >= 0)) {
                sb.append((char) unsignedByte);
            } else {
                sb.append('%');
                // High nibble, then low nibble; b & 15 equals unsignedByte & 15, so a space (0x20)
                // becomes %20.
                sb.append(HEX_DIGITS.charAt(unsignedByte >> 4));
                sb.append(HEX_DIGITS.charAt(b & 15));
            }
        }
        return sb.toString();
    }

    private final boolean isValidHost(String str) {
        if (!(str.length() > 0)) {
            return false;
        }
        int i = 0;
        int length = str.length();
        while (i < length) {
            int next = i + 1;
            if (HOST_SAFE_CHARACTERS.indexOf(str.charAt(i), 0) < 0) {
                return false;
            }
            i = next;
        }
        return true;
    }

    private final UrlParts parse(String str) {
        Pattern pattern = URL_PATTERN.toPattern();
        Matcher matcher = pattern.matcher(str);
        MatchResult matchResult = matcher.matches() ? URL_PATTERN.matchEntire(str) : null;
        if (matchResult == null) {
            return new UrlParts(DEFAULT_SCHEME, false, null, "", null, str, null, null);
        }
        // A non-empty scheme group is used as matched, even when no authority follows, in which
        // case build returns null.
        if (matchResult.getGroupValues().get(1).length() != 0) {
            return toParts(matchResult);
        }
        // No scheme given: retry the match as an http URL.
        String withScheme = DEFAULT_SCHEME + AUTHORITY_DELIMITER + str;
        Matcher matcherWithScheme = pattern.matcher(withScheme);
        MatchResult matchResultWithScheme = matcherWithScheme.matches() ? URL_PATTERN.matchEntire(withScheme) : null;
        if (matchResultWithScheme != null) {
            UrlParts parts = INSTANCE.toParts(matchResultWithScheme);
            if (parts != null) {
                return parts;
            }
        }
        // Reached only when the prefixed text fails to match, since toParts never returns null;
        // the whole input becomes a lowercased host with an empty path, still subject to
        // isValidHost in build.
        return new UrlParts(DEFAULT_SCHEME, true, null, str.toLowerCase(Locale.ROOT), null, "", null, null);
    }

    /**
     * An explicit port wins over the scheme default, and with omitDefaultPort a port equal to that
     * default becomes NO_PORT. Example: https with explicit 443 writes no port when
     * omitDefaultPort is true, while false writes :443 even for a URL that had no port.
     */
    private final int resolvePort(String scheme, Integer explicitPort, boolean omitDefaultPort) {
        int port = explicitPort != null ? explicitPort.intValue() : defaultPortFor(scheme);
        return (omitDefaultPort && port == defaultPortFor(scheme) && port != NO_PORT) ? NO_PORT : port;
    }

    /**
     * The last '@' splits off the user info, which keeps its case; only the text after it is
     * searched for a port.
     */
    private final AuthorityParts splitAuthority(String str) {
        int atIndex = str.lastIndexOf('@');
        String userInfo = null;
        if (atIndex >= 0) {
            userInfo = str.substring(0, atIndex);
        }
        if (atIndex >= 0) {
            str = str.substring(atIndex + 1);
        }
        int portSeparatorIndex = -1;
        if (str.startsWith("[")) {
            // Bracketed IPv6 host: the port separator comes after the closing bracket.
            int closingBracketIndex = str.indexOf(']', 0);
            if (closingBracketIndex >= 0) {
                portSeparatorIndex = str.indexOf(':', closingBracketIndex);
            }
        } else {
            // Last colon, so example.com:8080 splits at the port colon.
            portSeparatorIndex = str.lastIndexOf(':');
        }
        if (portSeparatorIndex < 0) {
            return new AuthorityParts(userInfo, str.toLowerCase(Locale.ROOT), null);
        }
        // Example: example.com:8080 gives host example.com and port 8080; example.com: gives a
        // null port.
        String portText = str.substring(portSeparatorIndex + 1);
        String hostText = str.substring(0, portSeparatorIndex);
        String host = hostText.toLowerCase(Locale.ROOT);
        if (portText.length() == 0) {
            return new AuthorityParts(userInfo, host, null);
        }
        Integer port = StringsKt.toIntOrNull(portText);
        if (port != null) {
            return new AuthorityParts(userInfo, host, Integer.valueOf(port.intValue()));
        }
        // A port that is not an integer is not split off: example.com:abc keeps host
        // example.com:abc, which isValidHost still accepts because colons and letters are
        // host-safe.
        String lowerCase = str.toLowerCase(Locale.ROOT);
        return new AuthorityParts(userInfo, lowerCase, null);
    }

    private final UrlParts toParts(MatchResult matchResultBase) {
        MatchResult matchResult = (MatchResult) matchResultBase;
        Integer port;
        AuthorityParts authorityParts;
        MatchGroup group = ((MatchGroupCollection) matchResult.getGroups()).get(2);
        String value = group != null ? group.getValue() : null;
        if (value != null) {
            authorityParts = INSTANCE.splitAuthority(value);
        } else {
            authorityParts = null;
        }
        MatchGroupCollection groups = (MatchGroupCollection) matchResult.getGroups();
        String str = matchResult.getGroupValues().get(1);
        String scheme = str.toLowerCase(Locale.ROOT);
        boolean hasAuthority = value != null;
        String userInfo = authorityParts != null ? authorityParts.getUserInfo() : null;
        String host = authorityParts != null ? authorityParts.getHost() : null;
        if (host == null) {
            host = "";
        }
        if (authorityParts != null) {
            port = authorityParts.getPort();
        } else {
            port = null;
        }
        String path = matchResult.getGroupValues().get(3);
        MatchGroup queryGroup = groups.get(4);
        String query = queryGroup != null ? queryGroup.getValue() : null;
        MatchGroup fragmentGroup = groups.get(5);
        return new UrlParts(scheme, hasAuthority, userInfo, host, port, path, query, fragmentGroup != null ? fragmentGroup.getValue() : null);
    }

    public final ResolvedUrl build(String url, List<NetworkingQueryParameter> queryParameters, boolean omitDefaultPort) {
        UrlParts parts = parse(url);
        Object obj;
        if (!parts.getHasAuthority() || !isValidHost(parts.getHost())) {
            return null;
        }
        String query = buildQuery(parts.getQuery(), queryParameters);
        int port = resolvePort(parts.getScheme(), parts.getPort(), omitDefaultPort);
        StringBuilder sb = new StringBuilder();
        sb.append(parts.getScheme());
        sb.append(parts.getHasAuthority() ? AUTHORITY_DELIMITER : NO_AUTHORITY_DELIMITER);
        if (parts.getUserInfo() != null) {
            sb.append(parts.getUserInfo());
            sb.append('@');
        }
        sb.append(parts.getHost());
        if (port != NO_PORT) {
            sb.append(':');
            sb.append(port);
        }
        // An authority with an empty path gets / so a query or fragment never follows the host
        // directly.
        if (parts.getHasAuthority() && parts.getPath().length() == 0) {
            obj = ROOT_PATH;
        } else {
            obj = parts.getPath();
        }
        sb.append(obj);
        // An empty query, including a bare ? in the input with no parameters added, is dropped,
        // while a fragment is written whenever # was present, even when empty.
        if (query.length() > 0) {
            sb.append('?');
            sb.append(query);
        }
        if (parts.getFragment() != null) {
            sb.append('#');
            sb.append(parts.getFragment());
        }
        return new ResolvedUrl(sb.toString(), parts.getHost());
    }
}
