/*
 * Normalizes metric names and tags: text is lower-cased with Locale.ROOT, then every char outside
 * the allowed set becomes '_'. Output length always equals the lower-cased input length, one char
 * per char. For example, "Load Time-ms" gives "load_time_ms" as a metric name but "load_time-ms"
 * as a tag. Fully qualified names first join category and name with '_' and then sanitize the
 * result.
 */
package com.beltatia.platform.services.telemetry;

import java.util.Locale;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class PlatformTelemetryHelpers
{

  public static final PlatformTelemetryHelpers INSTANCE;

  static
  {
    INSTANCE = new PlatformTelemetryHelpers();
  }

  // Metric names allow ASCII letters, digits, '_' and '.'.
  private static final Function1 METRIC_NAME_CHAR_ALLOWED = new Function1()
  {
    @Override
    public Object invoke(Object value)
    {
      char c = (Character) value;
      return INSTANCE.isAsciiAlphanumeric(c) || c == '_' || c == '.';
    }
  };

  // Tags additionally allow '/' and '-'.
  private static final Function1 TAG_CHAR_ALLOWED = new Function1()
  {
    @Override
    public Object invoke(Object value)
    {
      char c = (Character) value;
      return INSTANCE.isAsciiAlphanumeric(c) || c == '_' || c == '.' || c == '/' || c == '-';
    }
  };

  private PlatformTelemetryHelpers()
  {
  }

  /**
   * The upper bounds are exclusive: '{' follows 'z', '[' follows 'Z' and ':' follows '9', so only
   * a-z, A-Z and 0-9 pass. Accented or other non-ASCII letters fail.
   */
  final boolean isAsciiAlphanumeric(char c)
  {
    boolean z;
    if (('a' <= c && c < '{')
        || ('A' <= c && c < '[')
        || ('0' <= c && c < ':'))
    {
      z = true;
    }
    else
    {
      z = false;
    }

    return z;
  }

  /**
   * A blank part is dropped: ("net", "latency") gives "net_latency", ("  ", "latency") gives
   * "latency", and two blank parts give "". A non-blank part is kept as is, spaces included;
   * sanitizing turns those spaces into '_'.
   */
  private final String metricFullName(String first, String second)
  {
    boolean firstBlank = StringsKt.isBlank(first);
    boolean secondBlank = StringsKt.isBlank(second);

    String fullName;
    if (firstBlank && secondBlank)
    {
      fullName = "";
    }
    else if (secondBlank)
    {
      fullName = first;
    }
    else if (firstBlank)
    {
      fullName = second;
    }
    else
    {
      fullName = ("" + first + "_" + second);
    }

    return fullName;
  }

  /**
   * Works per UTF-16 char, so a character outside the BMP becomes two underscores.
   */
  private final String replaceInvalidChars(String text, Function1 isAllowed)
  {
    StringBuilder stringBuilder = new StringBuilder(text.length());

    int length = text.length();
    for (int i = 0; i < length; ++i)
    {
      char c = text.charAt(i);
      boolean allowed = (Boolean) isAllowed.invoke(c);

      if (!allowed)
        c = '_';
      stringBuilder.append(c);
    }

    return stringBuilder.toString();
  }

  /**
   * Example: category "Net" and name "Latency MS" give "Net_Latency MS", which sanitizes to
   * "net_latency_ms".
   */
  public final String metricFullyQualifiedName(String scope, String category, String name)
  {
    scope.getClass();
    category.getClass();
    name.getClass();

    return this.sanitizeMetricName(this.metricFullName(category, name));
  }

  public final String sanitizeMetricName(String name)
  {
    name.getClass();

    // Locale.ROOT keeps case mapping the same on every device locale; the Turkish locale, for
    // instance, lower-cases 'I' to a dotless i.
    String lowerCase = name.toLowerCase(Locale.ROOT);
    lowerCase.getClass();

    return this.replaceInvalidChars(lowerCase, METRIC_NAME_CHAR_ALLOWED);
  }

  /**
   * Same lower-casing as for metric names, but '/' and '-' survive; "Region/EU-West" becomes
   * "region/eu-west".
   */
  public final String sanitizeTag(String tag)
  {
    tag.getClass();

    String lowerCase = tag.toLowerCase(Locale.ROOT);
    lowerCase.getClass();

    return this.replaceInvalidChars(lowerCase, TAG_CHAR_ALLOWED);
  }
}
