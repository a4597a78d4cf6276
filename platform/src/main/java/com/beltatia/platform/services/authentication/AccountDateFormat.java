package com.beltatia.platform.services.authentication;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.text.StringsKt;

/* ISO-8601 date parsing and formatting for account timestamps, always written in UTC. */
public final class AccountDateFormat {

    public static final AccountDateFormat INSTANCE = new AccountDateFormat();

    private static final String SECONDS_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String UTC_SUFFIX = "Z";
    private static final long MILLISECONDS_PER_SECOND = 1000L;

    private static final ThreadLocal<SimpleDateFormat> secondsFormatter = new ThreadLocal<SimpleDateFormat>() {
        @Override public SimpleDateFormat initialValue() {
            return INSTANCE.newSecondsFormatter();
        }
    };

    private AccountDateFormat() { }

    private SimpleDateFormat formatter() {
        SimpleDateFormat formatter = secondsFormatter.get();
        return formatter != null ? formatter : newSecondsFormatter();
    }

    private SimpleDateFormat newSecondsFormatter() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        GregorianCalendar gregorianCalendar = new GregorianCalendar(utc, Locale.US);
        gregorianCalendar.setGregorianChange(new Date(Long.MIN_VALUE)); // proleptic Gregorian calendar for all dates.
        SimpleDateFormat formatter = new SimpleDateFormat(SECONDS_PATTERN, Locale.US);
        formatter.setCalendar(gregorianCalendar);
        formatter.setTimeZone(utc);
        formatter.setLenient(false);
        return formatter;
    }

    private Integer offsetInSeconds(String offset) {
        char sign = offset.isEmpty() ? '\u0000' : offset.charAt(0);
        if (sign != '+' && sign != '-') {
            return null;
        }

        StringBuilder digits = new StringBuilder();
        String remaining = StringsKt.drop(offset, 1);
        for (char c : remaining.toCharArray()) {
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }
        String value = digits.toString();
        if (value.length() != 2 && value.length() != 4) {
            return null;
        }

        Integer hour = StringsKt.toIntOrNull(StringsKt.take(value, 2));
        int hours = hour != null ? hour : 0;

        int minutes = 0;
        if (value.length() == 4) {
            Integer minute = StringsKt.toIntOrNull(value.substring(Math.max(value.length() - 2, 0)));
            minutes = minute != null ? minute : 0;
        }

        int offsetSeconds = hours * 3600 + minutes * 60;
        return sign == '-' ? -offsetSeconds : offsetSeconds;
    }

    private Date parseSeconds(String value) {
        ParsePosition position = new ParsePosition(0);
        Date parsed = formatter().parse(value, position);
        if (parsed == null) {
            return null;
        }
        return position.getIndex() == value.length() ? parsed : null;
    }

    public final Date date(String value) {
        String trimmed = StringsKt.trim(value).toString();
        int separatorIndex = trimmed.indexOf('T', 0);
        if (separatorIndex < 0) {
            return null;
        }

        char last = trimmed.isEmpty() ? '\u0000' : trimmed.charAt(trimmed.length() - 1);
        int offsetSeconds = 0;
        String body = trimmed;
        if (last == 'Z' || last == 'z') {
            body = trimmed.substring(0, trimmed.length() - 1);
        } else {
            int lastIndex = trimmed.length() - 1;
            int offsetIndex = -1;
            for (int i = lastIndex; i >= separatorIndex + 1; i--) {
                char c = trimmed.charAt(i);
                if (c == '+' || c == '-') {
                    offsetIndex = i;
                    break;
                }
            }
            if (offsetIndex >= 0) {
                Integer parsedOffset = offsetInSeconds(trimmed.substring(offsetIndex));
                if (parsedOffset == null) {
                    return null;
                }
                offsetSeconds = parsedOffset;
                body = trimmed.substring(0, offsetIndex);
            }
        }

        double fraction = 0.0;
        int fractionIndex = body.indexOf('.', 0);
        if (fractionIndex >= 0) {
            String fractionDigits = body.substring(fractionIndex + 1);
            StringBuilder validDigits = new StringBuilder();
            for (char c : fractionDigits.toCharArray()) {
                if (!Character.isDigit(c)) {
                    break;
                }
                validDigits.append(c);
            }
            Double parsedFraction = StringsKt.toDoubleOrNull("0." + validDigits);
            fraction = parsedFraction != null ? parsedFraction : 0.0;
            body = body.substring(0, fractionIndex);
        }

        Date seconds = parseSeconds(body);
        if (seconds == null) {
            return null;
        }
        return new Date(seconds.getTime() + Math.round((fraction - offsetSeconds) * MILLISECONDS_PER_SECOND));
    }

    private static final long unsetMilliseconds;
    static {
        Date unset = INSTANCE.parseSeconds("0001-01-01T00:00:00");
        unsetMilliseconds = unset != null ? unset.getTime() : 0L;
    }
    public final Date getUNSET() { return new Date(unsetMilliseconds); }

    public final String string(Date date) {
        long totalMilliseconds = date.getTime();
        long seconds = totalMilliseconds / MILLISECONDS_PER_SECOND;
        int milliseconds = (int) (totalMilliseconds % MILLISECONDS_PER_SECOND);
        if (milliseconds < 0) {
            milliseconds += MILLISECONDS_PER_SECOND;
            seconds -= 1;
        }

        String secondsText = formatter().format(new Date(seconds * MILLISECONDS_PER_SECOND));
        if (milliseconds == 0) {
            return ("" + secondsText + UTC_SUFFIX);
        }

        String fraction = StringsKt.padStart(String.format(Locale.US, "%03d", milliseconds), 3, '0');
        return secondsText + "." + fraction + UTC_SUFFIX;
    }
}
